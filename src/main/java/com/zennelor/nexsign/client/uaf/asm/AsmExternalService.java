/*
 * Exposes AsmInterface to other apps over binder. Each bind starts AsmLibActivity in a new task,
 * creates a fresh callback list and hands out the single stub. Clients register AsmAsyncCallback
 * objects, call provision, and get its asynchronous outcome through those callbacks. onUnbind
 * kills the list, and a provisioning result that arrives after that is dropped. getTeeStatus
 * reports the device's TEE state as a small integer code.
 */
package com.zennelor.nexsign.client.uaf.asm;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;
import com.zennelor.nexsign.client.common_secure_lib.storage.SecureStorage;
import com.zennelor.nexsign.client.common_secure_lib.type.DeviceStatusType;

import java.util.Objects;

/**
 * Exported binder service. Binding also launches AsmLibActivity.
 */
public class AsmExternalService extends Service {
    private static final String TAG = "AsmExternalService";

    /**
     * Created in onBind and set back to null in onUnbind; registerCallback and unregisterCallback
     * expect it to be set.
     */
    private RemoteCallbackList<AsmAsyncCallback> callbacks = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Launch the ASM activity
        Intent interproc = new Intent(this, AsmLibActivity.class);
        // Needed because a Service has no task of its own to start an activity into.
        interproc.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(interproc);

        // A new list per bind means callbacks registered before an unbind are not carried over.
        callbacks = new RemoteCallbackList<>();
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        callbacks.kill();
        callbacks = null;
        return super.onUnbind(intent);
    }

    // binder to implement the interface from client
    private final AsmInterface.AsmInterfaceStub binder = new AsmInterface.AsmInterfaceStub() {
        @Override
        public final int getTeeStatus() {
            // This call happens before the permission check.
            SecureStorage database = SecureStorageManager.newSecureStorage(AsmExternalService.this,
                    SecureStorageManager.StorageType.TEE);
            // Without READ_PHONE_STATE the method returns 6 and never queries the device status.
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) !=
                    PackageManager.PERMISSION_GRANTED) {
                return 6;
            }

            DeviceStatusType status = database.getDeviceStatus(
                    getApplicationContext());

            // map the device status to the TEE status code
            if (status == DeviceStatusType.TEE_SUPPORTED) {
                return 0;
            } else if (status == DeviceStatusType.TEE_NOT_SUPPORTED) {
                return 1;
            } else if (status == DeviceStatusType.TEE_ACTIVATED) {
                return 2;
            } else if (status == DeviceStatusType.TEE_NOT_ACTIVATED) {
                return 3;
            } else if (status == DeviceStatusType.FIRMWARE_UPDATE_REQUIRED) {
                return 4;
            } else if (status == DeviceStatusType.SECURITY_POLICY_UPDATE_REQUIRED) {
                return 5;
            } else {
                // Any status other than the six listed, including null, gives -1.
                return -1;
            }
        }

        @Override
        public final boolean provision() {
            SecureStorage database = SecureStorageManager.newSecureStorage
                    (AsmExternalService.this, SecureStorageManager.StorageType.TEE);

                 // The boolean returned here is what provisioning reports at once; the final
                 // outcome arrives later in onFinish and is forwarded to every registered
                 // callback.
                 return database.provisioning(new SecureStorage.CommonInterface() {
                    @Override
                    public final void onFinish(boolean result) {
                        try {
                            // onUnbind sets the list to null, so a result that arrives after the
                            // last client unbinds is discarded.
                            if (callbacks == null) {
                                return;
                            }

                            // The beginBroadcast/finishBroadcast calls must stay paired, so
                            // finishBroadcast runs even if a callback in the loop throws.
                            int n = callbacks.beginBroadcast();
                            try {
                                for(int i=0; i<n; i++) {
                                    callbacks.getBroadcastItem(i).onFinished(result);
                                }
                            } finally {
                                callbacks.finishBroadcast();
                            }
                        }
                        catch(RemoteException | IllegalStateException e) {
                            // IllegalStateException comes from beginBroadcast when an earlier
                            // broadcast on the same list has not been finished; it and any remote
                            // failure end the loop silently.
                            e.getMessage();
                        }
                    }
                });
        }

        @Override
        public final boolean registerCallback(AsmAsyncCallback cb) {
            Objects.toString(cb);
            boolean bRes = false;
            if(cb != null) {
                // register returns false when the list has been killed or the callback's process
                // has died; a null callback is never added.
                bRes = callbacks.register(cb);
            }
            return bRes;
        }

        @Override
        public final boolean unregisterCallback(AsmAsyncCallback cb) {
            Objects.toString(cb);

            boolean bRes = false;
            if(cb != null) {
                // unregister returns false when cb was not registered.
                bRes = callbacks.unregister(cb);
            }
            return bRes;
        }
    };
}
