/*
 * A started and bound service that holds one pending operation. execute builds it through
 * CommandFactory with a callback that forwards status and data to the given ResponseSender, then
 * calls clearPending on it. excuteNextStep passes the unique-id list to that operation's
 * handleIds, so execute must run first; before that it returns false. START_REDELIVER_INTENT makes
 * the system restart the service and redeliver its last intent if the process is killed.
 */
package com.zennelor.nexsign.client.uaf.authenticator;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;

import unnamed.CommandFactory;
import unnamed.PendingTaskHandler;
import unnamed.ResponseSender;

public class AuthenticatorService extends Service {

  private static final String TAG = "";
  /**
   * The same binder is returned to every client, and its getService hands out this instance
   * directly.
   */
  private final IBinder mBinder = new LocalBinder();
  private PendingTaskHandler mOperation = null;

  @Override
  public IBinder onBind(Intent intent) {
    return mBinder;
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    super.onStartCommand(intent, flags, startId);
    return START_REDELIVER_INTENT;
  }

  public final class LocalBinder extends Binder {
    public AuthenticatorService getService() {
      return AuthenticatorService.this;
    }
  }

  public void execute(Context context, byte[] message, String requestType, final ResponseSender listener) {
    mOperation = CommandFactory.create(context, requestType, message, new CommandFactory.ResponseCallback() {
      @Override
      public final void onResponse(short status, byte[] data) {
        try {
          // A null listener drops the response silently.
          listener.getClass();
        } catch (NullPointerException e) {
          return;
        }
        listener.sendAuthenticatorResponse(status, data);
      }
    });
    // Each call replaces any previously stored operation.
    mOperation.clearPending();
  }

  public boolean excuteNextStep(List<String> uniqueIdList) {
    try {
      // A null operation means execute has not yet run, so false is returned.
      mOperation.getClass();
    } catch (NullPointerException e) {
      /* no operation has been started */
      return false;
    }
    mOperation.handleIds(uniqueIdList);
    return true;
  }
}
