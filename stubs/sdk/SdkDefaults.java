package sdk;

import com.kakao.sdk.common.model.ApplicationContextInfo;

/**
 * Stand-in for the Kakao SDK (not served): the SDK's set-up with the app key and the hosts of its
 * servers.
 */
public final class SdkDefaults {
    private static ApplicationContextInfo contextInfo;
    private static final Hosts hosts = new Hosts();

    public static void init(String appKey) {
        contextInfo = new ApplicationContextInfo(appKey);
    }

    public static ApplicationContextInfo getContextInfo() {
        return contextInfo;
    }

    public static Hosts getHosts() {
        return hosts;
    }

    public static class Hosts {
        public String getApiHost() {
            return "kapi.kakao.com";
        }

        public String getAuthHost() {
            return "kauth.kakao.com";
        }
    }
}
