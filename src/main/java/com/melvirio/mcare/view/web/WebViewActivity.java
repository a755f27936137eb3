/*
 * Hosts the app's single main WebView and connects it to native features. The start URL comes from
 * the launching intent or from stored preferences. Page JavaScript reaches native code through the
 * "Android" interface, and native code answers by loading "javascript:" URLs. That covers popup
 * results, push refreshes, back presses and phone shakes. Push registration follows notification
 * permission and whether stored patient info exists. A shared LiveData flag switches
 * swipe-to-refresh on or off. A wrapper lifecycle owner is moved through CREATED, STARTED and
 * DESTROYED by hand so that its observers follow this activity.
 */
package com.melvirio.mcare.view.web;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amc.mphr1.mphrui.R;
import com.melvirio.mcare.commons.BaseActivity;
import com.melvirio.mcare.util.kotlinExtension.LifeCycleWrapper;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Objects;

import bridge.WebBridgeHelper;

import app.web.MainWebViewClient;
import app.web.NewWindowChromeClient;
import app.web.JsBridge;

import app.message.BridgeMessage;
import app.message.BridgeRequest;

import app.logging.Logger;
import app.mcare.util.MCarePreferences;
import app.mcare.util.DataUtil;

import app.push2.PushRegistrationReceiver;

import app.settings.AppSettings;
import app.mcare.MCareUrls;
import push.PushManager;
import login.GoogleLogin;
import app.mcare.util.DeviceUtils;
import owner.LifecycleOwnerProvider;

public class WebViewActivity extends BaseActivity {

    /**
     * @Field @refreshState
     * @Description Swipelayout refresh설정을 끄고 킬때
     */
    public static MutableLiveData<Boolean> refreshState = new MutableLiveData<>();
    /**
     * Shared static LiveData, so any code can post to it without holding a reference to this
     * activity.
     */
    public static MutableLiveData<Boolean> locationRequested = new MutableLiveData<>();
    /**
     * Request code passed to WebBridgeHelper.launchForResult; a result with this code is sent back
     * through handleWebResult.
     */
    public static int webRequestCode = 1919;
    /**
     * Owner used to observe refreshState. Its state is set by hand in onCreate, onStart and
     * onDestroy, so LiveData delivers values to it only from onStart onward.
     */
    public WeakReference<LifeCycleWrapper> lifeCycleRef = new WeakReference<>(LifecycleOwnerProvider.INSTANCE.from(this));
    /*
     * @Title
     * @Description 웹관련 필드처리
     * */
    private WebView webView;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Holds the listener currently attached, so updateRefreshState can remove it before adding the
     * next one.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private SensorEventListener shakeListener;
    /**
     * Applied on every onResume; setOrientation changes it.
     */
    private String orientation = "portrait";

