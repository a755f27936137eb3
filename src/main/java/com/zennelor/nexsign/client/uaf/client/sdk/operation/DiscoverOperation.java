/*
 * Runs the DISCOVER request through BaseOperation. The constructor sends only the intent type,
 * with no message. A reply whose UAFIntentType is DISCOVER_RESULT and which passes the base
 * component and error-code checks has its discoveryData string passed to the callback's
 * onComplete. The extras dump is overridden so discovery data is logged in parsed form.
 */
package com.zennelor.nexsign.client.uaf.client.sdk.operation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Set;

import com.zennelor.nexsign.client.uaf.client.common.message.DiscoveryData;

/**
 * An operation for Discover intent
 */
class DiscoverOperation extends BaseOperation {
    private static final String TAG = "c";

    DiscoverOperation(Activity activity, OperationCallback callback) {
        super(activity, "DISCOVER");
        this.callback= callback;
    }

    @Override
    protected final String getTag() {
        return TAG;
    }

    @Override
    protected final String getResultType() {
        return "DISCOVER_RESULT";
    }

    @Override
    protected final void handleResult(Intent intent) {
        // If the reply has no discoveryData extra, getStringExtra yields null and null is passed
        // on.
        notifyComplete(intent.getStringExtra("discoveryData"));
    }

    @Override
    protected final String dumpIntent(Intent intent) {
        String text = "";
        if (intent == null) {
            return text;
        }

        try {
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return text;
            }

            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                Object value = bundle.get(key);
                if (value != null) {
                    if (key.equals("discoveryData")) {
                        try {
                            // The dump shows the parsed DiscoveryData through its toString rather
                            // than the raw JSON text.
                            DiscoveryData ddata = DiscoveryData.fromJson(value.toString());
                            text = text + key + ": " + ddata + "\n";
                        } catch (IllegalArgumentException | IllegalStateException e) {
                            // unparsable discovery data is left out of the dump
                        }
                    } else {
                        text = text + key + ": " + value.toString() + "\n";
                    }
                }
            }
        } catch (Exception e) {
            // Any other failure replaces everything gathered so far with a fixed failure text.
            text = "Intend dump failure";
        }
        return text;
    }
}
