/*
 * An activity that starts and binds a local service, passes it the request bytes and request type
 * from the intent that launched it, and returns the outcome to its caller as an activity result.
 * onCreate starts and binds the service. When it connects, onServiceConnected stores it and calls
 * runService, which checks the extras and runs the service's execute on a worker thread, passing
 * this activity as the ResponseSender. Results of activities started for result with the two
 * request codes arrive in onActivityResult, which either answers at once or advances the service
 * with excuteNextStep. Every outcome ends in sendAuthenticatorResponse, which sets the result and
 * finishes; mAuthenticatorService and mUniqueIdList are shared between the main thread and worker
 * threads.
 */
package com.zennelor.nexsign.client.uaf.authenticator;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Window;

import com.zennelor.nexsign.client.biometricsmanager.BiometricsManager;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagNexsignErrorCode;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagNexsignErrorCodeResponse;

import java.util.List;
import java.util.concurrent.Executors;

import unnamed.BiometricsAvailability;
import unnamed.ResponseSender;

public class AuthenticatorActivity extends Activity implements ResponseSender {
  /**
   * Request codes for activities started for result; onActivityResult accepts only these two and
   * treats any other as an error.
   */
  public static final int ACTIVITY_REQUEST_AUTHENTICATOR = 1001;
  public static final int ACTIVITY_REQUEST_TRANSACTION_CONFIRMATION = 1002;

  /**
   * Intent extra keys: REQUEST_COMMAND and REQUEST_TYPE are read from the launching intent,
   * STATUS_CODE and EXTENDED_ERROR_CODE from child results, and STATUS_CODE and RESPONSE_COMMAND
   * are written into this activity's result.
   */
  public static final String STATUS_CODE = "statusCode";
  public static final String EXTENDED_ERROR_CODE = "nexsignStatusCode";
  public static final String REQUEST_COMMAND = "request_command";
  public static final String REQUEST_TYPE = "requestType";
  public static final String RESPONSE_COMMAND = "response_command";

  /**
   * Set to this activity in onCreate, so it holds the activity itself, not the application
   * context.
   */
  public static Context sApplicationContext;

  private static final String TAG = "AuthenticatorActivity";
  private ServiceConnection mConnection = null;
  private AuthenticatorService mAuthenticatorService = null;
  private ResponseSender mResponseCallback = null;
  /**
   * Kept between steps so sendAuthenticatorRunning can resume with the list last stored by
   * executeNextStep or onActivityResult.
   */
  private List<String> mUniqueIdList = null;


  private void initBiometricsManager() {
    // Initialization is skipped when BiometricsAvailability reports the manager missing.
    if (BiometricsAvailability.isBiometricsManagerMissing()) {
      return;
    }

    BiometricsManager biometricsManager = BiometricsManager.getInstance(getApplicationContext());
    biometricsManager.initialize();
  }

  private ServiceConnection newServiceConnection() {
    return new ServiceConnection() {
      @Override
      public final void onServiceConnected(ComponentName className, IBinder service) {
        AuthenticatorService.LocalBinder binder = null;
        try {
          // getClass on the next line throws NullPointerException when service is null, which the
          // catch turns into an error response.
          binder = (AuthenticatorService.LocalBinder) service;
          binder.getClass();
          mAuthenticatorService = binder.getService();
        } catch (NullPointerException e) {
          byte[] errorResponse = TagNexsignErrorCodeResponse.newBuilder(new TagNexsignErrorCode(65568)).encode();
          sendErrorCode((short) 1, errorResponse);
        }

        // Covers a binder that returned no service; the request is then not run.
        if (mAuthenticatorService == null) {
          byte[] errorResponse = TagNexsignErrorCodeResponse.newBuilder(new TagNexsignErrorCode(65569)).encode();
          sendErrorCode((short) 1, errorResponse);
          return;
        }

        runService();
      }

      @Override
      public final void onServiceDisconnected(ComponentName className) {
        /* This is called when the connection with the service has been
         * unexpectedly disconnected -- that is, its process crashed.*/
        mAuthenticatorService = null;

        byte[] errorResponse = TagNexsignErrorCodeResponse.newBuilder(new TagNexsignErrorCode(65572)).encode();
        sendErrorCode((short) 1, errorResponse);
      }
    };
  }

