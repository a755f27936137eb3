/*
 * Serves as the base for ASM request handlers that pass a UAF authenticator command to an activity
 * inside this app and turn its answer into a JSON response. A subclass builds a request command
 * and calls startAuthenticator, which finds the matching activity and starts it for a result.
 * onActivityResult then stores the status code, the raw response command and an optional Nexsign
 * code. onComplete calls run, where a subclass can read TLV fields with findResponseTlv, classify
 * the status with getStatusCategory and reply through buildAndSendResponse. The static helpers
 * compute hashes, the caller's apk-key-hash, a per-install token kept in TokenDB and a user-id
 * hash, and all of them rely on the shared static AsmLibActivity.activity.
 */
package com.zennelor.nexsign.client.uaf.asm.handlers;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;
import android.util.Base64;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.zennelor.nexsign.client.uaf.asm.AsmLibActivity;
import com.zennelor.nexsign.client.uaf.asm.AsmLibCallback;
import com.zennelor.nexsign.client.uaf.asm.storage.AsmDatabase;
import com.zennelor.nexsign.client.uaf.asm.storage.AsmSingleton;
import com.zennelor.nexsign.spec.uaf.asm.AsmRequest;
import com.zennelor.nexsign.spec.uaf.asm.AsmResponse;
import com.zennelor.nexsign.spec.uaf.common.Message;
import com.zennelor.nexsign.spec.uaf.protocol.Extension;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Objects;

/**
 * Holds the state of one request: the request and callback it was built with, then the result
 * fields filled by onActivityResult and read by subclasses.
 */
abstract class RequestHandler implements TaskListener {
    private static final String TAG = "h";

    /**
     * Starts at REQUEST, and RESPONSE is the only other value the enum offers.
     */
    protected Phase phase = Phase.REQUEST;
    final AsmRequest request;
    final AsmLibCallback callback;
    /**
     * Stays null unless a result carried a non-negative "nexsignStatusCode" extra.
     */
    Integer nexsignStatusCode;
    /**
     * Raw TLV bytes returned by the authenticator activity, and null before a result arrives or
     * after startAuthenticator clears it.
     */
    byte[] responseCommand;
    /**
     * Defaults to 0 and is set from the result intent, where a missing extra gives 255.
     */
    private short statusCode;

    RequestHandler(AsmRequest request, AsmLibCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    /**
     * Queries for activities that handle the authenticator-operation action with the UAF TLV MIME
     * type and keeps the first one whose package equals this app's package. It returns an explicit
     * intent for that component, or null when there is no PackageManager or no match. The
     * component is built against AsmLibActivity.activity, not the given context.
     */
    private static Intent resolveOperationIntent(Context context) {
        Preconditions.checkNotNull(context, "context is null");
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return null;
        }
        Intent queryIntent = new Intent();
        queryIntent.setAction("org.fidoalliance.intent.AUTHENTICATOR_OPERATION");
        queryIntent.setType("application/fido.uaf_authenticator+tlv");
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(queryIntent, PackageManager.MATCH_DEFAULT_ONLY);
        String componentClassName = null;
        boolean toReturn = true;
        if (resolveInfoList != null) {
            if (!resolveInfoList.isEmpty()) {
                for (ResolveInfo info : resolveInfoList) {
                    // Package names are compared ignoring case, and the first match ends the
                    // search.
                    if (context.getApplicationInfo().packageName.equalsIgnoreCase(info.activityInfo.applicationInfo.packageName)) {
                        componentClassName = info.activityInfo.name;
                        toReturn = false;
                        break;
                    }
                }
            }
        }
        if (toReturn) {
            return null;
        }
        Intent operationIntent = new Intent();
        operationIntent.setComponent(new ComponentName(AsmLibActivity.activity, componentClassName));
        return operationIntent;
    }

    /**
     * Scans from the buffer's current position and advances it, reading each entry as a 2-byte
     * tag, a 2-byte length and the value bytes in the buffer's own byte order. A non-matching
     * entry with length 3 moves the position past its 3 value bytes. The value found is copied
     * into a new little-endian buffer.
     */
    protected static ByteBuffer findTlv(short tag, ByteBuffer byteBuffer) {
        if (byteBuffer == null) {
            return null;
        }
        if (!byteBuffer.hasRemaining()) {
            return null;
        }
        while (byteBuffer.hasRemaining()) {
            short tlvTag = byteBuffer.getShort();
            short tlvLen = byteBuffer.getShort();
            if (tag == tlvTag) {
                byte[] tlvValue = new byte[tlvLen];
                byteBuffer.get(tlvValue);
                return ByteBuffer.wrap(tlvValue).order(ByteOrder.LITTLE_ENDIAN);
            }
            byteBuffer.position(byteBuffer.position() + tlvLen);
        }
        return null;
    }

