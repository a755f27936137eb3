/*
 * Performs process-wide setup when the application starts. It records itself as a static
 * singleton, configures app settings, and registers social-login configurations for three sign-up
 * types. It also creates a notification channel on Android 8.0 and later and registers a biometric
 * authentication server for the fingerprint type. Other code reaches the application through
 * getInstance or getAppContext, which only return a usable value after onCreate has run. The
 * instance also holds shared LiveData fields and a health client that screens can observe or use.
 */
package com.melvirio.mcare;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;

import androidx.lifecycle.MutableLiveData;

import app.settings.AppSettings;
import app.stepsync.HealthClient;

import com.amc.mphr1.mphrui.R;
import com.melvirio.mcare.commons.AppConstants;

import fido.BioType;
import auth.fido.BaseFidoClient;
import obvirex.ServerConfig;
import googlelogin.GoogleConfig;
import app.kakao.KakaoScopes;
import app.login.NaverConfig;
import snslogin.SnsLoginManager;
import sns.SignupType;

public class MCareApplication extends Application {

    /**
     * Set in onCreate; it stays null until the platform has created the application, so static
     * accessors called earlier get null.
     */
    private static MCareApplication instance = null;

    public MutableLiveData<Boolean> booleanData = new MutableLiveData<>();
    public MutableLiveData<String> stringData = new MutableLiveData<>();
    /**
     * Aliases booleanData rather than holding its own object, so posting a value to either field
     * notifies the observers of both.
     */
    public MutableLiveData<Boolean> appState = booleanData;
    public HealthClient healthClient = new HealthClient();

    public static synchronized MCareApplication getInstance(){
        return instance;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        // Assigned before any other setup so the initializers below, and anything they call back
        // into, can already use getInstance.
        instance = this;

        AppSettings.setEnabled(false);
        AppSettings.setRetryCount(2);
        AppSettings.setServerUrl("https://ui.example/mobile-ui/");

        AppSettings.setCurrentCode(AppConstants.dummyValue);
        // Passes a resolved colour int from getColor, not the resource id.
        AppSettings.setMode(getColor(R.color.ok_button_background));

        // kakao
        SnsLoginManager.initialize(instance, getString(R.string.kakao_app_key));

        // naver
        NaverConfig naverConfig = new NaverConfig.Builder()
                .setClientId("YOUR_NAVER_CLIENT_ID")
                .setClientSecret("YOUR_NAVER_CLIENT_SECRET")
                .setClientName("네이버 아이디 로그인")
                .build();
        // Each registerConfig call keys a configuration by sign-up type; NAVER, GOOGLE and KAKAO
        // are registered after the manager has been initialized with the Kakao app key.
        SnsLoginManager.registerConfig(SignupType.NAVER, naverConfig);

        // google
        GoogleConfig googleConfig = new GoogleConfig.Builder()
                .setRequestEmail(true)
                .setClientId("YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com")
                .build();
        SnsLoginManager.registerConfig(SignupType.GOOGLE, googleConfig);

        // kakao
        KakaoScopes kakaoScopes = new KakaoScopes.Builder()
                .setEmail(true)
                .setGender(false)
                .setNickname(true)
                .build();
        // Requests email and nickname but not gender for Kakao sign-up.
        SnsLoginManager.registerConfig(SignupType.KAKAO, kakaoScopes);

        // 푸시 notification builder 안드로이드 8.0 버전부터는 채널이 있어야함.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // NotificationChannel exists only from API 26, hence the version guard; on older
            // devices no channel is created.
            final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Notifications posted on API 26 and later must name an existing channel id, here
            // "notifi"; the user-visible channel name is the app name.
            NotificationChannel notificationChannel = new NotificationChannel("notifi",this.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("병원에서 메시지를 보냅니다.");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.enableVibration(true);
            // Alternates off and on durations in milliseconds, starting with a wait: wait 100,
            // vibrate 200, wait 100, vibrate 200.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 100, 200});
            // On a secure lock screen the notification is shown but its contents stay hidden.
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            // Creating a channel whose id already exists does not add a duplicate, so running this
            // at every start leaves one channel.
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The biometric client is initialized before a server configuration is registered for the
        // FINGER type.
        BaseFidoClient.initialize(instance);
        ServerConfig serverConfig = new ServerConfig.Builder()
                .setHost("https://auth.example/auth-server/rp/")
                .setSystemId("YOUR_SYSTEM_ID")
                .setClientId("YOUR_CLIENT_ID")
                .setTenant("YOUR_TENANT_ID")
                .setAuthKey("YOUR_SERVICE_ID")
                .build();
        BaseFidoClient.registerConfig(BioType.FINGER, serverConfig);
    }

    /**
     * Throws NullPointerException if called before onCreate has set the instance.
     */
    public static Context getAppContext(){
        return getInstance().getApplicationContext();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Only delegates to the superclass; no context wrapping is added.
        super.attachBaseContext(newBase);
    }
}
