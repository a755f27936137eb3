/*
 * Handles a get-info request. It checks that the little-endian message starts with command ID
 * 0x3401 and rejects the request when the shared AuthenticatorManager reports no authenticators.
 * Otherwise it turns each registered AuthenticatorDescriptor into one TagAuthenticatorInfo.
 * Display content type and PNG characteristics are added only for descriptors whose transaction
 * confirmation display value is non-zero. The entries, status 0x0000 and API version 1 are encoded
 * into a GetInfoCommandResponse and handed to the listener through BaseUafTask's notifyListener.
 */
package unnamed;

import android.content.Context;

import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAaid;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagApiVersion;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAssertionScheme;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAttestationType;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAuthenticatorIndex;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAuthenticatorInfo;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAuthenticatorMetadata;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagStatusCode;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagTcDisplayContentType;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagTcDisplayPngCharacteristics;
import com.zennelor.nexsign.client.uaf.authenticator.tag.command.GetInfoCommandResponse;

import com.google.common.collect.Lists;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Command ID - 0x3401<br>
 * Result codes: 0x0000 on success, 0x0001 when no authenticator is available,
 * 0x0006 when the message carries another command ID.<br>
 */
public class GetInfoTask extends BaseUafTask {

    /**
     * Log tag joining both simple names, giving "BaseUafTask / GetInfoTask".
     */
    private static final String TAG = BaseUafTask.class.getSimpleName() + " / " + GetInfoTask.class.getSimpleName();

    GetInfoTask(CommandFactory.ResponseCallback responseCallback, Context context, byte[] rawMessage) {
        super(responseCallback, context, rawMessage);
    }

    @Override
    public void run() {

        byte [] rawMessage = this.getRawMessage();

        // A null message ends the task without calling notifyListener, so the callback gets no
        // result at all.
        if (null == rawMessage) {
            return;
        }

        // With little-endian order, the leading bytes 0x01 0x34 read as 0x3401. A message shorter
        // than two bytes makes getShort throw BufferUnderflowException.
        ByteBuffer byteBuffer = ByteBuffer.wrap(rawMessage).order(ByteOrder.LITTLE_ENDIAN);

        if (0x3401 != byteBuffer.getShort()) {
            super.notifyListener((short) 0x0006, null);
            return;
        }

        // Status 0x0001 with no payload when the manager's count is zero or negative.
        if (AuthenticatorManager.getInstance().count <= 0) {
            super.notifyListener((short) 0x0001, null);
            return;
        }

        TagStatusCode tagStatusCode = new TagStatusCode((short) 0x0000);
        TagApiVersion tagApiVersion = new TagApiVersion((byte) 1);

        List<TagAuthenticatorInfo> tagAuthenticatorInfoList = new ArrayList();
        AuthenticatorManager manager = AuthenticatorManager.getInstance();

        // Iterates over a new ArrayList of the manager's info values rather than the map's live
        // values view.
        for (AuthenticatorDescriptor authenticatorDescriptor : Lists.newArrayList(manager.infos.values())) {

            authenticatorDescriptor.getAuthenticatorType();

            List<TagAttestationType> tagAttestationTypeList = null;
            List<TagTcDisplayContentType> tagTcDisplayContentTypeList = null;
            List<TagTcDisplayPngCharacteristics> tagTcDisplayPngCharacteristicsList = null;

            TagAuthenticatorIndex tagAuthenticatorIndex = new TagAuthenticatorIndex(authenticatorDescriptor.getAuthenticatorType());

            TagAaid tagAaid = new TagAaid(authenticatorDescriptor.getAaid().getBytes());

            // Fixed values used for every entry's metadata. Key protection, public key algorithm,
            // display value and key length come from the descriptor.
            Short selfType = (short) 2;
            Short assignType = (short) 1;
            Short assertionScheme = (short) 1;
            // The char is cast to short. This value fills the metadata and also decides below
            // whether display details are added.
            Short transactionConfirmationDisplay = (short) authenticatorDescriptor.getTransactionConfirmationDisplay();

            TagAuthenticatorMetadata tagAuthenticatorMetadata = new TagAuthenticatorMetadata(
                    selfType,
                    (short) authenticatorDescriptor.getKeyProtection(),
                    assignType,
                    assertionScheme,
                    authenticatorDescriptor.getPublicKeyAlgorithm(),
                    transactionConfirmationDisplay,
                    authenticatorDescriptor.getKeyLength()
            );
            // Display details are only reported when transaction confirmation display is supported
            if (0 != transactionConfirmationDisplay) {
                TagTcDisplayContentType tagTcDisplayContentType = new TagTcDisplayContentType(authenticatorDescriptor.getIconMimeType().getBytes());

                tagTcDisplayContentTypeList = new ArrayList();
                tagTcDisplayContentTypeList.add(tagTcDisplayContentType);

                // Narrowing keeps only the low bits: a char of 0x0102 becomes byte 0x02, and each
                // long timeout below keeps its low 32 bits as an int.
                Byte tcDisplayAnyPngCharacteristic = (byte) authenticatorDescriptor.getAttestationType();
                Byte tcDisplayType = (byte) authenticatorDescriptor.getMatcherProtection();
                Byte reserved1 = (byte) 0;
                Byte reserved2 = (byte) 0;
                Integer mimeDataSize = (int) authenticatorDescriptor.getVerifyTimeout();
                Byte tcDisplayPngPluginCharacteristic = (byte) 0;
                Integer connectorId = (int) authenticatorDescriptor.getEnrollTimeout();
                TagTcDisplayPngCharacteristics tagTcDisplayPngCharacteristics = new TagTcDisplayPngCharacteristics(
                        tcDisplayAnyPngCharacteristic,
                        tcDisplayType,
                        reserved1,
                        reserved2,
                        mimeDataSize,
                        tcDisplayPngPluginCharacteristic,
                        null,
                        connectorId
                );

                tagTcDisplayPngCharacteristicsList = new ArrayList();
                tagTcDisplayPngCharacteristicsList.add(tagTcDisplayPngCharacteristics);
            }

            TagAssertionScheme tagAssertionScheme = new TagAssertionScheme(authenticatorDescriptor.getProtocolFormat().getBytes());

            // Every entry lists exactly one attestation type, built from the user verification
            // method cast to short.
            TagAttestationType tagAttestationType = new TagAttestationType((short) authenticatorDescriptor.getUserVerificationMethod());

            tagAttestationTypeList = new ArrayList();
            tagAttestationTypeList.add(tagAttestationType);

            // Only the single content type is passed, not the list. When display is unsupported,
            // both display arguments stay null.
            tagAuthenticatorInfoList.add(new TagAuthenticatorInfo(
                    tagAaid,
                    tagAttestationTypeList,
                    tagAuthenticatorIndex,
                    tagAuthenticatorMetadata,
                    tagAssertionScheme,
                    (null==tagTcDisplayContentTypeList)?null:tagTcDisplayContentTypeList.get(0),
                    tagTcDisplayPngCharacteristicsList,
                    null
            ));
        }

        // If the manager's map held no descriptors despite a positive count, the encoded response
        // carries an empty entry list.
        super.notifyListener((short) 0x0000, GetInfoCommandResponse.newBuilder(tagStatusCode, tagApiVersion, tagAuthenticatorInfoList, null).encode());
    }
}
