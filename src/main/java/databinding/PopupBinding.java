package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.ui.binding.ExtraWebViewBinding;

/**
 * The popup browsers' view of layout_extra_webview: the navigation bar (noticeBanner) with its
 * buttons, the payment bar with its close button, and the container the web views go into.
 */
public final class PopupBinding {
    /**
     * Typed as RelativeLayout, so the root of the generated binding must be one.
     */
    private final RelativeLayout rootView;

    public final View noticeBanner;
    public final View backButton;
    public final View forwardButton;
    public final View refreshButton;
    public final View closeButton;
    public final View payLayout;
    public final View payCloseButton;
    public final ViewGroup webContainer;

    /**
     * Private, so instances come only from inflate; each view is taken once from the generated
     * binding.
     */
    private PopupBinding(ExtraWebViewBinding binding) {
        rootView = binding.getRoot();
        noticeBanner = binding.webExtraPopupUpside;
        backButton = binding.btnBack;
        forwardButton = binding.btnForward;
        refreshButton = binding.btnRefresh;
        closeButton = binding.btnClose;
        payLayout = binding.flPaymentLayout;
        payCloseButton = binding.ivPayClose;
        webContainer = binding.webExtraPopupView;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static PopupBinding inflate(LayoutInflater inflater) {
        return new PopupBinding(ExtraWebViewBinding.inflate(inflater));
    }
}
