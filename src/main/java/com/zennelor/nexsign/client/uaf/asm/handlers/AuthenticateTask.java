/*
 * Runs one UAF authentication in two phases, chosen by phase in run. In the request phase, the
 * AuthenticateIn arguments become a SignCommand that goes to the authenticator. In the response
 * phase, the reply is parsed in one of two ways. If the reply holds an assertion, it is returned
 * as an AuthenticateOut together with any extensions. If the reply lists username and key-handle
 * entries, the user is asked to choose, and onUserVerified sends a second SignCommand for the
 * chosen key handle. The TLV fields built in the request phase and the choice lists filled from
 * the reply carry state between these steps.
 */
package com.zennelor.nexsign.client.uaf.asm.handlers;

import android.util.Base64;

import com.zennelor.nexsign.client.uaf.asm.AsmLibActivity;
import com.zennelor.nexsign.client.uaf.asm.AsmLibCallback;
import com.zennelor.nexsign.client.uaf.asm.storage.AsmDatabase;
import com.zennelor.nexsign.client.uaf.asm.storage.AsmSingleton;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAppId;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAuthenticatorIndex;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagFinalChallenge;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagKeyHandle;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagKeyHandleAccessToken;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagTransactionContent;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagUserVerifyToken;
import com.zennelor.nexsign.client.uaf.authenticator.tag.command.SignCommand;
import com.zennelor.nexsign.spec.uaf.asm.AsmRequest;
import com.zennelor.nexsign.spec.uaf.asm.AuthenticateIn;
import com.zennelor.nexsign.spec.uaf.asm.AuthenticateOut;
import com.zennelor.nexsign.spec.uaf.common.Transaction;
import com.zennelor.nexsign.spec.uaf.protocol.Extension;
import com.zennelor.nexsign.spec.uaf.v1tlv.Extension2;
import com.zennelor.nexsign.spec.uaf.v1tlv.ExtensionData;
import com.zennelor.nexsign.spec.uaf.v1tlv.ExtensionId;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;

class AuthenticateTask extends RequestHandler {

	private static final String TAG = "b";

	/**
	 * These are built once by buildAuthenticateRequest and reused unchanged in the second
	 * SignCommand from onUserVerified. transactionContent stays null when the request carries no
	 * transaction.
	 */
	private TagAuthenticatorIndex authenticatorIndex;
	private TagAppId appId;
	private TagFinalChallenge finalChallenge;
	private TagKeyHandleAccessToken keyHandleAccessToken;
	private TagTransactionContent transactionContent;
	
	/**
	 * These are filled only from a reply that asks for a choice. Index i of usernames, keyHandles
	 * and counters describes the same entry, and userKeyHandles keeps one key handle per distinct
	 * username.
	 */
	private List<String> usernames;
	private List<String> keyHandles;
	private long counters[];
	private Map<String, String> userKeyHandles;

	AuthenticateTask(AsmRequest request, AsmLibCallback callback) {
		super(request, callback);
	}

	/**
	 * Returns the values of every top-level TLV with this tag in responseCommand, in reply order,
	 * or null when there is no reply. The first two little-endian shorts are skipped. Each entry
	 * is then read as a tag short and a length short, and non-matching entries are passed over by
	 * their length, so nested TLVs are never searched. For example, a reply with two 14338 entries
	 * yields a list of two arrays.
	 */
	private List<byte[]> getTlvValues(short tag) {

		if (responseCommand == null)
			return null;

		List<byte[]> tlvValues = new ArrayList<byte[]>();

		ByteBuffer buf_command = ByteBuffer.wrap(responseCommand)
				.order(ByteOrder.LITTLE_ENDIAN);

		/* command */
		buf_command.getShort();
		/* command status */
		buf_command.getShort();

		while (buf_command.hasRemaining()) {

			short found_tag = buf_command.getShort();
			short length = buf_command.getShort();

			if (tag == found_tag) {
				byte[] value = new byte[length];
				buf_command.get(value);
				tlvValues.add(value);
			} else {
				((Buffer) buf_command).position(buf_command.position() + length);
			}
		}

		return tlvValues;
	}

