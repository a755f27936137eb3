package receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.pm.PackageInfoCompat;

import org.json.JSONObject;

import app.mcare.MCareIntents;
import app.mcare.util.MCarePreferences;
import app.settings.AppSettings;
import app.web.ApiClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The splash screen's last step, on MCARE_ACTION_VERSION_CHECK: asks the UI server for the latest
 * version and opens the update popup when this one is older, else the permission notice on the
 * first run, else the main web view; then closes the splash screen.
 */
public class LoadingReceiver extends BroadcastReceiver {

    private final Activity activity;

    public LoadingReceiver(Activity activity) {
        this.activity = activity;
    }

    interface VersionApi {
        @GET
        Call<ResponseBody> version(@Url String url, @Query("package") String packageName);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"MCARE_ACTION_VERSION_CHECK".equals(intent.getAction())) {
            return;
        }
        // The network call runs off the main thread; the next screen opens back on it.
        new Thread(() -> {
            String updateUrl = findUpdate();
            activity.runOnUiThread(() -> openNext(updateUrl));
        }).start();
    }

    /**
     * The download url of a newer version; null when this one is the latest or the server can't tell.
     */
    private String findUpdate() {
        try {
            String packageName = activity.getPackageName();
            ResponseBody body = ApiClient.getInstance().getUiClient().create(VersionApi.class)
                    .version(AppSettings.getServerUrl() + "app/version", packageName).execute().body();
            JSONObject latest = new JSONObject(body.string());
            // getLongVersionCode reads the full version code on every API level.
            long installed = PackageInfoCompat.getLongVersionCode(activity.getPackageManager().getPackageInfo(packageName, 0));
            // Only a strictly higher versionCode offers an update; an equal one goes on.
            return latest.getLong("versionCode") > installed ? latest.getString("marketUrl") : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The update popup comes before the first-run notice.
     */
    private void openNext(String updateUrl) {
        if (updateUrl != null) {
            activity.startActivity(MCareIntents.notifyPopupWithExtraIntent(activity, "MCARE_ACTION_VERSION_UP",
                    "PARAM_VERSION_UP_MARKET_URL", updateUrl));
        } else if (MCarePreferences.getInstance(activity).isFirst()) {
            activity.startActivity(MCareIntents.permissionNoticeIntent(activity));
        } else {
            activity.startActivity(MCareIntents.webViewIntent(activity));
        }
        // Runs on every path, so the splash screen never stays open.
        activity.finish();
    }
}
