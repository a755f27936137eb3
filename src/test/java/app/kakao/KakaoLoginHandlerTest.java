/*
 * Drives KakaoLoginHandler on a Robolectric activity against an account set up through
 * TestAccount. It checks what the handler delivers to a PageCallback: the callback name it was
 * given and the JSON fields of the result. One test runs login, logout and unlink in sequence, one
 * a cancelled login, and one a signup read back through UserApiClient.
 */
package app.kakao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.kakao.sdk.auth.AuthApiClient;
import com.kakao.sdk.user.UserApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sns.PageCallback;
import snsstub.TestAccount;

@RunWith(RobolectricTestRunner.class)
public class KakaoLoginHandlerTest {
    private Activity activity;
    /**
     * One PageCallback is shared by every handler in a test, so each assertion reads only the last
     * callback delivered.
     */
    private final PageCallback page = new PageCallback();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Sets the id, name and email that a successful login must echo back in the page JSON.
        TestAccount.set("2001", "Kim Kakao", "kim@example.com");
    }

    @Test
    public void logInLogOutAndUnlinkReachThePage() throws Exception {
        new KakaoLoginHandler(activity, page).fetchUser("onKakaoLogin");
        assertEquals("onKakaoLogin", page.functionName);
        assertEquals("KAKAO", page.json.getString("signupType"));
        assertEquals("true", page.json.getString("success"));
        assertEquals("2001", page.json.getString("id"));
        assertEquals("Kim Kakao", page.json.getString("name"));
        assertEquals("kim@example.com", page.json.getString("email"));

        new KakaoLoginHandler(activity, page).reportSuccess("onKakaoLogout");
        assertEquals("onKakaoLogout", page.functionName);
        assertEquals("true", page.json.getString("success"));

        new KakaoLoginHandler(activity, page).unlink("onKakaoDisconnect");
        assertEquals("onKakaoDisconnect", page.functionName);
        assertEquals("true", page.json.getString("success"));
        // Unlink must leave no token behind in AuthApiClient.
        assertFalse(AuthApiClient.getInstance().hasToken());
    }

    @Test
    public void cancelledLogInFails() throws Exception {
        // Marks the login as cancelled. The page then gets success "false", an empty result and no
        // user fields.
        TestAccount.cancel = true;
        new KakaoLoginHandler(activity, page).fetchUser("onKakaoLogin");
        assertEquals("false", page.json.getString("success"));
        assertEquals("", page.json.getString("result"));
        assertFalse(page.json.has("id"));
    }

    @Test
    public void kakaoSignupSignsUpANewUser() {
        new KakaoLoginHandler(activity, page).fetchUser("onKakaoLogin");
        new KakaoLoginHandler(activity, page).checkSignup("");
        boolean[] signedUp = new boolean[1];
        // The one-element array lets the callback lambda hand its value out. The assertion relies
        // on the callback having run before me returns.
        UserApiClient.getInstance().me((user, error) -> {
            signedUp[0] = user.a();
            return null;
        });
        assertTrue(signedUp[0]);
        // Ends by unlinking, which the first test shows clears the stored token.
        new KakaoLoginHandler(activity, page).unlink("");
    }
}
