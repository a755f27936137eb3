/*
 * Runs a FIDO UAF client request as a transparent, title-less activity that other apps start for a
 * result. onCreate checks the device, reads the request extras, starts and binds OxygenService,
 * and once bound hands an OperationArgs to the service on a background thread. The service calls
 * back through the Messenger methods: startAsmRequest and sendAuthenticators launch sub-activities
 * with request codes 0 and 1, and onActivityResult routes their replies to the stored callbacks.
 * Each flow ends in sendProtocolResponse (RESULT_OK) or sendStatus (RESULT_CANCELED), both of
 * which set the result and finish the activity.
 */
package com.zennelor.nexsign.client.uaf.client;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Window;

import com.zennelor.nexsign.client.uaf.R;
import com.zennelor.nexsign.client.uaf.client.asm.operation.AsmOperation;
import com.zennelor.nexsign.client.uaf.client.security.RootDetector;
import com.zennelor.nexsign.client.uaf.client.operation.OperationArgs;
import com.zennelor.nexsign.client.uaf.client.operation.UafOperation;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.client.uaf.client.common.message.ErrorCode;
import com.zennelor.nexsign.client.uaf.client.common.message.UafIntentType;
import com.zennelor.nexsign.client.uaf.client.ui.AuthenticatorInfoMessage;
import com.zennelor.nexsign.client.uaf.client.ui.AuthenticatorSelector;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.common.base.Preconditions;

public class OxygenActivity extends Activity implements Messenger {

  static final String tag = "OxygenActivity";
  /**
   * Set in onServiceConnected and cleared in onServiceDisconnected; read by the background
   * dispatch task.
   */
  OxygenService service = null;

  private ServiceConnection serviceConnection = null;
  /**
   * The caller's requested operation type; null until onCreate reads it, and used by both result
   * senders to choose the reply type.
   */
  String uafIntentType = null;

  /**
   * Saved by sendAuthenticators and startAsmRequest; each is replaced on the next call, so only
   * one pending request of each kind is tracked.
   */
  private UafOperation selectionCallback = null;
  private AsmOperation asmCallback = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    Log.v(tag, "Enter onCreate(" + savedInstanceState + ")");

    super.onCreate(savedInstanceState);
    // Applies the app theme, then overlays a transparent background style so the activity shows no
    // visible window of its own.
    setTheme(getApplicationInfo().theme);
    getTheme()
        .applyStyle(R.style.CltBackgroundTransparent, true);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Zero animations suppress the enter transition; onPause and startAsmRequest do the same for
    // later transitions.
    overridePendingTransition(0, 0);

    RootDetector rootDetector = RootDetector.Holder.INSTANCE;
    // Refuse to run on rooted devices and engineering builds
    if (RootDetector.isDeviceRooted()
        || "eng".equals(Build.TYPE)
        || RootDetector.isSuspicious(RootDetector.inspectDevice(rootDetector.environment))) {
      Log.v(tag, "this is Rooted App");
      Log.e(tag, "Occurred an error : " + Integer.toHexString(0x0003_0070));
      // This status is sent before uafIntentType is read, so the reply carries no UAFIntentType
      // extra.
      sendStatus(ErrorCode.UNKNOWN, 0x0003_0070);
      return;
    }

    Log.setLogLevel(2);

    // A non-null saved state means the activity is being recreated rather than freshly launched;
    // the original request cannot be resumed, so it is reported as cancelled by the user.
    if (savedInstanceState != null) {
      Log.d(tag, "Oxygen Activity is finished. because it is resumed.");
      Log.e(tag, "Occurred an error : " + Integer.toHexString(0x0003_0003));
      sendStatus(ErrorCode.USER_CANCELLED, 0x0003_0003);
      return;
    }

    Intent intent = getIntent();
    if (intent == null) {
      Log.w(tag, "getIntent() returned null");
      Log.e(tag, "Occurred an error : " + Integer.toHexString(0x0003_0200));
      sendStatus(ErrorCode.PROTOCOL_ERROR, 0x0003_0200);
      return;
    }

    // uafIntentType must be set before any later sendStatus or sendProtocolResponse, because both use it to
    // pick the result intent type.
    uafIntentType = intent.getStringExtra("UAFIntentType");
    if (uafIntentType == null) {
      Log.e(tag, "Occurred an error : " + Integer.toHexString(0x0003_0201));
      sendStatus(ErrorCode.PROTOCOL_ERROR, 0x0003_0201);
      return;
    }

