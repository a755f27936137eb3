/*
 * Builds AlertDialogs from a title, a message and button labels with their listeners. It only
 * creates them; the caller decides when to show them.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Message dialogs with one or two buttons; the caller shows them.
 */
public class DialogHelper {

    public static AlertDialog createDialog(Context context, String title, String message, String button,
                                           DialogInterface.OnClickListener listener) {
        // A null listener still lets the button close the dialog, because AlertDialog buttons
        // dismiss on click.
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(button, listener).create();
    }

    public static AlertDialog createDialog(Context context, String title, String message,
                                           String negativeButton, DialogInterface.OnClickListener negativeListener,
                                           String positiveButton, DialogInterface.OnClickListener positiveListener) {
        // The negative button goes in before the positive one; Android places each by its role,
        // not by call order.
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setNegativeButton(negativeButton, negativeListener)
                .setPositiveButton(positiveButton, positiveListener).create();
    }
}
