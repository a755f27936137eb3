/*
 * Runs one ASM request in a transparent activity with no title bar. onCreate refuses rooted,
 * test-keys or eng builds, then starts and binds AsmService. Once connected, a background thread
 * turns the JSON request in the "message" extra into a handler through RequestHandlerFactory and
 * stores it on the service. Handlers reply through returnMessage or requestUserSelection. Results
 * from the selector (request 9) or from another activity (request 19) go back to the waiting
 * listener or to the stored handler. Failures end the activity with RESULT_CANCELED and a JSON
 * AsmResponse that carries a status code.
 */
package com.zennelor.nexsign.client.uaf.asm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Window;

import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;
import com.zennelor.nexsign.client.common_secure_lib.storage.SecureStorage;
import com.zennelor.nexsign.client.uaf.R;
import com.zennelor.nexsign.client.uaf.asm.handlers.RequestHandlerFactory;
import com.zennelor.nexsign.client.uaf.asm.handlers.TaskListener;
import com.zennelor.nexsign.client.uaf.asm.security.RootCheck;
import com.zennelor.nexsign.client.uaf.asm.ui.SelectorUI;
import com.zennelor.nexsign.spec.uaf.asm.AsmResponse;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executors;

import com.google.common.base.Preconditions;

/**
 * An Activity that processes the ASM request passed in the "message" extra.
 */
public class AsmLibActivity extends Activity implements AsmLibCallback {
    static final String TAG = "AsmLibActivity";
    /**
     * Set on connection and cleared on disconnect; a request 19 result needs it to reach the
     * stored handler.
     */
    AsmService service = null;
    AsmLibCallback callback = null;
    /**
     * Static reference assigned in onCreate so code without a Context can reach the current
     * activity; each new instance replaces it.
     */
    public static Activity activity;
    /**
     * The listener waiting for the selector result of request 9, set by requestUserSelection.
     */
    private TaskListener userCallback = null;
    /**
     * Non-null only after bindAsmService has created a connection; onDestroy uses it to decide
     * whether to unbind.
     */
    private ServiceConnection serviceConnection = null;

    // Extracts the status code from an exception response
    private static Integer parseStatusCode(byte[] response) {
        // A null response gives null, which sendError passes on as the status code.
        if (response == null)
            return null;

        ByteBuffer buf = ByteBuffer.wrap(response);
        // Fields are little-endian and laid out as tag (bytes 0-1), reserved (2-3), second tag
        // (4-5), an ignored short (6-7) and the status int (8-11).
        buf.order(ByteOrder.LITTLE_ENDIAN);

        int statusCode;

        short command = buf.getShort();
        // A first tag other than 17921 or a second tag other than 17922 gives the fallback 131136;
        // an array too short for the reads throws BufferUnderflowException.
        if (17921 != command) {
            statusCode = 131136;
            return statusCode;
        }

        // skip the reserved field
        buf.getShort();
        command = buf.getShort();
        if (17922 == command) {
            buf.getShort();
            // For example, with both tags matching, bytes 8-11 of 05 00 00 00 give status 5.
            statusCode = buf.getInt();
        } else {
            statusCode = 131136;
        }
        return statusCode;
    }

