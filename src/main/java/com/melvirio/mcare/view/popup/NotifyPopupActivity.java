/*
 * Shows one popup whose text and buttons depend on the action of the launching intent, and
 * sometimes also posts a system notification. setupView and handleIntent are hooks from
 * PopupBaseActivity. handleIntent first makes the close button dismiss the popup, then passes the
 * intent extras to one show method. Each show method fills the message view and relabels or hides
 * the base buttons. Confirm handlers open a WebViewActivity at a given URL, open a market or
 * browser link, restart the app, or just finish the popup.
 */
package com.melvirio.mcare.view.popup;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.amc.mphr1.mphrui.R;
import com.melvirio.mcare.MCareApplication;
import com.melvirio.mcare.view.popup.extra.VersionPopupActivity;
import com.melvirio.mcare.view.web.WebViewActivity;
import com.mcore.permission.provider.MCorePermissionProvider;

import java.util.Random;

import base.PopupBaseActivity;
import app.mcare.MCareUrls;
import app.settings.AppSettings;
import app.mcare.util.AppUtil;
import app.mcare.util.DataUtil;
import app.mcare.util.IntentFactory;
import app.logging.Logger;
import util.NotificationHelper;

public class NotifyPopupActivity extends PopupBaseActivity {
	public NotifyPopupActivity() { }
	@Override
	protected void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); }
	/**
	 * A null or blank url starts nothing, but the popup still finishes. The target page reaches
	 * WebViewActivity through the MCARE_PARAM_START_URL extra, with the same flags and action as
	 * openMenuUrl.
	 */
	private void openWebUrl(String url, Context context, View view) { if (url != null && !"".equals(url.trim()))
		{ Intent intent = new Intent(context, WebViewActivity.class);
			intent.setFlags(872415232);
			intent.setAction("MCARE_MENU_WAITING_ORDER");
			intent.putExtra("MCARE_PARAM_START_URL", url);
			context.startActivity(intent); } this.finish(); }
	/**
	 * Unlike the other openers, url is not checked for blank. Starting from the application
	 * context needs FLAG_ACTIVITY_NEW_TASK, which is ORed into the flags. All notifications are
	 * cancelled before the popup finishes.
	 */
	private void openUrlPush(String url, View view) {
		Context context = getApplicationContext();
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.setFlags(536870912 | Intent.FLAG_ACTIVITY_NEW_TASK); intent.setAction("MCARE_ACTION_URL_PUSH_KNUH");
		intent.putExtra("MCARE_PARAM_START_URL", url); context.startActivity(intent);
		AppUtil.cancelAllNotifications(context); this.finish(); }
	/**
	 * Same as openWebUrl, except the launch goes through the MCareApplication instance instead of
	 * a passed-in context.
	 */
	private void openMenuUrl(String url, View view) { if (url != null && !"".equals(url.trim()))
		{ Intent intent = new Intent(MCareApplication.getInstance(), WebViewActivity.class);
			intent.setFlags(872415232); intent.setAction("MCARE_MENU_WAITING_ORDER");
			intent.putExtra("MCARE_PARAM_START_URL", url);
			MCareApplication.getInstance().startActivity(intent); } this.finish(); }
	/**
	 * Only the confirm button stays visible, and it restarts the app through
	 * RestartAppClickListener.
	 */
	private void showAppKillPopup(String message) { TextView messageView = super.getMessageView();
		messageView.setText(message); super.hideCloseButton(); Button confirmButton = super.getConfirmButton();
		confirmButton.setOnClickListener(new RestartAppClickListener());
		confirmButton.setText((CharSequence)this.getString(R.string.button_ok)); }
	/**
	 * Both posts a system notification that opens the login URL and shows the same title and
	 * message in this popup. str2 is the menu URL that the OK button opens.
	 */
	private void showArrivalNotification(String title, String message, Context context, String str2) {
		Intent launchIntent = IntentFactory.createPushIntent(context, "MCARE_ACTION_PUSH", MCareUrls.getLoginUrl());
		TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
		// addParentStack places the manifest-declared parents of this popup class beneath the
		// launch intent in the back stack.
		taskStackBuilder.addParentStack(this.getClass());
		taskStackBuilder.addNextIntent(launchIntent);
		// nextInt(8999) gives 0..8998, so the code falls in 1000..9998. The same value is both the
		// PendingIntent request code and the notification id, so arrivals with different draws
		// show as separate notifications. Two equal draws would replace the earlier one.
		int requestCode = new Random().nextInt(8999) + 1000;
		Logger.info(this.getClass(), System.currentTimeMillis() + ":::requestCode2:::" + requestCode);
		Notification notification = NotificationHelper.build(context, R.mipmap.ic_launcher, R.drawable.hospital, title,
				message, taskStackBuilder.getPendingIntent(requestCode, PendingIntent.FLAG_IMMUTABLE));
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(requestCode, notification);
		super.getMessageView().setText((CharSequence) message);
		super.setTitle(title); super.hideCloseButton(); Button confirmButton = super.getConfirmButton();
		confirmButton.setText((CharSequence) this.getString(R.string.button_ok));
		confirmButton.setOnClickListener(view -> openWebUrl(str2, context, view)); }
	/**
	 * The close button gets the close label and the menu style color. Its click still comes from
	 * the DismissClickListener set in handleIntent.
	 */
	private void showAlertPopup(String message) { TextView messageView = super.getMessageView();
		messageView.setText(message); super.hideCloseButtonOnly(); Button closeButton = super.getCloseButton();
		closeButton.setText((CharSequence)this.getString(R.string.button_close));
		closeButton.setBackgroundColor(AppSettings.createMenuStyle().getColor()); }
	/**
	 * Both buttons stay visible. Confirm opens url through UrlClickListener, and close dismisses
	 * through the listener set in handleIntent.
	 */
	private void showInstallPopup(String message, String url) { super.getMessageView().setText((CharSequence)message);
		Button confirmButton = super.getConfirmButton();
		confirmButton.setOnClickListener(new UrlClickListener(url));
		confirmButton.setText((CharSequence)this.getString(R.string.install_button_str));
		Button closeButton = super.getCloseButton();
		closeButton.setText((CharSequence)this.getString(R.string.button_close)); }
	/**
	 * The message view shows the second argument. When the third argument is non-empty, confirm
	 * opens it through openUrlPush. Otherwise only an OK button remains, and it just finishes the
	 * popup. The emptiness check does not trim whitespace.
	 */
	private void showUrlPushPopup(String title, String url, String url2) { super.getMessageView().setText((CharSequence) url);
		if (url2 != null && !"".equals(url2)) { Button confirmButton = super.getConfirmButton();
			confirmButton.setText((CharSequence)this.getString(R.string.button_view));
			confirmButton.setOnClickListener(view -> openUrlPush(url2, view));
			Button closeButton = super.getCloseButton();
			closeButton.setText((CharSequence)this.getString(R.string.button_close)); }
		else { super.hideCloseButton(); Button confirmButton2 = super.getConfirmButton();
			confirmButton2.setOnClickListener(this::closePopup);
			confirmButton2.setText((CharSequence)this.getString(R.string.button_ok)); } }
	/**
	 * An empty hospitalName keeps the notify_title set in setupView. handleIntent turns missing
	 * extras into "", so no argument here is null.
	 */
	private void showWelcomePopup(String hospitalName, String url2) { if (!"".equals(hospitalName))
			super.setTitle(hospitalName); TextView messageView = super.getMessageView();
		messageView.setText((CharSequence)this.getString(R.string.info_welcome_message));
		// The arrival text is appended at 80% size after the welcome text, and only when that
		// resource is non-blank.
		String str3 = this.getString(R.string.info_arrival_message); if (str3 != null && !"".equals(str3.trim())) {
			SpannableString spannableString = new SpannableString((CharSequence)str3);
			spannableString.setSpan(new RelativeSizeSpan(0.8f), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			messageView.append((CharSequence)spannableString); } super.hideCloseButton();
		// With url2 equal to "", openMenuUrl starts nothing and only finishes the popup.
		Button confirmButton = super.getConfirmButton(); confirmButton.setOnClickListener(view -> openMenuUrl(url2, view));
		confirmButton.setText((CharSequence)this.getString(R.string.button_ok)); }
	@Override
	protected void setupView() { super.setIcon(ContextCompat.getDrawable(this.getApplicationContext(), R.mipmap.ic_launcher));
		super.setTitle(this.getString(R.string.notify_title)); }
	@Override
	protected void handleIntent(android.content.Intent intent) {
		// This is set before the dispatch, so every branch that leaves the close button visible
		// dismisses the popup when it is tapped.
		super.getCloseButton().setOnClickListener(new DismissClickListener());
		// A blank action returns early and leaves only the defaults from setupView.
		String action = intent.getAction(); Bundle extras = intent.getExtras(); if (DataUtil.isBlank(action)) { return; }
		switch (action) {
			case "MCARE_ACTION_URL_PUSH_KNUH":
				showUrlPushPopup(extras.getString("hospitalKey"), extras.getString("title"), extras.getString("url"));
				break;
			case "MCARE_ACTION_ARRIVAL_SUCCESS":
				String title = extras.getString("title"); String message = extras.getString("message");
				// A missing menuUrl becomes "", so the confirm button then only closes the popup.
				String menuUrl = extras.getString("menuUrl") != null ? extras.getString("menuUrl") : "";
				showArrivalNotification(title, message, MCareApplication.getInstance(), menuUrl);
				break;
			case "MCARE_ACTION_ALERT":
				this.showAlertPopup(extras.getString("PARAM_ALERT_TEXT"));
				break;
			case "MCARE_ACTION_VERSION_UP":
				String marketUrl = extras.getString("PARAM_VERSION_UP_MARKET_URL");
				// The version popup is started on top without finishing this one. A blank market
				// URL is only logged.
				if (!DataUtil.isBlank(marketUrl)) { Intent versionIntent = new Intent((Context) MCorePermissionProvider.context,
						(Class) VersionPopupActivity.class);
					versionIntent.putExtra("downloadUrl", marketUrl); startActivity(versionIntent); }
				else { Logger.warning(this.getClass(), "MARKETURL : " + marketUrl); }
				break;
			case "MCARE_ACTION_INSTALL_PACKAGE":
				String packageName = extras.getString("MCARE_PARAM_INSTALL_PACKAGE_NAME");
				String packageUrl = extras.getString("MCARE_PARAM_INSTALL_PACKAGE_URL");
				// The package name is filled into the install_package format string.
				String msg = this.getString(R.string.install_package, new Object[]{packageName});
				this.showInstallPopup(msg, packageUrl);
				break;
			// This action adds nothing to the default popup.
			case "MCARE_ACTION_ACTION_ARRIVAL_CONFIRM":
				break;
			case "MCARE_ACTION_APP_KILL":
				this.showAppKillPopup(extras.getString("PARAM_APP_KILL_TEXT"));
				break;
			case "MCARE_ACTION_WELCOME_MESSAGE":
				this.showWelcomePopup(extras.getString("HOSPITAL_NAME") != null ? extras.getString("HOSPITAL_NAME") : "",
						extras.getString("LC_URL") != null ? extras.getString("LC_URL") : "");
				break;
			default:
				// Unknown actions are logged, and the popup keeps its defaults.
				Logger.warning(this.getClass(), "action : " + action); break;
		} }
	private void closePopup(View view) { this.finish(); }
	@Override
	protected void onDestroy() { super.onDestroy(); }
	class DismissClickListener implements View.OnClickListener { @Override public void onClick(View view) { NotifyPopupActivity.this.finish(); } }
	/**
	 * The main intent is started before killProcess, because nothing in this process runs after
	 * that call.
	 */
	class RestartAppClickListener implements View.OnClickListener { @Override public void onClick(View view) { moveTaskToBack(true);
			finish(); ((MCareApplication) getApplication()).startActivity(IntentFactory.mainIntent());
			Process.killProcess(Process.myPid()); } }
	class UrlClickListener implements View.OnClickListener {
		private final String url;
		public UrlClickListener(String str) { this.url = str; }
		@Override
		public void onClick(View view) { Context context = getApplicationContext();
			// URLs starting with "market" go to the store intent, and everything else goes to a
			// browser intent.
			if (this.url.startsWith("market")) { context.startActivity(IntentFactory.marketIntent(this.url)); }
			else { context.startActivity(IntentFactory.browserIntent(this.url)); } } }
}
