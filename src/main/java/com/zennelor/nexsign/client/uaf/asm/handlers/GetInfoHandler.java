/*
 * Runs the GetInfo exchange over two calls of run. The first call encodes a GetInfo command and
 * starts the authenticator with it. The second call checks the status category and the reply's
 * leading tag, then walks the little-endian nested TLVs in responseCommand, building one
 * AuthenticatorInfo per tag 14353 entry, and sends them together in a GetInfoOut. A required tag
 * that is absent makes Preconditions throw a NullPointerException instead of producing a status
 * response.
 */
package com.zennelor.nexsign.client.uaf.asm.handlers;

import com.zennelor.nexsign.client.uaf.asm.AsmLibCallback;
import com.zennelor.nexsign.client.uaf.authenticator.tag.command.GetInfoCommand;
import com.zennelor.nexsign.spec.common.metadata.statement.DisplayPngCharacteristicsDescriptor;
import com.zennelor.nexsign.spec.uaf.asm.AsmRequest;
import com.zennelor.nexsign.spec.uaf.asm.AuthenticatorInfo;
import com.zennelor.nexsign.spec.uaf.asm.GetInfoOut;
import com.zennelor.nexsign.spec.uaf.common.Version;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.google.common.base.Preconditions;

class GetInfoHandler extends RequestHandler {
	@SuppressWarnings("unused")
	private static final String TAG = "d";

	GetInfoHandler(AsmRequest request, AsmLibCallback callback) {
		super(request, callback);
	}
	