    /**
     * Starts AsmService before binding so it also runs as a started service. Returns false after
     * sending an error when the service cannot be started or bound, or when access is denied.
     */
    private boolean bindAsmService() {
        Intent intent = new Intent(this, AsmService.class);

        try {
            // startService returns null when no matching service exists.
            if (startService(intent) == null) {
                intent.toString();
                int statusCode = 131106;
                sendError((short) 1, statusCode);
                return false;
            }

            serviceConnection = new ServiceConnection() {
                @Override
                public final void onServiceConnected(ComponentName className, IBinder service) {
                    Objects.toString(className);
                    Objects.toString(service);
                    // The cast holds only for the local binder that AsmService returns within this
                    // process.
                    AsmService.AsmServiceBinder binder = (AsmService.AsmServiceBinder) service;
                    AsmLibActivity.this.service = binder.getService();

                    if (AsmLibActivity.this.service != null) {
                        String message = getIntent().getStringExtra("message");

                        // An empty request cancels without an error payload, unlike the other
                        // failures.
                        if (message == null || message.isEmpty()) {
                            setResult(RESULT_CANCELED, null);
                            finish();
                        } else {
                            // Creates the handler off the main thread and stores it on the service
                            // before onComplete, so a later request 19 result can reach it.
                            Executors.newSingleThreadExecutor().execute(new Runnable() {
                                @Override
                                public final void run() {
                                    try {
                                        (AsmLibActivity.this.service.callback = RequestHandlerFactory
                                                .createHandler(getIntent()
                                                        .getStringExtra("message"), callback)).onComplete();
                                        return;
                                    } catch (IllegalArgumentException ex) {
                                        ex.toString();
                                    } catch (NullPointerException ex) {
                                    }

                                    // Reached only when creating or starting the handler threw
                                    // IllegalArgumentException or NullPointerException.
                                    int statusCode = 131122;
                                    sendError((short) 1, statusCode);
                                }
                            });
                        }
                    } else {
                        int statusCode = 131104;
                        sendError((short) 1, statusCode);
                    }
                }

                @Override
                public final void onServiceDisconnected(ComponentName arg0) {
                    Objects.toString(arg0);
                    AsmLibActivity.this.service = null;
                    // A lost connection ends the request with an error, even if work was under
                    // way.
                    int statusCode = 131108;
                    sendError((short) 1, statusCode);
                }
            };

            if (!bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                intent.toString();
                Objects.toString(serviceConnection);

                // The service was already started above, so it is stopped again when binding
                // fails.
                stopAsmService();
                int statusCode = 131107;
                sendError((short) 1, statusCode);
                return false;
            }
        } catch (SecurityException ex) {
            ex.getMessage();
            // Both startService and bindService can throw SecurityException; either one is
            // reported as 131121.
            int statusCode = 131121;
            sendError((short) 1, statusCode);
            return false;
        }

        return true;
    }

    private void stopAsmService() {
        try {
            stopService(new Intent(this, AsmService.class));
        } catch (SecurityException ex) {
            ex.getMessage();
        }
    }

    // Callback for returning the response message to the caller
    @Override
    public final void returnMessage(String message) {
        Intent interproc = new Intent();
        interproc.putExtra("message", message);
        // The success path, where the handler's JSON response goes back to the caller with
        // RESULT_OK.
        setResult(RESULT_OK, interproc);
        finish();
    }

    @Override
    public final void requestUserSelection(List<String> userNames, TaskListener callback) {
        Objects.toString(userNames);
        Objects.toString(callback);
        Preconditions.checkArgument(true, "userNames should never be null");
        // Throws IllegalArgumentException when callback is null.
        Preconditions.checkArgument((callback != null), "callback should never be null");

        userCallback = callback;

        Intent interproc = new Intent();
        interproc.setClass(getApplicationContext(), SelectorUI.class);

        // putStringArrayListExtra needs an ArrayList, so the names are copied from whatever List
        // was passed.
        ArrayList<String> alUserNames = new ArrayList<String>();
        for (String str : userNames) {
            alUserNames.add(str);
        }

        interproc.putStringArrayListExtra("USER_NAME", alUserNames);
        // onActivityResult uses request code 9 to route the selection back to userCallback.
        startActivityForResult(interproc, 9);
    }

