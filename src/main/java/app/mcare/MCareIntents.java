package app.mcare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.mcare.util.IntentFactory;
import app.settings.AppSettings;

import com.melvirio.mcare.view.notice.PermissionNoticeActivity;
import com.melvirio.mcare.view.popup.NotifyPopupActivity;
import com.melvirio.mcare.view.popup.WebViewAuthActivity;
import com.melvirio.mcare.view.popup.WebViewExtraActivity;
import com.melvirio.mcare.view.popup.WebViewPayExtraActivity;
import com.melvirio.mcare.view.web.WebViewActivity;

/**
 * Static factories for the Intents that open the app's web view screens, popups, the permission
 * notice and other apps. The three browsing popups store an action under "MCARE_ACTION_KEY". They
 * copy their variable arguments into extras by position, pairing each with a bridge key in a fixed
 * order. The other methods set flags on a direct component intent or pass a URL to the inherited
 * IntentFactory helpers.
 */
public class MCareIntents extends IntentFactory {

    public static Intent authPopupIntent(Activity activity, String... params){

        Intent intent = new Intent(activity, WebViewAuthActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        String action = "MCARE_ACTION_AUTH_POPUP_BROWSING";

        intent.putExtra("MCARE_ACTION_KEY", action);

        String[] intentKey = new String[] {
                AppSettings.BridgeKey.BROWSING_URL.toString(), AppSettings.BridgeKey.METHOD.toString(),
                AppSettings.BridgeKey.PARAMETERS.toString(), AppSettings.BridgeKey.NAVIGATION_COLOR.toString()
        };

        // params map by index: authPopupIntent(a, url, "POST") sets only BROWSING_URL and METHOD,
        // and a fifth argument would overrun the four keys and throw
        // ArrayIndexOutOfBoundsException.
        for(int i=0; i<params.length; i++){
            intent.putExtra(intentKey[i], params[i]);
        }

        return intent;
    }

    public static Intent payExtraPopupIntent(Activity activity, String... params){

        Intent intent = new Intent(activity, WebViewPayExtraActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        // Shares its action value with extraPopupIntent; the two differ only in target activity.
        String action = "MCARE_ACTION_EXTRA_POPUP_BROWSING";

        intent.putExtra("MCARE_ACTION_KEY", action);

        String[] intentKey = new String[] {
                AppSettings.BridgeKey.BROWSING_URL.toString(), AppSettings.BridgeKey.METHOD.toString(),
                AppSettings.BridgeKey.PARAMETERS.toString()
        };

        // Three keys here, so a fourth param throws ArrayIndexOutOfBoundsException.
        for(int i=0; i<params.length; i++){
            intent.putExtra(intentKey[i], params[i]);
        }

        return intent;
    }


    public static Intent extraPopupIntent(Activity activity, String... params){

        Intent intent = new Intent(activity, WebViewExtraActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        String action = "MCARE_ACTION_EXTRA_POPUP_BROWSING";

        intent.putExtra("MCARE_ACTION_KEY", action);

        String[] intentKey = new String[] {
          AppSettings.BridgeKey.BROWSING_URL.toString(), AppSettings.BridgeKey.METHOD.toString(),
          AppSettings.BridgeKey.PARAMETERS.toString()
        };

        for(int i=0; i<params.length; i++){
            intent.putExtra(intentKey[i], params[i]);
        }

        return intent;
    }

    public static Intent notifyPopupIntent(Context context, String action, Bundle bundle){
        Intent intent = new Intent(context, NotifyPopupActivity.class);

        if(action != null) intent.setAction(action);

        // NEW_TASK is required when starting an activity from a non-Activity context; combined
        // with MULTIPLE_TASK, each launch opens a new task rather than reusing one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        intent.putExtras(bundle);

        return intent;
    }

    public static Intent notifyPopupWithExtraIntent(Context context, String action, String extraKey, String extraBody){
        Bundle bundle = new Bundle();
        // If either the key or the body is null, the popup gets an empty bundle instead of a
        // partial extra.
        if(extraKey != null && extraBody != null){
            bundle.putString(extraKey, extraBody);
        }

        return notifyPopupIntent(context, action, bundle);
    }

    public static Intent webViewIntent(Context context) {
        return createLaunchUrlIntent(context, WebViewActivity.class, MCareUrls.getLoginUrl());
    }

    public static Intent webViewUrlIntent(Context context, String url) {
        return createUrlIntent(context, WebViewActivity.class, url);
    }

    public static Intent launchPackageIntent (Activity activity, String packageName) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, so callers must check before starting it.
        return activity.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    /* Permission */
    public static Intent permissionNoticeIntent(Context context) {
        // CLEAR_TOP with SINGLE_TOP hands the intent to an existing notice screen in the task
        // instead of stacking a new copy.
        return new Intent(context, PermissionNoticeActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    /* Version Check */
    public static Intent versionCheckIntent() {
        // An implicit intent that carries only an action, so it goes to whatever component
        // declares a filter for that action.
        return new Intent("MCARE_ACTION_VERSION_CHECK");
    }
    
}
