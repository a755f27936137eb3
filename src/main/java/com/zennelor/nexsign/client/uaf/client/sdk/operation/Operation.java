package com.zennelor.nexsign.client.uaf.client.sdk.operation;

import android.content.Intent;

/**
 * A request to a FIDO UAF client, built by {@link Operations}.
 */
public interface Operation {

    boolean execute();

    void setResult(int requestCode, int resultCode, Intent data);

    /**
     * The setters return the Operation, so calls can be chained before execute().
     */
    Operation setOrigin(String origin);

    Operation setNextPolicyEnabled(boolean enable);

    Operation setSdsClientEnabled(boolean enable);

    Operation setRequestCode(int requestCode);
}
