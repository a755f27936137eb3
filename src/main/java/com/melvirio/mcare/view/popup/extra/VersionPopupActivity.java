package com.melvirio.mcare.view.popup.extra;

import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.amc.mphr1.mphrui.R;

import app.mcare.util.IntentFactory;
import base.PopupBaseActivity;

/**
 * Tells that a new version is out; the update button opens its download page (the store for a
 * market: url, the browser otherwise).
 */
public class VersionPopupActivity extends PopupBaseActivity {

    @Override
    protected void setupView() {
        setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_launcher));
        setTitle(getString(R.string.version_up_title));
        getMessageView().setText(R.string.version_up_message);
        getConfirmButton().setText(R.string.button_update);
        getCloseButton().setText(R.string.button_close);
        // Set once here, while the confirm listener is set again for each intent in handleIntent.
        getCloseButton().setOnClickListener(v -> finish());
    }

    @Override
    protected void handleIntent(Intent intent) {
        String url = intent.getStringExtra("downloadUrl");
        // The extra downloadUrl must be present, since the click calls url.startsWith. The
        // listener is replaced per intent, so it follows the newest URL.
        getConfirmButton().setOnClickListener(v -> startActivity(url.startsWith("market")
                ? IntentFactory.marketIntent(url) : IntentFactory.browserIntent(url)));
    }
}
