/*
 * Tests GoogleLogin against an account seeded through TestAccount and a PageCallback that records
 * what it last received. Login runs the sign-in screen by hand and feeds its result back.
 * Disconnect and logout are read after the main looper is idled. Each check reads the function
 * name and JSON from the shared callback.
 */
package login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import sns.PageCallback;
import snsstub.TestAccount;

@RunWith(RobolectricTestRunner.class)
public class GoogleLoginTest {
    private Activity activity;
    /**
     * One callback is shared by every GoogleLogin in a test, so each check reads what the latest
     * action wrote.
     */
    private final PageCallback page = new PageCallback();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Seeds the account that login must report back as id, name and email.
        TestAccount.set("3001", "Lee Google", "lee@example.com");
    }

    /** Runs the sign-in screen the handler started and hands its result back as WebViewActivity does. */
    private void signIn() {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // This request code must match the one passed to onActivityResult below.
        assertEquals(900912, started.requestCode);
        // The sign-in activity is built from the intent the handler started, and its result code
        // and intent are then taken from its shadow.
        ShadowActivity result = shadowOf(Robolectric.buildActivity(
                com.google.android.gms.auth.api.signin.SignInHubActivity.class, started.intent).setup().get());
        GoogleLogin.instance.onActivityResult(900912, result.getResultCode(), result.getResultIntent());
    }

    @Test
    public void logInThenLogOutAndDisconnect() throws Exception {
        new GoogleLogin(activity, page).startLogin("onGoogleLogin");
        signIn();
        assertEquals("onGoogleLogin", page.functionName);
        assertEquals("GOOGLE", page.json.getString("signupType"));
        assertEquals("true", page.json.getString("success"));
        assertEquals("3001", page.json.getString("id"));
        assertEquals("Lee Google", page.json.getString("name"));
        assertEquals("lee@example.com", page.json.getString("email"));

        new GoogleLogin(activity, page).disconnect("onGoogleDisconnect");
        // The disconnect reply is read only after the main looper runs its pending work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onGoogleDisconnect", page.functionName);
        assertEquals("true", page.json.getString("success"));

        // A second disconnect, made right after the first, must report success false.
        new GoogleLogin(activity, page).disconnect("onGoogleDisconnect");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("false", page.json.getString("success"));

        new GoogleLogin(activity, page).logout("onGoogleLogout");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onGoogleLogout", page.functionName);
        assertEquals("true", page.json.getString("success"));
    }

    @Test
    public void cancelledLogInFails() throws Exception {
        // With cancel set, login must report success false, and the result text must read "12501:
        // ".
        TestAccount.cancel = true;
        new GoogleLogin(activity, page).startLogin("onGoogleLogin");
        signIn();
        assertEquals("false", page.json.getString("success"));
        assertEquals("12501: ", page.json.getString("result"));
    }
}