    public final void sendError(short type, Integer statusCode) {
        Intent interproc = new Intent();
        // statusCode can be null when parseStatusCode got no response bytes; the builder receives
        // it unchanged.
        AsmResponse response = AsmResponse.newBuilder(type)
                .setNexsignStatusCode(statusCode)
                .build();
        String message = response.toJson();
        interproc.putExtra("message", message);
        // Errors use RESULT_CANCELED but still carry a JSON body, so callers read "message" on
        // cancel as well.
        setResult(RESULT_CANCELED, interproc);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == 9) {
            // The selection is passed on from a separate thread, so the listener's work does not
            // run on the main thread.
            Executors.newSingleThreadExecutor().execute(new Runnable() {
                @Override
                public final void run() {
                    try {
                        if (data == null || data.getExtras() == null) {
                            sendError((short) 1, 131152);
                        } else {
                            // Missing keys give null here, and null is passed on unchanged to
                            // onUserVerified.
                            Integer userSelected = (Integer) data.getExtras().get("UserSelectedIndex");
                            String userSelectedUser = (String) data.getExtras().
                                    get("UserSelectedUser");

                            if (userCallback == null) {
                                // Should never happen
                                int statusCode = 131153;
                                sendError((short) 1, statusCode);
                            } else {
                                userCallback.onUserVerified(userSelected, userSelectedUser);
                            }
                        }
                    } catch (NullPointerException ex) {
                        // A NullPointerException from reading the extras or from the listener is
                        // reported as 131123.
                        int statusCode = 131123;
                        sendError((short) 1, statusCode);
                    }
                }
            });
        } else if (requestCode == 19) {
            // Unlike request 9, request 19 is handled on the main thread.
            if (data == null) {
                int statusCode = 131152;
                sendError((short) 1, statusCode);
                return;
            }

            if (data.getExtras() == null) {
                int statusCode = 131152;
                sendError((short) 1, statusCode);
                return;
            }

            // The extra must be stored as a Short; unboxing a missing value throws
            // NullPointerException.
            short statusCode = (short) data.getExtras().get("statusCode");

            switch (statusCode) {
                case 0:
                    if (service != null) {
                        // The result data goes to the handler saved in onServiceConnected before
                        // that handler is asked to continue.
                        service.callback.onActivityResult(data);
                        service.callback.onComplete();
                    } else {
                        int status = 131109;
                        sendError((short) 1, status);
                    }
                    break;
                case 2:
                    // Statuses 2 and 5 map to response types 2 and 3, and every other non-zero
                    // status uses type 1, each with the code parsed from response_command.
                    sendError((short) 2,
                            parseStatusCode(data.
                                    getByteArrayExtra("response_command")));
                    break;
                case 5:
                    sendError((short) 3,
                            parseStatusCode(data.
                                    getByteArrayExtra("response_command")));
                    break;
                default:
                    sendError((short) 1,
                            parseStatusCode(data.
                                    getByteArrayExtra("response_command")));
                    break;
            }
        } else {
            // An unexpected request code stops the service before reporting 131120.
            stopAsmService();
            int statusCode = 131120;
            sendError((short) 1, statusCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static activity must be set before any secure storage call or request handler
        // touches it.
        callback = this;
        activity = this;

        // The application's theme is applied first, and the transparent style is then layered over
        // it with force set to true.
        setTheme(getApplicationInfo().theme);

        // Set No Title and transparent background
        getTheme().applyStyle(R.style.ASMBackgroundTransparent, true);
        // requestWindowFeature is only allowed before any content is added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        RootCheck rootCheck = RootCheck.InstanceHolder.INSTANCE;
        // rootPass stays false unless every check passes, and any failure ends the activity before
        // the service is bound.
        boolean rootPass = false;

        // A test-keys build or an "eng" build fails the check here, so this activity never proceeds
        // on those builds.
        if (RootCheck.isTestKeysBuild() || "eng".equals(Build.TYPE)) {
            rootPass = false;
        } else {
            // Look for files that indicate root access on this Android System
            String[] paths = rootCheck.paths;
            // Each listed path is wrapped as a File so containsRootFiles can test them all
            // together.
            File[] files = new File[paths.length];

            for (int i = 0; i < paths.length; i++) {
                files[i] = new File(paths[i]);
            }

            if(RootCheck.containsRootFiles(files))
                rootPass = false;
            else
                rootPass = true;
        }

        if(rootPass) {
            rootCheck = RootCheck.InstanceHolder.INSTANCE;
            // A second check runs through the WBC secure storage, which is given the static
            // activity set above.
            SecureStorage database = SecureStorageManager.newSecureStorage(activity,
                    SecureStorageManager.StorageType.WBC);
            if (database.checkRooting()) {
                int statusCode = 131184;
                sendError((short) 1, statusCode);
                rootPass = false;
            }
        } else {
            int statusCode = 131184;
            sendError((short) 1, statusCode);
            rootPass = false;
        }

        if(rootPass == false) {
            return;
        }

        // Its return value is ignored because bindAsmService already reports its own failures.
        bindAsmService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (serviceConnection != null) {
            // Both unbinding and stopping are needed because the service was started as well as
            // bound.
            unbindService(serviceConnection);
            stopAsmService();
            // Cleared so the unbind is not attempted twice.
            serviceConnection = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0 for both animations suppresses the transition when the activity goes away.
        overridePendingTransition(0, 0);
    }
}
