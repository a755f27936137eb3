/*
 * Drives the account selector under Robolectric with two user names, then reads back the result
 * code and extras it set. start() launches it the way the caller does, and each test clicks
 * widgets before inspecting the result. One test checks that OK starts disabled and that a picked
 * row comes back as an index and a name; the other checks that cancelling finishes with no
 * selection.
 */
package com.zennelor.nexsign.client.uaf.asm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.zennelor.nexsign.client.uaf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SelectorUITest {

    /** As AsmLibActivity.requestUserSelection starts it, for request code 9. */
    private SelectorUI start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectorUI.class)
                .putStringArrayListExtra("USER_NAME", new ArrayList<>(Arrays.asList("alice", "bob")));
        // setup() runs create, start and resume, so the list is laid out and its rows exist as
        // children by the time a test clicks them.
        return Robolectric.buildActivity(SelectorUI.class, intent).setup().get();
    }

    @Test
    public void thePickedAccountIsReturned() {
        SelectorUI selector = start();
        assertFalse(selector.findViewById(R.id.okButton).isEnabled());

        ListView list = selector.findViewById(R.id.listUserSelector);
        // Position 1 is the second name, so the extras below must carry index 1 and "bob".
        list.performItemClick(list.getChildAt(1), 1, 1);
        selector.findViewById(R.id.okButton).performClick();

        Intent result = shadowOf(selector).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        // The default of -1 keeps an absent extra apart from a real index 0.
        assertEquals(1, result.getIntExtra("UserSelectedIndex", -1));
        assertEquals("bob", result.getStringExtra("UserSelectedUser"));
        // The default of false makes this fail when the extra is absent, so the activity must put
        // it explicitly.
        assertTrue(result.getBooleanExtra("IsUserSelected", false));
    }

    @Test
    public void cancelReturnsNoAccount() {
        SelectorUI selector = start();
        selector.findViewById(R.id.cancelButton).performClick();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(selector).getResultCode());
        // The default of true makes this fail when the extra is absent, so a cancel must still put
        // IsUserSelected as false.
        assertFalse(shadowOf(selector).getResultIntent().getBooleanExtra("IsUserSelected", true));
        assertTrue(selector.isFinishing());
    }
}
