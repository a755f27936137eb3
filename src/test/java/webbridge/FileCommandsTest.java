/*
 * Serves a PDF from a temporary directory through FileServer and sends fileDownAndShare and
 * fileDownAndSendFax. It checks the bytes written to the app's files directory, the toast, and the
 * share, view or fax intents carrying the FileProvider content URI. The fax command is sent twice:
 * without the fax app, a confirmed alert leads to its market page; once installed, the document
 * goes to that app.
 */
package webbridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static start.Phone.install;
import static webbridge.Page.command;
import static webbridge.Page.send;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import stubserver.FileServer;
import stubserver.StubServer;

/**
 * fileDownAndShare and fileDownAndSendFax: the document is downloaded from the file server into
 * the app's files and handed on through the app's FileProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class FileCommandsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final WebView webView = new WebView(activity);
    private final ShadowActivity screen = shadowOf(activity);

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void downloadedDocuments() throws Exception {
        // The URL path /docs/summary.pdf maps onto the served root, so the file is written under
        // root/docs.
        Path root = Files.createTempDirectory("files");
        byte[] pdf = "%PDF-1.4 visit summary".getBytes(StandardCharsets.US_ASCII);
        Files.createDirectories(root.resolve("docs"));
        Files.write(root.resolve("docs/summary.pdf"), pdf);
        FileServer.start(root);
        // The provider exposes the download as files/summary.pdf, which is the same file checked
        // under getFilesDir.
        Uri uri = Uri.parse("content://com.amc.mphr1.mphrui.provider/files/summary.pdf");

        send(activity, webView, command("fileDownAndShare",
                "{\"filePath\":\"https://files.example/docs/summary.pdf\",\"fileName\":\"summary.pdf\",\"filePou\":\"share\"}"));
        assertArrayEquals(pdf, Files.readAllBytes(new File(activity.getFilesDir(), "summary.pdf").toPath()));
        // The size in the toast is in bytes: "%PDF-1.4 visit summary" is 22 ASCII bytes.
        assertEquals("다운로드 완료되었습니다.\n파일 크기: " + pdf.length, ShadowToast.getTextOfLatestToast());
        Intent share = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));

        // filePou "view" starts a view intent with the same content URI instead of a send.
        send(activity, webView, command("fileDownAndShare",
                "{\"filePath\":\"https://files.example/docs/summary.pdf\",\"fileName\":\"summary.pdf\",\"filePou\":\"view\"}"));
        Intent view = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(uri, view.getData());

        // A path the server does not have starts no activity.
        send(activity, webView, command("fileDownAndShare",
                "{\"filePath\":\"https://files.example/docs/missing.pdf\",\"fileName\":\"missing.pdf\",\"filePou\":\"share\"}"));
        assertNull(screen.getNextStartedActivity());

        String fax = command("fileDownAndSendFax", "{\"filePath\":\"https://files.example/docs/summary.pdf\",\"fileName\":\"summary.pdf\","
                + "\"toNumber\":\"0212345678\",\"customerCode\":\"C1\",\"notShowAd\":\"true\"}");
        send(activity, webView, fax);
        // The positive button on the alert posts its work, so the main looper is idled before
        // checking the market intent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("market://details?id=com.dho.mobilefax"), screen.getNextStartedActivity().getData());

        install("com.dho.mobilefax");
        send(activity, webView, fax);
        Intent sent = screen.getNextStartedActivity();
        assertEquals("com.dho.mobilefax", sent.getPackage());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The document travels in the ClipData, and the fax number and the notShowAd flag travel
        // as extras.
        assertEquals(uri, sent.getClipData().getItemAt(0).getUri());
        assertEquals("0212345678", sent.getStringExtra("toNumber"));
        assertEquals(true, sent.getBooleanExtra("notShowAd", false));
    }
}
