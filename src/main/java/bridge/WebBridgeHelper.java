package bridge;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.webkit.WebView;

import app.mcare.LocationSettingsChecker;
import app.mcare.util.DataUtil;

/**
 * The bridge command isInHospital: makes sure location is on (asking the user to turn it on, which
 * answers as an activity result with the given request code) and tells the page through its
 * callback: {"success":"true"} when location is on, {"success":"false"} when not.
 */
public class WebBridgeHelper {

    private String callbackFn;

    public void launchForResult(Activity activity, String callbackFn, WebView webView, int requestCode) {
        // Only one request is pending at a time. A later call replaces the callback of an earlier
        // one that is still unanswered.
        this.callbackFn = callbackFn;
        new LocationSettingsChecker(activity).checkLocationEnabled(enabled -> reply(webView, enabled), requestCode);
    }

    public void deliverResult(Activity activity, WebView webView, int resultCode) {
        // RESULT_OK counts as location turned on; any other code answers false.
        reply(webView, resultCode == Activity.RESULT_OK);
    }

    /**
     * A request still unanswered (the user turned location on in the settings) is answered now.
     */
    public void onResume(WebView webView) {
        LocationManager locationManager = (LocationManager) webView.getContext().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts here. onResume answers true or not at all, never false.
        if (callbackFn != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            reply(webView, true);
        }
    }

    private void reply(WebView webView, boolean enabled) {
        if (callbackFn != null) {
            webView.loadUrl(DataUtil.buildScript(callbackFn, "{\"success\":\"" + enabled + "\"}"));
            // Cleared so each request is answered at most once, whichever path answers first.
            callbackFn = null;
        }
    }
}
