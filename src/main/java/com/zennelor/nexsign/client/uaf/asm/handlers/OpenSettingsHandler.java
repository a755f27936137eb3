/*
 * Asks the authenticator to open its settings for the requested index over two calls of run. On
 * success it replies with a null message; otherwise it sends a status response.
 */
package com.zennelor.nexsign.client.uaf.asm.handlers;

import com.zennelor.nexsign.client.uaf.asm.AsmLibCallback;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAuthenticatorIndex;
import com.zennelor.nexsign.client.uaf.authenticator.tag.command.OpenSettingsCommand;
import com.zennelor.nexsign.spec.uaf.asm.AsmRequest;
import com.zennelor.nexsign.spec.uaf.common.Message;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Objects;

import com.google.common.base.Preconditions;

class OpenSettingsHandler extends RequestHandler {
	@SuppressWarnings("unused")
	private static final String TAG = "f";

	OpenSettingsHandler(AsmRequest request, AsmLibCallback callback) {
		super(request, callback);
	}

	@Override
	public void run() {
		Objects.toString(phase);
        switch (phase) {
	    case REQUEST:
			// The index is narrowed to a byte, so only its low eight bits are sent.
			TagAuthenticatorIndex tagAuthenticatorIndex = new TagAuthenticatorIndex(request.getAuthenticatorIndex().byteValue());
			
			OpenSettingsCommand command = OpenSettingsCommand.newBuilder(tagAuthenticatorIndex, null);
			
			this.startAuthenticator("OpenSettings", command.encode());
			                         
	        phase = Phase.RESPONSE;
   			break;
	    default:
			short statusCategory = getStatusCategory();
			if (statusCategory != 0) {
				this.sendStatusResponse(statusCategory, nexsignStatusCode);
				return;
			}

			if (this.responseCommand == null) {
				this.sendStatusResponse((short) 1, 131136);
				return;
			}

			// Response command tag check
			ByteBuffer resCmdBuffer = ByteBuffer.wrap(responseCommand).order(ByteOrder.LITTLE_ENDIAN);
			// The reply must begin with tag 13830, which is the bytes 0x06 0x36 read
			// little-endian.
			if (13830 != resCmdBuffer.getShort()) {
				this.sendStatusResponse((short) 1, 131136);
				return;
			}
				
			//----------- OpenSettings-----------
			// parse Response message
			ByteBuffer statusCodeBuffer = findResponseTlv((short) 10248);
			Preconditions.checkNotNull(statusCodeBuffer, "TAG_STATUS_CODE buffer is NULL");
			int status = statusCodeBuffer.getShort();

			// A nonzero value in tag 10248 gives category 1 with nexsignStatusCode; zero sends a
			// null Message as the success reply.
			if (0 != status) {
				this.sendStatusResponse((short) 1, nexsignStatusCode);
				return;
			}

			this.sendResponse((Message) null);
			break;
		}
	}
}
