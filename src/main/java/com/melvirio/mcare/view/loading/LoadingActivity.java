/*
 * Runs the app's startup screen. Each time the activity starts, it restores the server URL and
 * saves any push or deep-link start page to preferences. It then checks the network, Google Play
 * services and the FCM token, and finally shows a notice popup or starts native login. onStart and
 * onNewIntent only set intentPending, and onResume consumes that flag once and calls handleIntent,
 * which always ends in checkEnvironment through proceed. After that the flow moves through
 * callbacks: fetchHospitals picks the popup or login, and a successful login sends the
 * version-check broadcast.
 */
package com.melvirio.mcare.view.loading;

import app.ui.binding.LoadingBinding;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.amc.mphr1.mphrui.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.melvirio.mcare.MCareApplication;
import com.melvirio.mcare.view.nativelogin.CIManager;

import api.ApiProvider;

import app.mcare.MCareIntents;
import app.mcare.MCareUrls;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import app.mcare.util.DataUtil;
import app.mcare.util.DeviceUtils;
import app.mcare.util.IntentFactory;
import app.mcare.util.MCarePreferences;
import app.mcare.util.PlayServicesChecker;

import dialog.DialogHelper;

import app.settings.AppSettings;

import login.NativeLoginCallback;
import login.NativeLoginHelper;

import okhttp3.ResponseBody;

