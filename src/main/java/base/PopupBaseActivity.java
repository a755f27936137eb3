package base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amc.mphr1.mphrui.R;

/**
 * A small popup: icon, title, message, a confirm and a close button. The subclass sets it up in
 * setupView and fills it for each intent it receives in handleIntent.
 */
public abstract class PopupBaseActivity extends Activity {

    private ImageView iconView;
    private TextView titleView;
    private TextView messageView;
    private Button confirmButton;
    private Button closeButton;

    protected abstract void setupView();

    protected abstract void handleIntent(Intent intent);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature can't be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_popup);
        iconView = findViewById(R.id.popup_icon);
        titleView = findViewById(R.id.popup_title);
        messageView = findViewById(R.id.popup_message);
        confirmButton = findViewById(R.id.popup_confirm_button);
        closeButton = findViewById(R.id.popup_close_button);
        // setupView runs after the views are looked up, so subclasses can use the getters.
        // handleIntent runs last, so the intent can change what setupView set.
        setupView();
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() in step with the newest intent when a running popup is reused for a
        // later launch.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // titleView only exists once onCreate has looked it up, so call this only after that.
        titleView.setText(title);
    }

    protected void setIcon(Drawable icon) {
        iconView.setImageDrawable(icon);
    }

    protected TextView getMessageView() {
        return messageView;
    }

    protected Button getConfirmButton() {
        return confirmButton;
    }

    protected Button getCloseButton() {
        return closeButton;
    }

    /**
     * Leaves only the confirm button.
     */
    protected void hideCloseButton() {
        closeButton.setVisibility(View.GONE);
    }

    /**
     * Leaves only the close button (the alert popup shows just that one).
     */
    protected void hideCloseButtonOnly() {
        confirmButton.setVisibility(View.GONE);
    }
}
