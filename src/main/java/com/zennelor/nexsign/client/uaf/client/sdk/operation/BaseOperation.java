package com.zennelor.nexsign.client.uaf.client.sdk.operation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import java.util.Set;

import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.client.uaf.client.sdk.config.FidoClientLocator;
import com.zennelor.nexsign.spec.uaf.protocol.UafMessage;

/**
 * A base class for operations
 *
 * <p>To implement an operation class, override the {@link #getResultType()} and {@link #handleResult(Intent)}.</p>
 */
public abstract class BaseOperation implements Operation {
    /**
     * The client fields and activity are static, so every new operation overwrites them for all
     * existing instances.
     */
    private Intent intent;
    private ComponentName componentName = null;
    public static String clientPackage;
    public static String clientActivity;
    public static String clientVendorId;

    public static Activity activity;
    OperationCallback callback = null;
    private int requestCode;

    /**
     * Locates the installed client before building the intent, because resolveComponent reads the
     * static client fields set here.
     */
    BaseOperation(Activity activity, String intentType) {
        BaseOperation.activity = activity;
        FidoClientLocator.getInstance(BaseOperation.activity).findInstalledClient();
        BaseOperation.clientPackage = FidoClientLocator.getInstance(BaseOperation.activity).selectedClient.packageName;
        BaseOperation.clientActivity = FidoClientLocator.getInstance(BaseOperation.activity).selectedClient.activity;
        BaseOperation.clientVendorId = FidoClientLocator.getInstance(BaseOperation.activity).selectedClient.vendorId;

        componentName = resolveComponent(false);
        // The component is set explicitly, so the FIDO action and MIME type do not trigger a
        // chooser between clients.
        intent = new Intent("org.fidoalliance.intent.FIDO_OPERATION");
        intent.setType("application/fido.uaf_client+json");
        intent.setComponent(componentName);
        intent.putExtra("UAFIntentType", intentType);
    }

    BaseOperation(Activity activity, String intentType, UafMessage message) {
        this(activity, intentType);
        intent.putExtra("message", message.toJson());
    }

    BaseOperation(Activity activity, String intentType, UafMessage message, String channelBindings) {
        this(activity, intentType, message);
        intent.putExtra("channelBindings", channelBindings);
    }

    BaseOperation(Activity activity, String intentType, UafMessage message, int code) {
        this(activity, intentType, message);
        // The response code is sent as a short; values outside -32768..32767 wrap, e.g. 65535
        // becomes -1.
        intent.putExtra("responseCode", (short) code);
    }

    /**
     * This path never sets the static client fields; the component is resolved from the fields set
     * by an earlier operation, or the internal client when no activity is set.
     */
    BaseOperation(String intentType, UafMessage message, int code) {
        componentName = resolveComponent(false);
        intent = new Intent("org.fidoalliance.intent.FIDO_OPERATION");
        intent.setType("application/fido.uaf_client+json");
        intent.setComponent(componentName);
        intent.putExtra("UAFIntentType", intentType);
        intent.putExtra("message", message.toJson());
        intent.putExtra("responseCode", (short) code);
    }

    private static ComponentName resolveComponent(boolean fidoClientEnabled) {
        if (activity != null && !fidoClientEnabled) {
            // The class name is formed by concatenation, so the asset's Activity value must start
            // with "." (e.g. ".MainActivity").
            return new ComponentName(clientPackage, clientPackage + clientActivity);
        } else {
            return new ComponentName("com.zennelor.nexsign.client.uaf.client", "com.zennelor.nexsign.client.uaf.client.OxygenActivity");
        }
    }

    protected abstract String getTag();

    @Override
    public boolean execute() {
        return launchForResult();
    }

    private boolean launchForResult() {
        boolean result = false;

        Log.v(getTag(), "startActivityForResult IntentData:\n" + dumpIntent(intent));
        // A single-space package marks the "NotFound" placeholder; launching is skipped and false
        // returned.
        if (intent.getComponent().getPackageName().equals(" ")) {
            return result;
        }
        try {
            activity.startActivityForResult(intent, requestCode);
            activity.overridePendingTransition(0, 0);

            return true;

        } catch (ActivityNotFoundException e) {
            Log.e(getTag(), "There is no available FIDO client on this system.");
        } catch (SecurityException e) {
            Log.e(getTag(), "Unable to access FIDO client : " + intent.getComponent());
        }

        return result;
    }

