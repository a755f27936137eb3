/*
 * Runs an auth popup around a single WebView. onCreate configures the WebView: JavaScript on, the
 * JsBridge exposed as "Android", a multi-window chrome client, and cookies accepted. It tints the
 * header from the NAVIGATION_COLOR extra. When MCARE_ACTION_KEY equals
 * MCARE_ACTION_AUTH_POPUP_BROWSING, it loads BROWSING_URL by GET, or by POST if asked.
 * AuthWebViewClient keeps http and https pages inside the WebView and hands other schemes to
 * outside apps or the market. The lifecycle methods pause and resume WebView timers and destroy
 * the WebView when the activity ends.
 */
package com.melvirio.mcare.view.popup;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.amc.mphr1.mphrui.R;

import app.settings.AppSettings;
import app.web.JsBridge;
import app.web.NewWindowChromeClient;

import app.mcare.util.DeviceUtils;
import app.push2.PushRegistrationReceiver;
import app.logging.Logger;

public class WebViewAuthActivity extends com.melvirio.mcare.commons.BaseActivity {
	private android.webkit.WebView webView;
	private android.widget.RelativeLayout authLayout;

	/**
	 * Is tied to the back button, which is hidden once setup ends.
	 */
	private void goBack() {
		if (this.webView.canGoBack())
			this.webView.goBack();
	}

