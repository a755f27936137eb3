/*
 * Processes one sign command. processRequest checks the command tag and parses the authenticator
 * index, key handles, extensions, app id, final challenge, transaction content, access token and
 * optional auth digest into fields. It then either launches the authenticator or, when the digest
 * matches, signs at once. Later calls to run, driven by clearPending or handleIds, move through
 * stage: TRANSACTION_CONFIRMATION shows the content screen once, and RESPONSE builds the
 * assertion. sendAssertion answers several key handles with their user names and stores the
 * pending user ids under "uIdList"; the next single-handle call reads them back and deletes them
 * before signing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.zennelor.nexsign.client.common_secure_lib.exception.SecureStorageIOException;
import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.TransactionConfirmationActivity;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAuthenticatorAssertion;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagKeyHandle;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagStatusCode;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagUserName;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagUserNameAndKeyHandle;
import com.zennelor.nexsign.client.uaf.authenticator.tag.command.SignCommandResponse;
import com.zennelor.nexsign.spec.uaf.v1tlv.Aaid;
import com.zennelor.nexsign.spec.uaf.v1tlv.AssertionInfo;
import com.zennelor.nexsign.spec.uaf.v1tlv.AuthAssertion;
import com.zennelor.nexsign.spec.uaf.v1tlv.AuthenticatorNonce;
import com.zennelor.nexsign.spec.uaf.v1tlv.Counters;
import com.zennelor.nexsign.spec.uaf.v1tlv.Extension;
import com.zennelor.nexsign.spec.uaf.v1tlv.Extension2;
import com.zennelor.nexsign.spec.uaf.v1tlv.ExtensionData;
import com.zennelor.nexsign.spec.uaf.v1tlv.ExtensionId;
import com.zennelor.nexsign.spec.uaf.v1tlv.FinalChallenge;
import com.zennelor.nexsign.spec.uaf.v1tlv.KeyId;
import com.zennelor.nexsign.spec.uaf.v1tlv.Signature;
import com.zennelor.nexsign.spec.uaf.v1tlv.SignedData;
import com.zennelor.nexsign.spec.uaf.v1tlv.TransactionContentHash;
import com.zennelor.nexsign.spec.uaf.v1tlv.ext.SdsAssertionExt;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import serialization.ListSerializer;

public class UafRequestProcessor extends BaseUafTask {
    private static final String TAG = BaseUafTask.class.getSimpleName() + " / " +
            UafRequestProcessor.class.getSimpleName();
    /**
     * SHA-256 of the access token ORed with the app id, passed to every sign call as the access
     * token hash.
     */
    private byte[] accessTokenHash;
    private byte[] transactionContent;
    /**
     * Text of the EXT_53D5_20010001 request extension. When it is set, it is signed separately and
     * returned as an extra response extension.
     */
    private String extraData;
    /**
     * True when that extension was present. It makes the transaction confirmation stage skip the
     * screen and sign at once, and it is cleared the first time that happens.
     */
    private boolean extensionPending = false;
    /**
     * Opened anew on every sendAssertion call for the current AAID and app id.
     */
    private CredentialStore secureStore;
    /**
     * Null on a new task whose request has no app id TLV.
     */
    private byte[] appId;
    private byte[] finalChallenge;


    UafRequestProcessor(
            CommandFactory.ResponseCallback listener,
            Context context,
            byte[] message) {
        super(listener, context, message);
    }

    // collects the values of all key handle TLVs of the command
    private List<byte[]> parseTagList() {
        byte[] rawMessage = getRawMessage();

        if (rawMessage == null) {
            return null;
        }

        List<byte[]> outputList = new ArrayList<>();
        ByteBuffer tlv = ByteBuffer.wrap(rawMessage).order(ByteOrder.LITTLE_ENDIAN);

        // skip the command tag
        tlv.getShort();

        // skip the command length
        tlv.getShort();

        while (tlv.hasRemaining()) {
            short tag = tlv.getShort();
            short length = tlv.getShort();

            if (10241 == tag) {
                byte[] output = new byte[length];
                tlv.get(output);

                outputList.add(output);
            } else {
                int position = tlv.position();

                tlv.position(position + length);
            }
        }
        return outputList;
    }

    /**
     * Runs in the REQUEST stage. Paths that return early leave stage at REQUEST, so a later run
     * parses the request again; a missing required TLV throws from its Preconditions check
     * instead.
     */
    private void processRequest() {
        byte accIndex;
        byte[] authDigest;
        byte[] keyID;
        byte[] extData = null;


        // only the sign command is handled here
        boolean isParseTLVFailed =
                (13315 != ByteBuffer.wrap(super.getRawMessage())
                        .order(ByteOrder.LITTLE_ENDIAN).getShort());

        // Any other command returns without notifying the listener or changing stage.
        if (isParseTLVFailed) {
            return;
        }

        // authenticator index from the request
        ByteBuffer indexBuffer = findTlvInMessage((short) 10253);
        Preconditions.checkNotNull(indexBuffer, "TAG_AUTHENTICATOR_INDEX buffer is NULL");
        // Only the first byte of the index TLV is used, and an empty value throws
        // BufferUnderflowException.
        accIndex = indexBuffer.get();

        // Written to the shared manager before the AAID check below, and written again by
        // invokeAuthenticator on the launch path.
        AuthenticatorManager.getInstance().selectedIndex = accIndex;

        boolean isAccessTokenHashingFailed = false;
        List<byte[]> keyHandles = parseTagList();
        // parseTagList returns null only for a null raw message, so an empty list passes this
        // check.
        if (keyHandles == null) {
            notifyListener((short) 2, null);
            isAccessTokenHashingFailed = true;
        } else if (keyHandles.size() > 1) {
            // several key handles are only allowed for these authenticators
            String aaid = AuthenticatorManager.getInstance().getCurrentInfo().getAaid();
            boolean isBio = aaid.equals("53D5#1410");
            isBio |= aaid.equals("53D5#1210");
            isBio |= aaid.equals("53D5#1510");
            isBio |= aaid.equals("53D5#1400");
            isBio |= aaid.equals("53D5#1200");
            isBio |= aaid.equals("53D5#1500");
            isBio |= aaid.equals("53D5#8400");
            isBio |= aaid.equals("53D5#8200");
            isBio |= aaid.equals("53D5#8500");

            // Example: two key handles with AAID 53D5#1410 continue; the same request with an AAID
            // outside this list gets status 2.
            if (!isBio) {
                // Error
                notifyListener((short) 2, null);

                isAccessTokenHashingFailed = true;
            }
        }

        if (isAccessTokenHashingFailed) {
            return;
        }

        List<byte[]> tagList = getExtensionTags();

        // Each extension value is itself a TLV list holding an id and a data entry, and a missing
        // one throws NullPointerException. When several extensions carry EXT_53D5_20010001, the
        // data of the last one wins.
        if ((tagList != null) && !tagList.isEmpty()) {
            for (byte[] extensionTlv : tagList) {
                ByteBuffer temp = findTlvInData(extensionTlv, (short) 11795);
                Preconditions.checkNotNull(temp, "TAG_EXTENSION_ID buffer is NULL");
                byte[] extensionId = new byte[temp.capacity()];
                temp.get(extensionId);

                temp = findTlvInData(extensionTlv, (short) 11796);
                Preconditions.checkNotNull(temp, "TAG_EXTENSION_DATA buffer is NULL");
                byte[] extensionData = new byte[temp.capacity()];
                temp.get(extensionData);

                if (Arrays.equals(extensionId, "EXT_53D5_20010001".getBytes())) {
                    extData = extensionData;
                }
            }
        }

        // Any non-null data, even an empty array, sets extensionPending.
        if (extData != null) {
            extraData = new String(extData);
            extensionPending = true;
        }

        // Optional. When absent, appId keeps its previous value, null on a new task, and
        // hashAccessToken below then throws NullPointerException.
        ByteBuffer tempBuffer = super.findTlvInMessage((short) 10244);
        if (tempBuffer != null) {
            appId = new byte[tempBuffer.capacity()];
            tempBuffer.get(appId);
        }

        tempBuffer =
                super.findTlvInMessage((short) 11786);
        Preconditions.checkNotNull(tempBuffer, "TAG_FINAL_CHALLENGE buffer is NULL");
        finalChallenge = new byte[tempBuffer.capacity()];
        tempBuffer.get(finalChallenge);

        tempBuffer = super.findTlvInMessage((short) 10256);
        // Reset first so that content from an earlier run of this task does not carry over when
        // the TLV is absent.
        transactionContent = null;
        if (tempBuffer != null) {
            transactionContent = new byte[tempBuffer.capacity()];
            tempBuffer.get(transactionContent);
        }

        byte[] accessToken;
        tempBuffer = super.findTlvInMessage(
                (short) 10245);
        Preconditions.checkNotNull(tempBuffer, "TAG_KEYHANDLE_ACCESS_TOKEN buffer is NULL");
        accessToken = new byte[tempBuffer.capacity()];
        tempBuffer.get(accessToken);

        // Computed before the digest check and the launch, because sendAssertion may run within
        // this same call and needs it.
        accessTokenHash =
                BaseUafTask.hashAccessToken(accessToken,
                        appId);

        // The auth digest is optional, and whether it is present picks the path below.
        tempBuffer = super.findTlvInMessage((short) 10243);
        if (tempBuffer != null) {
            authDigest = new byte[tempBuffer.capacity()];
            tempBuffer.get(authDigest);
        } else {
            authDigest = null;
        }

        tempBuffer = super.findTlvInMessage((short) 10241);

        if (tempBuffer != null) {
            keyID = new byte[tempBuffer.capacity()];
            tempBuffer.get(keyID);
        } else {
            keyID = null;
        }

        boolean isVerifyFailed = false;
        // Without a digest, the authenticator is launched with type 102 and the Base64url app id
        // and key id, using empty text when either is absent and an empty user name. The result is
        // not checked here because invokeAuthenticator already reports a failed launch with status
        // 1.
        if (authDigest == null) {
            invokeAuthenticator(accIndex, 102,
                    appId == null ? "" : BaseEncoding.base64Url().encode(appId),
                    keyID == null ? "" : BaseEncoding.base64Url().encode(keyID), "");
        } else if (!verifyDigest(
                authDigest, AuthenticatorManager.getInstance().getCurrentInfo()
                        .getAaid().getBytes(), appId)) {
            notifyListener((short) 2, null);

            isVerifyFailed = true;
        } else {
            // A matching digest signs within this call, and the stage below is still set
            // afterwards.
            sendAssertion();
        }
        if (isVerifyFailed) {
            return;
        }

        // Content leads to the confirmation stage only when the authenticator's confirmation
        // display value is nonzero; otherwise the next run goes straight to RESPONSE.
        if ((transactionContent != null) && (AuthenticatorManager.getInstance().getCurrentInfo()
                .getTransactionConfirmationDisplay() != '\0')) {
            super.stage = Stage.TRANSACTION_CONFIRMATION;
        } else {
            super.stage = Stage.RESPONSE;
        }
    }

    private void sendAssertion() {
        // All later reads, writes and signatures in this method use this store.
        secureStore =
                CredentialStoreFactory.create(
                        super.getContext(),
                        AuthenticatorManager.getInstance()
                                .getCurrentInfo().getAaid().getBytes(),
                        appId);

        List<byte[]> keyHandles = parseTagList();

        // Null only for a null raw message, and no listener call is made in that case.
        if (keyHandles == null) {
            return;
        }

        // several key handles: answer with the user names of the key handles
        if (keyHandles.size() > 1) {
            List<TagUserNameAndKeyHandle> allowCreds = new ArrayList<>();
            // User names are paired with key handles by position, so the store's list must match
            // keyHandles in order and size. A null list fails with status 1.
            List<byte[]> userNameList = secureStore.getUsernames(keyHandles);

            if (userNameList == null) {
                notifyListener((short) 1, null);
                return;
            }
            for (int i = 0; i < keyHandles.size(); i++) {
                TagKeyHandle keyHandleTag = new TagKeyHandle(keyHandles.get(i));
                TagUserName userNameTag =
                        new TagUserName(userNameList.get(i));
                allowCreds.add(new TagUserNameAndKeyHandle(keyHandleTag, userNameTag));
            }

            TagStatusCode statusCode = new TagStatusCode((short) 0);

            boolean exist = false;
            // Any earlier list is removed first so that storeData writes a fresh entry. Storage
            // errors while checking or removing are ignored, and only a failed store ends with
            // status 1.
            try {
                exist = secureStore.hasData("uIdList".getBytes());
            } catch (SecureStorageIOException e) {
                // ignored
            }
            if (exist) {
                try {
                    secureStore.removeData("uIdList".getBytes());
                } catch (SecureStorageIOException e) {
                    // ignored
                }
            }
            try {
                if (!secureStore.storeData("uIdList".getBytes(),
                        ListSerializer.serialize((ArrayList) userIds))) {
                    notifyListener((short) 1, null);
                    return;
                }

            } catch (SecureStorageIOException e) {
                notifyListener((short) 1, null);
                return;
            }

            // This response carries only status 0 and the user name and key handle pairs; no
            // assertion is signed on this path.
            SignCommandResponse signCommandResponse =
                    SignCommandResponse.newBuilder(null, statusCode,
                            allowCreds, null);

            byte[] response = signCommandResponse.encode();

            notifyListener((short) 0, response);

            return;
        }
        ByteBuffer tempBuffer = super.findTlvInMessage((short) 10241);
        if (tempBuffer != null) {
            // The first key handle also sets the inherited keyId field, which the counter and both
            // sign calls use.
            keyId = new byte[tempBuffer.capacity()];
            tempBuffer.get(keyId);
        } else {
            keyId = null;
        }

        boolean exist = false;
        try {
            exist = secureStore.hasData("uIdList".getBytes());
        } catch (SecureStorageIOException e) {
            // ignored
        }
        // A list stored by an earlier call replaces userIds and is always deleted in finally, so
        // it is used once. A stored entry that reads back null ends with status 2, after deletion.
        if (exist) {
            try {
                byte[] uidLstforBio = secureStore.getData("uIdList".getBytes());
                if (uidLstforBio == null) {
                    notifyListener((short) 2, null);
                    return;
                }

                userIds = (ArrayList<String>) ListSerializer.deserialize(uidLstforBio);
            } catch (SecureStorageIOException e) {
                // ignored
            } finally {
                try {
                    secureStore.removeData("uIdList".getBytes());
                } catch (SecureStorageIOException e) {
                    // ignored
                }
            }
        }

        byte[] aaidBytes = AuthenticatorManager.getInstance().getCurrentInfo().getAaid().getBytes();
        byte[] finalChallengeBytes = finalChallenge;
        // A count of -1, a null userIds or a null signature each leave authAssertion null and end
        // with status 2 below.
        int signCount = secureStore.incrementSignCounter(this.keyId);


        byte[] signature = null;
        byte[] hashedContent = null;
        AuthAssertion authAssertion = null;
        SignedData signedData;
        if (signCount != -1) {
            hashedContent = hashTransactionContent();

            short authenticatorSignAssertionInfo = 0x0001;
            short transactionContentEncodingMIMEType;

            // hashTransactionContent returns an empty array when there is no content, which picks
            // 0x0001; a 32-byte hash picks 0x0002. A null from a missing SHA-256 also picks
            // 0x0001.
            if ((hashedContent == null) || (hashedContent.length <= 0)) {
                transactionContentEncodingMIMEType = 0x0001;
            } else {
                transactionContentEncodingMIMEType = 0x0002;
            }
            short tcDisplayPNGCharacteristics = 0x0002;


            AssertionInfo assertionInfo =
                    new AssertionInfo().setValue(
                            authenticatorSignAssertionInfo,
                            (byte) transactionContentEncodingMIMEType,
                            tcDisplayPNGCharacteristics);
            // A fresh 8-byte nonce from SecureRandom goes into every signed data block.
            byte[] authenticatorNonceBytes = new byte[8];
            new SecureRandom().nextBytes(authenticatorNonceBytes);

            if (userIds != null) {
                // An empty user id list signs without an extension, and a non-empty one adds an
                // EXT_53D5_FID extension that encodes the ids.
                if (userIds.size() == 0) {
                    signedData =
                            new SignedData().setValue(
                                    new Aaid().setValue(aaidBytes),
                                    assertionInfo,
                                    new AuthenticatorNonce().setValue(authenticatorNonceBytes),
                                    new FinalChallenge().setValue(finalChallengeBytes),
                                    new TransactionContentHash().setValue(hashedContent),
                                    new KeyId().setValue(keyId),
                                    new Counters().setValue(signCount));
                } else {
                    SdsAssertionExt extension = new SdsAssertionExt(userIds);

                    ExtensionData extData = new ExtensionData().setValue(extension.encode());
                    ExtensionId extId = new ExtensionId().setValue("EXT_53D5_FID".getBytes());
                    Extension2 extension2 = new Extension2().setValue(extId, extData);

                    signedData =
                            new SignedData().setValue(
                                    new Aaid().setValue(aaidBytes),
                                    assertionInfo,
                                    new AuthenticatorNonce().setValue(authenticatorNonceBytes),
                                    new FinalChallenge().setValue(finalChallengeBytes),
                                    new TransactionContentHash().setValue(hashedContent),
                                    new KeyId().setValue(keyId),
                                    new Counters().setValue(signCount),
                                    extension2);
                }

                // These encoded bytes are what gets signed, and the same SignedData object is then
                // paired with the signature in the assertion.
                byte[] signedDataBytes = signedData.encode();

                signature = secureStore.sign(signedDataBytes, this.keyId, accessTokenHash);
                if (signature != null) {
                    Signature signature2 =
                            new Signature().setValue(signature);
                    if (signature2 != null) {
                        authAssertion =
                                new AuthAssertion().setValue(signedData, signature2);
                    }
                }
            }
        }

        if (authAssertion == null) {
            notifyListener((short) 2, null);
            return;
        }

        TagAuthenticatorAssertion tagAssertion =
                new TagAuthenticatorAssertion(authAssertion, "AuthAssertion");

        TagStatusCode statusCode = new TagStatusCode((short) 0);

        List<Extension> extensionList = null;
        if (extraData != null) {
            // The extension text is signed on its own with the same key handle and access token
            // hash. The signature goes out as URL-safe Base64 without line breaks.
            byte[] extensionSignature = secureStore.sign(extraData.getBytes(), keyId, accessTokenHash);

            ExtensionData extensionData =
                    new ExtensionData().setValue(
                            Base64.encode(extensionSignature, Base64.NO_WRAP | Base64.URL_SAFE));
            ExtensionId extensionId =
                    new ExtensionId().setValue("EXT_53D5_01200001".getBytes());

            Extension extension = new Extension2().setValue(extensionId, extensionData);

            if (extension == null) {
                notifyListener((short) 2, null);
                return;
            }

            extensionList = new ArrayList<>();
            extensionList.add(extension);
        }
        // The response holds the assertion, status 0 and the optional extension list, with no user
        // name and key handle pairs on this path.
        SignCommandResponse response =
                SignCommandResponse.newBuilder(tagAssertion, statusCode, null,
                        extensionList);
        byte[] signCommandResponseBytes = response.encode();

        notifyListener((short) 0, signCommandResponseBytes);
        return;
    }

    /**
     * Returns an empty array, not null, for absent content, so callers can tell missing content
     * from a hashing failure, which returns null.
     */
    private byte[] hashTransactionContent() {
        if (transactionContent == null) {
            return new byte[0];
        }

        MessageDigest digest;

        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }

        digest.update(transactionContent);
        return digest.digest();
    }

    /**
     * Dispatches on stage. REQUEST parses the command, TRANSACTION_CONFIRMATION either signs at
     * once or shows the content, and every other stage, RESPONSE included, builds and sends the
     * assertion.
     */
    @Override
    public void run() {
        if (stage.equals(Stage.REQUEST)) {
            processRequest();
        } else if (stage.equals(Stage.TRANSACTION_CONFIRMATION)) {
            if (transactionContent != null) {
                // With the extension pending, the screen is skipped once. The flag is cleared, so
                // a later run in this stage shows the screen.
                if (extensionPending) {
                    extensionPending = false;
                    sendAssertion();
                    return;
                }
                // The context must be an Activity, and the screen's result comes back to it under
                // request code 1002.
                Activity activity = (Activity) super.getContext();

                Intent intent =
                        new Intent(context, TransactionConfirmationActivity.class);
                intent.putExtra("type", AuthenticatorManager.getInstance()
                        .getCurrentInfo().getIconMimeType());
                intent.putExtra("content", transactionContent);
                activity.startActivityForResult(intent,
                        1002);

                activity.overridePendingTransition(0, 0);
                // Moved to RESPONSE right after starting the screen, so the next run signs the
                // assertion.
                stage = Stage.RESPONSE;
            } else {
                // Without content this stage cannot continue, and it answers with status 4.
                notifyListener((short) 4, null);
            }
        } else {
            sendAssertion();
        }
    }

}
