/*
 * Registers a key with the authenticator over two calls of run. The first call builds a Register
 * command from RegisterIn, a user-verify token and an access token derived from caller and user
 * hashes. The second call checks the reply, takes the assertion and the key ID nested inside its
 * key handle, and stores the index, caller, app ID and key ID as an ASMDB row. That is the row
 * GetRegistrationsHandler later reads back. It then answers with a RegisterOut.
 */
package com.zennelor.nexsign.client.uaf.asm.handlers;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.zennelor.nexsign.client.uaf.asm.AsmLibActivity;
import com.zennelor.nexsign.client.uaf.asm.AsmLibCallback;
import com.zennelor.nexsign.client.uaf.asm.storage.AsmDatabase;
import com.zennelor.nexsign.client.uaf.asm.storage.AsmSingleton;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAppId;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAttestationType;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAuthenticatorIndex;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagFinalChallenge;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagKeyHandleAccessToken;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagUserName;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagUserVerifyToken;
import com.zennelor.nexsign.client.uaf.authenticator.tag.command.RegisterCommand;
import com.zennelor.nexsign.spec.uaf.asm.AsmRequest;
import com.zennelor.nexsign.spec.uaf.asm.RegisterIn;
import com.zennelor.nexsign.spec.uaf.asm.RegisterOut;
import com.zennelor.nexsign.spec.uaf.protocol.Extension;
import com.zennelor.nexsign.spec.uaf.v1tlv.Extension2;
import com.zennelor.nexsign.spec.uaf.v1tlv.ExtensionData;
import com.zennelor.nexsign.spec.uaf.v1tlv.ExtensionId;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;

class RegisterHandler extends RequestHandler {
	@SuppressWarnings("unused")
	private static final String TAG = "g";
	
	RegisterHandler(AsmRequest request, AsmLibCallback callback) {
		super(request, callback);
	}
	
	/**
	 * With null args this returns without starting the authenticator, and run still moves phase to
	 * RESPONSE. An app ID that is null or empty gives a null app ID tag rather than an empty one.
	 */
	private void buildRegisterCommand() {
        RegisterIn args = (RegisterIn)request.getArgs();
		if (args == null) {
			return;
		}
		
		List<Extension> extensions = request.getExtensionList();
		
        // create a TAG_AUTHNETICATOR_INDEX
		TagAuthenticatorIndex tagAuthenticatorIndex = new TagAuthenticatorIndex(request.getAuthenticatorIndex().byteValue());

		// create a TAG_APP_ID
        TagAppId tagAppId = (null != args.getAppId() && !args.getAppId().isEmpty()) ? new TagAppId(args.getAppId().getBytes()) : null;

        // create a TAG_FINAL_CHALLENGE
		byte[] finalChallenge = hashFinalChallenge(args.getFinalChallenge());
		TagFinalChallenge tagFinalChallenge = new TagFinalChallenge(finalChallenge);
        
        // create a TAG_USER_NAME
        String userNameStr = args.getUserName();
        // The user name must be non-null, since getBytes on null throws NullPointerException; its
        // bytes use the platform default charset.
        TagUserName tagUserName = new TagUserName(userNameStr.getBytes());

        // create a TAG_ATTESTATION_TYPE
        TagAttestationType tagAttestationType = new TagAttestationType(args.getAttestationType());

        // Without a token the reply is category 1 with code 131328, and no command is sent.
        byte[] userVerifyToken = getOrCreateToken();
        if (userVerifyToken == null) {
            this.sendStatusResponse((short) 1, 131328);
            return;
        }
        
        // create a TAG_KEYHANDLE_ACCESS_TOKEN
        String userIdStr = getUserIdHash();
        String apkHashStr = getApkKeyHash();
        // The access token is derived from four inputs together: the app ID, the user-verify
        // token, the user ID hash and the APK key hash.
        byte [] keyHandleAccessToken = hashBindingParams(args.getAppId(), userVerifyToken, userIdStr, apkHashStr);
        TagKeyHandleAccessToken tagKeyHandleAccessToken = new TagKeyHandleAccessToken(keyHandleAccessToken);
        
        // create a TAG_USERVERIFY_TOKEN
        TagUserVerifyToken tagUserVerifyToken = new TagUserVerifyToken(userVerifyToken);
        
        List<com.zennelor.nexsign.spec.uaf.v1tlv.Extension> extensionList = new ArrayList<>();
		ExtensionId extensionId;
		if (extensions != null) {
			for (Extension extension : extensions) {
				// Extension IDs are stored as raw bytes; extension data is base64url-decoded
				// before being set.
				extensionId = new ExtensionId().setValue(extension.getId().getBytes());
				ExtensionData extensionData = new ExtensionData();
				
				// Guava's decoder throws IllegalArgumentException when the data is not valid
				// base64url.
				byte[] extDataBytes = BaseEncoding.base64Url().decode(extension.getData());
				extensionData.setValue(extDataBytes);
				
				Extension2 extension2 = new Extension2().setValue(extensionId, extensionData);
				extensionList.add(extension2);
			}
		}
		
    	// Create a Register Command
		RegisterCommand command = RegisterCommand.newBuilder(tagAuthenticatorIndex, tagAppId, tagFinalChallenge, tagUserName, tagAttestationType, tagKeyHandleAccessToken, tagUserVerifyToken, extensionList);
		
		Objects.toString(command);
		this.startAuthenticator("Register", command.encode());
	}
	
