package fcm;

import android.content.Context;

import com.google.firebase.FirebaseApp;

/**
 * Makes sure Firebase is set up before the push code asks it for a token.
 */
public class FirebaseInit {

    public static void initialize(Context context) {
        // A repeat call returns the existing default app; the result is ignored here.
        FirebaseApp.initializeApp(context);
    }
}
