/*
 * Declares an activity with no behaviour beyond the platform Activity defaults.
 */
package com.melvirio.mcare;

import android.app.Activity;

public class PushDetailActivity extends Activity {
}
