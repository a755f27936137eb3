/*
 * Keeps static state: initialize stores the application context and the Kakao key and passes the
 * key to SdkDefaults. registerConfig stores one config per type, and getConfig throws a
 * RuntimeException naming the type when none is registered. The map is a plain HashMap with no
 * synchronization.
 */
package snslogin;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import sns.SignupType;
import sns.SnsConfig;
import sdk.SdkDefaults;

/**
 * Process-wide registry of the SNS login configs, filled once by the Application.
 */
public class SnsLoginManager {

    private static Context appContext;
    private static String kakaoAppKey;
    private static final Map<SignupType, SnsConfig> configs = new HashMap<>();

    public static void initialize(Context context, String kakaoAppKey) {
        // The application context is stored so that the static field does not hold a caller's
        // Activity.
        SnsLoginManager.appContext = context.getApplicationContext();
        SnsLoginManager.kakaoAppKey = kakaoAppKey;
        SdkDefaults.init(kakaoAppKey);
    }

    public static void registerConfig(SignupType type, SnsConfig config) {
        // Registering the same type again replaces its earlier config.
        configs.put(type, config);
    }

    public static SnsConfig getConfig(SignupType type) {
        // The check uses containsKey, so a type registered with a null config returns null instead
        // of throwing.
        if (!configs.containsKey(type)) {
            throw new RuntimeException(String.format("No config is available, please add proper config :: SignupType -> %s", type.name()));
        }

        return configs.get(type);
    }
}
