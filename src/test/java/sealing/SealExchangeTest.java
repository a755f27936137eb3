/*
 * Seals a JSON body with the client's SealObjWrapper and opens it with a SealServer built from a
 * key file and key id. The server's Exchange then seals a reply, and the client's dec opens it.
 * initSeal must succeed before enc is used. Flipping one bit makes both sides refuse: the server
 * throws DecodeException, and the client's dec answers null. A plain unsealed answer also gets
 * null.
 */
package sealing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.zennelor.nexsign.client.uma.devkit.R;
import com.zennelor.nexsign.client.uma.devkit.security.seal.SealObjWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Base64;

import sealerror.DecodeException;
import stubserver.SealServer;

/** A UMA body sealed the way the UMA interceptor seals it, opened and answered by the server side. */
@RunWith(RobolectricTestRunner.class)
public class SealExchangeTest {

    /**
     * Decodes standard Base64, flips the lowest bit of the byte at length + fromEnd, and
     * re-encodes. With fromEnd -1 that is the last byte. A fromEnd of 0 or below minus the length
     * throws ArrayIndexOutOfBoundsException, and input that is not Base64 throws
     * IllegalArgumentException.
     */
    private static String tamper(String message, int fromEnd) {
        byte[] bin = Base64.getDecoder().decode(message);
        bin[bin.length + fromEnd] ^= 1;
        return Base64.getEncoder().encodeToString(bin);
    }

    @Test
    public void jsonBodyRoundTripsAndTamperingIsRefused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SealObjWrapper client = SealObjWrapper.newInstance(context);
        assertTrue(client.initSeal());
        String body = "{\"userId\":\"alice\",\"note\":\"한글\"}";
        String request = client.enc(body, null);

        // The key file path is relative, so it resolves against the working directory and the test
        // must run from the module root.
        SealServer server = new SealServer("src/main/assets/nexsign-uma-s1.bin", context.getString(R.string.nexsign_uma_s1_id));
        try {
            // The refused open comes before the genuine one, so the later open also shows that a
            // rejected message leaves the server able to open the next.
            server.open(tamper(request, -1));
            fail("opened a tampered request");
        } catch (DecodeException expected) {
        }
        SealServer.Exchange exchange = server.open(request);
        // The body carries non-ASCII text, so this equality also covers the character encoding
        // across the round trip.
        assertEquals(body, exchange.clientInfo);

        String reply = exchange.seal("{\"umaStatusCode\":102200}");
        // dec reports a refused reply as null instead of throwing, for a tampered reply and for an
        // unsealed one alike.
        assertNull(client.dec(tamper(reply, -1)));
        assertNull(client.dec("{\"umaStatusCode\":101001}"));   // an unsealed answer
        assertEquals("{\"umaStatusCode\":102200}", client.dec(reply));
    }
}
