/*
 * Bound Android service that gives callers in the same process a direct reference to itself, plus
 * a static entry point that turns an action string and OperationArgs into a UAF operation and runs
 * it. dispatchIntent picks the operation class from the action and calls its onDone. The lifecycle
 * callbacks only log and defer to Service, except onDestroy, which also stops the shared facet
 * manager and authenticator registry singletons.
 */
package com.zennelor.nexsign.client.uaf.client;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zennelor.nexsign.client.uaf.client.keystore.AuthenticatorRegistry;
import com.zennelor.nexsign.client.uaf.client.operation.CheckPolicyOperation;
import com.zennelor.nexsign.client.uaf.client.operation.DiscoveryOperation;
import com.zennelor.nexsign.client.uaf.client.operation.NotificationOperation;
import com.zennelor.nexsign.client.uaf.client.operation.OperationArgs;
import com.zennelor.nexsign.client.uaf.client.operation.UafOperation;
import com.zennelor.nexsign.client.uaf.client.operation.OperationFactory;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.client.uaf.client.trustedfacets.FacetManager;

/**
 * The Service class of Oxygen.
 */
public class OxygenService extends Service
{
    /**
     * The Constant TAG.
     */
    private static final String TAG = OxygenService.class.getSimpleName();

    /**
     * The Class LocalBinder.
     */
    public final class LocalBinder extends Binder
    {
        /**
         * onBind returns an instance of this class, so a client in the same process can cast the
         * IBinder and call getService to reach the running service directly.
         */
        public OxygenService getService()
        {
            return OxygenService.this;
        }
    }

    /**
     * The binder.
     */
    private final IBinder binder = new LocalBinder();

    /**
     * Instantiates a new Oxygen service.
     */
    public OxygenService() {
        super();
    }

    /**
     * Dispatch intent.
     *
     * @param action
     *        the action
     * @param o2MessengerArgs
     *        the o2 messenger args
     */
    public static void dispatchIntent(String action, OperationArgs o2MessengerArgs)
    {
        UafOperation o2Messenger;
        // Actions are matched exactly with String.equals; a null action makes the switch itself
        // throw NullPointerException.
        switch (action)
        {
        case "UAF_OPERATION":
            // For UAF_OPERATION, OperationFactory chooses the concrete operation from the args;
            // each of the other three actions maps to one fixed class.
            o2Messenger = OperationFactory.create(o2MessengerArgs);
            break;
        case "DISCOVER":
            o2Messenger = new DiscoveryOperation(o2MessengerArgs);
            break;
        case "UAF_OPERATION_COMPLETION_STATUS":
            o2Messenger = new NotificationOperation(o2MessengerArgs);
            break;
        case "CHECK_POLICY":
            o2Messenger = new CheckPolicyOperation(o2MessengerArgs);
            break;
        default:
            // An unknown action is logged and dropped: no operation is built and onDone is not
            // reached.
            Log.w(TAG, "Unsupported UAF Intent Type: " + action);
            return;
        }
        // Every branch above either assigns o2Messenger or returns, so it is always set when this
        // line runs.
        o2Messenger.onDone();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent arg0)
    {
        Log.v(TAG, "Enter onBind(" + arg0 + ")");
        // Every bind gets the same LocalBinder.
        return binder;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate()
    {
        // Like onCreate, the other lifecycle overrides except onDestroy only log their entry
        // before deferring to Service.
        Log.v(TAG, "Enter onCreate()");
        super.onCreate();

    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy()
    {
        Log.v(TAG, "Enter onDestroy()");
        // AuthenticatorRegistry.stop empties its maps and resets started, so the next
        // getStartedInstance call repeats ASM discovery instead of reusing earlier results.
        super.onDestroy();

        // Stops the TrustedFacets
        FacetManager.getInstance().stop();

        // Stops the AuthenticatorRegistry
        AuthenticatorRegistry.getInstance().stop();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onRebind(android.content.Intent)
     */
    @Override
    public void onRebind(Intent arg0)
    {
        Log.v(TAG, "Enter onRebind(" + arg0 + ")");
        super.onRebind(arg0);

    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent arg0, int arg1, int arg2)
    {
        Log.v(TAG, "Enter onStartCommand(" + arg0 + ", " + arg1 + ", " + arg2 + ")");
        return super.onStartCommand(arg0, arg1, arg2);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onUnbind(android.content.Intent)
     */
    @Override
    public boolean onUnbind(Intent arg0)
    {
        Log.v(TAG, "Enter onUnbind(" + arg0 + ")");
        return super.onUnbind(arg0);
    }
}
