/*
 * Handles a registration command in two passes of run(). In the REQUEST stage, processRequest
 * parses the little-endian TLV command and reads the authenticator index, app ID, final challenge,
 * username and access token. It then derives the key handle, opens a credential store, generates
 * registration info, invokes the authenticator and switches to RESPONSE. The next run() builds key
 * registration data from the saved fields. It signs that data with surrogate or full basic
 * attestation, chosen by the current authenticator's verification method, and reports either the
 * encoded response or status 1 to the listener. The fields keyHandle, appId, finalChallenge,
 * signer and registrationInfo, plus the inherited keyId, carry state between the two passes.
 */
package unnamed;

import android.content.Context;

import com.zennelor.nexsign.client.common_secure_lib.vo.RegistrationInfoData;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAuthenticatorAssertion;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagKeyHandle;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagStatusCode;
import com.zennelor.nexsign.client.uaf.authenticator.tag.command.RegisterCommandResponse;
import com.zennelor.nexsign.spec.uaf.v1tlv.Aaid;
import com.zennelor.nexsign.spec.uaf.v1tlv.AssertionInfo;
import com.zennelor.nexsign.spec.uaf.v1tlv.AttestationBasicFull;
import com.zennelor.nexsign.spec.uaf.v1tlv.AttestationBasicSurrogate;
import com.zennelor.nexsign.spec.uaf.v1tlv.AttestationCert;
import com.zennelor.nexsign.spec.uaf.v1tlv.Counters;
import com.zennelor.nexsign.spec.uaf.v1tlv.Extension2;
import com.zennelor.nexsign.spec.uaf.v1tlv.ExtensionData;
import com.zennelor.nexsign.spec.uaf.v1tlv.ExtensionId;
import com.zennelor.nexsign.spec.uaf.v1tlv.FinalChallenge;
import com.zennelor.nexsign.spec.uaf.v1tlv.KeyId;
import com.zennelor.nexsign.spec.uaf.v1tlv.Krd;
import com.zennelor.nexsign.spec.uaf.v1tlv.PubKey;
import com.zennelor.nexsign.spec.uaf.v1tlv.RegAssertion;
import com.zennelor.nexsign.spec.uaf.v1tlv.Signature;
import com.zennelor.nexsign.spec.uaf.v1tlv.ext.SdsAssertionExt;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class RegisterResponseTask extends BaseUafTask
{
	/**
	 * Joins the base and subclass simple names, giving "BaseUafTask / RegisterResponseTask".
	 */
	private static final String logTag = BaseUafTask.class.getSimpleName() + " / " + RegisterResponseTask.class.getSimpleName();
	
	/**
	 * Key Handle.
	 */
	private byte[] keyHandle;
	
	/**
	 * Application ID.
	 */
	private byte[] appId;
	
	/**
	 * Final challenge of the request.
	 */
	private byte[] finalChallenge;
	
	/**
	 * Credential store used for signing.
	 */
	CredentialStore signer;
	
	/**
	 * Generated registration info.
	 */
	RegistrationInfoData registrationInfo;
	
	/**
	 * Constructor.
	 *
	 * @param cls callback for the response
	 * @param context application context
	 * @param data byte array containing the Tag-based command.
	 */
	RegisterResponseTask(CommandFactory.ResponseCallback cls, Context context, byte[] data) {
		super(cls, context, data);
	}
	
	/**
	 * Steps run in a fixed order, and each required tag that is missing makes
	 * Preconditions.checkNotNull throw NullPointerException naming that tag. Because stage changes
	 * only at the end, any early exit leaves it at REQUEST.
	 */
	private void processRequest() {
		byte[] cmd = getRawMessage();
		
		// A null message or a wrong leading tag returns silently: the listener is not notified and
		// the stage does not advance.
		if (cmd == null)
			return;
			
		ByteBuffer buf = ByteBuffer.wrap(cmd);
		// Little-endian, so a command starting with bytes 0x02 0x34 reads as 0x3402 = 13314 and
		// passes the check below.
		buf.order(ByteOrder.LITTLE_ENDIAN);
		
		// expected command tag
		if (13314 != buf.getShort()) {
			return;
		}
		
		List<byte[]> extList = getExtensionTags();
		// Every extension must hold both an ID TLV and a data TLV; if either is absent,
		// checkNotNull throws.
		if ((null != extList) && !extList.isEmpty()) {
			for (byte[] ext : extList) {
				ByteBuffer extId = findTlvInData(ext, (short) 11795);
				Preconditions.checkNotNull(extId, "TAG_EXTENSION_ID buffer is NULL");
				extId.get(new byte[extId.capacity()]);
				ByteBuffer extData = findTlvInData(ext, (short) 11796);
				Preconditions.checkNotNull(extData, "TAG_EXTENSION_DATA buffer is NULL");
				extData.get(new byte[extData.capacity()]);
			}
		}
		
		ByteBuffer buffer = findTlvInMessage((short) 10253);
		Preconditions.checkNotNull(buffer, "TAG_AUTHENTICATOR_INDEX buffer is NULL");
		// Only the first byte of the index value is used. It is stored on the shared
		// AuthenticatorManager singleton and passed to invokeAuthenticator below.
		byte authIndex = buffer.get();
		AuthenticatorManager.getInstance().selectedIndex = authIndex;
		
		ByteBuffer appIdBuf = findTlvInMessage((short) 10244);
		// The app ID is optional; without it, appId keeps its previous value, which is initially
		// null.
		if (null != appIdBuf) {
			// Each value is copied using the returned buffer's full capacity, so these buffers
			// must span exactly the TLV value.
			appId = new byte[appIdBuf.capacity()];
			appIdBuf.get(appId);
		}
		
		ByteBuffer finalChallengeBuf = findTlvInMessage((short) 11786);
		Preconditions.checkNotNull(finalChallengeBuf, "TAG_FINAL_CHALLENGE buffer is NULL");
		finalChallenge = new byte[finalChallengeBuf.capacity()];
		finalChallengeBuf.get(finalChallenge);
		
		ByteBuffer usernameBuf = findTlvInMessage((short) 10246);
		Preconditions.checkNotNull(usernameBuf, "TAG_USERNAME buffer is NULL");
		byte[] username = new byte[usernameBuf.capacity()];
		usernameBuf.get(username);
		
		ByteBuffer attTypeBuf = findTlvInMessage((short) 10247);
		Preconditions.checkNotNull(attTypeBuf, "TAG_ATTESTATION_TYPE buffer is NULL");
		short attType = attTypeBuf.getShort();
		
		ByteBuffer accessTokenBuf = findTlvInMessage((short) 10245);
		Preconditions.checkNotNull(accessTokenBuf, "TAG_KEYHANDLE_ACCESS_TOKEN buffer is NULL");
		byte[] accessToken = new byte[accessTokenBuf.capacity()];
		accessTokenBuf.get(accessToken);
		
	    // The same keyHandle is later passed to generateRegInfo and to both signing calls in
	    // run().
	    keyHandle = hashAccessToken(accessToken, appId);
		
		ByteBuffer optionBuf = findTlvInMessage((short) 10243);
		byte[] optional = null;
		if (null != optionBuf) {
			optional = new byte[optionBuf.capacity()];
			optionBuf.get(optional);
		}
		
		new String(appId);
		Arrays.toString(finalChallenge);
		new String(username);
		Arrays.toString(keyHandle);
		Arrays.toString(optional);
		
		Objects.toString(AuthenticatorManager.getInstance());
		Objects.toString(AuthenticatorManager.getInstance().getCurrentInfo());
		AuthenticatorManager.getInstance().getCurrentInfo().getTransactionConfirmationDisplay();
		AuthenticatorManager.getInstance().getCurrentInfo();
		
		/**
		 * credential store for the current AAID and the AppID
		 */
		byte[] aaidBytes = AuthenticatorManager.getInstance().getCurrentInfo().getAaid().getBytes();
		AuthenticatorManager.getInstance().getCurrentInfo();
		// The store is selected by the current authenticator's AAID bytes and the app ID, and is
		// kept in signer for the RESPONSE stage.
		signer = CredentialStoreFactory.create(context, aaidBytes, appId);
		
		/**
		 * registration details: keyHandle, chosen username and AAID
		 */
		this.registrationInfo = signer.generateRegInfo(keyHandle, username, aaidBytes);
		
		// A null result reports status 1 with no data and leaves the stage at REQUEST.
		if (null == registrationInfo) {
			notifyListener((short) 1, null);
		}
		
		else {
			/**
			 * Key ID of the new registration
			 **/
			keyId = registrationInfo.getKeyId();
			
			/**
			 * encode the derived username
			 **/
			String usernameBase64 = BaseEncoding.base64Url().encode(AuthenticatorConfigLoader.deriveHash(username));
			
			// The authenticator receives base64url text of the app ID, the key ID and a hash of
			// the username rather than the raw username.
			String keyIdBase64 = BaseEncoding.base64Url().encode(keyId);
			
			/**
			 * Invoke the authenticator using the info gathered
			 */
			invokeAuthenticator(authIndex, 101,
								BaseEncoding.base64Url().encode(appId), keyIdBase64, usernameBase64);
			
			// Set only after invokeAuthenticator, so the next run() takes the signing branch.
			stage = Stage.RESPONSE;
		}
	}
	
	
	@Override
	public void run() {
		Objects.toString(stage);
		
		// Each run() does one stage: parsing while the stage is REQUEST, otherwise building and
		// signing the response.
		if (stage.equals(Stage.REQUEST))
			processRequest();
			
		else
		{
			// Status 0 goes only into successful responses; every failure below sends status 1
			// with null data instead.
			TagStatusCode statusCode = new TagStatusCode((short) 0);
			
			byte[] aaid = AuthenticatorManager.getInstance().getCurrentInfo().getAaid().getBytes();
			AuthenticatorManager.getInstance().getCurrentInfo();
			AuthenticatorManager.getInstance().getCurrentInfo();
			AuthenticatorManager.getInstance().getCurrentInfo();
			
			AssertionInfo assertionInfo =
				new AssertionInfo().setValue((short) 1, (byte) 1, (short) 2, (short) 257);
			
			Krd krd = null;
			
			/*
			 * Check user list
			 */
			if (userIds != null) {
				// A null user list fails with status 1. An empty list gives key registration data
				// without extensions. A non-empty list adds an Extension2 with ID "EXT_53D5_FID"
				// whose data is the SdsAssertionExt encoding of userIds.
				ExtensionData extData = null;
				ExtensionId extId = null;
				Extension2 extension = null;
				
				if (userIds.size() == 0) {
					krd = new Krd()
						  .setValue(new Aaid().setValue(aaid), assertionInfo, new FinalChallenge().setValue(finalChallenge),
									new KeyId().setValue(keyId), new Counters().setValue(registrationInfo.getSignCounter(),
																						 registrationInfo.getRegCounter()),
									new PubKey().setValue(registrationInfo.getuAuthPubKey()));
				}
				
				else {
					SdsAssertionExt assertionExt = new SdsAssertionExt(userIds);
					extData = new ExtensionData().setValue(assertionExt.encode());
					extId = new ExtensionId().setValue("EXT_53D5_FID".getBytes());
					extension = new Extension2().setValue(extId, extData);
					
					krd = new Krd()
						  .setValue(new Aaid().setValue(aaid), assertionInfo, new FinalChallenge().setValue(finalChallenge),
									new KeyId().setValue(keyId), new Counters().setValue(registrationInfo.getSignCounter(),
																						 registrationInfo.getRegCounter()),
									new PubKey().setValue(registrationInfo.getuAuthPubKey()), extension);
				}
				
				// Both attestation paths sign exactly these encoded bytes, so krd must not change
				// before it is wrapped in RegAssertion.
				byte[] krdEncoded = krd.encode();
				
				byte[] sig = null;
				AttestationCert attestCert = null;
				
				// The char is cast to short, which keeps 15880 unchanged. 15880 selects surrogate
				// attestation signed with keyId and keyHandle, with no certificate. 15879 selects
				// full basic attestation, which needs both a certificate for the AAID and a
				// non-null signature. Any other value leaves regAssertion null.
				short userVerificationSubTag = (short) AuthenticatorManager.getInstance().getCurrentInfo().getUserVerificationMethod();
				
				RegAssertion regAssertion = null;
				
				/**
				 * surrogate basic attestation, signed with the registration key
				 */
				if (userVerificationSubTag == 15880) {
					AttestationBasicSurrogate surrogate =
						new AttestationBasicSurrogate().setValue(new Signature().setValue(signer.sign(krdEncoded, keyId, keyHandle)));
					
					regAssertion = new RegAssertion().setValue(krd, surrogate);
				}
				
				else if (userVerificationSubTag == 15879) {
					// getAttestationCert is called twice: once here as a presence check and again
					// to embed the certificate.
					if (signer.getAttestationCert(aaid) != null) {
						sig = signer.signAttestation(aaid, krdEncoded, keyHandle);
						
						if (sig != null) {
							attestCert = signer.getAttestationCert(aaid);
							
							AttestationBasicFull surrogate =
								new AttestationBasicFull().setValue(new Signature().setValue(sig), attestCert);
								
							regAssertion = new RegAssertion().setValue(krd, surrogate);
						}
						
						else
							regAssertion = null;
					}
					
					else
						regAssertion = null;
				}
				
				else
					regAssertion = null;
					
				// Covers an unknown verification method, a missing certificate and a null
				// attestation signature alike.
				if (regAssertion == null)
					notifyListener((short) 1, null);
					
				else {
					// Bundles status 0, the assertion tagged under the name "RegAssertion", and a
					// key-handle tag built from this.keyId.
					byte[] responseBytes =
						RegisterCommandResponse.newBuilder(statusCode, new TagAuthenticatorAssertion(regAssertion,
																									 "RegAssertion"), new TagKeyHandle(this.keyId), null)
						.encode();
						
					notifyListener((short) 0, responseBytes);
				}
			}
			
			else
				notifyListener((short) 1, null);
		}
	}
}