	/**
	 * Like the other handlers, REQUEST builds and sends the command and then sets RESPONSE, so the
	 * next call to run parses the reply.
	 */
	@Override
	public void run() {
		Objects.toString(phase);
        switch (phase) {
        case REQUEST:
        	this.buildRegisterCommand();

            phase = Phase.RESPONSE;
        	break;
        	
        default:
        	short statusCategory = getStatusCategory();
        	if (statusCategory != 0) {
        		this.sendStatusResponse(statusCategory, nexsignStatusCode);
        		return;
        	}
        					
        	if (this.responseCommand == null) {
           		sendStatusResponse((short) 1, 131136);
           		return;
        	}
				
            // Response command tag check
        	ByteBuffer resCmdBuffer = ByteBuffer.wrap(this.responseCommand).order(ByteOrder.LITTLE_ENDIAN);
        	// The reply must begin with tag 13826, which is the bytes 0x02 0x36 read
        	// little-endian.
        	if (13826 != resCmdBuffer.getShort()) {
           		sendStatusResponse((short) 1, 131136);
           		return;
        	}
        	
 			// parse Response message
 			ByteBuffer status2Buffer = findResponseTlv((short) 10248);
 			Preconditions.checkNotNull(status2Buffer, "TAG_STATUS_CODE buffer is NULL");
 			// A nonzero status here is reported as category 1 with code 131136, not with
 			// nexsignStatusCode.
 			if (status2Buffer.getShort() != 0) {
           		sendStatusResponse((short) 1, 131136);
           		return;
 			}

 			ByteBuffer assertionBuffer = findResponseTlv((short) 10255);
			Preconditions.checkNotNull(assertionBuffer, "TAG_AUTHENTICATOR_ASSERTION buffer is NULL");
			byte[] authenticatorAssertion = new byte[assertionBuffer.capacity()];
			assertionBuffer.get(authenticatorAssertion);
								
			byte[] responseExtensionBytes = null;
			ByteBuffer responseExtensionBuffer = findResponseTlv((short) 10241);
			if (responseExtensionBuffer != null) {
				responseExtensionBytes = new byte[responseExtensionBuffer.capacity()];
				responseExtensionBuffer.get(responseExtensionBytes);
			}

			// The key handle is tag 15873 inside the assertion, and the key ID is the TLV nested
			// in the key handle; if either is absent, keyID stays null.
			ByteBuffer keyHandleBuffer = findTlvByTag(authenticatorAssertion, (short) 15873);
			byte[] keyHandle = (keyHandleBuffer != null) ? new byte[keyHandleBuffer.capacity()] : null;
			if (keyHandleBuffer != null) {
				keyHandleBuffer.get(keyHandle);
			}

			ByteBuffer keyIDBuffer = RequestHandler.getEmbeddedTlv(keyHandle);

			byte[] keyID = (keyIDBuffer != null) ? new byte[keyIDBuffer.capacity()] : null;
			if (keyIDBuffer != null) {
				keyIDBuffer.get(keyID);
			}

			// The assertion keeps Guava's '=' padding, while the key ID has its padding removed:
			// 32 key ID bytes encode to 44 characters ending in one '=', which are stored as 43.
			String fidoAssertion = BaseEncoding.base64Url().encode(authenticatorAssertion);
	
			RegisterIn args = (RegisterIn)request.getArgs();
			String encodedKeyID = BaseEncoding.base64Url().encode(keyID).replaceAll("=", "");

			// use internal device storage to store AppID and Encoded Key ID of REGISTERED to ASM 
			AsmSingleton.InstanceHolder.getInstance();
			short authIndex = request.getAuthenticatorIndex();
			String apkHash = RequestHandler.getApkKeyHash();
			String appIdHash = args.getAppId();
			long timestamp = System.currentTimeMillis();

			// store the AppID and KeyID to the device's internal storage
			AsmDatabase asmDb = new AsmDatabase(AsmLibActivity.activity);
			// A null writable database, or an insert that returns -1, is reported as category 1
			// with code 131344, and in that case no RegisterOut is sent.
			boolean isSuccess = false;

			SQLiteDatabase db = asmDb.getWritableDatabase();
			if (db != null) {
				ContentValues values = new ContentValues();
				values.put("AUTHENTICATOR_INDEX", (int) authIndex);
				values.put("CALLER_ID", apkHash);
				values.put("APP_ID", appIdHash);
				values.put("KEY_ID", encodedKeyID);
				values.put("TIMESTAMP", timestamp);
				long rowID = db.insert("ASMDB", null, values);
				db.close();
				isSuccess = rowID != -1;
			}
			if (!isSuccess) {
	            this.sendStatusResponse((short) 1, 131344);
	            return;
			}

			// The assertion scheme is always the fixed string UAFV1TLV.
			RegisterOut registerOut = RegisterOut.newBuilder(fidoAssertion, "UAFV1TLV").build();
			this.sendResponse(registerOut);
     		break;
        }
	}
}
