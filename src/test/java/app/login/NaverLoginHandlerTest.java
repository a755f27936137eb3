/*
 * Robolectric tests that drive NaverLoginHandler end to end. Each log-in starts the handler,
 * captures the activity intent it fires and runs NaverLoginActivity with it. The handler's report
 * is then read from the shared PageCallback, whose functionName and json hold only the latest
 * callback. TestAccount decides what the log-in screen returns. NaverIdLogin.INSTANCE carries the
 * session state across calls within a test, so the log-out and disconnect checks depend on a prior
 * log-in.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.amc.mphr1.mphrui.R;
import com.melvirio.mcare.framework.auth.social.naver.NaverLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import naverapi.NaverState;
import naverlogin.NaverIdLogin;
import sns.PageCallback;
import snsstub.TestAccount;

@RunWith(RobolectricTestRunner.class)
public class NaverLoginHandlerTest {
    private Activity activity;
    /**
     * One callback is shared by every handler in a test, so each assertion reads the most recent
     * result, and earlier results are overwritten.
     */
    private final PageCallback page = new PageCallback();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Sets the account the log-in screen returns; tests that change or cancel it do so before
        // calling logIn.
        TestAccount.set("nv-4001", "Park Naver", "park@example.com");
    }

    /** Starts the log-in as WebMessageHandler does and runs the log-in screen it opens. */
    private void logIn() {
        new NaverLoginHandler(activity, page).startLogin("onNaverLogin");
        // getNextStartedActivity removes the intent it returns, so each logIn consumes exactly the
        // start it caused; the component check fails if the handler opened any other screen.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NaverLoginActivity.class.getName(), started.getComponent().getClassName());
        // By the time setup has created, started and resumed the log-in screen, the handler must
        // already have called back, which the next assertion checks.
        Robolectric.buildActivity(NaverLoginActivity.class, started).setup();
        assertEquals("onNaverLogin", page.functionName);
    }

    @Test
    public void logInThenLogOutAndDisconnect() throws Exception {
        logIn();
        assertEquals("NAVER", page.json.getString("signupType"));
        assertEquals("true", page.json.getString("success"));
        assertEquals("nv-4001", page.json.getString("id"));
        assertEquals("Park Naver", page.json.getString("name"));
        assertEquals("park@example.com", page.json.getString("email"));

        new NaverLoginHandler(activity, page).logout("onNaverLogout");
        assertEquals("onNaverLogout", page.functionName);
        assertEquals("true", page.json.getString("success"));
        // Log-out has to leave the singleton needing a new log-in, which is why the disconnect
        // check logs in again first.
        assertEquals(NaverState.NEED_LOGIN, NaverIdLogin.INSTANCE.getState());

        logIn();
        new NaverLoginHandler(activity, page).disconnect("onNaverDisconnect");
        assertEquals("onNaverDisconnect", page.functionName);
        assertEquals("true", page.json.getString("success"));
        assertEquals(NaverState.NEED_LOGIN, NaverIdLogin.INSTANCE.getState());
    }

    @Test
    public void disconnectWithoutSessionReportsFailure() throws Exception {
        // Clears any session another test left in the singleton, so disconnect finds no access
        // token and reports failure.
        NaverIdLogin.INSTANCE.logout();
        new NaverLoginHandler(activity, page).disconnect("onNaverDisconnect");
        assertEquals("onNaverDisconnect", page.functionName);
        assertEquals("false", page.json.getString("success"));
        assertEquals("no access token", page.json.getString("result"));
    }

    @Test
    public void cancelledOrIncompleteLogInFails() throws Exception {
        TestAccount.cancel = true;
        logIn();
        assertEquals("false", page.json.getString("success"));
        assertEquals("", page.json.getString("result"));

        // An empty name fails with the error_name_empty text and leaves the state at NEED_LOGIN;
        // an empty email then fails with error_email_empty and sends no id field.
        TestAccount.set("nv-4001", "", "park@example.com");
        logIn();
        assertEquals("false", page.json.getString("success"));
        assertEquals(activity.getString(R.string.error_name_empty), page.json.getString("result"));
        assertEquals(NaverState.NEED_LOGIN, NaverIdLogin.INSTANCE.getState());

        TestAccount.set("nv-4001", "Park Naver", "");
        logIn();
        assertEquals("false", page.json.getString("success"));
        assertEquals(activity.getString(R.string.error_email_empty), page.json.getString("result"));
        assertFalse(page.json.has("id"));
    }
}