import receiver.LoadingReceiver;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoadingActivity extends Activity {
    private LoadingBinding binding;
    private LoadingReceiver receiver;
    /**
     * Set when the notice popup is launched, so later passes through checkEnvironment go straight
     * to login instead of fetching hospitals again; nothing in this class resets it.
     */
    private boolean noticeShown;
    /**
     * Set by onStart and onNewIntent and cleared by onResume just before handleIntent, so each
     * pending intent is handled at most once per resume.
     */
    private boolean intentPending;

    /**
     * Each failed check shows a dialog and returns, so the chain stops there and runs again only
     * on a later pass through onStart and onResume.
     */
    private void checkEnvironment() {
        TextView textView = binding.loadingTV;
        textView.setText(getString(R.string.loading_network));

        if (!DeviceUtils.getInstance().isNetworkAvailable(getApplicationContext())) {
            DialogHelper.createDialog(this, getString(R.string.title_error), getString(R.string.error_network), getString(R.string.button_ok), this::onNetworkErrorOk).show();
            return;
        }

        // Play Service 설치 여부 확인
        textView.setText(getString(R.string.loading_google_play));
        if (!PlayServicesChecker.isAvailable(this, getString(R.string.error_google_play))) {
            DialogHelper.createDialog(this, getString(R.string.title_error), getString(R.string.error_google_play), getString(R.string.button_ok), this::onGooglePlayErrorOk).show();
            return;
        }

        // FCM 토큰이 없으면 새로 요청
        String deviceToken = MCarePreferences.getInstance(getApplicationContext()).getDeviceToken();
        Log.e("testLog", "deviceToken exists: " + (deviceToken != null));
        // The token request runs asynchronously and is not awaited, so the code below runs at
        // once; a failed task leaves the stored token null, and the next pass requests it again.
        if (deviceToken == null) {
            textView.setText(getString(R.string.loading_token));
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (!task.isSuccessful()) {
                        return;
                    }

                    Log.e("testLog", "instanceIdResult.getToken() received");
                    MCarePreferences.getInstance(getApplicationContext()).setDeviceToken(task.getResult());
                }
            });
        }
        // The hospital list decides only while notices are enabled and no popup has been shown
        // yet; otherwise login starts directly.
        if (AppSettings.checkNotice && !noticeShown) {
            fetchHospitals();
        }else{
            startNativeLogin();
        }
    }

    /**
     * A push intent restores the saved server URL and stores the pushed start page. Any other
     * intent is used only when it has no "uri" extra and carries data, from which the message URL
     * is built; for example, nameKey "a b" gives getMessageUrl() + "11100800?nameKey=a+b".
     */
    private void handleIntent(Intent intent) {
        if ("MCARE_ACTION_URL_PUSH".equals(intent.getAction())) {
            String url = intent.getStringExtra("MCARE_PARAM_START_URL");
            if (!DataUtil.isBlank(url)) {
                MCarePreferences mCarePreferences = MCarePreferences.getInstance(getApplicationContext());
                AppSettings.setServerUrl(mCarePreferences.getServerUrl(AppSettings.getServerUrl()));
                mCarePreferences.setStartPage(url);
            }
        } else if (intent.getExtras() == null || intent.getExtras().getString("uri") == null) {
            if (intent.getData() != null) {
                String encodedUriStr = null;
                // Any exception here, including the one URLEncoder.encode throws when nameKey is
                // absent, leaves encodedUriStr null, so no start page is stored.
                try {
                    String encodedName = intent.getData().getQueryParameter("nameKey");
                    encodedUriStr = MCareUrls.getMessageUrl()+"11100800?nameKey=" + URLEncoder.encode(encodedName, "utf-8");
                } catch (Exception e) {
                    encodedUriStr = null;
                }

                if (encodedUriStr != null) {
                    MCarePreferences mCarePreferences = MCarePreferences.getInstance(getApplicationContext());
                    mCarePreferences.setStartPage(encodedUriStr);
                }
            }
        }

        // Runs for every intent, including ones matching neither branch, so the checks always
        // follow.
        proceed();
    }

    /**
     * Only dismisses after opening settings and does not finish, so the activity stays and can
     * repeat the checks when it comes back to the foreground.
     */
    private void onNetworkErrorOk(DialogInterface dialog, int which) {
        startActivity(IntentFactory.networkSettings());
        dialog.dismiss();
    }

    /**
     * Startup cannot continue without Play services, so the activity finishes after opening the
     * store page.
     */
    private void onGooglePlayErrorOk(DialogInterface dialog, int which) {
        startActivity(IntentFactory.viewUrlIntent("market://details?id=com.google.android.gms"));
        finish();
    }

    /**
     * noticeShown is set before launch, so the next checkEnvironment pass skips the notice even if
     * the popup returns quickly; 1005 is the request code.
     */
    private void showNoticePopup(Activity activity, String urlContent) {
        Intent siteSelectIntent = MCareIntents.extraPopupIntent(activity, urlContent, "GET", null);
        siteSelectIntent.putExtra("NOTICE_POPUP", true);
        noticeShown = true;
        activity.startActivityForResult(siteSelectIntent, 1005);
    }

    /**
     * Built with the application instance as its context rather than this activity.
     */
    private void showAppKill(String message) {
        startActivity(MCareIntents.notifyPopupWithExtraIntent(MCareApplication.getInstance(), "MCARE_ACTION_APP_KILL", "PARAM_APP_KILL_TEXT", message));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = LoadingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        receiver = new LoadingReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("MCARE_ACTION_TOKEN_PREPARE");
        filter.addAction("MCARE_ACTION_VERSION_CHECK");
        // Not exported, so LoadingReceiver gets only broadcasts sent from inside the app;
        // onDestroy must unregister it.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        CIManager ciManager = new CIManager(this.getApplicationContext());
        // Clears the CI key every time the activity is created, before any login runs.
        ciManager.setCiKeyNull();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);
        MCarePreferences.getInstance(this).setCurrentScreen("");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that onResume's getIntent sees this new intent instead of
        // the launch one.
        setIntent(intent);

        // onStart보다 먼저 오든 나중에 오든 onResume에서 한 번만 처리
        intentPending = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent intent = getIntent();
        // Runs on every resume whether or not intentPending is set, restoring the server URL and
        // start page for push intents.
        if ("MCARE_ACTION_URL_PUSH".equals(intent.getAction())) {
            String url = intent.getStringExtra("MCARE_PARAM_START_URL");
            if (!DataUtil.isBlank(url)) {
                MCarePreferences mCarePreferences = MCarePreferences.getInstance(getApplicationContext());
                AppSettings.setServerUrl(mCarePreferences.getServerUrl(AppSettings.getServerUrl()));
                mCarePreferences.setStartPage(url);
            }
        }

        if (intentPending) {
            intentPending = false;
            handleIntent(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        MCarePreferences mCarePreferences = MCarePreferences.getInstance(getApplicationContext());
        AppSettings.setServerUrl(mCarePreferences.getServerUrl(AppSettings.getServerUrl()));
        // The start page is cleared on every start, so only the current intent can set it again.
        mCarePreferences.setStartPage("");

        if (this.getIntent() != null) {
            Intent intent = getIntent();
            if("MCARE_ACTION_URL_PUSH".equals(intent.getAction())) {
                String url = intent.getStringExtra("MCARE_PARAM_START_URL");
                if (!DataUtil.isBlank(url)) {
                    mCarePreferences.setStartPage(url);
                }
            }

            // Full handling is left to onResume, which also covers an onNewIntent arriving after
            // this point.
            intentPending = true;

        } else {
            // With no intent, the checks start here instead of waiting for onResume.
            proceed();
        }
    }

    // 공지 대상 병원이면 공지 팝업을 띄우고, 아니면 로그인 진행
    private void fetchHospitals() {
        ApiProvider.getInstance().getApi().getNoticeHospitals(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Stays true if parsing throws, for example on a null body or a missing key, so
                // the finally block falls back to login.
                Boolean startLogin = true;
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    Boolean hospitalAll = json.getBoolean("hospitalAll");
                    JSONArray arr = json.getJSONArray("hospitals");
                    // getJSONArray runs first, so "hospitals" must exist even when hospitalAll is
                    // true. For example, {"hospitalAll":false,"hospitals":["11100800"]} shows the
                    // popup, while ["x"] starts login.
                    if (!hospitalAll) {
                        for (int i = 0; i < arr.length(); i++) {
                            if ("11100800".equals(arr.getString(i))) {
                                showNoticePopup(LoadingActivity.this,"https://notice.hospital.example/11100800.html");
                                startLogin = false;
                                break;
                            }
                        }
                    }else{
                        showNoticePopup(LoadingActivity.this,"https://notice.hospital.example/11100800.html");
                        startLogin = false;
                    }
                } catch (Exception e) {
                }finally{
                    if (startLogin)
                        startNativeLogin();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure also leads to login, so the notice lookup never blocks
                // startup.
                startNativeLogin();
            }
        });
    }

    private void proceed() {
        checkEnvironment();
    }

    private void checkVersion() {
        sendBroadcast(MCareIntents.versionCheckIntent());
    }

    /**
     * On success the version-check broadcast is sent; on onAppKill the message is shown in the
     * app-kill popup.
     */
    private void startNativeLogin() {
        new NativeLoginHelper().start(this, new NativeLoginCallback() {
            @Override
            public void onSuccess() {
                checkVersion();
            }

            @Override
            public void onAppKill(String message) {
                showAppKill(message);
            }
        });
    }
}
