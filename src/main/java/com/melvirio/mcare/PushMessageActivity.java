/*
 * Relays a push tap to the web view. On creation it builds a message URL and passes it to
 * WebViewActivity as a browsing request. It then finishes itself, so it leaves no screen of its
 * own behind.
 */
package com.melvirio.mcare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.mcare.MCareUrls;
import app.logging.Logger;
import app.settings.AppSettings.BridgeKey;

import com.melvirio.mcare.view.web.WebViewActivity;

public class PushMessageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fixed path segment and an empty nameKey query value are appended to the base message
        // URL exactly as written.
        String targetUrl = MCareUrls.getMessageUrl() + "11100800?nameKey=";
        Logger.debug(this.getClass(), "PUSH TARGET URL - " + targetUrl);

        Intent intent = new Intent(this, WebViewActivity.class);
        intent.setAction("MCARE_ACTION_PUSH");
        intent.putExtra("MCARE_ACTION_KEY", "MCARE_ACTION_BROWSING");
        intent.putExtra(BridgeKey.BROWSING_URL.toString(), targetUrl);
        startActivity(intent);
        // Finishing right after startActivity means back navigation from the web view skips this
        // activity.
        finish();
    }
}