    /**
     * @Field @jsBridge
     * @Description javascritpInterface 처리
     */
    private WebBridgeHelper jsBridge = new WebBridgeHelper();
    private PushRegistrationReceiver pushHelper;
    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("message");
            Log.d("receiver", "Got message: " + data);
            refreshPushWebUi();
        }
    };

    /**
     * Runs once, from onCreate. With notifications off the device is unregistered from push. With
     * them on, it registers with the patient's id and name when stored patient info has a
     * "patientId" key, and registers the device alone otherwise.
     */
    private void routeByLoginStatus() {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        boolean notificationsEnabled = notificationManager.areNotificationsEnabled();
        Log.i("resume", "### 앱이 리줌되었음. " + notificationsEnabled);

        if (notificationsEnabled) {
            Map<String, String> patientInfo = MCarePreferences.getInstance(this).getPatientInfo();
            Boolean info = patientInfo.containsKey("patientId");
            Log.i("resume", "### 앱이 리줌되었음11. " + info);
            if (info) {
                PushManager.getInstance().registerServiceAndUser(this, patientInfo.get("patientId"), patientInfo.get("patientName"));
            } else {
                // 알림 허용 상태, 사용자 정보는 없는 경우.
                PushManager.getInstance().registerPushService(this);
            }
        } else {
            PushManager.getInstance().unregisterPushService(this);
        }
    }

    /**
     * Must run before loadStartUrl and before the first onResume, because both use webView,
     * sensorManager and shakeListener, which are assigned here.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        ((TextView) findViewById(R.id.loadingTV)).setText(getString(R.string.loading_start_page));
        webView = (WebView) findViewById(R.id.webView);
        // Page scripts call native methods through the global object "Android"; the bridge is
        // given this WebView so it can call back into the page.
        webView.addJavascriptInterface(new JsBridge(this, this.webView), "Android");
        webView.setWebViewClient(new MainWebViewClient(this));
        webView.setWebChromeClient(new NewWindowChromeClient(this));

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setTextZoom(100);

        // Appends the device UUID and the package name to the default user agent, so the server
        // can tell each device and app build apart from the request header.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + "  uuid: " + DeviceUtils.getUuid(this) + " examplecare:" + getApplication().getPackageName());

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);

        //WebView 크롬 개발자도구 지원 처리 지우기.
        WebView.setWebContentsDebuggingEnabled(false);

        // Cookie 처리
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.webviewSwipeLayout);
        swipeLayout.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_bright), getResources().getColor(android.R.color.holo_green_light), getResources().getColor(android.R.color.holo_orange_light), getResources().getColor(android.R.color.holo_red_light));
        swipeLayout.setOnRefreshListener(() -> reloadPage());
        // The lambda passes the Boolean straight to updateRefreshState, which unboxes it, so
        // values posted to refreshState must be non-null.
        refreshState.observe(this.lifeCycleRef.get(), state -> updateRefreshState(state));

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Created here but registered only in onResume and unregistered in onPause, so shakes are
        // detected only while the activity is in the foreground.
        shakeListener = new SensorEventListener() {
            private long lastShakeTime;

            @Override
            public void onSensorChanged(SensorEvent event) {
                if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    // Each axis is converted to units of g. A phone at rest reads about (0, 0,
                    // 9.81), which gives gForce ≈ 1. A reading of (30, 20, 10) gives about (3.06,
                    // 2.04, 1.02), so gForce = √14.56 ≈ 3.82, above 3.7, and the event fires.
                    float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
                    float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
                    float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;

                    float gForce = (float) Math.sqrt(gX * gX + gY * gY + gZ * gZ);
                    float shakeThreshold = 3.7f;
                    if (gForce > shakeThreshold) {
                        final long now = System.currentTimeMillis();
                        // Shakes within 500 ms of the last one that fired are ignored, so one hard
                        // shake sends one event. lastShakeTime starts at 0, so the first shake
                        // always passes.
                        if (lastShakeTime + 500 > now) {
                            return;
                        }
                        lastShakeTime = now;
                        // Sends the page a phoneShakeEvent call with a success payload, run as a
                        // "javascript:" URL.
                        String targetFunction2 = DataUtil.buildScript("phoneShakeEvent", "{\"success\": \"true\"}");
                        Logger.error(WebViewActivity.class, "SensorEventListener script: " + targetFunction2);
                        webView.loadUrl(targetFunction2);
                    }
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
                // Do nothing.
            }
        };
    }

    /**
     * @return void
     * @Title reloadPage
     * @Description Swipe 리프레쉬 이벤트 발생시
     * @Description case1. mainWebView 새로고침
     */
    private void reloadPage() {
        this.webView.reload();
        // Stops the spinner at once instead of waiting for the page load to finish.
        this.swipeLayout.setRefreshing(false);
    }

    /**
     * @param isRefreshLock : Swipe 리프레쉬 사용설정
     * @return void
     * @Title updateRefreshState
     * @Description Swipe 리프레쉬 사용설정
     */
    private void updateRefreshState(Boolean isRefreshLock) {
        // Only one scroll listener is attached at a time. When refresh is locked, every scroll
        // forces the layout disabled. When it is unlocked, each scroll turns refresh on only at
        // the top of the page.
        ViewTreeObserver observer = swipeLayout.getViewTreeObserver();
        if (scrollChangedListener != null) {
            observer.removeOnScrollChangedListener(scrollChangedListener);
        }
        if (!isRefreshLock) {
            scrollChangedListener = () -> updateRefreshOnScroll();
        } else {
            scrollChangedListener = () -> disableRefresh();
        }
        observer.addOnScrollChangedListener(scrollChangedListener);
        swipeLayout.setEnabled(!isRefreshLock);
    }

    /**
     * URL priority: a BROWSING_URL extra when MCARE_ACTION_KEY is "MCARE_ACTION_BROWSING";
     * otherwise a non-blank MCARE_PARAM_START_URL extra; otherwise the stored start page, looked
     * up with the login URL passed in. A blank extra falls back to the stored value, so a browsing
     * action with an empty URL still loads the stored page.
     */
    private void loadStartUrl(Intent extraIntent) {
        String initUrl = MCarePreferences.getInstance(this).getStartPage(MCareUrls.getLoginUrl());
        Bundle bundle = extraIntent.getExtras();
        if (bundle != null) {
            if ("MCARE_ACTION_BROWSING".equals(bundle.getString("MCARE_ACTION_KEY"))) {
                String browsingUrl = bundle.getString(AppSettings.BridgeKey.BROWSING_URL.toString());
                if (!DataUtil.isBlank(browsingUrl)) {
                    initUrl = browsingUrl;
                }
            } else {
                String startUrl = bundle.getString("MCARE_PARAM_START_URL");
                if (!DataUtil.isBlank(startUrl)) {
                    initUrl = startUrl;
                }
            }
        }
        webView.loadUrl(initUrl);
    }

    /**
     * Called with a message from the page. The cast requires a BridgeRequest, and the CALLBACK_FN
     * entry names the page function to call later. The launched screen returns through
     * onActivityResult with webRequestCode and then goes to handleWebResult.
     */
    public void handleCallback(BridgeMessage message) {
        BridgeRequest bridgeRequest = (BridgeRequest) message;
        Map<?, ?> params = bridgeRequest.getDataMap();
        String callbackFn = (String) params.get(AppSettings.BridgeKey.CALLBACK_FN.toString());
        this.jsBridge.launchForResult(this, callbackFn, this.webView, webRequestCode);
    }

    /**
     * Runs from pushReceiver and on every resume. It calls the page's onReceivedPush only when the
     * current URL contains "/mobile-ui/index". getUrl can be null before anything has loaded,
     * hence the null check.
     */
    public void refreshPushWebUi() {
        Log.e("refreshPushStateWebUI", "fired: " + webView.getUrl());
        String currentUrl = webView.getUrl();
        if (currentUrl != null && currentUrl.contains("/mobile-ui/index")) {
            webView.loadUrl("javascript:onReceivedPush()");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppSettings.RequestCode request = AppSettings.RequestCode.fromCode(requestCode);
        // The result code can override the request code. 520 always maps to
        // AFTER_EXTRA_CLOSE_CALLBACK and 510 to AFTER_EXTRA_AUTHPOPUP, whatever request started
        // the screen.
        if (resultCode == 520) request = AppSettings.RequestCode.AFTER_EXTRA_CLOSE_CALLBACK;
        if (resultCode == 510) request = AppSettings.RequestCode.AFTER_EXTRA_AUTHPOPUP; // closePopup from a popup (request 1005)
        // Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE; after request 1005 returns
        // in landscape, the screen is forced back to portrait.
        if (requestCode == 1005 && getResources().getConfiguration().orientation == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The Google login result is passed on and returns early, so it never reaches the switch
        // below.
        if (requestCode == 900912) {
            Logger.debug(getClass(), "##### GOOGLE LOGIN #####");
            GoogleLogin.instance.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // This does not return. After the bridge result is delivered, the switch still runs
        // whenever request and data are both non-null.
        if (requestCode == webRequestCode) {
            /*
               *   1. JS인터페이스 된 메소드에서 실행된 액티비티로부터 넘어오는 경로
                * */
            handleWebResult(resultCode);
        }
        // Results that carry no data intent, or whose code maps to no RequestCode and is not
        // overridden, are only logged.
        if (request != null && data != null) {
            switch (request) {
                case AFTER_EXTRA_POPUP:
                    Logger.debug(getClass(), "##### AFTER_EXRA_POPUP #####");
                    /*
                     * 1. Extra Popup결과처리 (JS콜백함수 태움)
                     * */
                    String callbackFn = data.getStringExtra(AppSettings.BridgeKey.CALLBACK_FN.toString());
                    // Each case ignores a blank value, leaving the WebView on its current page.
                    if (DataUtil.isBlank(callbackFn)) break;
                    String targetFunction = DataUtil.buildJavascriptCall(callbackFn);
                    webView.loadUrl(targetFunction);
                    break;
                case AFTER_EXTRA_AUTHPOPUP:
                    Logger.debug(getClass(), "##### AFTER_EXRA_POPUP #####");
                    String afterAuthPopupUrl = data.getStringExtra("MCARE_PARAM_START_URL");
                    if (DataUtil.isBlank(afterAuthPopupUrl)) break;
                    webView.loadUrl(afterAuthPopupUrl);
                    break;
                case AFTER_EXTRA_CLOSE_CALLBACK:
                    Logger.debug(getClass(), "##### AFTER_EXTRA_CLOSE_CALLBACK #####");
                    /*
                     * @Field @AFTER_EXTRA_CLOSE_CALLBACK
                     * @Description WebView에서 EXTRANEW창이 닫혔을때 콜백 URL
                     * @Description 1. EXTRA창 종료시 Callback URL이 올경우 Main WebView에서 해당 URL을 로딩
                     * */
                    String closeCallbackUrl = data.getStringExtra("closeCallback");
                    if (DataUtil.isBlank(closeCallbackUrl)) break;
                    webView.loadUrl(closeCallbackUrl);
                    break;
                // Any other RequestCode value that arrives with data shows a toast and nothing
                // else.
                default:
                    Toast.makeText(this, "정의되지 않은 코드입니다.", Toast.LENGTH_SHORT).show();
                    break;
            }
        } else {
            Logger.debug(getClass(), "준비되지 않은 결과, 무시 ");
        }
    }

    public void handleWebResult(int resultCode) {
        this.jsBridge.deliverResult(this, this.webView, resultCode);
    }

    @Override
    public void onBackPressed() {
        // super is never called, so the back key never closes the activity by itself; the page's
        // triggerBackBtn decides what back does. Landscape is first reset to portrait.
        if (getResources().getConfiguration().orientation == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        webView.loadUrl("javascript:triggerBackBtn();");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0 for both animations turns off the transition when the activity opens.
        overridePendingTransition(0, 0);
        setContentView(R.layout.layout_main_webview);
        setupWebView();
        /*
         *   1. 시작 URL결정
         *       case1. intent에 전달값 없음 =default url
         *       case2. intent에 전달값 없음 + preference에 저장되어있는 값이있음 = preference url
         *       case3. intent에 시작 URL 있음 = intent url
         * */
        Intent initIntent = getIntent();
        loadStartUrl(initIntent);
        // Marks the wrapper CREATED; refreshState observers stay inactive until onStart moves it
        // to STARTED.
        this.lifeCycleRef.get().getLifecycleRegistry().setCurrentState(Lifecycle.State.CREATED);
        // Created here because onResume and onPause call register and unregister on it without a
        // null check.
        if (this.pushHelper == null) {
            this.pushHelper = new PushRegistrationReceiver(this);
        }
        // Broadcasts with the "refreshPushImage" action lead to refreshPushWebUi; unregistered in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.pushReceiver, new IntentFilter("refreshPushImage"));
        routeByLoginStatus();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.pushReceiver);
        super.onDestroy();
        this.lifeCycleRef.get().getLifecycleRegistry().setCurrentState(Lifecycle.State.DESTROYED);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A null action becomes "", because switching on a null String throws a
        // NullPointerException.
        String action = intent.getAction() != null ? intent.getAction() : "";
        switch (action) {
            case "MCARE_ACTION_URL_PUSH_KNUH":
            case "MCARE_MENU_WAITING_ORDER":
                loadStartUrl(intent);
                break;
        }
        // Runs after the switch. A BROWSING_URL extra that is not the login URL is loaded, and it
        // replaces any start URL the switch just loaded.
        if (intent.getExtras() != null) {
            String browsingUrl = intent.getStringExtra(AppSettings.BridgeKey.BROWSING_URL.toString());
            if (browsingUrl != null && !Objects.equals(browsingUrl, MCareUrls.getLoginUrl())) {
                webView.loadUrl(browsingUrl);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // pauseTimers affects every WebView in the process, not only this one; onResume turns them
        // back on.
        webView.pauseTimers();
        sensorManager.unregisterListener(shakeListener);
        this.pushHelper.unregister();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.resumeTimers();
        sensorManager.registerListener(shakeListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        /*
         *   1. 푸시 서비스 등록
         * */
        this.pushHelper.register();
        // Refreshes the push UI on resume as well, in case a push came while the activity was
        // paused and the receiver fired too early to matter.
        this.refreshPushWebUi();
        /*
         *   1. 화면회전고정
         * */
        DeviceUtils.applyOrientation(this, this.orientation);
        this.jsBridge.onResume(this.webView);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the current browsing URL
        String currentUrl = MainWebViewClient.getCurrentUrl();

        // Saves the URL tracked by MainWebViewClient under the same BROWSING_URL key that
        // onNewIntent and loadStartUrl read.
        outState.putString(AppSettings.BridgeKey.BROWSING_URL.toString(), currentUrl);
        for (String key : outState.keySet()) {
            Object object = outState.get(key);
            String valueStr = object != null ? object.toString() : "null";
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Moving the wrapper to STARTED makes refreshState observers active, so a value posted
        // earlier is delivered now.
        this.lifeCycleRef.get().getLifecycleRegistry().setCurrentState(Lifecycle.State.STARTED);
    }

    /**
     * @param
     * @return void
     * @Title updateRefreshOnScroll
     * @Description Swipe 리프레쉬 사용설정 - Enable
     */
    private void updateRefreshOnScroll() {
        int mScrollY = this.webView.getScrollY();
        // Refresh is allowed only when the page is scrolled to the very top, so pulling down in
        // the middle of a page scrolls it and does not reload.
        this.swipeLayout.setEnabled(mScrollY == 0 ? true : false); // Swipe to Refresh 기능 켜기
    }

    /**
     * @param
     * @return void
     * @Title disableRefresh
     * @Description Swipe 리프레쉬 사용설정 - disable
     */
    private void disableRefresh() {
        this.swipeLayout.setEnabled(false);
    }

    /**
     * Only stores the value; it takes effect on the next onResume.
     */
    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }
}
