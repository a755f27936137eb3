/*
 * Tests the activity that connects the authenticator to the biometrics manager, and one
 * fingerprint flow. connect() starts the connector with the extras a face launcher passes and runs
 * the OperationManager activity that the connector starts for a result. It then feeds that result
 * back and returns what the connector answers. An enrol followed by a verify must report the same
 * unique IDs, an unsupported type must finish at once with a failure, and the fingerprint activity
 * must stay open when its prompt's button_nagative is pressed with no finger enrolled.
 */
package com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;

import com.zennelor.nexsign.client.biometricsmanager.OperationManager;
import com.zennelor.nexsign.client.uaf.authenticator.R;
import com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.androidfingerprint.AndroidFingerprintAbstractAuthenticatorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import androidkeystore.AndroidKeyStoreProvider;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FidoManagerConnectorActivityTest {

    /** As the face launchers start it (request code 1001); the biometrics manager's answer is relayed. */
    private Intent connect(String method) {
        // method, type "face", vendor, appId, id and userName are the extras the connector reads
        // for a face request.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FidoManagerConnectorActivity.class)
                .putExtra("method", method).putExtra("type", "face").putExtra("vendor", "sensory")
                .putExtra("appId", "aHR0cHM6Ly9wb3J0YWwuZXhhbXBsZQ").putExtra("id", "a2V5MQ").putExtra("userName", "alice");
        // By the end of setup() the connector must already have started the biometrics manager for
        // a result.
        Activity connector = Robolectric.buildActivity(FidoManagerConnectorActivity.class, intent).setup().get();
        ShadowActivity.IntentForResult started = shadowOf(connector).getNextStartedActivityForResult();
        assertEquals(OperationManager.class.getName(), started.intent.getComponent().getClassName());

        // The manager is set up with exactly the intent it was started with, and by then its
        // result code and intent are set.
        Activity manager = Robolectric.buildActivity(OperationManager.class, started.intent).setup().get();
        shadowOf(connector).receiveResult(started.intent, shadowOf(manager).getResultCode(), shadowOf(manager).getResultIntent());
        // This is the connector's own result intent, what its caller would receive.
        return shadowOf(connector).getResultIntent();
    }

    @Test
    public void faceGoesToTheBiometricsManagerWithTheKeyId() {
        // An enrol must return a non-null uniqueIdList.
        List<String> enrolled = connect("enroll_for_register").getStringArrayListExtra("uniqueIdList");
        assertNotNull(enrolled);

        // The verify runs in new activity instances, so an equal list shows the enrolment outlived
        // them; status 1 is the success value here.
        Intent verified = connect("verify_for_authenticate");
        assertEquals(1, verified.getIntExtra("statusCode", -1));
        assertEquals(enrolled, verified.getStringArrayListExtra("uniqueIdList"));
    }

    @Test
    public void anUnknownTypeAnswersWithAFailure() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FidoManagerConnectorActivity.class)
                .putExtra("method", "verify_for_authenticate").putExtra("type", "iris");
        // With type "iris" setup() alone finishes the connector, and no biometrics manager is
        // started.
        Activity connector = Robolectric.buildActivity(FidoManagerConnectorActivity.class, intent).setup().get();
        assertTrue(connector.isFinishing());
        // The default -1 makes a missing statusCode fail, not pass as 0.
        assertEquals(0, shadowOf(connector).getResultIntent().getIntExtra("statusCode", -1));
    }

    @Test
    public void enrollingAFingerFromThePromptKeepsTheRegistrationOpen() {
        // The fingerprint activity creates keys through the Android keystore provider installed
        // here.
        AndroidKeyStoreProvider.install();
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        // The sensor is present but has no enrolled finger, the case where the prompt offers
        // enrolment.
        sensor.setDefaultFingerprints(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AndroidFingerprintAbstractAuthenticatorActivity.class)
                .putExtra("method", "enroll_for_register").putExtra("appId", "aHR0cHM6Ly9wb3J0YWwuZXhhbXBsZQ").putExtra("id", "a2V5MQ");
        ActivityController<AndroidFingerprintAbstractAuthenticatorActivity> controller =
                Robolectric.buildActivity(AndroidFingerprintAbstractAuthenticatorActivity.class, intent).setup();
        // Idling lets the prompt dialog show before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button of the latest dialog is the one pressed while no finger is enrolled.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_nagative).performClick();
        // Pausing stands for leaving the activity while a finger is enrolled; it must not finish
        // meanwhile.
        controller.pause();
        assertFalse(controller.get().isFinishing());
    }
}