    /**
     * Skips the 4-byte outer command header (tag and length) and then scans the first-level
     * entries inside it for tag 11785. It returns a copy of that value, or null if the input is
     * null or the tag is absent.
     */
    protected static ByteBuffer getEmbeddedTlv(byte[] tlvStream) {
        if (tlvStream == null) {
            return null;
        }
        ByteBuffer byteBuffer = ByteBuffer.wrap(tlvStream).order(ByteOrder.LITTLE_ENDIAN);
        // skip Authenticator Command Tag
        byteBuffer.getShort();
        // skip Authenticator Command Length
        byteBuffer.getShort();
        while (byteBuffer.hasRemaining()) {
            short tlvTag = byteBuffer.getShort();
            short tlvLen = byteBuffer.getShort();
            if (11785 == tlvTag) {
                byte[] tlvValue = new byte[tlvLen];
                byteBuffer.get(tlvValue);
                return ByteBuffer.wrap(tlvValue).order(ByteOrder.LITTLE_ENDIAN);
            }
            byteBuffer.position(byteBuffer.position() + tlvLen);
        }
        return null;
    }

    /**
     * Unlike getEmbeddedTlv, starts scanning at byte 0, so it expects a stream with no outer
     * command header, such as a value already unwrapped.
     */
    protected static ByteBuffer findTlvByTag(byte[] tlvStream, short tag) {
        if (tlvStream == null) {
            return null;
        }
        ByteBuffer byteBuffer = ByteBuffer.wrap(tlvStream).order(ByteOrder.LITTLE_ENDIAN);
        while (byteBuffer.hasRemaining()) {
            short tlvTag = byteBuffer.getShort();
            short tlvLen = byteBuffer.getShort();
            if (tag == tlvTag) {
                byte[] tlvValue = new byte[tlvLen];
                byteBuffer.get(tlvValue);
                return ByteBuffer.wrap(tlvValue).order(ByteOrder.LITTLE_ENDIAN);
            }
            byteBuffer.position(byteBuffer.position() + tlvLen);
        }
        return null;
    }

