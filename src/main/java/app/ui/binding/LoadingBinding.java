/*
 * Binds the progress bar, text view and image of layout_loading in the same way as
 * ExtraWebViewBinding. inflate creates the layout with attachToRoot false, adds it to the parent
 * itself when asked, and passes the root to bind. bind looks up each id in order and throws a
 * NullPointerException naming the first missing one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amc.mphr1.mphrui.R;

public final class LoadingBinding {
    private final RelativeLayout rootView;

    public final ProgressBar loadingPB;

    public final TextView loadingTV;

    public final ImageView splashLogoImage;

    private LoadingBinding(RelativeLayout rootView, ProgressBar loadingPB,
            TextView loadingTV, ImageView splashLogoImage) {
        this.rootView = rootView;
        this.loadingPB = loadingPB;
        this.loadingTV = loadingTV;
        this.splashLogoImage = splashLogoImage;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static LoadingBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LoadingBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_loading, parent, false);
        // attachToParent true needs a non-null parent, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LoadingBinding bind(View rootView) {
        int id;
        // id is declared outside the labeled block, so the failing id is still set after the
        // break.
        missingId: {
            id = R.id.loadingPB;
            ProgressBar loadingPB = (ProgressBar) rootView.findViewById(id);
            if (loadingPB == null) {
                break missingId;
            }

            id = R.id.loadingTV;
            TextView loadingTV = (TextView) rootView.findViewById(id);
            if (loadingTV == null) {
                break missingId;
            }

            id = R.id.splash_logo_image;
            ImageView splashLogoImage = (ImageView) rootView.findViewById(id);
            if (splashLogoImage == null) {
                break missingId;
            }

            // rootView must be a RelativeLayout, and this cast runs only after all three lookups
            // succeed.
            return new LoadingBinding((RelativeLayout) rootView, loadingPB, loadingTV,
                    splashLogoImage);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
