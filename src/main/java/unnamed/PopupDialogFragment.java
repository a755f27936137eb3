/*
 * Custom alert dialog with an optional title, message, icon and up to two buttons, built from a
 * layout in onCreateDialog. Each setter stores its value in a field and, when the dialog is
 * already showing, also writes it to the matching view. The setters can therefore be called before
 * or after the dialog is shown. onCreateDialog applies the stored values and makes views visible
 * only for values that exist. The Back key finishes the host activity as cancelled instead of just
 * closing the dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennelor.nexsign.client.uaf.authenticator.R;

public final class PopupDialogFragment extends DialogFragment {

    private String title;
    private String message;
    /**
     * 0 means no icon; onCreateDialog shows the icon view only when this is non-zero.
     */
    private int iconRes;
    private View.OnClickListener positiveListener;
    private String negativeText;
    private View.OnClickListener negativeListener;
    /**
     * Held as a plain field, not in the arguments bundle, so a fragment recreated by the system
     * has it null. The key listener then falls back to getActivity().
     */
    private Activity activity;
    Dialog dialog;
    LinearLayout layout;
    ImageView iconView;
    private TextView titleView;
    TextView messageView;
    private TextView positiveButton;
    private TextView negativeButton;

    public PopupDialogFragment() {
        this.iconRes = 0;
    }

    public static PopupDialogFragment newInstance(Activity activity) {
        PopupDialogFragment fragment = new PopupDialogFragment();
        fragment.activity = activity;
        Bundle args = new Bundle();
        int style = 0;
        args.putInt("style", style);
        fragment.setArguments(args);
        return fragment;
    }

    public final void setPositiveListener(android.view.View.OnClickListener listener) {
        this.positiveListener = listener;
        Dialog dialog = this.dialog;
        // The views exist only after onCreateDialog, so the listener is attached here only while
        // the dialog is showing; otherwise onCreateDialog attaches the stored listener.
        if (dialog != null && dialog.isShowing()) {
            this.positiveButton.setOnClickListener(this.positiveListener);
        }
    }

    public final void setTitle(String title) {
        this.title = title;
        Dialog dialog = this.dialog;
        if (dialog != null && dialog.isShowing()) {
            // setVisibility(0) is View.VISIBLE, so the title row is shown as soon as a title is
            // set.
            this.layout.findViewById(R.id.title_layout).setVisibility(0);
            this.titleView.setText(title);
        }
    }

    @Override
    public final void dismiss() {
        // Closes the Dialog only when it is showing, and does nothing otherwise.
        Dialog dialog = this.dialog;
        if (dialog != null && dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    public final void setFingerprintIcon(boolean isReadableFingerPrint) {
        // true selects the normal fingerprint icon and false the error icon. The check is on
        // iconView rather than on the dialog, so the image updates once the views exist even when
        // the dialog is not showing.
        this.iconRes = (isReadableFingerPrint) ? R.drawable.abd_auth_icn_fingerprint : R.drawable.abd_auth_icn_fingerprint_error;
        ImageView imageView = this.iconView;
        if (imageView != null) {
            imageView.setVisibility(0);
            this.iconView.setImageResource(this.iconRes);
        }
    }

    public final boolean isShowing() {
        Dialog dialog = this.dialog;
        return dialog != null && dialog.isShowing();
    }

    public final void setNegativeListener(android.view.View.OnClickListener listener) {
        this.negativeListener = listener;
        Dialog dialog = this.dialog;
        if (dialog != null && dialog.isShowing()) {
            this.negativeButton.setOnClickListener(this.negativeListener);
        }
    }

    public final void setMessage(String message) {
        this.message = message;
        Dialog dialog = this.dialog;
        if (dialog != null && dialog.isShowing()) {
            this.messageView.setText(message);
        }
    }

    public final void setNegativeText(String text) {
        this.negativeText = text;
        Dialog dialog = this.dialog;
        if (dialog != null && dialog.isShowing()) {
            this.negativeButton.setText(text);
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        this.layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.abd_auth_popup_layout, null);
        this.titleView = (TextView) this.layout.findViewById(R.id.popup_title);
        this.messageView = (TextView) this.layout.findViewById(R.id.popup_message);
        this.iconView = (ImageView) this.layout.findViewById(R.id.fingerprint_imageicon);
        this.positiveButton = (TextView) this.layout.findViewById(R.id.button_positive);
        this.negativeButton = (TextView) this.layout.findViewById(R.id.button_nagative);
        builder.setView(this.layout);
        // A null or empty title or message leaves those views as the layout defines them.
        if (!(this.title == null || this.title.isEmpty())) {
            this.layout.findViewById(R.id.title_layout).setVisibility(0);
            this.titleView.setText(this.title);
        }
        if (!(this.message == null || this.message.isEmpty())) {
            this.messageView.setText(this.message);
        }
        if (this.iconRes != 0) {
            this.iconView.setVisibility(0);
            this.iconView.setImageResource(this.iconRes);
        }
        // Each button, and the shared button row, becomes visible only when its listener was set.
        if (this.positiveListener != null) {
            this.layout.findViewById(R.id.button_layout).setVisibility(0);
            this.positiveButton.setVisibility(0);
            this.positiveButton.setOnClickListener(this.positiveListener);
        }
        if (this.negativeListener != null) {
            this.layout.findViewById(R.id.button_layout).setVisibility(0);
            this.negativeButton.setOnClickListener(this.negativeListener);
            this.negativeButton.setVisibility(0);
            // The negative label is applied only together with a negative listener; null or empty
            // keeps the layout's text.
            if (!(this.negativeText == null || this.negativeText.isEmpty())) {
                this.negativeButton.setText(this.negativeText);
            }
        }
        this.dialog = builder.create();
        // Touching outside the dialog does not cancel it.
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Key code 4 is KeyEvent.KEYCODE_BACK: the host activity gets result 0
                // (RESULT_CANCELED) and finishes.
                if (keyCode == 4) {
                    Activity target = PopupDialogFragment.this.activity != null
                            ? PopupDialogFragment.this.activity : getActivity();
                    if (target != null) {
                        target.setResult(0);
                        target.finish();
                    }
                }
                // Returning true consumes every key event, so no key reaches the dialog's default
                // handling, including the usual dismiss on Back.
                return true;
            }
        });
        return this.dialog;
    }
}
