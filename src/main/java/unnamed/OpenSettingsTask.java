package unnamed;

import android.content.Context;

import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagStatusCode;
import com.zennelor.nexsign.client.uaf.authenticator.tag.command.OpenSettingsCommandResponse;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Command ID - 0x3406. The response carries status 0x0000 when the index names an authenticator
 * (none of them has a settings screen to show), 0x0006 otherwise; another command ID is answered
 * 0x0006 without a response.
 */
class OpenSettingsTask extends BaseUafTask {

    OpenSettingsTask(CommandFactory.ResponseCallback callback, Context context, byte[] rawMessage) {
        super(callback, context, rawMessage);
    }

    @Override
    public void run() {
        // The first two bytes, read little-endian, are the command ID: bytes 06 34 give 0x3406.
        if (0x3406 != ByteBuffer.wrap(getRawMessage()).order(ByteOrder.LITTLE_ENDIAN).getShort()) {
            notifyListener((short) 0x0006, null);
            return;
        }

        // Only the first byte of the 0x280D value is read as the index.
        ByteBuffer index = findTlvInMessage((short) 0x280D);
        // Casting the byte to int sign-extends it, so an index byte of 0x80 is looked up as -128.
        boolean known = index != null && AuthenticatorManager.getInstance().infos.containsKey((int) index.get());
        // The outer status is always 0 here; the outcome is the status inside the response.
        notifyListener((short) 0, OpenSettingsCommandResponse.newBuilder(
                new TagStatusCode(known ? (short) 0x0000 : (short) 0x0006), null).encode());
    }
}
