package com.zennelor.nexsign.client.uaf.client.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.zennelor.nexsign.client.uaf.client.common.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Base Activity for Authenticator Selection.
 */
public class BaseAuthenticatorSelectorActivity extends Activity {

    private static final String TAG = BaseAuthenticatorSelectorActivity.class.getSimpleName();

    /**
     * Sent as the index on cancel, and the initial selection before any click.
     */
    protected static final Integer UNSELECTED = -1;
    /**
     * The intent to use the Authenticator Selection Activity for the FIDO Client SDK
     */
    public static final String INTENT_AUTHENTICATOR_SELECTOR_ACTION = "com.zennelor.nexsign.client.uaf.FIDO_AUTHENTICATOR_SELECTOR";

    /**
     * An ArrayList of {@link AuthenticatorInfoMessage}. The ArrayList is transferred from FIDO Client to this BaseAuthenticatorSelectorActivity
     */
    private static final String INTENT_AUTH_INFO_LIST = "AuthenticatorInfoList";

    /**
     * A boolean flag which decides whether the result is confirmed or not
     */
    private static final String INTENT_IS_SELECTED = "IsSelected";

    /**
     * An Integer which indicates the index of the selected Authenticator.
     */
    private static final String INTENT_AUTH_INFO_SELECTED_INDEX = "AuthenticatorInfoSelectedIndex";

    /**
     * The {@link AuthenticatorInfoMessage} list initialized from the intent
     */
    protected final List<AuthenticatorInfoMessage> mAuthInfoList = new ArrayList<AuthenticatorInfoMessage>();

    /**
     * Entries that fail parsing or validation are logged and skipped, so list positions count only
     * valid entries.
     */
    private void initializeAuthenticatorInfo(Intent intent) {
        // Throws NullPointerException if the intent carries no list under this key.
        List<String> authenticatorInfoJsonList = intent.getStringArrayListExtra(INTENT_AUTH_INFO_LIST);
        
        for (String authenticatorInfoJson : authenticatorInfoJsonList) {
            try {
                AuthenticatorInfoMessage messages = AuthenticatorInfoMessage.fromJson(authenticatorInfoJson);
                mAuthInfoList.add(messages);
            } catch (IllegalArgumentException| IllegalStateException e) {
                Log.w(TAG, "AuthenticatorInfoMessage.fromJson(authenticatorInfo=" + authenticatorInfoJson + ") occurred Exception.");
            }
        }
    }

    /**
     * Returns the {@link AuthenticatorInfoMessage} at a specified position from the initialized list.
     * 
     * If any IndexOutOfBoundsException has occurred, returns null.
     * 
     * @return {@link AuthenticatorInfoMessage} at a specified position from the initialized list.
     */
    protected AuthenticatorInfoMessage getAuthenticatorInfoAtIndex(int index) {
        // Out-of-range indexes, including negative ones, return null instead of throwing.
        try {
            return mAuthInfoList.get(index);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }
    
    /**
     * Returns all of initialized list
     * 
     * @return {@link AuthenticatorInfoMessage} list
     */
    protected List<AuthenticatorInfoMessage> getAuthenticatorInfoList () {
        // Returns the live list, not a copy; changes by callers affect the activity's state.
        return mAuthInfoList;
    }
    
    protected int getAuthenticatorInfoListSize() {
        return mAuthInfoList.size();
    }
    
    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Runs in every onCreate, including recreation.
        initializeAuthenticatorInfo(getIntent());
    }

    /**
     * Send cancel signal to be recognized
     */
    protected void sendCancelMessage() {
        Intent intent = new Intent ();
        intent.putExtra(INTENT_IS_SELECTED, false);
        // UNSELECTED (-1) lets the caller tell cancel from a real index even without reading the
        // flag.
        intent.putExtra(INTENT_AUTH_INFO_SELECTED_INDEX, UNSELECTED);

        this.setResult(RESULT_CANCELED, intent);
    }

    /**
     * Send confirm signal to be recognized
     *
     * @param selectedIndex Authenticator Index selected by the user through the Authenticator Selection UI.
     */
    protected void sendConfirmMessage(int selectedIndex) {
        Intent intent = new Intent ();
        intent.putExtra(INTENT_IS_SELECTED, true);
        intent.putExtra(INTENT_AUTH_INFO_SELECTED_INDEX, selectedIndex);

        // Only sets the result; the caller must still call finish() for it to be delivered.
        this.setResult(RESULT_OK, intent);
    }

}