	private void goForward() {
		if (this.webView.canGoForward())
			this.webView.goForward();
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		android.content.Intent i = getIntent();

		Bundle extra = i.getExtras();

		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(1);

		setContentView(R.layout.layout_auth_webview);

		if (this.webView == null) {
			this.webView = ((android.webkit.WebView) findViewById(R.id.webPopupView));

			this.webView.setWebViewClient(new AuthWebViewClient());

			WebSettings s = this.webView.getSettings();

			s.setJavaScriptEnabled(true);

			s.setJavaScriptCanOpenWindowsAutomatically(true);

			s.setSupportMultipleWindows(true);

			s.setSaveFormData(true);

			s.setCacheMode(1);

			s.setLoadWithOverviewMode(true);

			s.setUseWideViewPort(true);

			// Appends "  uuid:" and the device id to the default user agent, so loaded pages can
			// read the id from the request header.
			s.setUserAgentString(

					s.getUserAgentString() + "  uuid:" + DeviceUtils.getDeviceId(getApplicationContext()));

			s.setMediaPlaybackRequiresUserGesture(false);

			// Page scripts reach the JsBridge as window.Android.
			this.webView.addJavascriptInterface(new JsBridge(this, this.webView), "Android");

			this.webView.setWebChromeClient(new NewWindowChromeClient(this));

			android.widget.ImageButton backBtn = (android.widget.ImageButton) findViewById(R.id.webPopUpBackBtn);

			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WebViewAuthActivity.this.goBack();
				}

			});
			android.widget.ImageButton forwardBtn = (android.widget.ImageButton) findViewById(R.id.webPopUpForwardBtn);

			forwardBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WebViewAuthActivity.this.goForward();
				}

			});
			android.widget.ImageButton refreshBtn = (android.widget.ImageButton) findViewById(R.id.webPopUpRefreshBtn);

			refreshBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WebViewAuthActivity.this.webView.reload();
				}

			});
			// The navigation buttons keep their listeners but are hidden, so only the close button
			// is usable.
			backBtn.setVisibility(4);

			forwardBtn.setVisibility(4);

			refreshBtn.setVisibility(4);

			android.widget.ImageButton closeBtn = (android.widget.ImageButton) findViewById(R.id.webPopUpCloseBtn);

			closeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View c) {
					WebViewAuthActivity.this.finish();
				}

			});

			android.webkit.CookieManager mCookieManager = android.webkit.CookieManager.getInstance();

			mCookieManager.setAcceptCookie(true);
			this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
			mCookieManager.setAcceptThirdPartyCookies(this.webView, true);
		}

		this.authLayout = ((android.widget.RelativeLayout) findViewById(R.id.relativeLayout_auth));

		String navColor = i.getStringExtra(
				AppSettings.BridgeKey.NAVIGATION_COLOR.toString());
		if (navColor != null) {
			// Color.parseColor throws IllegalArgumentException for a string it cannot read, such
			// as one that is neither #RRGGBB, #AARRGGBB nor a known color name.
			this.authLayout.setBackgroundColor(android.graphics.Color.parseColor(navColor));
		}

		Logger.info(getClass(), PushRegistrationReceiver.describeIntent(i));

		// Any other action key leaves the WebView empty, with only the close button working.
		if ("MCARE_ACTION_AUTH_POPUP_BROWSING".equals(extra.getString("MCARE_ACTION_KEY"))) {

			java.util.Set<String> keys = extra.keySet();
			for (String k : keys) {
				String v = extra.getString(k);
			}

			String url =
					extra.getString(AppSettings.BridgeKey.BROWSING_URL.toString());


			String method = i.getStringExtra("method");
			// Only the exact string "POST" posts. The parameters string becomes the request body
			// via getBytes(), in the platform default charset. A missing or different method falls
			// back to loadUrl.
			if ((method != null) && (method.equals("POST"))) {
				String submitData = i.getStringExtra("parameters");
				this.webView.postUrl(url, submitData.getBytes());
			} else {

				this.webView.loadUrl(url);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// pauseTimers is process-wide and affects every WebView, so onResume must undo it.
		this.webView.pauseTimers();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.webView.resumeTimers();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (this.webView != null) {
			// clearCache(true) also removes disk cache files, and the field is cleared so no later
			// call reaches the destroyed view.
			this.webView.clearCache(true);
			this.webView.destroy();
			this.webView = null;
		}
	}

	class AuthWebViewClient
            extends android.webkit.WebViewClient {
		AuthWebViewClient() {
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			Logger.info(getClass(), "shouldOverrideUrlLoading, url : " + url);

			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				android.content.Intent intent = null;

				try {
					intent = android.content.Intent.parseUri(url, 1);

				} catch (java.net.URISyntaxException e) {
					Logger.info(getClass(), "Browser Bad URI " + url + ":" + e.getMessage());
					return false;

				}

				if (url.startsWith("intent")) {
					if (WebViewAuthActivity.this.getPackageManager().resolveActivity(intent, 0) == null) {
						String pname = intent.getPackage();
						if (pname != null) {
							Uri marketUri = Uri.parse("market://search?q=pname:" + pname);

							android.content.Intent marketIntent = new android.content.Intent("android.intent.action.VIEW", marketUri);

							try {
								WebViewAuthActivity.this.startActivity(marketIntent);
								return true;

							} catch (ActivityNotFoundException e) {
								Logger.info(getClass(), "Browser Bad URI " + url + ":" + e.getMessage());
								return false;
							}
						}
					}
					// Adding BROWSABLE and clearing the component means only activities that
					// accept browsable intents can be picked, never a component named in the URI.
					intent.addCategory("android.intent.category.BROWSABLE");
					intent.setComponent(null);
					try {
						WebViewAuthActivity.this.startActivityIfNeeded(intent, -1);
						return true;

					} catch (ActivityNotFoundException e) {
						Logger.info(getClass(), "Browser Bad URI " + url + ":" + e.getMessage());
						return false;
					}
				}
				// Other non-web schemes are opened as a plain VIEW intent. A failure is only
				// logged, and true is still returned, so the WebView does not try to load the URL.
				try {
					Uri webpage = Uri.parse(url);

					android.content.Intent intent2 = new android.content.Intent("android.intent.action.VIEW", webpage);

					WebViewAuthActivity.this.startActivity(intent2);

				} catch (RuntimeException e) {
					Logger.info(getClass(), "Browser Bad URI " + url + ":" + e.getMessage());

				}
			} else {
				view.loadUrl(url);
			}

			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {

			Logger.info(getClass(), "host : " + host);
			// The base WebViewClient handling cancels the auth request, so no credentials are
			// supplied here.
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}
	}
}
