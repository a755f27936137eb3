/*
 * Shows a confirmation screen for a transaction, built from the launching intent's "type" and
 * "content" extras: content marked "image/png" is decoded into an image view, and anything else is
 * shown as text. initView binds the title and buttons, and initCustomView then restyles them from
 * an optional asset JSON file, so it must run after initView because it uses the fields initView
 * assigns. The confirm button, the cancel button and the back key all end through responseResult,
 * which returns the plain status code together with an encoded error-code response and finishes
 * the activity.
 */
package com.zennelor.nexsign.client.uaf.authenticator.authenticatorcontrol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennelor.nexsign.client.uaf.authenticator.R;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagNexsignErrorCode;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagNexsignErrorCodeResponse;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionConfirmationActivity extends Activity {

    private static final String TAG = "TransactionConfirmationActivity";
    /**
     * Assigned by initView and stay null until then; initCustomView depends on them.
     */
    private Button confirmBtn, cancelBtn;
    private TextView titleTextView;

    /**
     * Maps the UI status to a numeric code, wraps it in TagNexsignErrorCode and encodes it: 0
     * gives 65538, 2 (cancel or back) gives 65539, and any other value, such as 1 from confirm,
     * gives 65536.
     */
    private byte[] convertExtendedErrorCode(int statusCode) {

        TagNexsignErrorCode error;

        if (statusCode == 0) {
            error = new TagNexsignErrorCode(Integer.valueOf(65538));
        } else if (2 == statusCode) {
            error = new TagNexsignErrorCode(Integer.valueOf(65539));
        } else {
            error = new TagNexsignErrorCode(Integer.valueOf(65536));
        }

        return TagNexsignErrorCodeResponse.newBuilder(error).encode();
    }

    /**
     * Builds a default rectangular shape with a stroke of strokeWidth pixels in borderColor,
     * filled with background.
     */
    private GradientDrawable generateDrawable(int strokeWidth, int borderColor, int background) {

        GradientDrawable shape = new GradientDrawable();

        shape.setStroke(strokeWidth, borderColor);
        shape.setColor(background);

        return shape;
    }

    /**
     * The empty state set matches every view state, so the button looks the same whether or not it
     * is pressed.
     */
    private StateListDrawable generateStateListDrawable(int strokeWidth, int borderColor, int background) {

        StateListDrawable state = new StateListDrawable();

        state.addState(new int[]{}, generateDrawable(strokeWidth, borderColor, background));

        return state;
    }

    /**
     * The text passed as defaultValue is the JSON document. It is parsed again on each call, and
     * the method returns the value at key, or null when the text is not valid JSON or the key is
     * absent.
     */
    private String getJsonValue (String defaultValue, String key) {

        String value = null;

        try {
            JSONObject jsonObject = new JSONObject(defaultValue);
            value = jsonObject.getString(key);
        } catch (JSONException ex) {
            ex.toString();
        }

        return value;
    }

    /**
     * Each key is optional, and a null result keeps the layout's own value. Colours are stored
     * without '#', so one is prepended before Color.parseColor; for example "FF0000" becomes
     * "#FF0000".
     */
    private void initCustomView() {

        String jsonObject = loadJsonFile(this, "custom_transaction_confirmation.json");

        // A missing asset makes loadJsonFile return null, which leaves the default look.
        if (jsonObject == null) return;

        String parsedValue = null;

        parsedValue = getJsonValue(jsonObject, "transactionConfirmationBgColor");

        if (parsedValue != null)
            findViewById(R.id.transactionConfirmationLayout).setBackgroundColor(Color.parseColor("#" + parsedValue));

        parsedValue = getJsonValue(jsonObject, "transactionConfirmationTitleStringColor");

        if (parsedValue != null)
            titleTextView.setTextColor(Color.parseColor("#" + parsedValue));

        parsedValue = getJsonValue(jsonObject, "transactionConfirmationTitleString");

        if (parsedValue != null)
            titleTextView.setText(parsedValue);

        parsedValue = getJsonValue(jsonObject, "transactionConfirmationTitleBgColor");

        if (parsedValue != null)
            titleTextView.setBackgroundColor(Color.parseColor("#" + parsedValue));

        parsedValue = getJsonValue(jsonObject, "transactionConfirmationAcceptString");

        if (parsedValue != null)
            confirmBtn.setText(parsedValue);

        parsedValue = getJsonValue(jsonObject, "transactionConfirmationAcceptStringColor");

        if (parsedValue != null)
            confirmBtn.setTextColor(Color.parseColor("#" + parsedValue));

        // Kept in its own variable because the border step below reuses it as the fill of the
        // bordered drawable; that setBackground then replaces the plain colour set here.
        String reserved = getJsonValue(jsonObject, "transactionConfirmationAcceptBgColor");

        if (reserved != null)
            confirmBtn.setBackgroundColor(Color.parseColor("#" + reserved));

        parsedValue = getJsonValue(jsonObject, "transactionConfirmationAcceptBorderColor");

        if (parsedValue != null)
            confirmBtn.setBackground(generateStateListDrawable(4, Color.parseColor("#" + parsedValue), Color.parseColor("#" + reserved)));

        parsedValue = getJsonValue(jsonObject, "transactionConfirmationCancelString");

        if (parsedValue != null)
            cancelBtn.setText(parsedValue);

        parsedValue = getJsonValue(jsonObject, "transactionConfirmationCancelStringColor");

        if (parsedValue != null)
            cancelBtn.setTextColor(Color.parseColor("#" + parsedValue));

        // reserved is reused here, now holding the cancel button's fill colour for its border
        // drawable.
        reserved = getJsonValue(jsonObject, "transactionConfirmationCancelBgColor");

        if (reserved != null)
            cancelBtn.setBackgroundColor(Color.parseColor("#" + reserved));

        parsedValue = getJsonValue(jsonObject, "transactionConfirmationCancelBorderColor");

        if (parsedValue != null)
            cancelBtn.setBackground(generateStateListDrawable(4, Color.parseColor("#" + parsedValue), Color.parseColor("#" + reserved)));
    }

    /**
     * Image bytes are decoded to a bitmap and stretched with FIT_XY, and null image content leaves
     * the view as laid out. Text bytes are decoded with the platform default charset after the
     * image view is hidden.
     */
    private void initView(boolean isImage, byte[] content) {

        if (isImage) {

            if (content != null) {
                ((ImageView) findViewById(R.id.image_view)).setImageBitmap(
                        BitmapFactory.decodeByteArray(content, 0, content.length));
                ((ImageView) findViewById(R.id.image_view)).setScaleType(ImageView.ScaleType.FIT_XY);
            }
        } else {

            findViewById(R.id.image_view).setVisibility(View.GONE);
            findViewById(R.id.text_view).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.text_view)).setText(new String(content));
        }

        titleTextView = (TextView) findViewById(R.id.transactionConfirmationTitle);
        confirmBtn = (Button) findViewById(R.id.confirm_button);
        cancelBtn = (Button) findViewById(R.id.cancel_button);

        // Confirm returns RESULT_OK with status 1, and cancel returns RESULT_CANCELED with status
        // 2.
        confirmBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                responseResult(RESULT_OK, 1);
            }
        });

        cancelBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                responseResult(RESULT_CANCELED, 2);
            }
        });
    }

    /**
     * The caller receives resultCode, the raw statusCode under "statusCode" and the encoded bytes
     * under "nexsignStatusCode"; the screen closes right after.
     */
    private void responseResult(int resultCode, int statusCode) {

        Intent intent = new Intent();

        intent.putExtra("statusCode", statusCode);
        intent.putExtra("nexsignStatusCode", convertExtendedErrorCode(statusCode));

        setResult(resultCode, intent);

        finish();
    }

    /**
     * Sizes the buffer from available() and decodes it with the default charset; any IOException,
     * such as a missing asset, yields null.
     */
    public String loadJsonFile(Context context, String filename) {

        String json = null;

        try {

            InputStream is = context.getAssets().open(filename);

            int size = is.available();
            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();

            json = new String(buffer);

        } catch (IOException ex) {
            ex.toString();
        }

        return json;
    }

    @Override
    public void onBackPressed() {

        // Back is treated the same as the cancel button.
        responseResult(RESULT_CANCELED, 2);

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The application theme comes first and the transparent style is layered over it.
        // requestWindowFeature has to precede setContentView, and overridePendingTransition(0, 0)
        // disables the opening animation.
        setTheme(getApplicationInfo().theme);
        getTheme().applyStyle(R.style.AuthBackgroundTransparent, true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        overridePendingTransition(0, 0);
        setContentView(R.layout.abd_auth_activity_transactionconfirmation_main);

        // Only the exact type "image/png" selects the image path, and a missing type falls through
        // to text.
        boolean isImage = "image/png".equals(getIntent().getStringExtra("type"));
        byte[] content = getIntent().getByteArrayExtra("content");

        initView(isImage, content);
        initCustomView();
    }
}
