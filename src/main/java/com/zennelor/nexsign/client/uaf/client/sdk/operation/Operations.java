/*
 * Static factory for FIDO UAF operations in two styles. Methods that return Operation build a
 * BaseOperation subclass, which the caller runs with execute and then feeds through setResult.
 * Methods that return boolean skip that layer and start SDKActivity directly, passing the intent
 * type, message, channel bindings, request code and next_policy flag as extras. These return true
 * once startActivity or startActivityForResult returns.
 */
package com.zennelor.nexsign.client.uaf.client.sdk.operation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zennelor.nexsign.client.uaf.client.sdk.SDKActivity;
import com.zennelor.nexsign.spec.uaf.protocol.UafMessage;

/**
 * This class defines a list of standardized FIDO operations
 */
public final class Operations {
    private Operations() {
        // Throwing makes the private constructor fail even if it is reached through reflection.
        throw new AssertionError();
    }

    /**
     * Creates CheckPolicy intent
     */
    public static Operation newCheckPolicy(Activity activity, UafMessage message) {
        return new CheckPolicyOperation(activity, message, null);
    }

    public static Operation newCheckPolicy(Activity activity, UafMessage message, OperationCallback callback) {
        return new CheckPolicyOperation(activity, message, callback);

    }

    /**
     * The WithListener variants start SDKActivity from a plain Context. That needs
     * FLAG_ACTIVITY_NEW_TASK, and the request code travels as an extra because
     * startActivityForResult is not available.
     */
    public static boolean newCheckPolicyWithListener(Context baseContext, String message, String channelBindings, int requestCode) {
        Intent intent = new Intent(baseContext, SDKActivity.class);
        intent.putExtra("UAFIntentType", "CHECK_POLICY");
        intent.putExtra("channelBindings", channelBindings);
        // Here the message is a raw String, while the ProcessUaf variants serialize a UafMessage
        // with toJson.
        intent.putExtra("message", message);
        intent.putExtra("requestCode", requestCode);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        baseContext.startActivity(intent);
        return true;
    }

    /**
     * Creates Discover intent
     */
    public static Operation newDiscover(Activity activity) {
        return new DiscoverOperation(activity, null);
    }

    public static Operation newDiscover(Activity activity, OperationCallback callback) {
        return new DiscoverOperation(activity, callback);

    }

    public static boolean newDiscoverOperationWithListener(Context baseContext, int requestCode) {
        Intent intent = new Intent();
        intent = new Intent(baseContext, SDKActivity.class);
        // Only the intent type and request code are sent, because discovery takes no message.
        intent.putExtra("UAFIntentType", "DISCOVER");
        intent.putExtra("requestCode", requestCode);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        baseContext.startActivity(intent);
        return true;
    }

    /**
     * The result returns to the activity's onActivityResult under the given requestCode. Passing
     * zero to overridePendingTransition suppresses the transition animation.
     */
    public static boolean newDiscoverOperation(Activity activity, int requestCode) {

        Intent intent = new Intent();
        intent = new Intent(activity.getBaseContext(), SDKActivity.class);
        intent.putExtra("UAFIntentType", "DISCOVER");
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0, 0);

        return true;
    }

    /**
     * Creates NotifyResult intent
     */
    public static Operation newNotifyUafResult(Activity activity, int code, UafMessage message) {
        // A null activity selects the constructor that reuses the client fields set by an earlier
        // operation.
        if (activity != null) {
            return new NotifyResultOperation(activity, code, message);
        }
        return new NotifyResultOperation(code, message);
    }

    /**
     * Creates Process UAF Operation intent
     */
    public static Operation newProcessUafOperation(Activity activity, UafMessage message, String channelBindings, OperationCallback callback) {
        return (Operation) new ProcessUafOperation(activity, message, channelBindings, callback);
    }

    public static Operation newProcessUafOperationInternal(Activity activity, UafMessage message, String channelBindings) {
        return new ProcessUafOperation(activity, message, channelBindings, /* listener */ null);
    }


    /**
     * No UAFIntentType or next_policy extra is set here; the overload below adds next_policy.
     */
    public static boolean newProcessUafOperation(Activity activity, UafMessage message, String channelBindings, int requestCode) {
        Intent intent = new Intent();
        intent = new Intent(activity.getBaseContext(), SDKActivity.class);
        intent.putExtra("channelBindings", channelBindings);
        intent.putExtra("message", message.toJson());

        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0, 0);

        return true;
    }

    public static boolean newProcessUafOperation(Activity activity, UafMessage message, String channelBindings, int requestCode, boolean next_policy) {

        Intent intent = new Intent();
        intent = new Intent(activity.getBaseContext(), SDKActivity.class);
        intent.putExtra("channelBindings", channelBindings);
        intent.putExtra("message", message.toJson());
        intent.putExtra("next_policy", next_policy);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0, 0);

        return true;

    }

    /**
     * Sends the same extras as the five-argument newProcessUafOperation plus requestCode. It
     * starts in a new task because baseContext need not be an Activity.
     */
    public static boolean newProcessUafOperationWithListener(Context baseContext, UafMessage message, String channelBindings, int requestCode, boolean next_policy) {
        Intent newIntent = new Intent();
        newIntent = new Intent(baseContext, SDKActivity.class);
        newIntent.putExtra("channelBindings", channelBindings);
        newIntent.putExtra("message", message.toJson());
        newIntent.putExtra("next_policy", next_policy);
        newIntent.putExtra("requestCode", requestCode);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        baseContext.startActivity(newIntent);
        return true;
    }
}