	/**
	 * Returns the 32-byte SHA-256 digest of the input, or null when no SHA-256 provider exists. A
	 * new MessageDigest is created on each call.
	 */
	private static byte[] sha256(byte[] str) {
		MessageDigest messageDigest = null;

		try
		{
			messageDigest = MessageDigest.getInstance("SHA-256");
		}
		catch (NoSuchAlgorithmException e) {
		}

		if (messageDigest == null)
			return null;

		messageDigest.update(str);

		return messageDigest.digest();
	}

	/**
	 * Sends a status response and stops, without contacting the authenticator, when no token is
	 * available or the app has no stored key IDs. Otherwise it encodes and starts the SignCommand.
	 */
	private void buildAuthenticateRequest() {

		List<Extension> extensionList = request.getExtensionList();
		List<com.zennelor.nexsign.spec.uaf.v1tlv.Extension> extensionTlvList = null;

		// TLV extensions are built only when the request has extensions; otherwise
		// extensionTlvList stays null. The id becomes the string's default-charset bytes, and the
		// data is base64url-decoded to raw bytes.
		if (extensionList != null) {
			extensionTlvList = new ArrayList<com.zennelor.nexsign.spec.uaf.v1tlv.Extension>();

			for (Extension extension : extensionList) {
				ExtensionId id = new ExtensionId().setValue(extension.getId()
						.getBytes());
				ExtensionData data = new ExtensionData()
						.setValue(BaseEncoding.base64Url().decode(
								extension.getData()));
				com.zennelor.nexsign.spec.uaf.v1tlv.Extension extension2 = new Extension2()
						.setValue(id, data);

				extensionTlvList.add(extension2);
			}
		}

		AuthenticateIn args = (AuthenticateIn) request.getArgs();

		authenticatorIndex = new TagAuthenticatorIndex(
				request.getAuthenticatorIndex().byteValue());

		appId = new TagAppId(args.getAppId().getBytes());

		finalChallenge = new TagFinalChallenge(
				hashFinalChallenge(args.getFinalChallenge()));

		if (args.getTransaction() != null
				&& !args.getTransaction().isEmpty()) {

			/* only the first transaction is used */
			Transaction transaction = (Transaction) args.getTransaction().get(0);
			transactionContent = new TagTransactionContent(
					BaseEncoding.base64Url().decode(transaction.getContent()));
		}

		// On a null token, status 131328 is sent. run still moves phase to RESPONSE afterwards.
		byte[] token = getOrCreateToken();

		if (token == null) {

			/* token unavailable */
			sendStatusResponse((short) 1, 131328);
			return;
		}

		String userId = getUserIdHash();
		String apkKeyHash = getApkKeyHash();

		// This binds the app ID, token, user ID hash and APK key hash through hashBindingParams.
		// The same value is sent again in the second SignCommand.
		keyHandleAccessToken = new TagKeyHandleAccessToken(
				hashBindingParams(args.getAppId(), token, userId, apkKeyHash));

		// With no key IDs given, the key IDs stored for the app are used; an app that has no
		// stored registration is reported.
		List<String> keyIdList = args.getKeyIdList();
		if (keyIdList == null || 0 == keyIdList.size())
		{
			AsmSingleton.InstanceHolder.getInstance();

			keyIdList = new AsmDatabase(AsmLibActivity.activity).getKeyIds(
					request.getAuthenticatorIndex(), args.getAppId());
			if (keyIdList.isEmpty()) {

				sendStatusResponse((short) 1, 131330);
				return;
			}
		}

		// Each key ID is decoded as URL-safe base64 without padding, giving one TagKeyHandle per
		// ID in list order.
		List<TagKeyHandle> keyHandles = new ArrayList<TagKeyHandle>();

		for (String key : keyIdList)
		{
			keyHandles.add(new TagKeyHandle(Base64.decode(key, Base64.URL_SAFE | Base64.NO_PADDING)));
		}

		// The user verify token argument is null here. Only the command built in onUserVerified
		// supplies one.
		SignCommand command = SignCommand.newBuilder(appId, authenticatorIndex,
				finalChallenge, keyHandleAccessToken, keyHandles, transactionContent, null, extensionTlvList);

		startAuthenticator("Authenticate", command.encode());
	}
	