    /**
     * Returns the 32-byte SHA-256 of the string's bytes in the platform default charset, or null
     * if SHA-256 is unavailable.
     */
    protected static byte[] hashFinalChallenge(String finalChallenge) {
        Preconditions.checkNotNull(finalChallenge, "finalChallenge is NULL");
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException nsae) {
            return null;
        }
        messageDigest.update(finalChallenge.getBytes());
        return messageDigest.digest();
    }

    /**
     * Merges the four inputs with a bitwise OR of their BitSets rather than by concatenation, so
     * byte i of the digested data is the OR of byte i of each input. For example, "A" (0x41) and
     * "B" (0x42) at index 0 give 0x43. BitSet.toByteArray drops trailing zero bytes, so the
     * digested length is at most the longest input. The SHA-256 of that array is returned, or null
     * if the algorithm is missing.
     */
    protected static byte[] hashBindingParams(String appID, byte[] asmToken, String personaID, String callerID) {
        Preconditions.checkNotNull(appID, "appID is NULL");
        Preconditions.checkNotNull(asmToken, "asmToken is NULL");
        Preconditions.checkNotNull(personaID, "personaID is NULL");
        Preconditions.checkNotNull(callerID, "callerID is NULL");
        BitSet bits = new BitSet();
        MessageDigest messageDigest;
        BitSet hashBuffer = BitSet.valueOf(appID.getBytes());
        hashBuffer.or(BitSet.valueOf(asmToken));
        hashBuffer.or(BitSet.valueOf(personaID.getBytes()));
        hashBuffer.or(BitSet.valueOf(callerID.getBytes()));
        byte[] toDigest = hashBuffer.toByteArray();
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(toDigest);
            return messageDigest.digest();
        } catch (NoSuchAlgorithmException nsae) {
            return null;
        }
    }

    /**
     * Hashes each signing certificate of the package that called AsmLibActivity.activity with
     * SHA-256 and formats it as lowercase hex after "android:apk-key-hash:". Only the first entry
     * is returned, and null is returned if the package is not found.
     */
    public static String getApkKeyHash() {
        ArrayList<String> pubKeyList;
        PackageInfo packageInfo;
        PackageManager packageManager;
        pubKeyList = new ArrayList<>();
        try {
            packageManager = AsmLibActivity.activity.getPackageManager();
            packageInfo = packageManager.getPackageInfo(AsmLibActivity.activity.getCallingPackage(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        Signature[] signatures = packageInfo.signatures;
        byte[] cert;
        MessageDigest md;

        for (Signature signature : signatures) {
            cert = signature.toByteArray();
            try {
                md = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException e) {
                continue;
            }
            md.update(cert);
            String digest = BaseEncoding.base16().lowerCase().encode(md.digest());
            String apkKey = "android:apk-key-hash:" + digest;
            pubKeyList.add(apkKey);
        }

        return pubKeyList.get(0);
    }

    /**
     * Returns the stored token decoded from Base64 if TokenDB holds one in column 0 of its first
     * row. Otherwise it makes 32 random bytes and stores them as NO_WRAP Base64, which is 44
     * characters because 32 bytes form 11 three-byte groups of 4 characters each. The new bytes
     * are returned only if the insert gave a valid row id, and null is returned when the insert
     * fails.
     */
    public static byte[] getOrCreateToken() {
        String tokenString = null;
        SQLiteDatabase db = null;
        boolean result = false;
        AsmSingleton.InstanceHolder.getInstance();
        db = new AsmDatabase(AsmLibActivity.activity).getReadableDatabase();

        if (db != null) {
            Cursor cursor = db.rawQuery("SELECT * FROM TokenDB", null);
            // Every branch closes the cursor and database before the token is used, so the write
            // below opens a separate writable handle.
            if(cursor.getCount() == 0){
                cursor.close();
                db.close();
            }else{
                cursor.moveToFirst();
                if(cursor.getString(0) != null){
                    tokenString = cursor.getString(0);
                    cursor.close();
                    db.close();
                }else{
                    cursor.close();
                    db.close();
                }
            }
        }

        if (tokenString == null) {
            byte[] token = new byte[32];
            new SecureRandom().nextBytes(token);
            tokenString = Base64.encodeToString(token, Base64.NO_WRAP);

            AsmSingleton.InstanceHolder.getInstance();
            SQLiteOpenHelper dbHelper = new AsmDatabase(AsmLibActivity.activity);
            if (tokenString.length() != 0) {
                db = dbHelper.getWritableDatabase();
                if (db != null) {
                    ContentValues values = new ContentValues();
                    values.put("TOKEN", tokenString);
                    long rowId = db.insert("TokenDB", null, values);
                    db.close();
                    if (rowId != -1) {
                        result = true;
                    }
                }
            }
            if (result) {
                return token;
            } else {
                return null;
            }
        }
        return Base64.decode(tokenString, Base64.NO_WRAP);
    }

	/**
	 * Writes the current user's serial number as lowercase hex without leading zeros, so serial 10
	 * becomes "a". It hashes those ASCII bytes with SHA-256 and returns 64 lowercase hex
	 * characters, or a fixed fallback string if SHA-256 is unavailable.
	 */
	public static String getUserIdHash() {
        final UserHandle uh = Process.myUserHandle();
        final UserManager manager = (UserManager) AsmLibActivity.activity.getSystemService(Context.USER_SERVICE);
        long userSerialNumber = manager.getSerialNumberForUser(uh);
        byte[] userIdHex = Long.toHexString(userSerialNumber).getBytes();
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-256");

        } catch (NoSuchAlgorithmException e) {
            return "SDS FIDO default User";
        }
        md.update(userIdHex);
        return BaseEncoding.base16().lowerCase().encode(md.digest());
    }

    /**
     * Works like getEmbeddedTlv but on the stored responseCommand and for any tag. It skips the
     * 4-byte response header and returns a little-endian copy of the first matching first-level
     * value.
     */
    protected final ByteBuffer findResponseTlv(short tag) {
        if (responseCommand == null) {
            return null;
        }
        ByteBuffer byteBuffer = ByteBuffer.wrap(responseCommand).order(ByteOrder.LITTLE_ENDIAN);
        // skip response command tag
        byteBuffer.getShort();
        // skip response command length
        byteBuffer.getShort();
        while (byteBuffer.hasRemaining()) {
            short tlvTag = byteBuffer.getShort();
            short tlvLen = byteBuffer.getShort();
            if (tag == tlvTag) {
                byte[] tlvValue = new byte[tlvLen];
                byteBuffer.get(tlvValue);
                return ByteBuffer.wrap(tlvValue).order(ByteOrder.LITTLE_ENDIAN);
            }
            byteBuffer.position(byteBuffer.position() + tlvLen);
        }
        return null;
    }

    /**
     * Final, so every handler continues through its own run implementation once the task
     * completes.
     */
    @Override
    public final void onComplete() {
        run();
    }

    /**
     * Does nothing by default, so handlers that need user verification override it.
     */
    @Override
    public void onUserVerified(Integer statusCode, String verifyToken) {
    }

    /**
     * A null intent leaves the earlier result fields as they were.
     */
    @Override
    public final void onActivityResult(Intent data) {
        if (data == null) {
            return;
        }
        statusCode = data.getShortExtra("statusCode", (short) 255);
        responseCommand = data.getByteArrayExtra("response_command");
        // getIntExtra returns a primitive, so the boxed value is never null, and an absent extra
        // gives -1, which is filtered out below.
        Integer nexsignCode = data.getIntExtra("nexsignStatusCode",-1);
        if(nexsignCode != null && nexsignCode >= 0){
            nexsignStatusCode = nexsignCode;
        }
    }

    /**
     * This method sends the response to the caller via asmCallback#returnMessage
     *
     * @param message the response
     */
    protected final void sendResponse(Message message) {
        // Reports status 0 with the message, no extensions and no Nexsign code.
        buildAndSendResponse((short) 0, message, null,null);
    }

    /**
     * This method builds and sends the response via asmCallback#returnMessage
     *
     * @param statusCode status of the response
     * @param message the response data
     * @param extensionList the response extensions
     * @param nexsignCode the Nexsign specific status code
     */
    protected final void buildAndSendResponse(short statusCode, Message message, List<Extension> extensionList,Integer nexsignCode) {
        AsmResponse response;
        Objects.toString(message);
        Objects.toString(extensionList);
        // The built response is serialized to JSON and handed to the callback synchronously on the
        // calling thread.
        response = AsmResponse.newBuilder(statusCode)
                .setResponseData(message)
                .setExtensionList(extensionList)
                .setNexsignStatusCode(nexsignCode)
                .build();
        callback.returnMessage(response.toJson());
    }

    /**
     * Sends a response with a status code, but without a message.
     *
     * @param statusCode status of the response
     * @param nexsignCode the Nexsign specific status code
     */
    protected final void sendStatusResponse(short statusCode, Integer nexsignCode) {
        // Sends only the status and Nexsign code, with no response data and no extensions.
        buildAndSendResponse(statusCode, null, null, nexsignCode);
    }

    /**
     * Clears responseCommand first so a failed or cancelled run cannot expose the previous
     * response to findResponseTlv.
     */
    protected final void startAuthenticator(String requestType, byte[] requestCommand) {
        responseCommand = null;
        final PackageManager packageManager = AsmLibActivity.activity.getPackageManager();
        Integer toSendSpecificError = null;

        // If there is no PackageManager or no matching activity, status 1 with Nexsign code 131110
        // is sent and nothing is started.
        if (packageManager == null) {
            toSendSpecificError = 131110;
            sendStatusResponse((short) 1, toSendSpecificError);
            return;
        }

        Intent intent = resolveOperationIntent(AsmLibActivity.activity);
        if (intent == null) {
            toSendSpecificError = 131110;
            sendStatusResponse((short) 1, toSendSpecificError);
            return;
        }
        intent.putExtra("requestType", requestType);
        intent.putExtra("request_command", requestCommand);
        // Request code 19 is what AsmLibActivity's result handling sees, and the request type and
        // command travel as the "requestType" and "request_command" extras.
        AsmLibActivity.activity.startActivityForResult(intent, 19);
        // Passing 0 for both animations starts the authenticator activity without a transition.
        AsmLibActivity.activity.overridePendingTransition(0, 0);
    }

    protected enum Phase {
        REQUEST,
        RESPONSE
    }

    /**
     * Maps the stored statusCode to a coarse category: 1 becomes 1; 3, 4, 6 and 7 become 2; 5
     * becomes 3; every other value, including 0, becomes 0. For example, statusCode 6 gives 2.
     */
    protected final short getStatusCategory() {
        short result = 0;
        switch (statusCode) {
            case 1:
                result = 1;
                break;
            case 3:
            case 4:
            case 6:
            case 7:
                result = 2;
                break;
            case 5:
                result = 3;
                break;
            default:
                result = 0;
                break;
        }
        return result;
    }
}