  private void runService() {
    final Intent intent = getIntent();
    // An empty or missing command or type cancels with RESULT_CANCELED and no result data.
    final byte[] requestCommand = intent.getByteArrayExtra(REQUEST_COMMAND);
    final String requestType = intent.getStringExtra(REQUEST_TYPE);
    if (requestCommand == null || requestCommand.length == 0) {
      /* Without a request command there is nothing to run, so the activity is cancelled. */
      setResult(RESULT_CANCELED, null);
      finish();
      return;
    }

    if ((requestType == null) || requestType.length() == 0) {
      setResult(RESULT_CANCELED, null);
      finish();
      return;
    }
    overridePendingTransition(0, 0);
    // The service runs off the main thread; its responses come back through mResponseCallback,
    // which is this activity.
    Executors.newSingleThreadExecutor().execute(new Runnable() {
      @Override
      public final void run() {
        try {
          overridePendingTransition(0, 0);
          mAuthenticatorService.execute(AuthenticatorActivity.this, requestCommand, requestType, mResponseCallback);
        } catch (IllegalArgumentException | NullPointerException e) {
          byte[] errorResponse = TagNexsignErrorCodeResponse.newBuilder(new TagNexsignErrorCode(65586)).encode();
          sendErrorCode((short) 1, errorResponse);
        }

      }
    });
  }

  private void stopAuthenticatorService() {
    try {
      Intent serviceIntent = new Intent(AuthenticatorActivity.this, AuthenticatorService.class);
      stopService(serviceIntent);
    } catch (SecurityException e) {
      // the service cannot be stopped; nothing more to do
    }
  }