	/**
	 * A non-zero status category is forwarded with nexsignStatusCode. A missing reply, or a reply
	 * whose first short is not 13827, gets status 131136. Any other reply is either a final
	 * assertion or a list of entries to choose from.
	 */
	private void handleAuthenticateResponse() {

		short status = getStatusCategory();

		if (0 != status) {
			sendStatusResponse(status, nexsignStatusCode);
		}
		else
		{
			if (null == responseCommand)
			{
				sendStatusResponse((short) 1, 131136);
				
				return;
			}
			
			ByteBuffer buffer = ByteBuffer.wrap(responseCommand).order(
					ByteOrder.LITTLE_ENDIAN);

			short command = buffer.getShort();
			
			/* sign command response */
			if (13827 != command)
			{
				sendStatusResponse((short) 1, 131136);

				return;
			}
			
			/* status code */
			ByteBuffer bufStatusCode = findResponseTlv((short) 10248);
			
			// A reply without a status code TLV fails here with a NullPointerException carrying
			// this message.
			Preconditions.checkNotNull(bufStatusCode, "TAG_STATUS_CODE buffer is NULL");

			bufStatusCode.getShort();
			
			/* one entry per registered user, if the authenticator asks for a choice */
			List<byte[]> tlvValues = getTlvValues((short) 14338);
			
			// With no 14338 entries, the authenticator has signed directly, so the assertion and
			// extension TLVs are turned into the response.
			if (null == tlvValues || 0 == tlvValues.size())
			{
				Extension extension;
				
				List<Extension> extensionList = new ArrayList<Extension>();

				ByteBuffer buf_exts;
				
				ByteBuffer bufAssertion = findResponseTlv((short) 10255);
				
				String assertion;
				
				if (null != bufAssertion)
				{
					// capacity() bytes are read, so the buffer from findResponseTlv must span
					// exactly the TLV value. A missing assertion TLV leaves the assertion null.
					byte[] value = new byte[bufAssertion.capacity()];
					bufAssertion.get(value);
					
					assertion = BaseEncoding.base64Url().encode(value);
				}
				else
				{
					assertion = null;
				}
				
				// Each top-level 15890 TLV must hold both a nested id (11795) and data (11796).
				// Both are turned into strings with the platform default charset.
				tlvValues = getTlvValues((short) 15890);
				
				for (byte[] tlvValue : tlvValues)
				{
					/* get extension id && data */
					ByteBuffer buf_ext_id = findTlvByTag(tlvValue, (short) 11795);
					
					Preconditions.checkNotNull(buf_ext_id, "TAG_EXTENSION_ID buffer is NULL");

					int length_ext_id = buf_ext_id.capacity();

					byte[] value = new byte[length_ext_id];
					buf_ext_id.get(value);

					String ext_id = new String(value);
					
					buf_exts = findTlvByTag(tlvValue, (short) 11796);
					
					Preconditions.checkNotNull(buf_exts, "TAG_EXTENSION_DATA buffer is NULL");

					int length_ext_data = buf_exts.capacity();

					value = new byte[length_ext_data];
					buf_exts.get(value);

					String data = new String(value);
					
					extension = Extension //
							.newBuilder(ext_id, data, false) //
							.build();
		
					extensionList.add(extension);
				}
				
				AuthenticateOut out = AuthenticateOut //
						.newBuilder(assertion, "UAFV1TLV").build();
				
				// An empty extension list is passed as null rather than as an empty list.
				if (extensionList.isEmpty())
				{				
					buildAndSendResponse((short) 0, //
							out, null, null);
				}
				else
				{
					buildAndSendResponse((short) 0, //
							out, extensionList, null);
				}
			}
			else
			{
				ByteBuffer bufUsername;
				ByteBuffer bufKeyHandle;

				usernames = new ArrayList<String>();
				keyHandles = new ArrayList<String>();

				// Each entry must hold a username (10246) and a key handle (10241). Key handles
				// are stored as padded base64url strings, which onUserVerified decodes with the
				// same encoding.
				for (byte[] tlvValue : tlvValues)
				{
					bufUsername = findTlvByTag(tlvValue, (short) 10246);

					Preconditions.checkNotNull(bufUsername, "TAG_USERNAME buffer is NULL");

					int length_username = bufUsername.capacity();

					byte[] value = new byte[length_username];
					bufUsername.get(value);

					String username = new String(value);

					usernames.add(username);

					bufKeyHandle = findTlvByTag(tlvValue, (short) 10241);

					Preconditions.checkNotNull(bufKeyHandle, "TAG_KEYHANDLE buffer is NULL");

					int length_keyHandle = bufKeyHandle.capacity();

					value = new byte[length_keyHandle];
					bufKeyHandle.get(value);

					String keyHandle = BaseEncoding.base64Url().encode(value);

					keyHandles.add(keyHandle);
				}

				/* look up the sign counters of the returned key handles */
				AsmSingleton.InstanceHolder.getInstance();

				counters = new AsmDatabase(AsmLibActivity.activity).getTimestamps(
						request.getAuthenticatorIndex(), keyHandles);

				// A null result from getTimestamps is reported as status 131345.
				if (null == counters)
				{
					sendStatusResponse((short) 1, 131345);

					return;
				}

				if (tlvValues.size() != counters.length)
				{
					/* counters do not match the key handles; nothing is sent */
					return;
				}

				// After selectLatestKeyHandles there is one entry per username. The offered list
				// follows HashMap key order, not reply order.
				userKeyHandles = selectLatestKeyHandles();
				
				List<String> usernameList = new ArrayList<String>(userKeyHandles.keySet());
				
				// This task is passed along so the callback can report the choice back, which
				// onUserVerified then handles.
				callback.requestUserSelection(usernameList, this);
			}
		}
	}

