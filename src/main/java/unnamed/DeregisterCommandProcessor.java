/*
 * Handles a deregister command carried as TLV data. It checks the leading tag, then reads the
 * authenticator index, an optional web user id, a key id and an access token. It writes the index
 * into the shared AuthenticatorManager singleton and deletes the matching credentials from a store
 * built from the current AAID and user id. On success it may also delete a biometric template,
 * chosen by one AAID byte, and it reports the result to the listener.
 */
package unnamed;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagStatusCode;
import com.zennelor.nexsign.client.uaf.authenticator.tag.command.DeregisterCommandResponse;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DeregisterCommandProcessor extends BaseUafTask {
	private static final String TAG = BaseUafTask.class.getSimpleName() +
			" / " + DeregisterCommandProcessor.class.getSimpleName();

	DeregisterCommandProcessor(CommandFactory.ResponseCallback inCallback, Context inCurrentContext, byte[] inRawMessage) {
		super(inCallback, inCurrentContext, inRawMessage);
	}

	@Override
	public void run() {
		byte[] rawMessage = super.getRawMessage();

		// A null or non-deregister message returns without notifying the listener.
		if (rawMessage == null) {
			return;
		} else {
			// Reads the first two bytes as a little-endian tag; a message shorter than two bytes
			// throws BufferUnderflowException.
			short tagCommand = ByteBuffer.wrap(rawMessage).order(ByteOrder.LITTLE_ENDIAN).getShort();
	
			// Deregister command tag
			if (0x3404 != tagCommand) {
				return;
			}
		}

		// Get AUTHENTICATOR_INDEX tag
		ByteBuffer buffer = findTlvInMessage((short) 0x280D);

		Preconditions.checkNotNull(buffer, "TAG_AUTHENTICATOR_INDEX buffer is NULL");

		// Only the first byte of the index value is used.
		byte authenticatorIndex = buffer.get();

		AuthenticatorManager.getInstance().selectedIndex = authenticatorIndex;

		// Get WEB_USER_ID tag
		buffer = findTlvInMessage((short) 0x2804);

		// webUserId stays null when the WEB_USER_ID tag is absent, and that null is passed on to
		// the hash and the credential store factory.
		byte[] webUserId = null;

		if (buffer != null) {
			// The whole buffer, sized by its capacity, is taken as the value.
			webUserId = new byte[buffer.capacity()];

			buffer.get(webUserId);
		}

		// Get KEYID tag
		buffer = findTlvInMessage((short) 0x2E09);

		Preconditions.checkNotNull(buffer, "TAG_KEYID buffer is NULL");

		byte[] keyId = new byte[buffer.capacity()];

		buffer.get(keyId);

		// Get KEYHANDLE_ACCESS_TOKEN tag
		buffer = findTlvInMessage((short) 0x2805);

		Preconditions.checkNotNull(buffer, "TAG_KEYHANDLE_ACCESS_TOKEN buffer is NULL");

		byte[] accessToken = new byte[buffer.capacity()];

		buffer.get(accessToken);

		byte[] accessTokenHash = BaseUafTask.hashAccessToken(accessToken, webUserId);

		AuthenticatorManager.getInstance().getCurrentInfo();

		CredentialStore credentialStore = CredentialStoreFactory.create(
				context,
				AuthenticatorManager.getInstance().getCurrentInfo().getAaid().getBytes(),
				webUserId);

		short status;

		// An empty KEYID value deletes by access-token hash alone; otherwise the key id narrows
		// the deletion.
		if (keyId.length == 0) {
			status = credentialStore.deleteUser(accessTokenHash);
		} else {
			status = credentialStore.deleteUserWithKey(accessTokenHash, keyId);
		}

		if (0 != status) {
			// A failing status is reported with no payload, and no template is deleted.
			notifyListener(status,  null);
		} else {
			String fido2_KeyId = BaseEncoding.base64Url().encode(keyId);

			byte[] aaid = AuthenticatorManager.getInstance().getCurrentInfo().getAaid().getBytes();
			String authType = null;

			// The eighth AAID byte picks the template type, so an AAID ending in '3' at index 7
			// gives "voice". Any other byte leaves authType null and skips template deletion, and
			// an AAID under eight bytes throws ArrayIndexOutOfBoundsException.
			switch(aaid[7]) {
				case '2':
					authType = "face";

					break;

				case '3':
					authType = "voice";

					break;

				case '4':
					authType = "faceandvoice";

					break;
			}

			String fido2_WebUserId = BaseEncoding.base64Url().encode(webUserId);

			if (authType != null && !authType.isEmpty()) {
				if (authType.equals("face") ||
						authType.equals("voice") ||
						authType.equals("faceandvoice") ||
						authType.equals("tisr")) {
					AuthenticatorManager.getInstance().deleteTemplate(
							getContext(),
							authType,
							fido2_WebUserId,
							fido2_KeyId);
				}
			}

			// Reached only when status is 0, so the response carries a success status code.
			notifyListener((short) 0, DeregisterCommandResponse.newBuilder(new TagStatusCode(status)).encode());
		}
	}
}
