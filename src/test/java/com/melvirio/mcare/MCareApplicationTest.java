/*
 * Checks, through the Robolectric application instance, what MCareApplication has set up before a
 * test runs. This covers the static app context, the "notifi" notification channel named "MCare",
 * the FIDO server host, the config class for each SNS signup type, and the recorded FIDO secure
 * storage type.
 */
package com.melvirio.mcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;


import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import app.kakao.KakaoScopes;
import app.login.NaverConfig;
import auth.fido.BaseFidoClient;
import fido.BioType;
import googlelogin.GoogleConfig;
import obvirex.ServerConfig;
import sns.SignupType;
import snslogin.SnsLoginManager;

@RunWith(RobolectricTestRunner.class)
public class MCareApplicationTest {

    @Test
    public void onCreateSetsUpChannelConfigsAndStorage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MCareApplication);
        assertEquals(app, MCareApplication.getAppContext());

        NotificationChannel channel = app.getSystemService(NotificationManager.class).getNotificationChannel("notifi");
        assertNotNull(channel);
        assertEquals("MCare", channel.getName().toString());

        // getConfig is not public, so it is reached by reflection. invoke with a null target works
        // only because the method is static.
        Method getConfig = BaseFidoClient.class.getDeclaredMethod("getConfig", BioType.class);
        getConfig.setAccessible(true);
        ServerConfig fido = (ServerConfig) getConfig.invoke(null, BioType.FINGER);
        assertEquals("https://auth.example/auth-server/rp/", fido.getHost());

        assertTrue(SnsLoginManager.getConfig(SignupType.NAVER) instanceof NaverConfig);
        assertTrue(SnsLoginManager.getConfig(SignupType.GOOGLE) instanceof GoogleConfig);
        assertTrue(SnsLoginManager.getConfig(SignupType.KAKAO) instanceof KakaoScopes);

        // The FIDO storage type last recorded at start-up must be WBC.
        assertEquals(SecureStorageManager.StorageType.WBC, SecureStorageManager.getLastInitedFIDOStorageType(app));
    }
}
