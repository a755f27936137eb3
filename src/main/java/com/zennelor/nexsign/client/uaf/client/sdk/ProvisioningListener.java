package com.zennelor.nexsign.client.uaf.client.sdk;

/**
 * Receives the end of {@link UafUtil#provisioning}.
 */
public interface ProvisioningListener {

    /**
     * result is false when provisioning did not succeed.
     */
    void onFinish(boolean result);
}
