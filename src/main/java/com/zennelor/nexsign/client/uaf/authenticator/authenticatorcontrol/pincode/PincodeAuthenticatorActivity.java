/*
 * Shows a six-digit PIN pad whose digit labels are shuffled and returns the outcome to the calling
 * activity as an Intent result. For the "verify_for_register" method the user types a PIN twice,
 * and a match stores 32 random bytes under a key hashed from the PIN, the calling app id and the
 * key id; those bytes are returned. Any other method hashes the entered PIN the same way and
 * returns the stored bytes if that key exists, allowing five wrong tries. Clicks fill mPinNumber,
 * updatePinView redraws from it, and a sixth digit triggers checkPinAuthentication. Every exit
 * goes through responseResult, which sets the result and finishes.
 */
package com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol.pincode;

import com.google.common.io.BaseEncoding;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennelor.nexsign.client.common_secure_lib.SecureStorageManager;
import com.zennelor.nexsign.client.common_secure_lib.storage.SecureStorage;
import com.zennelor.nexsign.client.uaf.authenticator.R;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagNexsignErrorCode;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagNexsignErrorCodeResponse;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import unnamed.ResourceUtils;

public class PincodeAuthenticatorActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "PincodeAuthenticatorActivity";
    /**
     * Six circle views and six collected digits; a check runs only once exactly this many digits
     * are held.
     */
    private static final int MAX_PIN_SIZE = 6;

    /**
     * Digits typed so far, in order; its ArrayList toString form such as "[1, 2, 3, 4, 5, 6]" is
     * what gets compared and hashed.
     */
    private List<Character> mPinNumber;
    private ImageView[] mNumberView;

    /**
     * In the register flow, true while collecting the first entry and false while collecting the
     * confirmation.
     */
    private boolean mIsCreatePin = false;
    /**
     * Set by every click so a pending one-second reset can tell whether the user typed again
     * during the error display.
     */
    private boolean mIsOnClick = false;
    /**
     * Wrong-PIN attempts left in the verify flow; the fifth failure reaches zero and cancels.
     */
    private short mLimitCount = 5;

    private TextView mTitleTextView;
    /**
     * Tracks window focus so onPause can tell a pause that follows a focus loss from one that does
     * not.
     */
    private boolean mIsWindowFocused = true;

    private String mTextTitileEnter = null;
    private String mTextTitileConfirm = null;

    private GradientDrawable mPinCircleFill = null;
    private GradientDrawable mPinCircleEmpty = null;
    private GradientDrawable mPinCircleError = null;

    private String mMethod = null;
    /**
     * String form of the first register entry, kept until the confirmation is compared against it.
     */
    private String mTempPin = null;
    /**
     * Decoded calling app id and the still-encoded key id; both are appended to the PIN string
     * before hashing, so the same PIN gives different storage keys per app and key.
     */
    private String mAppId = null;
    private String mEncodedKeyId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(getApplicationInfo().theme);
        getTheme().applyStyle(R.style.AuthBackgroundTransparent, true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        overridePendingTransition(0, 0);

        // Devices with a hardware menu or back key get the plain layout; others get the variant
        // made for an on-screen key bar.
        boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        if (hasMenuKey || hasBackKey) {
            setContentView(R.layout.abd_auth_activity_pincode_main);
        } else {
            setContentView(R.layout.abd_auth_activity_pincode_main_with_softkeybar);
        }

        Intent intent = getIntent();

        mMethod = intent.getStringExtra("method");
        // The calling app id arrives base64url-encoded and is decoded to a string here, while the
        // key id is kept in its encoded form.
        mAppId = new String(BaseEncoding.base64Url().decode(intent.getStringExtra("callingAppId")));
        mEncodedKeyId = intent.getStringExtra("Id");

        // Runs after the extras are read because initView branches on mMethod.
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only cancels when focus was already lost before the pause; a pause while the window is
        // still focused leaves the request open.
        if (mIsWindowFocused == false) {
            // Builds a cancelled result with an encoded error status; the same value is used for
            // cancel, header back and the back key.
            byte[] nexsignStatusCode = TagNexsignErrorCodeResponse.newBuilder(new TagNexsignErrorCode(65539)).encode();
            responseResult(Activity.RESULT_CANCELED, 2, nexsignStatusCode);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mIsWindowFocused = hasFocus;
    }

    private void initView() {
        mPinNumber = new ArrayList<Character>();
        mNumberView = new ImageView[MAX_PIN_SIZE];
        mNumberView[0] = (ImageView) findViewById(R.id.pincode_first);
        mNumberView[1] = (ImageView) findViewById(R.id.pincode_second);
        mNumberView[2] = (ImageView) findViewById(R.id.pincode_third);
        mNumberView[3] = (ImageView) findViewById(R.id.pincode_fourth);
        mNumberView[4] = (ImageView) findViewById(R.id.pincode_fifth);
        mNumberView[5] = (ImageView) findViewById(R.id.pincode_sixth);
        findViewById(R.id.button1).setOnClickListener(this);
        findViewById(R.id.button2).setOnClickListener(this);
        findViewById(R.id.button3).setOnClickListener(this);
        findViewById(R.id.button4).setOnClickListener(this);
        findViewById(R.id.button5).setOnClickListener(this);
        findViewById(R.id.button6).setOnClickListener(this);
        findViewById(R.id.button7).setOnClickListener(this);
        findViewById(R.id.button8).setOnClickListener(this);
        findViewById(R.id.button9).setOnClickListener(this);
        findViewById(R.id.button0).setOnClickListener(this);
        findViewById(R.id.button_back).setOnClickListener(this);
        findViewById(R.id.button_cancel).setOnClickListener(this);
        findViewById(R.id.image_view_header_back_button).setOnClickListener(this);

        mTitleTextView = (TextView) findViewById(R.id.textview_pincode_title);

        // Must run before updatePinView below, because it sets the title strings and the circle
        // drawables that updatePinView draws.
        initializeCustomUI();

        // The register method starts in the first-entry step; the verify method never uses
        // mIsCreatePin.
        if (mMethod.equals("verify_for_register")) {
            mIsCreatePin = true;
        }
        // Labels are randomised every time the screen opens, so onClick reads a button's text
        // rather than its id to know the digit.
        shuffleNumber();
        updatePinView();
    }

    @Override
    public void onClick(View v) {
        int key = v.getId();
        mIsOnClick = true;

        // While six digits are held, including the 200 ms before the check runs, every click,
        // cancel included, is ignored.
        if (mPinNumber.size() == MAX_PIN_SIZE) {
            return;
        }

        // The id checks come before the instanceof test because the delete and cancel controls are
        // also TextViews and would otherwise be added as digits.
        if (R.id.button_back == key) {
            deleteNum();
        } else if (R.id.button_cancel == key) {
            onBackPressed();
            return;
        } else if (R.id.image_view_header_back_button == key) {
            byte[] nexsignStatusCode = TagNexsignErrorCodeResponse.newBuilder(new TagNexsignErrorCode(65539)).encode();
            responseResult(Activity.RESULT_CANCELED, 2, nexsignStatusCode);
        } else if (v instanceof TextView) {
            TextView view = (TextView) v;
            // The first character of the label is the digit, since shuffleNumber gives each button
            // a single-digit text.
            mPinNumber.add(Character.valueOf(view.getText().charAt(0)));
        }
        updatePinView();

        // The short delay lets the sixth circle show as filled before the check runs and possibly
        // clears or finishes the screen.
        if (mPinNumber.size() == MAX_PIN_SIZE) {

            mTitleTextView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkPinAuthentication();
                }
            }, 200);

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change handed to this activity ends the request as cancelled, through
        // onBackPressed.
        onBackPressed();
    }

    private void checkPinAuthentication() {
        // Register flow: first pass saves the entry, second pass compares it. For example,
        // "123456" then "123456" stores and returns new bytes, while "123456" then "654321"
        // restarts from the first entry.
        if (mMethod.equals("verify_for_register")) {
            if (mIsCreatePin) {
                mIsCreatePin = false;
                // Stores the list's string form, so the later equality test compares "[1, 2, 3, 4,
                // 5, 6]" style strings.
                mTempPin = mPinNumber.toString();
                // Clearing redraws the view, and with mIsCreatePin now false the title switches to
                // the confirm text.
                clearNum();
            } else {
                if (mPinNumber.toString().equals(mTempPin)) {
                    // If storage fails storePin returns null, and the OK result then carries no
                    // uniqueIdList.
                    byte[] uniqueId = storePin();
                    responseResult(Activity.RESULT_OK, 1, uniqueId);
                } else {
                    // A mismatch goes back to the first-entry step, so both entries must be typed
                    // again.
                    mIsCreatePin = true;
                    mPinNumber.clear();
                    updateIncorrectView();
                    // Reset here and set again by onClick; if the user taps within the second, the
                    // delayed clear is skipped so a newly typed digit is not wiped.
                    mIsOnClick = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!mIsOnClick) {
                                clearNum();
                            }
                        }
                    }, 1000);
                }
            }
            return;
        }

        // Verify flow: a wrong PIN is detected only because its derived key has no stored entry.
        byte[] uniqueId = checkPin();
        if (uniqueId == null) {
            // With the starting count of 5, failures leave 4, 3, 2, 1 and keep the screen open;
            // the fifth failure reaches 0 and ends the request.
            mLimitCount--;
            if (mLimitCount > 0) {
                mPinNumber.clear();
                updateIncorrectView();
                mIsOnClick = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!mIsOnClick) {
                            clearNum();
                        }
                    }
                }, 1000);
            } else {
                // The error code here differs from the cancel code used elsewhere, so the caller
                // can tell exhausted attempts from a user cancel.
                byte[] nexsignStatusCode = TagNexsignErrorCodeResponse.newBuilder(new TagNexsignErrorCode(65538)).encode();
                responseResult(Activity.RESULT_CANCELED, 2, nexsignStatusCode);
            }
        } else {
            responseResult(Activity.RESULT_OK, 1, uniqueId);
        }
    }

    /**
     * Success puts the single base64url-encoded entry in "uniqueIdList"; any other result puts the
     * raw entry bytes in "nexsignStatusCode". "statusCode" is always set, and the activity
     * finishes right after.
     */
    private void responseResult(int resultCode, int statusCode, byte[] entry) {
        Intent responseData = new Intent();
        responseData.putExtra("statusCode", statusCode);
        if (resultCode == Activity.RESULT_OK) {
            if (entry != null) {
                ArrayList<String> uniqueIdList = new ArrayList<String>();
                uniqueIdList.add(BaseEncoding.base64Url().encode(entry));
                responseData.putStringArrayListExtra("uniqueIdList", uniqueIdList);
            }
        } else if (entry != null) {
            responseData.putExtra("nexsignStatusCode", entry);
        }
        setResult(resultCode, responseData);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Sets the cancelled result before the default handling runs, so the caller never gets a
        // result without this status code.
        byte[] nexsignStatusCode = TagNexsignErrorCodeResponse.newBuilder(new TagNexsignErrorCode(65539)).encode();
        responseResult(Activity.RESULT_CANCELED, 2, nexsignStatusCode);
        super.onBackPressed();
    }

    /**
     * Each setting is looked up by resource name, and an id of 0 means the host app does not
     * define it, so the bundled default or the layout's own value stays.
     */
    private void initializeCustomUI() {

        int id = ResourceUtils.getResourceId(PincodeAuthenticatorActivity.this, "abd_custom_auth_pincode_title_enter", "string");
        if (id == 0) {
            id = R.string.abd_auth_pincode_title_enter;
        }
        mTextTitileEnter = getString(id);

        id = ResourceUtils.getResourceId(PincodeAuthenticatorActivity.this, "abd_custom_auth_pincode_title_confirm", "string");
        if (id == 0) {
            id = R.string.abd_auth_pincode_title_confirm;
        }
        mTextTitileConfirm = getString(id);

        id = ResourceUtils.getResourceId(PincodeAuthenticatorActivity.this, "abd_custom_auth_pincode_button_clear", "string");
        if (id != 0) {
            ((TextView) findViewById(R.id.button_cancel)).setText(getString(id));
        }

        id = ResourceUtils.getResourceId(PincodeAuthenticatorActivity.this, "abd_custom_auth_pincode_button_delete", "string");
        if (id != 0) {
            ((TextView) findViewById(R.id.button_back)).setText(getString(id));
        }

        // The pressed color fills slot 0 and the normal color slot 1, matching the order of the
        // state arrays.
        boolean isTextColorSelector = false;
        int[][] states = new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{-android.R.attr.state_pressed}};
        int[] colors = new int[2];

        id = ResourceUtils.getResourceId(PincodeAuthenticatorActivity.this, "abd_custom_auth_pincode_button_clear_delete_pressed_color", "color");
        if (id != 0) {
            colors[0] = ResourceUtils.getColor(PincodeAuthenticatorActivity.this, id);
            isTextColorSelector = true;
        }

        // Both the pressed and the normal color are needed for the clear/delete selector
        id = ResourceUtils.getResourceId(PincodeAuthenticatorActivity.this, "abd_custom_auth_pincode_button_clear_delete_color", "color");
        if (id != 0) {
            colors[1] = ResourceUtils.getColor(PincodeAuthenticatorActivity.this, id);
        } else {
            isTextColorSelector = false;
        }

        if (isTextColorSelector == true) {
            ColorStateList myList = new ColorStateList(states, colors);
            ((TextView) findViewById(R.id.button_cancel)).setTextColor(myList);
            ((TextView) findViewById(R.id.button_back)).setTextColor(myList);
        }

        id = ResourceUtils.getResourceId(PincodeAuthenticatorActivity.this, "abd_custom_auth_pincode_title_text_color", "color");
        if (id != 0) {
            mTitleTextView.setTextColor(ResourceUtils.getColor(PincodeAuthenticatorActivity.this, id));
        }

        // Reset so the clear/delete outcome does not decide whether the digit text selector is
        // applied.
        isTextColorSelector = false;
        StateListDrawable stateListDrawable = new StateListDrawable();
        boolean isStateListDrawable = false;

        // The shared button background is used only when a pressed color exists; the normal-state
        // drawable is added only if its own color is defined.
        id = ResourceUtils.getResourceId(PincodeAuthenticatorActivity.this, "abd_custom_auth_pincode_button_pressed_color", "color");
        if (id != 0) {
            GradientDrawable divLeftDrawable = (GradientDrawable) ResourceUtils.getDrawable(PincodeAuthenticatorActivity.this, R.drawable.abd_auth_pin_button_oval_pressed);
            divLeftDrawable.setColor(ResourceUtils.getColor(PincodeAuthenticatorActivity.this, id));
            // The same optional stroke color is applied to both the pressed and the normal oval.
            id = ResourceUtils.getResourceId(PincodeAuthenticatorActivity.this, "abd_custom_auth_pincode_button_stroke_color", "color");
            if (id != 0) {
                divLeftDrawable.setStroke(1, ResourceUtils.getColor(PincodeAuthenticatorActivity.this, id));
            }
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, divLeftDrawable);

            isStateListDrawable = true;
        }

        id = ResourceUtils.getResourceId(PincodeAuthenticatorActivity.this, "abd_custom_auth_pincode_button_normal_color", "color");
        if (id != 0) {
            GradientDrawable divLeftDrawable = (GradientDrawable) ResourceUtils.getDrawable(PincodeAuthenticatorActivity.this, R.drawable.abd_auth_pin_button_oval_normal);
            divLeftDrawable.setColor(ResourceUtils.getColor(PincodeAuthenticatorActivity.this, id));
            id = ResourceUtils.getResourceId(PincodeAuthenticatorActivity.this, "abd_custom_auth_pincode_button_stroke_color", "color");
            if (id != 0) {
                divLeftDrawable.setStroke(1, ResourceUtils.getColor(PincodeAuthenticatorActivity.this, id));
            }
            stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, divLeftDrawable);
        }

        if (isStateListDrawable == true) {
            // All digit buttons and the extra view share one StateListDrawable instance.
            findViewById(R.id.button0).setBackground(stateListDrawable);
            findViewById(R.id.button1).setBackground(stateListDrawable);
            findViewById(R.id.button2).setBackground(stateListDrawable);
            findViewById(R.id.button3).setBackground(stateListDrawable);
            findViewById(R.id.button4).setBackground(stateListDrawable);
            findViewById(R.id.button5).setBackground(stateListDrawable);
            findViewById(R.id.button6).setBackground(stateListDrawable);
            findViewById(R.id.button7).setBackground(stateListDrawable);
            findViewById(R.id.button8).setBackground(stateListDrawable);
            findViewById(R.id.button9).setBackground(stateListDrawable);
            findViewById(R.id.forBugFix).setBackground(stateListDrawable);
        }

        states = new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{-android.R.attr.state_pressed}};
        colors = new int[2];

        // The digit text selector is applied whenever a pressed text color is found, whether or
        // not a normal text color is defined.
        id = ResourceUtils.getResourceId(PincodeAuthenticatorActivity.this, "abd_custom_auth_pincode_button_text_pressed_color", "color");
        if (id != 0) {
            colors[0] = ResourceUtils.getColor(PincodeAuthenticatorActivity.this, id);
            isTextColorSelector = true;
        }

        id = ResourceUtils.getResourceId(PincodeAuthenticatorActivity.this, "abd_custom_auth_pincode_button_text_color", "color");
        if (id != 0) {
            colors[1] = ResourceUtils.getColor(PincodeAuthenticatorActivity.this, id);
        }

        if (isTextColorSelector == true) {
            ColorStateList myList = new ColorStateList(states, colors);
            ((Button) findViewById(R.id.button0)).setTextColor(myList);
            ((Button) findViewById(R.id.button1)).setTextColor(myList);
            ((Button) findViewById(R.id.button2)).setTextColor(myList);
            ((Button) findViewById(R.id.button3)).setTextColor(myList);
            ((Button) findViewById(R.id.button4)).setTextColor(myList);
            ((Button) findViewById(R.id.button5)).setTextColor(myList);
            ((Button) findViewById(R.id.button6)).setTextColor(myList);
            ((Button) findViewById(R.id.button7)).setTextColor(myList);
            ((Button) findViewById(R.id.button8)).setTextColor(myList);
            ((Button) findViewById(R.id.button9)).setTextColor(myList);
        }

        // Each of the three circles is either a new oval built from the custom color or the
        // bundled drawable, so all three are non-null once this finishes.
        id = ResourceUtils.getResourceId(PincodeAuthenticatorActivity.this, "abd_custom_auth_pincode_circle_fill_color", "color");
        if (id != 0) {
            mPinCircleFill = new GradientDrawable();
            mPinCircleFill.setShape(GradientDrawable.OVAL);
            mPinCircleFill.setColor(ResourceUtils.getColor(PincodeAuthenticatorActivity.this, id));
            // Fill and empty circles take their outline from the sub-button color, while the error
            // circle uses its own fill color for the outline.
            int subBtnColor = ResourceUtils.getResourceId(PincodeAuthenticatorActivity.this, "abd_auth_pincode_sub_btn_color", "color");
            mPinCircleFill.setStroke(1, ResourceUtils.getColor(PincodeAuthenticatorActivity.this, subBtnColor));
        } else {
            mPinCircleFill = (GradientDrawable) ResourceUtils.getDrawable(PincodeAuthenticatorActivity.this, R.drawable.abd_auth_pin_circle_fill);
        }

        id = ResourceUtils.getResourceId(PincodeAuthenticatorActivity.this, "abd_custom_auth_pincode_circle_empty_color", "color");
        if (id != 0) {
            mPinCircleEmpty = new GradientDrawable();
            mPinCircleEmpty.setShape(GradientDrawable.OVAL);
            mPinCircleEmpty.setColor(ResourceUtils.getColor(PincodeAuthenticatorActivity.this, id));
            int subBtnColor = ResourceUtils.getResourceId(PincodeAuthenticatorActivity.this, "abd_auth_pincode_sub_btn_color", "color");
            mPinCircleEmpty.setStroke(1, ResourceUtils.getColor(PincodeAuthenticatorActivity.this, subBtnColor));
        } else {
            mPinCircleEmpty = (GradientDrawable) ResourceUtils.getDrawable(PincodeAuthenticatorActivity.this, R.drawable.abd_auth_pin_circle_empty);
        }

        id = ResourceUtils.getResourceId(PincodeAuthenticatorActivity.this, "abd_custom_auth_pincode_circle_error_color", "color");
        if (id != 0) {
            mPinCircleError = new GradientDrawable();
            mPinCircleError.setShape(GradientDrawable.OVAL);
            mPinCircleError.setColor(ResourceUtils.getColor(PincodeAuthenticatorActivity.this, id));
            mPinCircleError.setStroke(1, ResourceUtils.getColor(PincodeAuthenticatorActivity.this, id));
        } else {
            mPinCircleError = (GradientDrawable) ResourceUtils.getDrawable(PincodeAuthenticatorActivity.this, R.drawable.abd_auth_pin_circle_error);
        }

        // Optional custom background for the whole screen.
        id = ResourceUtils.getResourceId(PincodeAuthenticatorActivity.this, "abd_custom_auth_pincode_background_color", "color");
        if (id != 0) {
            findViewById(R.id.relativeLayoutView).setBackgroundColor(ResourceUtils.getColor(PincodeAuthenticatorActivity.this, id));
        }

    }

    /**
     * Fills the values 0 to 9 and then swaps each position with a SecureRandom-chosen position, so
     * the ten buttons always show each digit exactly once.
     */
    private void shuffleNumber() {
        final byte[] numArray = new byte[10];
        for (int i = 0; i < numArray.length; i++) {
            numArray[i] = (byte) i;
        }
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < numArray.length; i++) {
            int randomPosition = random.nextInt(numArray.length);
            byte temp = numArray[i];
            numArray[i] = numArray[randomPosition];
            numArray[randomPosition] = temp;
        }

        ((Button) findViewById(R.id.button1)).setText(Byte.toString(numArray[0]));
        ((Button) findViewById(R.id.button2)).setText(Byte.toString(numArray[1]));
        ((Button) findViewById(R.id.button3)).setText(Byte.toString(numArray[2]));
        ((Button) findViewById(R.id.button4)).setText(Byte.toString(numArray[3]));
        ((Button) findViewById(R.id.button5)).setText(Byte.toString(numArray[4]));
        ((Button) findViewById(R.id.button6)).setText(Byte.toString(numArray[5]));
        ((Button) findViewById(R.id.button7)).setText(Byte.toString(numArray[6]));
        ((Button) findViewById(R.id.button8)).setText(Byte.toString(numArray[7]));
        ((Button) findViewById(R.id.button9)).setText(Byte.toString(numArray[8]));
        ((Button) findViewById(R.id.button0)).setText(Byte.toString(numArray[9]));
    }

    /**
     * Empties the entry and redraws, which also hides the incorrect message and refreshes the
     * title for the current step.
     */
    private void clearNum() {
        mPinNumber.clear();
        updatePinView();
    }

    private void deleteNum() {
        // Deleting with nothing typed is a no-op.
        if (mPinNumber.size() > 0) {
            mPinNumber.remove(mPinNumber.size() - 1);
            updatePinView();
        }
    }

    private void updatePinView() {
        // Positions below the typed count are filled; for example, three digits show three filled
        // and three empty circles.
        int size = mPinNumber.size();
        for (int i = 0; i < MAX_PIN_SIZE; i++) {
            mNumberView[i].setImageDrawable(((i < size) ? mPinCircleFill : mPinCircleEmpty));
        }

        // Only the second register step shows the confirm title; every other state shows the enter
        // title.
        if (mMethod.equals("verify_for_register")) {
            if (mIsCreatePin) {
                mTitleTextView.setText(mTextTitileEnter);
            } else {
                mTitleTextView.setText(mTextTitileConfirm);
            }
        } else {
            mTitleTextView.setText(mTextTitileEnter);
        }

        // Any redraw hides the error message, so it stays visible only until the next reset or
        // keypress.
        findViewById(R.id.text_view_incorrect_message).setVisibility(View.INVISIBLE);
    }

    private void updateIncorrectView() {
        // Marks all six circles as errors, whatever number of digits was typed.
        for (int i = 0; i < MAX_PIN_SIZE; i++) {
            mNumberView[i].setImageDrawable(mPinCircleError);
        }

        findViewById(R.id.text_view_incorrect_message).setVisibility(View.VISIBLE);
    }

    private byte[] checkPin() {
        SecureStorage secureStorage = SecureStorageManager.newSecureStorage(this);
        // The storage key is the encoded SHA-256 of the list string plus app id plus key id, built
        // the same way as in storePin so a matching PIN finds the stored entry.
        byte[] key = Base64.encode(getSha256HashedValue((mPinNumber.toString().concat(mAppId).concat(mEncodedKeyId)).getBytes()), 11);
        byte[] data = null;
        if (secureStorage.isExist(key)) {
            data = secureStorage.getData(key);
        }

        byte[] ret = null;
        if (data != null) {
            // Returns the stored bytes decoded back to raw form, or null when no entry exists for
            // this key.
            ret = Base64.decode(data, 11);
        }
        return ret;
    }

    private byte[] storePin() {
        SecureStorage secureStorage = SecureStorageManager.newSecureStorage(this);
        // The returned secret is 32 random bytes, not derived from the PIN; the PIN only chooses
        // the key it is stored under.
        byte[] data = new byte[32];
        new SecureRandom().nextBytes(data);
        byte[] key = Base64.encode(getSha256HashedValue((mPinNumber.toString().concat(mAppId).concat(mEncodedKeyId)).getBytes()), 11);
        // Any old entry under the same key is removed first, so registering the same PIN, app and
        // key id again replaces its bytes.
        if (secureStorage.isExist(key)) {
            secureStorage.remove(key);
        }

        // A failed store removes the key so no partial entry is left, and null is returned.
        if (!(secureStorage.store(key, Base64.encode(data, 11)))) {
            secureStorage.remove(key);
            return null;
        }
        return data;
    }

    /**
     * Hashes the whole input at once and returns the 32-byte digest.
     */
    private byte[] getSha256HashedValue(byte[] bytesToBeHashed) {
        MessageDigest messageDigest;
        byte[] tempDigest = null;

        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(bytesToBeHashed);
            tempDigest = messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            // returns null when SHA-256 is unavailable
        }
        return tempDigest;
    }

}
