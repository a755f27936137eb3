package start;

import android.webkit.WebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's web view, remembering every url loaded into any web view (the page's part of the
 * start: it shows what the app loads, javascript: replies included).
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {

    public static final List<String> loads = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        loads.add(url);
        super.loadUrl(url);
    }
}
