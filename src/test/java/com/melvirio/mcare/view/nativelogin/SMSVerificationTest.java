/*
 * Runs the identity check end to end on a Robolectric phone. setUp starts the identity and terms
 * servers, gives the device a line number, permissions and an Android id, and opens the web view.
 * Each test then opens step 1 through the bridge "popup" command, fills it, accepts the terms
 * dialog and works step 2. step2 calls step1, and each waits for what the previous screen
 * produced. Results are read from views, the activity result code and the last URL that
 * RecordingWebView loaded.
 */
package com.melvirio.mcare.view.nativelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amc.mphr1.mphrui.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import app.mcare.MCareIntents;
import com.melvirio.mcare.view.popup.NotifyPopupActivity;
import com.melvirio.mcare.view.web.WebViewActivity;
import start.Phone;
import start.RecordingWebView;
import stubserver.IdentityServer;
import stubserver.StubServer;
import stubserver.TermsServer;

/**
 * The phone ID check as the page opens it (bridge "popup") and a user fills it, with the identity and
 * terms stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class SMSVerificationTest {

    private Phone phone;

    @Before
    public void setUp() {
        IdentityServer.start();
        TermsServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // a phone with a SIM and an Android id, where notifications were allowed before
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.POST_NOTIFICATIONS);
        // step1 asserts that this number appears as 01012345678, with the country code +82
        // replaced by a leading 0.
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("+821012345678");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2d3c4b1a0e9d8c");
        // Cleared so that step1 waits for the key fetched in this test, not one left over from an
        // earlier test.
        SMSVerification_01.rsaKeyRes = null;
        phone = new Phone(null, null).launch(MCareIntents.webViewIntent(app));
        // Starting in the web view can bring popups on top first, and reach backs out of them.
        reach(WebViewActivity.class);
    }

    @After
    public void tearDown() {
        // Stops the servers that setUp started, so the next test starts them again.
        StubServer.stop();
    }

    @Test
    public void wholeCheckReturnsTheCiToThePage() throws Exception {
        SMSVerification_02 step2 = step2("홍길동");
        assertEquals("010-1234-5678", text(step2.phone));
        phone.step("sms");
        // phone.step("sms") drives the SMS code part, and waitFor keeps running the app until step
        // 2 marks the code verified.
        waitFor(() -> step2.isSMSVerified);
        assertEquals(6, text(step2.etSMSNum).length());
        phone.click("id_verification_02_next_button");

        // The screen finishes with result code 510. The last URL loaded is then the
        // certificationCallback call carrying the result JSON.
        assertEquals(510, shadowOf(step2).getResultCode());
        String url = RecordingWebView.loads.get(RecordingWebView.loads.size() - 1);
        assertTrue(url, url.startsWith("javascript:certificationCallback('{") && url.endsWith("}')"));
        // Cuts the JSON object from the first '{' to the last '}', which is the quoted argument of
        // certificationCallback.
        JsonObject result = JsonParser.parseString(url.substring(url.indexOf('{'), url.lastIndexOf('}') + 1)).getAsJsonObject();
        // The CI must equal what the identity server derives from the name, the seven resident
        // digits 900101 plus 1, and the number. The test also expects birthDate 19900101 from that
        // prefix.
        assertEquals(IdentityServer.ci("홍길동", "9001011", "01012345678"), result.get("ci").getAsString());
        assertEquals("19900101", result.get("birthDate").getAsString());
        assertEquals("01012345678", result.get("mobileNo").getAsString());
    }

    @Test
    public void wrongSmsCodeShowsTheErrorAndAllowsARetry() throws Exception {
        SMSVerification_02 step2 = step2("김철수");
        // A wrong six-digit code shows error 0001 and leaves the code field and confirm button
        // enabled for a retry.
        phone.type("id_verification_02_et_sms", "000000");
        phone.click("id_verification_sms_confirm_button");
        waitFor(() -> step2.errorMessage.getVisibility() == View.VISIBLE);
        assertEquals("입력된 정보를 다시 확인해 주세요.(에러코드: 0001)", text(step2.txtErrorMessage));
        assertFalse(step2.isSMSVerified);
        assertTrue(step2.etSMSNum.isEnabled() && step2.btnConfirm.isEnabled());

        // The retry succeeds on the same step 2 screen and shows the success message.
        phone.step("sms");
        waitFor(() -> step2.isSMSVerified);
        assertEquals(View.VISIBLE, step2.successMessage.getVisibility());
    }

    @Test
    public void emptyNameAndFiveDigitResidentNumberShowTheirTexts() throws Exception {
        SMSVerification_01 step1 = step1();
        // The name is left empty and only five of the six front digits are typed. Both field
        // errors must show, the phone error stays INVISIBLE, and no dialog opens, so the terms
        // step is never reached.
        phone.type("id_verification_et_jumin1", "90010");
        phone.click("id_verification_next_button");

        assertEquals(View.VISIBLE, step1.txtNameErrorDescription.getVisibility());
        assertEquals("이름을 정확히 입력해 주세요.", text(step1.txtNameErrorDescription));
        assertEquals(View.VISIBLE, step1.txtJuminErrorDescription.getVisibility());
        assertEquals("주민등록번호 앞 7자리를 정확히 입력해 주세요.", text(step1.txtJuminErrorDescription));
        assertEquals(View.INVISIBLE, step1.txtPhoneErrorDescription.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The page opens step 1; the phone number comes from the SIM and the key from the server. */
    private SMSVerification_01 step1() throws Exception {
        // A popup command with a url opens step 1 on top of the web view.
        phone.bridge("{\"type\":\"command\",\"functionType\":\"popup\",\"value\":{\"url\":\"https://portal.example/certification\"}}");
        SMSVerification_01 step1 = reach(SMSVerification_01.class);
        // rsaKeyRes is filled when the server answers. setUp cleared it, so this waits for this
        // test's response.
        waitFor(() -> SMSVerification_01.rsaKeyRes != null);
        assertEquals("01012345678", text(step1.etPhone));
        return step1;
    }

    /** Fills step 1, accepts the carrier terms (the first on its detail screen) and returns step 2. */
    private SMSVerification_02 step2(String name) throws Exception {
        SMSVerification_01 step1 = step1();
        phone.type("id_verification_et_name", name);
        phone.type("id_verification_et_jumin1", "900101");
        phone.type("id_verification_et_jumin2", "1");
        // Tapping the carrier fills etTelecom with "SKT".
        phone.click("id_verification_txt_telecom_skt");
        assertEquals("SKT", text(step1.etTelecom));
        phone.click("id_verification_next_button");

        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.agree_popup_items);
        // The terms dialog fills its items after the terms server answers, so the test waits for
        // all four.
        waitFor(() -> items.getChildCount() == 4);
        View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.agree_popup_confirm_button);
        // The first item is accepted from its detail screen and items 1 and 2 through their check
        // boxes. confirm must still be disabled while item 2 is unchecked, and item 3 is never
        // checked.
        phone.click("agree_item_detail_button");
        phone.click("agree_detail_agree_button");
        items.getChildAt(1).findViewById(R.id.agree_item_check).performClick();
        assertFalse(confirm.isEnabled());
        items.getChildAt(2).findViewById(R.id.agree_item_check).performClick();
        phone.click("agree_popup_confirm_button");

        // Either step 2 or a NotifyPopupActivity may come on top. reach backs out of the popup.
        waitFor(() -> phone.top() instanceof SMSVerification_02 || phone.top() instanceof NotifyPopupActivity);
        return reach(SMSVerification_02.class);
    }

    /** Closes the kill popups of BaseActivity's integrity and root checks, which fail on this host. */
    private <T extends Activity> T reach(Class<T> screen) {
        // At most 10 back presses. If the screen never comes on top, cast throws
        // ClassCastException unless top is null.
        for (int i = 0; i < 10 && !screen.isInstance(phone.top()); i++) {
            phone.back();
        }
        return screen.cast(phone.top());
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /** Runs the app until the condition holds (the stand-in servers answer on other threads). */
    private void waitFor(BooleanSupplier condition) {
        // Gives up after 15 seconds. Each pass lets phone.settle run pending work, and the
        // assertion fails the test once the time has passed.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            phone.settle();
        }
    }
}
