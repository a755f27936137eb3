/*
 * Shared base for tasks that parse one raw UAF authenticator command and answer through a
 * callback. The raw message is a little-endian TLV stream: a 2-byte command tag and a 2-byte
 * length, then top-level entries of 2-byte tag, 2-byte length and value. findTlvInMessage and
 * getExtensionTags scan those entries after skipping the header. Subclasses keep their progress in
 * stage, which starts at REQUEST, and each call to clearPending or handleIds re-enters run so the
 * task continues from where it stopped. Every result, including failures, goes out only through
 * notifyListener.
 */
package unnamed;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;

abstract class BaseUafTask implements PendingTaskHandler {
    /**
     * May be null, in which case notifyListener drops every response.
     */
    CommandFactory.ResponseCallback listener = null;
    protected final Context context;
    /**
     * Set by handleIds just before run is re-entered. Subclasses read it when building a response.
     */
    protected List<String> userIds;
    /**
     * Key handle of the current command, filled in by subclass code and used there for the counter
     * and for signing.
     */
    protected byte[] keyId;
    /**
     * Current step of the task; run in subclasses branches on it.
     */
    protected Stage stage = null;
    private final byte[] rawMessage;

    BaseUafTask(CommandFactory.ResponseCallback listener, Context context, byte[] rawMessage) {
        this.stage = Stage.REQUEST;
        this.listener = listener;
        this.context = context;
        this.rawMessage = rawMessage;
    }

    /**
     * Find TLV in the message (as parameter) which has the given 'tag' value.
     *
     * @param message the message to be used to search for the TLV given by 'tag'
     * @param tag     the tag that identifies the TLV
     * @return A little-endian ByteBuffer wrapping the VALUE of the TLV or
     * null if the TLV given by 'tag' is not found.
     */
    protected static ByteBuffer findTlvInData(byte[] message, short tag) {
        if (message == null) {
            return null;
        }

        // The scan starts at offset 0 with no command header. For bytes 01 00 02 00 AA BB the tag
        // is 1, the length is 2 and the value is AA BB.
        ByteBuffer tlv = ByteBuffer.wrap(message).order(ByteOrder.LITTLE_ENDIAN);

        // Each pass reads a 4-byte header, and a non-matching entry is skipped by its length. Only
        // top-level entries are found, and only the first match is returned.
        while (tlv.hasRemaining()) {
            short _tag = tlv.getShort();
            short tlvsize = tlv.getShort();

            if (tag == _tag) {
                byte[] tlvvalue = new byte[tlvsize];
                tlv.get(tlvvalue);

                // The value is copied into a new array, so the returned buffer starts at position
                // 0 and its capacity equals the TLV length; callers size their copies with
                // capacity().
                ByteBuffer resultTLV = ByteBuffer.wrap(tlvvalue).order(ByteOrder.LITTLE_ENDIAN);

                return resultTLV;
            }

            tlv.position(tlv.position() + tlvsize);
        }
        return null;
    }

    /**
     * Returns null instead of throwing when SHA-256 is unavailable, and verifyDigest treats that
     * null as a failed check.
     */
    private static byte[] sha256(byte[] input) {
        MessageDigest digest = null;

        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            // digest stays null
        }

        if (digest != null) {
            digest.update(input);
            return digest.digest();
        }

