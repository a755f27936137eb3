/*
 * Deregisters an app's keys in two runs, chosen by phase. The first run requires ASM version 1.0.
 * An empty key ID deletes the local ASM database rows for the app and authenticator index;
 * otherwise it deletes the row for the app and key ID. A DeregisterCommand is started only when
 * that deletion counts as done. The second run checks the reply's command and status code and
 * sends a response with no message on success.
 */
package com.zennelor.nexsign.client.uaf.asm.handlers;

import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.zennelor.nexsign.client.uaf.asm.AsmLibActivity;
import com.zennelor.nexsign.client.uaf.asm.AsmLibCallback;
import com.zennelor.nexsign.client.uaf.asm.storage.AsmDatabase;
import com.zennelor.nexsign.client.uaf.asm.storage.AsmSingleton;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAppId;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAuthenticatorIndex;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagKeyHandleAccessToken;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagKeyId;
import com.zennelor.nexsign.client.uaf.authenticator.tag.command.DeregisterCommand;
import com.zennelor.nexsign.spec.uaf.asm.AsmRequest;
import com.zennelor.nexsign.spec.uaf.asm.DeregisterIn;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.common.Version;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import com.google.common.base.Preconditions;

class DeregisterTask extends RequestHandler {

  private static final String TAG = "c";

  DeregisterTask(AsmRequest request, AsmLibCallback callback) {
    super(request, callback);
  }

  @Override
  public void run() {

    if (phase.equals(Phase.REQUEST)) {

      Version present_version = Version.newBuilder(1, 0).build();

      // Any version other than 1.0 gets status 131078. Phase stays REQUEST in that case, because
      // the switch to RESPONSE sits inside the else branch.
      if (!request.getAsmVersion().equals(present_version)) {

        /* unsupported ASM version */
        sendStatusResponse((short) 2, 131078);
      }
      else {

        DeregisterIn args = (DeregisterIn) request.getArgs();

        boolean isDeleteAuthenticators = args.getKeyId().isEmpty();

        AsmSingleton.InstanceHolder.getInstance();

        boolean isDeregister = false;

        if (isDeleteAuthenticators) {
          /* delete all keys of the app on this authenticator */
          short index = request.getAuthenticatorIndex();
          AsmDatabase asmDatabase = new AsmDatabase(AsmLibActivity.activity);
          // The arguments bind to the placeholders in order: the app ID, then the authenticator
          // index as a decimal string.
          String[] whereArgs = {args.getAppId(), Integer.toString(index)};

          // Deletion runs only when the database file already exists; otherwise isDeregister stays
          // false and status 131346 follows.
          if (new File(asmDatabase.databasePath).exists()) {
            SQLiteDatabase db = asmDatabase.getWritableDatabase();

            if (db != null) {
              db.delete("ASMDB", "APP_ID = ? AND AUTHENTICATOR_INDEX = ?", whereArgs);
              db.close();
              // Deleting all keys counts as done once the statement runs, even if no row matched.
              // The single-key case instead needs a non-zero deleted count.
              isDeregister = true;
            }
          }
        }
        else
        {
          /* delete specific key */
          AsmDatabase asmDatabase = new AsmDatabase(AsmLibActivity.activity);
          String[] whereArgs = {args.getAppId(), args.getKeyId()};

          if (new File(asmDatabase.databasePath).exists()) {
            SQLiteDatabase db = asmDatabase.getWritableDatabase();

            if (db != null) {
              int deleted = db.delete("ASMDB", "APP_ID = ? AND KEY_ID = ?", whereArgs);
              db.close();

              if (deleted != 0) {
                isDeregister = true;
              }
            }
          }
        }

        if (!isDeregister) {

          sendStatusResponse((short) 2, 131346);
        }
        else {

          TagAuthenticatorIndex authenticatorIndex = new TagAuthenticatorIndex(request.getAuthenticatorIndex().byteValue());
          TagAppId appId = new TagAppId(args.getAppId().getBytes());

          TagKeyId keyId = new TagKeyId(Base64.decode(args.getKeyId(), Base64.URL_SAFE | Base64.NO_PADDING));

          String userId = getUserIdHash();
          String apkKeyHash = getApkKeyHash();

          // By this point the local rows have already been deleted. A null token sends status
          // 131328 without contacting the authenticator.
          byte[] token = getOrCreateToken();

          if (token == null) {

            /* token unavailable */
            sendStatusResponse((short) 1, 131328);
            return;
          }

          // The access token is derived the same way as in authentication, from the app ID, token,
          // user ID hash and APK key hash.
          TagKeyHandleAccessToken keyHandleAccessToken = new TagKeyHandleAccessToken(hashBindingParams(args.getAppId(), token, userId, apkKeyHash));

          startAuthenticator("Deregister",
              DeregisterCommand.newBuilder(appId, authenticatorIndex, keyId, keyHandleAccessToken, null).encode());
        }

        // This line is reached after the deletion-failure response or after starting the
        // authenticator. The token-failure return above leaves phase at REQUEST.
        phase = Phase.RESPONSE;
      }
    }
    else {

      /* check Deregister Status Code */
      short status = getStatusCategory();

      // A non-zero category is passed on with nexsignStatusCode. Otherwise the reply must exist
      // and begin with command 13828, or status 131136 is sent.
      if (0 != status) {

        sendStatusResponse(status, nexsignStatusCode);
      }
      else {

        if (null == responseCommand) {

          sendStatusResponse((short) 1, 131136);

          return;
        }

        ByteBuffer buffer = ByteBuffer.wrap(responseCommand).order(//
            ByteOrder.LITTLE_ENDIAN);

        short command = buffer.getShort();

        /* deregister command response */
        if (13828 != command) {

          sendStatusResponse((short) 1, 131136);

          return;
        }

        ByteBuffer buf_status_code = findResponseTlv((short) 10248);

        Preconditions.checkNotNull(buf_status_code, "TAG_STATUS_CODE buffer is NULL");

        // The status code TLV is required, and any non-zero value is reported as category 1 with
        // nexsignStatusCode.
        short status_code = buf_status_code.getShort();

        if (status_code != 0) {
          sendStatusResponse((short) 1, nexsignStatusCode);
          return;
        }

        // The cast selects the Message overload of sendResponse, so a successful deregistration
        // returns no message body.
        sendResponse((Message) null);
      }
    }
  }
}
