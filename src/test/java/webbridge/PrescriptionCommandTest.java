/*
 * Checks under Robolectric, with native graphics, that a page's prescription command reaches the
 * rxpass app. Each test builds a command whose presData is a JSON array string holding QR images
 * as PNG data URLs made by qr(). It delivers the command through Page.send with the test's
 * activity and WebView. It then reads the started activities back from the shadow: first a plain
 * start, then, after Phone.install for the package, a start for result.
 */
package webbridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static start.Phone.install;
import static webbridge.Page.command;
import static webbridge.Page.send;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.util.Map;

/**
 * prescription: each QR image of the page is decoded (EUC-KR text) and handed to the rxpass app,
 * or its store page opens when it isn't installed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrescriptionCommandTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets a fresh activity,
     * WebView and shadow, and no started activities are left queued from another test.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final WebView webView = new WebView(activity);
    private final ShadowActivity screen = shadowOf(activity);

    /**
     * A PNG data URL of the QR code of text.
     */
    private static String qr(String text) throws Exception {
        // The EUC-KR bytes are packed one per char into an ISO-8859-1 string, and the
        // CHARACTER_SET hint makes ZXing write each char back as that same byte, so the symbol
        // holds exactly the EUC-KR bytes. The matrix may come out larger than 240 pixels if the
        // code needs it.
        BitMatrix m = new QRCodeWriter().encode(new String(text.getBytes("EUC-KR"), "ISO-8859-1"), BarcodeFormat.QR_CODE, 240, 240,
                Map.of(EncodeHintType.CHARACTER_SET, "ISO-8859-1"));
        // Each matrix cell becomes one pixel, drawn black or white.
        Bitmap bitmap = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) {
                bitmap.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value is ignored and the image keeps the exact pixels.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP keeps the Base64 on one line, with no line breaks inside the data URL.
        return "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }

    @Test
    public void prescriptionsGoToRxpass() throws Exception {
        // presData is itself a JSON string, so each QR object is escaped twice, once in the array
        // text and once in the outer value; the second entry has no department.
        String prescription = command("prescription", "{\"presData\":\"[{\\\"qr\\\":\\\"" + qr("처방전 A-1024 홍길동")
                + "\\\",\\\"department\\\":\\\"내과\\\"},{\\\"qr\\\":\\\"" + qr("처방전 A-1025") + "\\\"}]\",\"presCount\":\"2\",\"partnerCode\":\"77\"}");

        // The package is not installed yet, so the next started activity carries the store URL.
        send(activity, webView, prescription);
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=kr.spacesoft.rxpass"), screen.getNextStartedActivity().getData());

        install("kr.spacesoft.rxpass");
        send(activity, webView, prescription);
        ShadowActivity.IntentForResult rxpass = screen.getNextStartedActivityForResult();
        assertEquals(555, rxpass.requestCode);
        assertEquals("kr.spacesoft.rxpass", rxpass.intent.getComponent().getPackageName());
        // The data values come back decoded from the PNG images, so a match shows the Korean text
        // survived the QR round trip.
        JSONObject erx = new JSONObject(rxpass.intent.getStringExtra("SS_ERX"));
        assertEquals("SSERX", erx.getString("header"));
        assertEquals("77", erx.getString("partner_code"));
        assertEquals("2", erx.getString("prs_count"));
        assertEquals("처방전 A-1024 홍길동", erx.getJSONArray("prs_data").getJSONObject(0).getString("data"));
        assertEquals("내과", erx.getJSONArray("prs_data").getJSONObject(0).getString("department"));
        assertEquals("처방전 A-1025", erx.getJSONArray("prs_data").getJSONObject(1).getString("data"));
        // A missing department must come through as an empty string, since getString throws on an
        // absent key.
        assertEquals("", erx.getJSONArray("prs_data").getJSONObject(1).getString("department"));
    }

    @Test
    public void countLeftOut() throws Exception {
        install("kr.spacesoft.rxpass");
        send(activity, webView, command("prescription", "{\"presData\":\"[{\\\"qr\\\":\\\"" + qr("처방전 A-1026") + "\\\"}]\"}"));
        JSONObject erx = new JSONObject(screen.getNextStartedActivityForResult().intent.getStringExtra("SS_ERX"));
        // With presCount left out, prs_count is still filled in, matching the single entry.
        assertEquals("1", erx.getString("prs_count"));
        assertEquals("처방전 A-1026", erx.getJSONArray("prs_data").getJSONObject(0).getString("data"));
    }
}
