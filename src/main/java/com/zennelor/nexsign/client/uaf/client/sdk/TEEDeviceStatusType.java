package com.zennelor.nexsign.client.uaf.client.sdk;

/**
 * Deprecated. The constants are kept only so existing callers still compile; their declaration
 * order fixes each ordinal.
 */
@Deprecated
public enum TEEDeviceStatusType {
    TEE_SUPPORTED, // TEE Device is supported
    TEE_NOT_SUPPORTED, // TEE Device is not supported

    TEE_ACTIVATED, // TEE is activated
    TEE_NOT_ACTIVATED, // TEE is not activated
    FIRMWARE_UPDATE_REQUIRED, // Firmware update is required
    INSTALL_PROXYAPP_REQUIRED, // Proxy app install is required
    SECURITY_POLICY_UPDATE_REQUIRED, // SecurityPolicy update is required
    TEE_PROXY_UNREACHABLE_ERROR, // TEE Proxy Unreachable Error
    TEE_LICENSE_REQUIRED, // TEE License is required
    TEE_IS_PROVISIONING_NOW, // TEE is provisioning now
}
