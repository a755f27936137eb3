package start;

import android.webkit.WebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's web view, remembering every url loaded into any web view (the page's part of the
 * start: it shows what the app loads, javascript: replies included). Each http(s) page loaded or
 * reloaded gets the web view client's page-started and page-finished calls, as the browser engine
 * gives them.
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {

    /**
     * Static, so it collects the loads of every web view in the process; nothing here ever clears
     * it.
     */
    public static final List<String> loads = new CopyOnWriteArrayList<>();
    /** The page shown (javascript: urls run in it). */
    private String page;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        loads.add(url);
        // javascript: urls run inside the current page, so they never replace it and getUrl keeps
        // answering that page.
        if (url != null && !url.startsWith("javascript:")) {
            page = url;
        }
        // Only http(s) urls get page-started and page-finished calls; about:blank, javascript: and
        // null get none.
        if (url != null && url.matches("https?:.*")) {
            performSuccessfulPageLoadClientCallbacks();
        } else {
            performNoPageLoadClientCallbacks();
        }
        super.loadUrl(url);
    }

    @Implementation
    @Override
    protected String getUrl() {
        return page;
    }

    @Implementation
    @Override
    protected void reload() {
        super.reload();
        // Reload goes back through loadUrl, so the page is recorded again and its callbacks
        // repeat.
        if (page != null) {
            loadUrl(page);
        }
    }
}