  /**
   * Stores the list for later steps, then returns the service's answer; the service must already
   * be connected.
   */
  public boolean executeNextStep(List<String> uniqueIdList) {
    this.mUniqueIdList = uniqueIdList;
    return mAuthenticatorService.excuteNextStep(uniqueIdList);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Any other request code stops the service and ends with status 1.
    if (requestCode != ACTIVITY_REQUEST_AUTHENTICATOR && requestCode != ACTIVITY_REQUEST_TRANSACTION_CONFIRMATION) {
      stopAuthenticatorService();

      byte[] errorResponse = TagNexsignErrorCodeResponse.newBuilder(new TagNexsignErrorCode(65584)).encode();
      sendErrorCode((short) 1, errorResponse);
      return;
    }

    byte[] bytes = null;

    // Missing result data or extras end with status 1 and no response bytes.
    if (data == null) {
      sendErrorCode((short) 1, bytes);
      return;
    }

    if (data.getExtras() == null) {
      sendErrorCode((short) 1, null);
      return;
    }

    // STATUS_CODE must be present as an Integer for this cast to unbox.
    int stausCode = (int) data.getExtras().get(STATUS_CODE);

    // Child status 0 maps to result status 2, 1 moves on to the next step, 2 to 4 map to 5, and
    // anything else maps to 1, forwarding the child's EXTENDED_ERROR_CODE bytes; for example, a
    // child status of 3 gives result status 5.
    switch (stausCode) {
      case 0:
        sendErrorCode((short) 2, data.getByteArrayExtra(EXTENDED_ERROR_CODE));
        break;

      case 1:
        // Only authenticator results replace the id list; a transaction confirmation reuses the
        // list stored earlier.
        if (requestCode == ACTIVITY_REQUEST_AUTHENTICATOR) {
          mUniqueIdList = data.getStringArrayListExtra("uniqueIdList");
        }

        Executors.newSingleThreadExecutor().execute(new Runnable() {
          @Override
          public final void run() {
            // false means the service held no operation to advance, which ends with status 1.
            boolean isRunningError = mAuthenticatorService.excuteNextStep(mUniqueIdList);
            if (!isRunningError) {
              sendErrorCode((short) 1, null);
            }
          }
        });
        break;

      case 2:
      case 3:
      case 4:
        sendErrorCode((short) 5, data.getByteArrayExtra(EXTENDED_ERROR_CODE));
        break;

      default:
        sendErrorCode((short) 1, data.getByteArrayExtra(EXTENDED_ERROR_CODE));
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setThemeConfig();
    // This activity is the ResponseSender that runService hands to the service.
    mResponseCallback = this;

    sApplicationContext = this;

    // The service is both started and bound, so it stays until stopAuthenticatorService stops it.
    Intent serviceIntent = new Intent(this, AuthenticatorService.class);

    initBiometricsManager();

    try {
      // null means no service matched the intent.
      ComponentName serviceComponentName = startService(serviceIntent);
      if (serviceComponentName == null) {
        byte[] errorResponse = TagNexsignErrorCodeResponse.newBuilder(new TagNexsignErrorCode(65570)).encode();
        sendErrorCode((short) 1, errorResponse);
        return;
      }
      mConnection = newServiceConnection();
      // If binding fails, the already started service is stopped before reporting.
      boolean isSuccess = bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
      if (!isSuccess) {
        stopAuthenticatorService();

        byte[] errorResponse = TagNexsignErrorCodeResponse.newBuilder(new TagNexsignErrorCode(65571)).encode();
        sendErrorCode((short) 1, errorResponse);
        return;
      }
    } catch (SecurityException e) {
      byte[] errorResponse = TagNexsignErrorCodeResponse.newBuilder(new TagNexsignErrorCode(65585)).encode();

      // A security failure reports status 2 rather than 1.
      sendErrorCode((short) 2, errorResponse);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Only when a connection was made: the service is unbound and then stopped.
    if (mConnection != null) {
      unbindService(mConnection);
      stopAuthenticatorService();
      mConnection = null;
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    /* Disable animation of activity */
    overridePendingTransition(0, 0);
  }

  /* response method of ResponseSender */
  @Override // unnamed.ResponseSender
  public void sendAuthenticatorResponse(short statusCode, byte[] responseMessage) {
    // The result code is always RESULT_OK; success or failure is carried in the short STATUS_CODE
    // extra.
    Intent intent = new Intent();
    intent.putExtra(STATUS_CODE, statusCode);
    intent.putExtra(RESPONSE_COMMAND, responseMessage);
    setResult(Activity.RESULT_OK, intent);
    finish();
  }

  public void sendAuthenticatorRunning(boolean isNextStep) {
    // true resumes the service with the stored id list on a worker thread; false ends with status
    // 2 and no data.
    if (isNextStep) {
      Executors.newSingleThreadExecutor().execute(new Runnable() {
        @Override
        public final void run() {
          boolean isRunningError = mAuthenticatorService.excuteNextStep(mUniqueIdList);
          if (!isRunningError) {
            sendErrorCode((short) 1, null);
          }
        }
      });
    } else {
      sendAuthenticatorResponse((short) 2, null);
    }
  }

  public void sendErrorCode(short statusCode, byte[] errorCode) {
    sendAuthenticatorResponse(statusCode, errorCode);
  }

  /**
   * Applies the app theme plus a transparent background style and drops the title bar;
   * requestWindowFeature must run before any content is set, so onCreate calls this first.
   */
  protected void setThemeConfig() {
    ApplicationInfo applicationInfo = getApplicationInfo();
    setTheme(applicationInfo.theme);
    getTheme().applyStyle(R.style.AuthBackgroundTransparent, true);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
  }
}