    @Override
    public void setResult(int requestCode, int resultCode, Intent data) {
        Log.v(getTag(), "setResult requestCode: " + requestCode + ", resultCode: " + resultCode + ", IntentData:\n" + dumpIntent(data));
        // 255 is the fallback code reported whenever the reply is missing, of the wrong type, or
        // from another component.
        short responseCode = (short) 255;
        if (data == null) {
            Log.d(getTag(), "Intent data is null");
        } else {
            String intentType = data.getStringExtra("UAFIntentType");

            if (intentType == null || !intentType.equals(getResultType())) {
                Log.d(getTag(), "UafIntentType is null, non-supported intentType or not same intent type with request.");
            } else {
                String tempComponentName = data.getStringExtra("componentName");
                // The reply must name the same component the request was sent to, as
                // ComponentName.toString() text.
                if (tempComponentName == null || !tempComponentName.equals(componentName.toString())) {
                    Log.d(getTag(), "Component name is not sds fido client.");
                } else {
                    responseCode = (short) data.getShortExtra("errorCode", (short) 255);
                }
            }
        }

        // Success requires both errorCode 0 and RESULT_OK; anything else goes to the error
        // callback.
        if (responseCode == 0 && Activity.RESULT_OK == resultCode) {
            handleResult(data);
        } else {
            notifyError(responseCode);
        }
    }

    /**
     * Return a result intent type.
     *
     * @return the result intent type
     * @throws UnsupportedOperationException if child class does not override this method
     */
    protected String getResultType() {
        throw new UnsupportedOperationException();
    }

    /**
     * Set the origin. This value will be stored to the extra of intent data
     *
     * @return {@code My operation instance} for methods chaining
     */
    @Override
    public Operation setOrigin(String originMessage) {
        intent.putExtra("origin", originMessage);
        return this;
    }

    /**
     * Set FIDO next policy enable value. This value will be stored to the extra of intent data
     *
     * @return {@code My operation instance} for methods chaining
     */
    @Override
    public Operation setNextPolicyEnabled(boolean enable) {
        intent.putExtra("next_policy", enable);
        return this;
    }

    /**
     * Set SDS fido client flag for indicating which client will be called.
     *
     * @return {@code My operation instance} for methods chaining
     */
    @Override
    public Operation setSdsClientEnabled(boolean enable) {
        // Enabling moves the request to the fixed internal client; disabling goes back to the
        // located client from the static fields.
        componentName = resolveComponent(enable);
        intent.setComponent(componentName);
        if (enable) {
            ComponentName component_ = new ComponentName("com.zennelor.nexsign.client.uaf.client", "com.zennelor.nexsign.client.uaf.client.OxygenActivity");
            // setClassName binds the component to the calling app's own package, replacing the
            // package set just above.
            intent.setClassName(activity.getBaseContext(), component_.getClassName());
        }

        return this;
    }

    /**
     * Set request code for checking response of current request.
     *
     * @return {@code My operation instance} for methods chaining
     */
    @Override
    public Operation setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /**
     * Notify a caller the successfully completed results.
     *
     * @param result The result
     */
    protected final void notifyComplete(String result) {
        // callback may be null for operations built without one, in which case this throws
        // NullPointerException.
        callback.onComplete(result);
    }

    /**
     * Launch operation
     *
     * @return true if the operation is launched successfully. false otherwise.
     */
    protected final boolean launch() {
        Log.v(getTag(), "startActivity IntentData:\n" + dumpIntent(intent));
        if (intent.getComponent().getPackageName().equals(" ")) {
            return false;
        }

        try {
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);

            return true;

        } catch (ActivityNotFoundException e) {
            Log.e(getTag(), "There is no available FIDO client on this system.");
        } catch (SecurityException e) {
            Log.e(getTag(), "Unable to access FIDO client: " + intent.getComponent());
        }

        return false;
    }

    /**
     * Notify a caller that an error occurred.
     *
     * @param code The error code
     */
    protected final void notifyError(short code) {
        callback.onError(code);
    }

    /**
     * Handle operation result and notify a caller that succeeded.
     *
     * @param intent {@code Intent} passed to {@link #setResult(int, int, android.content.Intent)}
     * @throws UnsupportedOperationException if children class does not override this method
     */
    protected void handleResult(Intent intent) {
        throw new UnsupportedOperationException();
    }

    /**
     * Dump contents of {@code intent}'s Extras field for debbuging
     *
     * @param intent intent to dump
     * @return dumped string
     */
    protected String dumpIntent(Intent intent) {
        // Extras whose value is null are left out of the dump.
        String text = "";
        if (intent == null) {
            Log.v(getTag(), "intent is null");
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
                    text = text + key + ": " + value.toString() + "\n";
                }
            }
        } catch (Exception e) {
            Log.w(getTag(), "Message: " + e.getMessage());
            // Any failure while reading extras replaces the partial dump with this fixed text.
            text = "Intend dump failure";
        }
        return text;
    }
}
