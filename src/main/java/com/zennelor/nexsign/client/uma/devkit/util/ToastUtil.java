/*
 * Shows a short toast with a custom layout holding the given message, placed near the bottom of
 * the screen.
 */
package com.zennelor.nexsign.client.uma.devkit.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zennelor.nexsign.client.uma.devkit.R;

public class ToastUtil {
    public static void showToast(Context c, String message) {

        // Only an Activity can supply the layout inflater and the root lookup used here. Any other
        // Context, or null, makes the call do nothing.
        if (c instanceof Activity) {
            Activity context = (Activity) c;
            LayoutInflater inflater = context.getLayoutInflater();
            View layout = inflater.inflate(R.layout.toast_msg_layout, (ViewGroup) context.findViewById(R.id.toast_root));
            TextView text = (TextView) layout.findViewById(R.id.toast_message);
            text.setText(message);

            Toast toast = new Toast(c);
            // The y offset of 120 pixels lifts the toast above the bottom edge.
            toast.setGravity(Gravity.BOTTOM, 0, 120);
            toast.setDuration(Toast.LENGTH_SHORT);

            //Set View to toast
            toast.setView(layout);
            toast.show();
        }
    }
}