	/**
	 * A nonzero status category is forwarded with nexsignStatusCode; a missing reply or an
	 * unexpected leading tag is reported as category 1 with code 131136.
	 */
	private void parseGetInfoResponse() {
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
		ByteBuffer resCmdBuffer = ByteBuffer.wrap(this.responseCommand).order(ByteOrder.LITTLE_ENDIAN);
		// The first short is read little-endian, so the reply must begin with bytes 0x01 0x36,
		// which gives 0x3601, that is 13825.
		if (13825 != resCmdBuffer.getShort()) {
			this.sendStatusResponse((short) 1, 131136);
			return;
		}
					
		//----------- GetInfo Response -----------
		// parse Response message
		resCmdBuffer.getShort(); // didn't use it
				
		ByteBuffer statusCodeBuffer = findResponseTlv((short) 10248);
		Preconditions.checkNotNull(statusCodeBuffer, "resultGetInfo() : TAG_STATUS_CODE buffer is NULL");
		statusCodeBuffer.getShort();

		ByteBuffer apiVersionBuffer = findResponseTlv((short) 10254);
		Preconditions.checkNotNull(apiVersionBuffer, "resultGetInfo() : TAG_API_VERSION buffer is NULL");
		apiVersionBuffer.get();

		// authenticator list
		List<AuthenticatorInfo> authenticators = new ArrayList<>();
		ByteBuffer authInfoBuffer;
		byte[] returnedBuffer;
				
		// A fresh wrap starts again at offset zero, and skipping the two leading shorts puts the
		// cursor at the first nested TLV for the loop below.
		resCmdBuffer = ByteBuffer.wrap(this.responseCommand).order(ByteOrder.LITTLE_ENDIAN);
		resCmdBuffer.getShort(); // responseCommandTag
		resCmdBuffer.getShort();

		// Each pass takes the next tag 14353 value from this shared cursor, and the loop stops at
		// the first null or empty result; with no entries the list stays empty and an empty
		// GetInfoOut is sent.
		while (resCmdBuffer.hasRemaining()) {
			authInfoBuffer = findTlv((short) 14353, resCmdBuffer);
			if (authInfoBuffer == null || authInfoBuffer.hasRemaining() == false) {
				break;
			}

			Preconditions.checkNotNull(authInfoBuffer, "resultGetInfo() : TAG_AUTHENTICATOR_INFO buffer is NULL");

			// The entry's value is copied into its own array so that each per-authenticator lookup
			// below searches only this entry and not the whole reply.
			returnedBuffer = new byte[authInfoBuffer.capacity()];
			authInfoBuffer.get(returnedBuffer);
					
			// Authenticator Index
			ByteBuffer authenticatorIndexBuffer = RequestHandler.findTlvByTag(returnedBuffer, (short) 10253);
			Preconditions.checkNotNull(authenticatorIndexBuffer, "resultGetInfo() : TAG_AUTHENTICATOR_INDEX buffer is NULL");
			authenticatorIndexBuffer.capacity();
			byte authenticatorIndex = authenticatorIndexBuffer.get();

			// AAID
			ByteBuffer aaidBuffer = RequestHandler.findTlvByTag(returnedBuffer, (short) 11787);
			Preconditions.checkNotNull(aaidBuffer, "resultGetInfo() : TAG_AAID buffer is NULL");
					
			byte[] aaidBytes = new byte[aaidBuffer.capacity()];
			aaidBuffer.get(aaidBytes);
					
			String aaidStr = new String(aaidBytes);

			// Metadata
			ByteBuffer metadataBuffer = RequestHandler.findTlvByTag(returnedBuffer, (short) 10249);
			Preconditions.checkNotNull(metadataBuffer, "resultGetInfo() : TAG_AUTHENTICATOR_METADATA buffer is NULL");
			
			byte[] authenticatorMedaData = new byte[metadataBuffer.capacity()];
			metadataBuffer.get(authenticatorMedaData);
			
			Preconditions.checkNotNull(authenticatorMedaData, "resultGetInfo() : authenticatorMedaData is NULL");
		
			// The metadata is read little-endian at fixed offsets: bytes 0 to 2 are skipped, the
			// assertion scheme int is at offset 3, and 16-bit fields follow at offsets 7, 9, 11
			// and 13, so a record shorter than 15 bytes throws BufferUnderflowException.
			ByteBuffer authMetaData = ByteBuffer.wrap(authenticatorMedaData);
			authMetaData.order(ByteOrder.LITTLE_ENDIAN);
			
			authMetaData.getChar();
			authMetaData.get();
			
			Integer assertionScheme = authMetaData.getInt();
			
			String aaidDescription = "TheAuthenticatorofAcme";
			// The AAID string selects a fixed description, and any AAID not listed keeps the
			// default set just above.
			switch (aaidStr) {
				case "53D5#1222":
					aaidDescription = "Acme Face(Sensory) Authenticator for Android TEE";
					break;
				case "53D5#1231":
					aaidDescription = "Acme Voice(Sensory) Authenticator for Android TEE";
					break;
				case "53D5#1241":
					aaidDescription = "Acme Face+Voice(Sensory) Authenticator for Android TEE";
					break;
				case "53D5#1250":
					aaidDescription = "Acme Pin Authenticator for Android TEE";
					break;
				case "53D5#1422":
					aaidDescription = "Acme Face(Sensory) Authenticator for Android WBC";
					break;
				case "53D5#1431":
					aaidDescription = "Acme Voice(Sensory) Authenticator for Android WBC";
					break;
				case "53D5#1441":
					aaidDescription = "Acme Face+Voice(Sensory) Authenticator for Android WBC";
					break;
				case "53D5#1450":
					aaidDescription = "Acme Pin Authenticator for Android WBC";
					break;
				case "53D5#1522":
					aaidDescription = "Acme Face(Sensory) Authenticator for Android KeyStore";
					break;
				case "53D5#1531":
					aaidDescription = "Acme Voice(Sensory) Authenticator for Android KeyStore";
					break;
				case "53D5#1541":
					aaidDescription = "Acme Face+Voice(Sensory) Authenticator for Android KeyStore";
					break;
				case "53D5#1550":
					aaidDescription = "Acme Pin Authenticator for Android KeyStore";
					break;
			}

			char authenticatorVersion = authMetaData.getChar();
			char aaidAndKeyId = authMetaData.getChar();
			
			// The 16-bit count at offset 11 decides below whether display data is parsed; it is
			// also passed unchanged as the last builder argument.
			short supportedExtensionIdsCount = authMetaData.getShort();
			char userVerification = authMetaData.getChar();
			
			// Key protection and matcher protection take the bits of the fields at offsets 7 and
			// 9, narrowed to short with no change of bits.
			short keyProtection = (short)authenticatorVersion; // Key Protection
			short matcherProtection = (short)aaidAndKeyId; // Matcher Protection
						
			String tcDisplayContentType = null;
			// Both stay null when the count is zero; when it is nonzero, tag 10252 must be
			// present, while a missing tag 10251 leaves an empty PNG list.
			List<DisplayPngCharacteristicsDescriptor> displayPngList = null;
			
			// Parsing metadata
			if (supportedExtensionIdsCount != 0x0000) {
				// TC display content type
				ByteBuffer tcDisplayContentTypeBuffer = RequestHandler.findTlvByTag(returnedBuffer, (short) 10252);
				Preconditions.checkNotNull(tcDisplayContentTypeBuffer, "resultGetInfo() : TAG_TC_DISPLAY_CONTENT_TYPE buffer is NULL");

				byte[] tcDisplayContentTypeData = new byte[tcDisplayContentTypeBuffer.capacity()];
				tcDisplayContentTypeBuffer.get(tcDisplayContentTypeData);

				tcDisplayContentType = new String(tcDisplayContentTypeData);
			
				// tc Display Png Characteristics
				displayPngList = new ArrayList<>();
					
				ByteBuffer displayPngBuffer = RequestHandler.findTlvByTag(returnedBuffer, (short) 10251);

				if (displayPngBuffer != null) {
						
					// Masking with 0xFFFFFFFF reads the field as unsigned, so an int of -1 becomes
					// 4294967295; the int cast at build time restores the same 32 bits.
					long width = (long)displayPngBuffer.getInt() & 0x0FFFFFFFFL;
					long height = (long)displayPngBuffer.getInt() & 0x0FFFFFFFFL;
					char bitDepth = (char)displayPngBuffer.get();
					char colorType = (char)displayPngBuffer.get();
					char compression = (char)displayPngBuffer.get();
					char filter = (char)displayPngBuffer.get();
					char interlace = (char)displayPngBuffer.get();
							
					byte[] paletteBytes = new byte[displayPngBuffer.remaining()]; // Not necessary
					displayPngBuffer.get(paletteBytes);
							
					displayPngList.add(DisplayPngCharacteristicsDescriptor.newBuilder((int)width, (int)height, bitDepth, colorType, compression, filter, interlace).build());
				}
			}
			
			// Assertion scheme
			ByteBuffer assertionSchemeBuffer = RequestHandler.findTlvByTag(returnedBuffer, (short) 10250);
			Preconditions.checkNotNull(assertionSchemeBuffer, "resultGetInfo() : TAG_ASSERTION_SCHEME buffer is NULL");
			
			byte[] schemeBytes = new byte[assertionSchemeBuffer.capacity()];
			assertionSchemeBuffer.get(schemeBytes);
			
			String strAssertionScheme = new String(schemeBytes);

			// Attestation Type
			List<Short> attestationTypes = new ArrayList<>();
			ByteBuffer attestationTypeBuffer;
				
			// A separate cursor over the same entry starts at offset zero, so earlier lookups do
			// not shift this search; each tag 10247 value adds its first short, and the loop stops
			// at the first null or empty value.
			ByteBuffer result = ByteBuffer.wrap(returnedBuffer).order(ByteOrder.LITTLE_ENDIAN);
			
			while(result.hasRemaining()) {
				attestationTypeBuffer = RequestHandler.findTlv((short) 10247, result);
						
				if(attestationTypeBuffer != null && attestationTypeBuffer.hasRemaining()) {
					Preconditions.checkNotNull(attestationTypeBuffer, "resultGetInfo() : TAG_ATTESTATION_TYPE buffer is NULL");
					attestationTypes.add((short)((char)attestationTypeBuffer.getShort()));
				} else {
					break;
				}
			}
			
			List<String> customUvAuthenticatorNames = new ArrayList<>();
			ByteBuffer customUvBuffer;
				
			// Another fresh cursor collects every tag 10258 value as a string, with the same
			// stopping rule.
			ByteBuffer result2 = ByteBuffer.wrap(returnedBuffer).order(ByteOrder.LITTLE_ENDIAN);
				
			while(result2.hasRemaining()) {
				customUvBuffer = RequestHandler.findTlv((short) 10258, result2);
						
				if(customUvBuffer != null && customUvBuffer.hasRemaining()) {
					Preconditions.checkNotNull(customUvBuffer, "resultGetInfo() : TAG_ATTESTATION_TYPE buffer is NULL");
					byte[] uvBytes = new byte[customUvBuffer.capacity()];
					customUvBuffer.get(uvBytes);
				
					customUvAuthenticatorNames.add(new String(uvBytes));
				} else {
					break;
				}
			}
			
			// Every authenticator is reported as supporting versions 1.0 and 1.1, whatever the
			// reply contains.
			List<Version> supportedVersion = new ArrayList<>();
			supportedVersion.add(Version.newBuilder(1, 0).build());
			supportedVersion.add(Version.newBuilder(1, 1).build());
					
			// add the authentication information to the list
			authenticators.add(AuthenticatorInfo.newBuilder(authenticatorIndex, supportedVersion, false, false, aaidStr, strAssertionScheme, (short) userVerification, attestationTypes, assertionScheme.intValue(), keyProtection, matcherProtection, 1, false, false, customUvAuthenticatorNames, supportedExtensionIdsCount)
				    .setTcDisplayContentType(tcDisplayContentType)
					.setTcDisplayPngCharacteristicList(displayPngList)
					.setTitle(aaidStr)
					.setDescription(aaidDescription)
					.setIcon("data:image/png;base64,iVBORw0KGgoAAA")
					.build());
		}

		// This is sent once after the loop, so all entries go out together in the order they were
		// found.
		this.sendResponse(GetInfoOut.newBuilder(authenticators).build());
	}

	/**
	 * On the REQUEST phase the encoded command is sent and phase becomes RESPONSE, so the next
	 * call to run takes the default branch and parses responseCommand; any phase other than
	 * REQUEST parses.
	 */
	@Override
	public void run() {
		Objects.toString(phase);
        switch (phase) {
		case REQUEST:
			// Create a Get Info Command
			GetInfoCommand command = GetInfoCommand.newBuilder();
	      	
			this.startAuthenticator("GetInfo", command.encode());
			                         
			phase = Phase.RESPONSE;
			break;

		default:
			parseGetInfoResponse();
			break;
		}
	}
}