        return null;
    }

    // SHA-256 over the bitwise OR of the access token and the app id
    protected static byte[] hashAccessToken(byte[] khAccessToken,
                                            byte[] appID) {
        // Both inputs are required; a null one throws NullPointerException with the given message.
        Preconditions.checkNotNull(
                khAccessToken, "khaccessToken is NULL");

        Preconditions.checkNotNull(appID, "appID is NULL");

        BitSet bittoken = new BitSet();
        bittoken = BitSet.valueOf(khAccessToken);

        BitSet bitappID = new BitSet();
        bitappID = BitSet.valueOf(appID);

        // BitSet.valueOf reads each array as a little-endian bit sequence, so the OR combines byte
        // i of each input and the longer input sets the length. For token 01 02 and appId 10 20
        // 30, the hashed bytes are 11 22 30.
        bittoken.or(bitappID);

        MessageDigest digestAccessToken = null;

        try {
            digestAccessToken = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            // A missing algorithm makes the whole hash null, and the request processor passes that
            // value on to its sign calls.
            return null;
        }

        digestAccessToken.update(bittoken.toByteArray());
        return digestAccessToken.digest();
    }

    /**
     * Works like findTlvInData but over this task's raw message, after skipping the 4-byte command
     * header. Only the first match is returned, so tags that can repeat are collected by list
     * scans such as getExtensionTags.
     */
    protected final ByteBuffer findTlvInMessage(short tag) {
        byte[] message = getRawMessage();

        if (message == null) {
            return null;
        }

        ByteBuffer tlv = ByteBuffer.wrap(message).order(ByteOrder.LITTLE_ENDIAN);

        // Skip the command tag
        tlv.getShort();

        // Skip the command length
        tlv.getShort();

        while (tlv.hasRemaining()) {
            short _tag = tlv.getShort();
            short tlvsize = tlv.getShort();

            if (tag == _tag) {
                byte[] tlvvalue = new byte[tlvsize];
                tlv.get(tlvvalue);

                ByteBuffer resultTLV = ByteBuffer.wrap(tlvvalue).order(ByteOrder.LITTLE_ENDIAN);

                return resultTLV;
            }

            tlv.position(tlv.position() + tlvsize);
        }
        return null;
    }

    /**
     * Re-enters run without changing any state, so the current stage decides what happens next.
     */
    @Override
    public void clearPending() {
        run();
    }

    @Override
    public void handleIds(List<String> uIds) {
        userIds = uIds;
        run();
    }

    protected final void notifyListener(short status, byte[] response) {
        // Read into a local once, so that the null check and the call see the same callback.
        CommandFactory.ResponseCallback listener = this.listener;
        if (listener != null) {
            listener.onResponse(status, response);
        }
    }

    // selects the authenticator by index and starts it; index 0 starts nothing
    protected final boolean invokeAuthenticator(byte index, int requestType,
                                                String arg0, String arg1, String arg2) {
        // The index and this task's context are written to the shared manager singleton, replacing
        // whatever an earlier task stored there. The launch then reads both back from the manager.
        AuthenticatorManager.getInstance().selectedIndex = index;
        AuthenticatorManager manager = AuthenticatorManager.getInstance();
        manager.context = getContext();
        byte selected = manager.selectedIndex;
        // Index 0 returns true without launching anything or notifying the listener.
        if (selected != 0) {
            // With no launcher for the index, or a launch that fails, the request fails with
            // status 1.
            AuthLauncher launcher = manager.launchers.get((int) selected);
            if (launcher == null || !launcher.launchAuthenticator(
                    manager.context, requestType, arg0, arg1, arg2)) {
                notifyListener((short) 1, null);
                return false;
            }
        }

        return true;
    }

    // expects authDigest == SHA-256(base64(keyId) || userName)
    protected final boolean verifyDigest(byte[] authDigest,
                                         byte[] aaid, byte[] appId) {
        // Uses the first key handle TLV of the message. This keyId is a local and does not set the
        // inherited field.
        ByteBuffer tempBuffer = findTlvInMessage((short) 10241);

        byte[] keyId;
        if (tempBuffer != null) {
            keyId = new byte[tempBuffer.capacity()];
            tempBuffer.get(keyId);
        } else {
            keyId = null;
        }

        byte[] data = null;
        CredentialStore store = CredentialStoreFactory.create(context, aaid, appId);
        byte[] userName = store.getUsername(keyId);

        // With no user name stored for the key handle, the check fails without hashing.
        if (userName == null) {
            return false;
        }

        // Example: a 3-byte key id encodes to 4 Base64url characters, and with a 5-byte user name
        // the hashed input is those 4 ASCII bytes followed by the 5 name bytes, 9 bytes in all.
        String base64Sub = BaseEncoding.base64Url().encode(keyId);

        data = new byte[base64Sub.getBytes().length + userName.length];

        System.arraycopy(base64Sub.getBytes(), 0, data, 0, base64Sub.getBytes().length);
        System.arraycopy(userName, 0, data, base64Sub.getBytes().length, userName.length);

        byte[] digest = sha256(data);

        if (digest == null) {
            return false;
        }

        // A mismatch and a missing SHA-256 both return false, and the request processor answers
        // both with status 2.
        if (Arrays.equals(digest, authDigest)) {
            return true;
        }

        return false;
    }

    public byte[] getRawMessage() {
        return rawMessage;
    }

    public Context getContext() {
        return context;
    }


    // collects the values of all extension TLVs of the command
    protected final List<byte[]> getExtensionTags() {
        // Returns null only when the raw message is null. Otherwise it returns a list, possibly
        // empty, of each matching TLV's raw value in message order, which callers parse again with
        // findTlvInData.
        byte[] message = getRawMessage();

        if (message == null) {
            return null;
        }

        List<byte[]> outputList = new ArrayList<>();
        ByteBuffer tlv = ByteBuffer.wrap(message).order(ByteOrder.LITTLE_ENDIAN);

        // Skip the command tag
        tlv.getShort();

        // Skip the command length
        tlv.getShort();

        while (tlv.hasRemaining()) {
            short tag = tlv.getShort();
            short length = tlv.getShort();

            if (15890 == tag) {
                byte[] tlvvalue = new byte[length];
                tlv.get(tlvvalue);

                outputList.add(tlvvalue);
            } else {
                int position = tlv.position();

                tlv.position(position + length);
            }
        }
        return outputList;
    }

    /**
     * In the request processor, REQUEST comes first, and parsing the request then moves the task
     * to TRANSACTION_CONFIRMATION or RESPONSE.
     */
    public enum Stage {
        REQUEST,
        RESPONSE,
        AUTHENTICATE,
        TRANSACTION_CONFIRMATION
    }
}