	/* per username, keeps the key handle with the highest sign counter */
	private Map<String, String> selectLatestKeyHandles()
	{
		// Walks usernames with i as the shared index into keyHandles and counters, and index
		// records the current best position per user. A later entry replaces that position only if
		// its counter is strictly greater, so ties keep the first entry. Example: usernames [a, b,
		// a] with counters [5, 9, 7] keep a at position 2 and b at position 1.
		Map<String, String> userKeyHandle = new HashMap<String, String>();
		Map<String, Integer> index = new HashMap<String, Integer>();
		
		String username;
		Integer i = 0;
		
		for (String user : usernames)
		{
			username = user;
			
			if (userKeyHandle.containsKey(username))
			{
				int x = index.get(username);
				
				if (counters[i] > counters[x])
				{
					index.put(username, i);
					userKeyHandle.put(username, keyHandles.get(i));
				}
			}
			else
			{
				index.put(username, i);
				userKeyHandle.put(username, keyHandles.get(i));
			}
			
			i++;
		}
			
		return userKeyHandle;
	}

	/**
	 * An unknown username matches no key and sends nothing. For a known one, the user verify token
	 * is SHA-256 of the key-handle string's default-charset bytes followed by the username's. For
	 * example, a 4-character key handle and a 3-character username hash a 7-byte input. The second
	 * command carries only that key handle, with no extensions.
	 */
	@Override
	public final void onUserVerified(Integer userVerification, String username)
	{
		String userKeyHandle = null;
		byte[] tmpKeyHandleAccessToken;
		byte[] accessTokenHash;

		for (String s : userKeyHandles.keySet())
		{
			if (username.equals(s))
			{
				userKeyHandle = userKeyHandles.get(s);
			}
		}
		
		if (userKeyHandle != null)
		{
			tmpKeyHandleAccessToken = //
					new byte[userKeyHandle.getBytes().length + username.getBytes().length];
			
			System.arraycopy(userKeyHandle.getBytes(), 0, tmpKeyHandleAccessToken, 0,
					userKeyHandle.getBytes().length);

			System.arraycopy(username.getBytes(), 0, tmpKeyHandleAccessToken,
					userKeyHandle.getBytes().length, username.getBytes().length);

			List<TagKeyHandle> keyHandles = new ArrayList<TagKeyHandle>();
			
			keyHandles.add(new TagKeyHandle(BaseEncoding.base64Url().decode(userKeyHandle)));

			accessTokenHash = sha256(tmpKeyHandleAccessToken);

			TagUserVerifyToken userVerifyToken = new TagUserVerifyToken(
					accessTokenHash);

			SignCommand command = SignCommand.newBuilder(appId, authenticatorIndex,
					finalChallenge, keyHandleAccessToken, keyHandles, transactionContent, userVerifyToken, null);

			startAuthenticator("Authenticate", command.encode());
		}
	}

	/**
	 * The first call builds the request and switches phase to RESPONSE, even when
	 * buildAuthenticateRequest stopped early with a status response. Every later call parses a
	 * reply.
	 */
	@Override
	public void run()
	{    
		if (phase.equals(Phase.REQUEST))
		{
			buildAuthenticateRequest();
			
			phase = Phase.RESPONSE;
		}
		else
		{
			handleAuthenticateResponse();
		}
	}
}