    // The service is both started and bound: starting lets it run apart from this binding, and
    // binding gives direct access through LocalBinder.
    Intent intentServ = new Intent(this, OxygenService.class);
    try {
      ComponentName cn = startService(intentServ);
      // startService returns null when the service cannot be found.
      if (cn == null) {
        Log.e(tag, "Failed to startService(" + intentServ + ")");
        Log.e(tag, "Occurred an error : " + Integer.toHexString(0x0003_0022));
        sendStatus(ErrorCode.UNKNOWN, 0x0003_0022);
        return;
      }

      serviceConnection =
          new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

              Log.v(
                  tag,
                  "Enter onServiceConnected(" + componentName + ", " + iBinder + ")");

              // The cast assumes the service runs in this process and returns its LocalBinder.
              OxygenService.LocalBinder binder = (OxygenService.LocalBinder) iBinder;
              service = binder.getService();

              if (service == null) {
                Log.e(tag, "Occurred an error : " + Integer.toHexString(0x0003_0021));
                sendStatus(ErrorCode.UNKNOWN, 0x0003_0021);
                return;
              }

              Log.v(tag, "Enter runService()");
              final Intent intent = getIntent();

              // The request payload comes from the launching intent; responseCode defaults to 1200
              // when absent, and getCallingPackage names the caller only when this activity was
              // started for a result.
              final OperationArgs args =
                  new OperationArgs(
                      OxygenActivity.this,
                      OxygenActivity.this,
                      intent.getStringExtra("message"),
                      intent.getStringExtra("origin"),
                      intent.getStringExtra("channelBindings"),
                      intent.getShortExtra("responseCode", (short) 1200),
                      getCallingPackage());
              // Dispatch runs on a new single-thread executor so onServiceConnected returns at
              // once on the main thread.
              ExecutorService executor = Executors.newSingleThreadExecutor();
              executor.execute(
                  new Runnable() {
                    @Override
                    public void run() {
                      // Argument validation failures and any other exception both end the request
                      // with the same UNKNOWN status; only the logged text differs.
                      try {
                        service.dispatchIntent(uafIntentType, args);
                      } catch (IllegalArgumentException e) {
                        StringBuilder exceptionInfo =
                            new StringBuilder()
                                .append("Invalid OperationArgs: ")
                                .append(args)
                                .append(", Message: ")
                                .append(e.getMessage());
                        Log.e(tag, exceptionInfo.toString());
                        Log.e(tag, "Occurred an error : " + Integer.toHexString(0x0003_0032));
                        sendStatus(ErrorCode.UNKNOWN, 0x0003_0032);
                      } catch (Exception e) {
                        String exceptionInfo =
                            e.getMessage() != null ? e.getMessage() : Log.getStackTraceString(e);
                        Log.e(tag, exceptionInfo);
                        Log.e(tag, "Occurred an error : " + Integer.toHexString(0x0003_0032));
                        sendStatus(ErrorCode.UNKNOWN, 0x0003_0032);
                      }
                    }
                  });
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
              Log.v(tag, "Enter onServiceDisconnected(" + componentName + ")");
              // A dropped service connection ends the request with an UNKNOWN status.
              service = null;
              Log.e(tag, "Occurred an error : " + Integer.toHexString(0x0003_0024));
              sendStatus(ErrorCode.UNKNOWN, 0x0003_0024);
            }
          };

      // If binding fails, the service started above is stopped so it does not keep running without
      // a client.
      if (!bindService(intentServ, serviceConnection, Context.BIND_AUTO_CREATE)) {
        Log.e(
            tag,
            "Failed to bindService("
                + intentServ
                + ", "
                + serviceConnection
                + ", Context.BIND_AUTO_CREATE)");
        stopOxygenService();
        Log.e(tag, "Occurred an error : " + Integer.toHexString(0x0003_0023));
        sendStatus(ErrorCode.UNKNOWN, 0x0003_0023);
        return;
      }
    } catch (SecurityException e) {
      // Both startService and bindService can throw SecurityException when this caller may not use
      // the service.
      Log.e(tag, "Message: " + e.getMessage());
      Log.e(tag, "Occurred an error : " + Integer.toHexString(0x0003_0031));
      sendStatus(ErrorCode.UNKNOWN, 0x0003_0031);
      return;
    }
  }

  @Override
  protected void onDestroy() {

    Log.v(tag, "Enter onDestroy()");

    super.onDestroy();

    // Unbinds only when a connection was created, which early-exit paths in onCreate skip;
    // clearing the field prevents a repeat unbind of the same connection.
    if (serviceConnection != null) {
      unbindService(serviceConnection);
      serviceConnection = null;
    }
  }

  @Override
  protected void onPause() {

    Log.v(tag, "Enter onPause()");

    super.onPause();
    overridePendingTransition(0, 0);
  }

  @Override
  protected void onResume() {

    Log.v(tag, "Enter onResume()");

    super.onResume();
  }

  @Override
  protected void onStart() {

    Log.v(tag, "Enter onStart()");

    super.onStart();
  }

  @Override
  protected void onStop() {

    Log.v(tag, "Enter onStop()");

    super.onStop();
  }

  private void stopOxygenService() {
    try {
      // stopService returns false when the service was not running; this is only logged.
      if (!stopService(new Intent(this, OxygenService.class))) {
        Log.w(tag, "Failed to force stop Oxygen Service");
      }
    } catch (SecurityException e) {
      Log.e(tag, "Message: " + e.getMessage());
    }
  }

  @Override
  public final void startAsmRequest(String asmRequest, ComponentName componentName, AsmOperation callback) {

    Log.v(tag, "Enter sendAsmRequest(" + asmRequest + ", " + componentName + ", " + callback + ")");

    // All three arguments must be non-null; Preconditions throws IllegalArgumentException
    // otherwise.
    Preconditions.checkArgument(asmRequest != null, "request should never be null");
    Preconditions.checkArgument(componentName != null, "componentName should never be null");
    Preconditions.checkArgument(callback != null, "callback should never be null");

    asmCallback = callback;

    // An explicit component plus the ASM MIME type addresses one specific ASM; the JSON request
    // travels in the message extra.
    Intent i = new Intent();
    i.setComponent(componentName);
    i.setType("application/fido.uaf_asm+json");
    i.putExtra("message", asmRequest);

    Log.v(tag, "sendAsmRequest(intent : " + dumpIntent(i) + ", " + "requestCode : " + 0 + ")");
    try {
      // Request code 0 marks ASM replies for onActivityResult and finishAsmActivity.
      startActivityForResult(i, 0);
      overridePendingTransition(0, 0);
    } catch (ActivityNotFoundException e) {
      Log.w(tag, "Cannot Find ASMs to request");
      // With no matching ASM, the callback receives a null response, the same as an ASM result
      // with no data.
      asmCallback.processResponse(null);
    }
  }

  @Override
  public final void finishAsmActivity() {

    Log.v(tag, "finishAsmActivity()");

    // Closes the ASM sub-activity started with request code 0, if it is still open.
    finishActivity(0);
  }

  @Override
  public final void sendAuthenticators(
      List<AuthenticatorInfoMessage> authenticatorInfoMessages,
      UafOperation callback) {

    Log.v(tag, "Enter showAuthenticatorSelector(" + authenticatorInfoMessages + ", " + callback + ")");

    Preconditions.checkArgument(true, "authInfos should never be null");
    Preconditions.checkArgument(callback != null, "callback should never be null");

    selectionCallback = callback;

    Intent intent = new Intent();
    intent.setClass(getApplicationContext(), AuthenticatorSelector.class);

    // Each authenticator is serialized with toJson; the selector receives them as a string list in
    // list order.
    ArrayList<String> arrays = new ArrayList<>();
    for (AuthenticatorInfoMessage info : authenticatorInfoMessages) {
      arrays.add(info.toJson());
    }

    intent.putStringArrayListExtra(("AuthenticatorInfoList"), arrays);

    // Request code 1 routes the chosen index back through onActivityResult.
    startActivityForResult(intent, 1);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, final Intent data) {

    Log.v(tag, "Enter onActivityResult(" + requestCode + ", " + resultCode + ", " + dumpIntent(data) + ")");

    switch (requestCode) {
      case 0:
        String asmResponse;
        // A missing result intent becomes a null ASM response rather than an error, leaving the
        // callback to handle it.
        if (data == null) {
          asmResponse = null;
        } else {
          asmResponse = data.getStringExtra("message");
        }

        try {
          if (asmCallback == null) {
            Log.w(tag, "mAsmOperationCallback is null.");
            Log.e(tag, "Occurred an error : " + Integer.toHexString(0x0003_0052));
            sendStatus(ErrorCode.UNKNOWN, 0x0003_0052);
            return;
          }

          // Exceptions from the callback are caught and reported as UNKNOWN so the caller still
          // gets a result.
          asmCallback.processResponse(asmResponse);
        } catch (Exception e) {
          String exceptionInfo =
              e.getMessage() != null ? e.getMessage() : Log.getStackTraceString(e);
          Log.e(tag, exceptionInfo);
          Log.e(tag, "Occurred an error : " + Integer.toHexString(0x0003_0032));
          sendStatus(ErrorCode.UNKNOWN, 0x0003_0032);
        }
        break;

      case 1:
        // Selection handling runs on its own executor, like dispatch in onCreate, so onResult does
        // not run on the main thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(
            new Runnable() {
              @Override
              public void run() {
                try {
                  if (data == null || data.getExtras() == null) {
                    Log.w(tag, "The argument(data or data.getExtras()) is null.");
                    Log.e(tag, "Occurred an error : " + Integer.toHexString(0x0003_0053));
                    sendStatus(ErrorCode.UNKNOWN, 0x0003_0053);
                    return;
                  }

                  // A missing index key yields null, which is passed to onResult unchanged; a
                  // non-Integer value makes the cast throw and ends in the UNKNOWN status below.
                  Integer authenticatorIndex = (Integer) data.getExtras().get("AuthenticatorInfoSelectedIndex");
                  if (selectionCallback == null) {
                    Log.w(tag, "mClientOperationCallback is null.");
                    Log.e(tag, "Occurred an error : " + Integer.toHexString(0x0003_0051));
                    sendStatus(ErrorCode.UNKNOWN, 0x0003_0051);
                    return;
                  }

                  selectionCallback.onResult(authenticatorIndex);
                } catch (Exception e) {
                  String exceptionInfo = (e.getMessage() != null) ? e.getMessage() : Log.getStackTraceString(e);
                  Log.e(tag, exceptionInfo);
                  Log.e(tag, "Occurred an error : " + Integer.toHexString(0x0003_0032));
                  sendStatus(ErrorCode.UNKNOWN, 0x0003_0032);
                }
              }
            });
        break;

      default:
        Log.e(tag, "Unexpected request code: " + requestCode);
        // An unknown request code stops the service before failing, since no stored callback
        // matches the result.
        stopOxygenService();
        Log.e(tag, "Occurred an error : " + Integer.toHexString(0x0003_0030));
        sendStatus(ErrorCode.UNKNOWN, 0x0003_0030);
        break;
    }

    Log.v(tag, "Exit onActivityResult");
  }

  @Override
  public final void sendProtocolResponse(String message) {

    Log.v(tag, "Enter sendProtocolResponse(response)");

    Intent intent = new Intent();

    // Each request type maps to its result type: UAF_OPERATION omits a null message, and DISCOVER
    // stores the message as discoveryData even when null. CHECK_POLICY and
    // UAF_OPERATION_COMPLETION_STATUS send no payload, and the latter adds no UAFIntentType extra
    // either.
    switch (uafIntentType) {
      case "UAF_OPERATION":
        intent.putExtra("UAFIntentType", "UAF_OPERATION_RESULT");
        if (message != null) {
          intent.putExtra("message", message);
        }
        break;

      case "UAF_OPERATION_COMPLETION_STATUS":
        break;

      case "DISCOVER":
        intent.putExtra("UAFIntentType", "DISCOVER_RESULT");
        intent.putExtra("discoveryData", message);
        break;

      case "CHECK_POLICY":
        intent.putExtra("UAFIntentType", "CHECK_POLICY_RESULT");
        break;

      default:
        Log.e(tag, "Occurred an error : " + Integer.toHexString(0x0003_0202));
        sendStatus(ErrorCode.PROTOCOL_ERROR, 0x0003_0202);
        return;
    }

    // The result names this activity's component and reports NO_ERROR; finish then returns it to
    // the caller.
    intent.putExtra("componentName", getIntent().getComponent().toString());
    intent.putExtra("errorCode", ErrorCode.NO_ERROR);
    setResult(RESULT_OK, intent);
    finish();
  }

  @Override
  public final void sendStatus(short errorCode, Integer nexsignError) {

    Log.v(tag, "sendErrorCode(" + errorCode + ")");

    // Any code not listed in ErrorCode is reported as UNKNOWN (255).
    if (!ErrorCode.contains(errorCode)) {
      errorCode = ErrorCode.UNKNOWN;
    }

    Intent intent = new Intent();
    // Before uafIntentType is known, or when it has no result counterpart, the reply carries no
    // UAFIntentType.
    if (uafIntentType != null) {
      String uafIntentResult = UafIntentType.getResultOfType(uafIntentType);
      if (uafIntentResult != null) {
        intent.putExtra("UAFIntentType", uafIntentResult);
      }
    }

    intent.putExtra("componentName", getIntent().getComponent().toString());
    intent.putExtra("errorCode", errorCode);

    // The detailed code is attached only when non-null and non-negative; every call in this
    // activity passes a positive value.
    if (nexsignError != null && nexsignError >= 0) {
      intent.putExtra("nexsignStatusCode", nexsignError);
    }

    setResult(RESULT_CANCELED, intent);
    finish();
  }

  private static String dumpIntent(final Intent intent) {

    if (intent == null) {
      return "null intent";
    }

    // Builds one line per extra as "  +--key: value"; null values are skipped.
    String ret = "";
    try {
      Bundle bundle = intent.getExtras();
      if (bundle != null) {
        for (String key : bundle.keySet()) {
          Object value = intent.getExtras().get(key);
          if (value != null) {
            String valueStr = value.toString();
            ret = new StringBuffer(ret).append("  +--").append(key).append(": ").append(valueStr).append("\n").toString();
          }
        }
      }
    } catch (Exception e) {
      // Any failure while reading extras replaces the whole dump with a fixed message.
      Log.e(tag, "Message: " + e.getMessage());
      ret = "Intend dump failure";
    }
    return ret;
  }
}
