/*
 * Binds the views of layout_extra_webview to typed final fields, so callers reach buttons and
 * containers without doing their own lookups. inflate builds the layout, adds it to the parent
 * itself when asked, and always hands the root to bind. bind looks up each required id under that
 * root in a fixed order. It either builds the binding through the private constructor or, at the
 * first lookup that returns null, throws a NullPointerException naming that id's resource. A
 * binding that is returned therefore never holds a null view field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.amc.mphr1.mphrui.R;

public final class ExtraWebViewBinding {
    /**
     * Returned by getRoot. bind casts the given view to RelativeLayout only after every lookup
     * succeeds, so a root of another type fails there with ClassCastException.
     */
    private final RelativeLayout rootView;

    /**
     * Each public view field is set once, by the constructor.
     */
    public final ImageButton btnBack;

    public final ImageButton btnClose;

    public final ImageButton btnForward;

    public final ImageButton btnHiddenBack;

    public final ImageButton btnHiddenClose;

    public final ImageButton btnHiddenForward;

    public final ImageButton btnHiddenRefresh;

    public final ImageButton btnRefresh;

    public final FrameLayout flPaymentLayout;

    public final LinearLayout hiddenView;

    public final ImageView ivPayClose;

    public final LinearLayout menuView;

    public final RelativeLayout relativeLayout1;

    public final ImageButton webExtraPopUpBackBtn;

    public final ImageButton webExtraPopUpCloseBtn;

    public final ImageButton webExtraPopUpForwardBtn;

    public final ImageButton webExtraPopUpRefreshBtn;

    public final LinearLayout webExtraPopupUpside;

    public final FrameLayout webExtraPopupView;

    /**
     * Private, so bind, with its null checks, is the only way to create a binding.
     */
    private ExtraWebViewBinding(RelativeLayout rootView, ImageButton btnBack,
            ImageButton btnClose, ImageButton btnForward,
            ImageButton btnHiddenBack, ImageButton btnHiddenClose,
            ImageButton btnHiddenForward, ImageButton btnHiddenRefresh,
            ImageButton btnRefresh, FrameLayout flPaymentLayout,
            LinearLayout hiddenView, ImageView ivPayClose,
            LinearLayout menuView, RelativeLayout relativeLayout1,
            ImageButton webExtraPopUpBackBtn, ImageButton webExtraPopUpCloseBtn,
            ImageButton webExtraPopUpForwardBtn,
            ImageButton webExtraPopUpRefreshBtn,
            LinearLayout webExtraPopupUpside, FrameLayout webExtraPopupView) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.btnClose = btnClose;
        this.btnForward = btnForward;
        this.btnHiddenBack = btnHiddenBack;
        this.btnHiddenClose = btnHiddenClose;
        this.btnHiddenForward = btnHiddenForward;
        this.btnHiddenRefresh = btnHiddenRefresh;
        this.btnRefresh = btnRefresh;
        this.flPaymentLayout = flPaymentLayout;
        this.hiddenView = hiddenView;
        this.ivPayClose = ivPayClose;
        this.menuView = menuView;
        this.relativeLayout1 = relativeLayout1;
        this.webExtraPopUpBackBtn = webExtraPopUpBackBtn;
        this.webExtraPopUpCloseBtn = webExtraPopUpCloseBtn;
        this.webExtraPopUpForwardBtn = webExtraPopUpForwardBtn;
        this.webExtraPopUpRefreshBtn = webExtraPopUpRefreshBtn;
        this.webExtraPopupUpside = webExtraPopupUpside;
        this.webExtraPopupView = webExtraPopupView;
    }

    /**
     * Returns the same view object that was passed to bind.
     */
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent with no attach, so the inflated layout is not added to any view.
     */
    public static ExtraWebViewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ExtraWebViewBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false even when attaching, so that the parent, if given,
        // supplies layout params while the addView below does the attaching. This keeps the root
        // passed to bind the layout's own root rather than the parent.
        View root = inflater.inflate(R.layout.layout_extra_webview, parent, false);
        // parent must be non-null when attachToParent is true, or addView fails with a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up each required id in turn under the root, and a null result for any of them breaks out of
     * the labeled block. Because id is assigned before each call, it still holds the failing id
     * after the break.
     */
    public static ExtraWebViewBinding bind(View rootView) {
        int id;
        missingId: {
            // Lookups stop at the first missing id, so later ids are never checked and only one
            // missing view is reported. A view found under an id but of another class fails its
            // cast with ClassCastException instead.
            id = R.id.btn_back;
            ImageButton btnBack = (ImageButton) rootView.findViewById(id);
            if (btnBack == null) {
                break missingId;
            }

            id = R.id.btn_close;
            ImageButton btnClose = (ImageButton) rootView.findViewById(id);
            if (btnClose == null) {
                break missingId;
            }

            id = R.id.btn_forward;
            ImageButton btnForward = (ImageButton) rootView.findViewById(id);
            if (btnForward == null) {
                break missingId;
            }

            id = R.id.btn_hidden_back;
            ImageButton btnHiddenBack = (ImageButton) rootView.findViewById(id);
            if (btnHiddenBack == null) {
                break missingId;
            }

            id = R.id.btn_hidden_close;
            ImageButton btnHiddenClose = (ImageButton) rootView.findViewById(id);
            if (btnHiddenClose == null) {
                break missingId;
            }

            id = R.id.btn_hidden_forward;
            ImageButton btnHiddenForward = (ImageButton) rootView.findViewById(id);
            if (btnHiddenForward == null) {
                break missingId;
            }

            id = R.id.btn_hidden_refresh;
            ImageButton btnHiddenRefresh = (ImageButton) rootView.findViewById(id);
            if (btnHiddenRefresh == null) {
                break missingId;
            }

            id = R.id.btn_refresh;
            ImageButton btnRefresh = (ImageButton) rootView.findViewById(id);
            if (btnRefresh == null) {
                break missingId;
            }

            id = R.id.flPaymentLayout;
            FrameLayout flPaymentLayout = (FrameLayout) rootView.findViewById(id);
            if (flPaymentLayout == null) {
                break missingId;
            }

            id = R.id.hidden_view;
            LinearLayout hiddenView = (LinearLayout) rootView.findViewById(id);
            if (hiddenView == null) {
                break missingId;
            }

            id = R.id.ivPayClose;
            ImageView ivPayClose = (ImageView) rootView.findViewById(id);
            if (ivPayClose == null) {
                break missingId;
            }

            id = R.id.menu_view;
            LinearLayout menuView = (LinearLayout) rootView.findViewById(id);
            if (menuView == null) {
                break missingId;
            }

            id = R.id.relativeLayout1;
            RelativeLayout relativeLayout1 = (RelativeLayout) rootView.findViewById(id);
            if (relativeLayout1 == null) {
                break missingId;
            }

            id = R.id.webExtraPopUpBackBtn;
            ImageButton webExtraPopUpBackBtn = (ImageButton) rootView.findViewById(id);
            if (webExtraPopUpBackBtn == null) {
                break missingId;
            }

            id = R.id.webExtraPopUpCloseBtn;
            ImageButton webExtraPopUpCloseBtn = (ImageButton) rootView.findViewById(id);
            if (webExtraPopUpCloseBtn == null) {
                break missingId;
            }

            id = R.id.webExtraPopUpForwardBtn;
            ImageButton webExtraPopUpForwardBtn = (ImageButton) rootView.findViewById(id);
            if (webExtraPopUpForwardBtn == null) {
                break missingId;
            }

            id = R.id.webExtraPopUpRefreshBtn;
            ImageButton webExtraPopUpRefreshBtn = (ImageButton) rootView.findViewById(id);
            if (webExtraPopUpRefreshBtn == null) {
                break missingId;
            }

            id = R.id.webExtraPopupUpside;
            LinearLayout webExtraPopupUpside = (LinearLayout) rootView.findViewById(id);
            if (webExtraPopupUpside == null) {
                break missingId;
            }

            id = R.id.webExtraPopupView;
            FrameLayout webExtraPopupView = (FrameLayout) rootView.findViewById(id);
            if (webExtraPopupView == null) {
                break missingId;
            }

            // Reached only after every lookup has returned a view.
            return new ExtraWebViewBinding((RelativeLayout) rootView, btnBack, btnClose, btnForward,
                    btnHiddenBack, btnHiddenClose, btnHiddenForward, btnHiddenRefresh, btnRefresh,
                    flPaymentLayout, hiddenView, ivPayClose, menuView, relativeLayout1,
                    webExtraPopUpBackBtn, webExtraPopUpCloseBtn, webExtraPopUpForwardBtn,
                    webExtraPopUpRefreshBtn, webExtraPopupUpside, webExtraPopupView);
        }
        // Resource name of the id that broke out, in getResourceName's package:type/entry form.
        String missingId = rootView.getResources().getResourceName(id);
        // Throws rather than returning null, so callers cannot get a partly bound object.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
