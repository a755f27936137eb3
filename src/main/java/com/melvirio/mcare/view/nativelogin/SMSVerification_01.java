/*
 * Collects a user's name, a seven-digit resident number prefix, a carrier and a phone number,
 * checks them, and asks the server to start SMS identity verification before handing off to the
 * next screen. onCreate binds views, starts an asynchronous RSA public key fetch into a static
 * field, and wires text watchers that move focus between fields. The next button validates the
 * input and, when every check passes, shows an agreement popup whose confirmation calls
 * successTelcomAgree. That method covers the screen with a progress overlay, disables input and
 * calls requestIDVerification, which encrypts each field with the fetched key and posts the
 * request with Retrofit. On result code "0000" the entered values and server sequence numbers go
 * as JSON to SMSVerification_02; every other outcome shows an error and re-enables input, while a
 * carrier picker is inflated over the content and removed once a carrier is tapped.
 */
package com.melvirio.mcare.view.nativelogin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import android.app.AlertDialog;

import com.amc.mphr1.mphrui.R;
import com.google.gson.Gson;
import com.melvirio.mcare.commons.BaseActivity;

import app.mcare.InputValidator;
import app.mcare.RsaCrypto;
import app.logging.Logger;

import api.ApiProvider;
import api.RsaKeyManager;

import callback.PermissionCallback;

import app.factory.Provider;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import popup.AgreeBottomPopup;

import model.IdVerificationRequest;
import model.IdVerificationResponse;
import model.RsaKeyResponse;

/**
 * The activity is also the click listener for its fields, button and containers, and onClick
 * dispatches on the clicked view's id.
 */
@SuppressLint("NonConstantResourceId")
public class SMSVerification_01 extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so one key response is shared by every instance of this activity in the process and
     * outlives a finished instance. It stays null until the handler in requestRSAKey receives an
     * RsaKeyResponse, and requestIDVerification will not proceed while it is null.
     */
    static RsaKeyResponse rsaKeyRes = null; // RSA 공개키

    /**
     * Parsed again from rsaKeyRes on every verification request rather than kept across requests.
     */
    PublicKey publicKey = null;
    /**
     * Incremented only by the title case in onClick.
     */
    int num = 0;

    RelativeLayout rootView;
    RelativeLayout backgroundLayout;

    EditText etName;
    EditText etJumin1;
    EditText etJumin2;
    EditText etTelecom;
    EditText etPhone;

    Button nextButton;

    TextView txtName;
    TextView txtJumin;
    TextView txtTelecom;
    TextView txtPhone;

    TextView txtNameErrorDescription;
    TextView txtJuminErrorDescription;
    TextView txtTelecomErrorDescription;
    TextView txtPhoneErrorDescription;
    TextView txtVerificationErrorDescription;

    LinearLayout contents;

    ScrollView scrollView;

    InputMethodManager inputMethodManager;

    /**
     * Numeric carrier tag of the option last picked in TelecomHolder, parsed from that option's
     * tag string.
     */
    public int selected;

    /**
     * Holds values restored from the "SMS_VERIFICATION" intent extra and stays null when the
     * screen opens without it, so initView may run only after this is set.
     */
    SMSVerificationObject smsInfo;

    /**
     * Replaced each time the picker is inflated; it listens only to the picker view it was built
     * with.
     */
    TelecomHolder telecomHolder;

    InputValidator util;

    /**
     * Kept so onActivityResult can pass a selected index to the popup that is open; each
     * successful validation replaces it with a new popup.
     */
    private AgreeBottomPopup mAgreeBottomPopup = null;
    /**
     * Assigned in onCreate before getPhoneNumber, whose permission callback reads it to reach the
     * telephony service.
     */
    Context context;

    /**
     * 통신사 선택 화면 추가
     */
    private void addTelecomSelectionView() {
        // Input is disabled first so the fields under the picker cannot be edited while it is
        // shown; removeTelecomSelectionView re-enables them.
        enableEdittext(false);

        LayoutInflater inflater = getLayoutInflater();
        //액티비티 전체를 그루핑 해주는 view
        ViewGroup slideContainer = (ViewGroup)((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
        // The container is the first child of android.R.id.content, the root of the layout set by
        // setContentView. Inflating with attachToRoot false takes layout params from it, and the
        // view is then added explicitly as its last child.
        View telecomSelection = inflater.inflate(R.layout.layout_id_verification_telecom_selection, slideContainer, false);
        // The holder registers click listeners on the six carrier options of this newly inflated
        // view.
        telecomHolder = new TelecomHolder(telecomSelection);
        slideContainer.addView(telecomSelection);
    }


    /**
     * Registers a global layout listener that compares the visible window height between layout
     * passes to detect the soft keyboard opening or closing; both outcomes are only logged.
     */
    private void adjustScrollviewHeightWhenkeyboardAppear() {
        final View decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // 최소 키보드 크기가 150px이라고 임의로 정의한다.
            private final int min_keyboard_height_px = 150;
            // Reused on every layout pass, so no Rect is allocated per callback.
            private final Rect windowVisibleDisplayFrame = new Rect();

            // Zero until the first pass, which only records a height; comparisons start on the
            // second pass.
            private int lastVisibleDecorViewHeight;

            @Override
            public void onGlobalLayout() {
                // retrieve visible rect
                decorView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);

                // determine visible height
                final int visibleDecorViewHeight = windowVisibleDisplayFrame.height();

                if (lastVisibleDecorViewHeight != 0) {
                    // A drop of more than 150px counts as the keyboard opening. Example: the last
                    // height is 2000 and the new one is 1200; 2000 > 1200 + 150, so the keyboard
                    // height is the decor height minus the visible frame's bottom.
                    if (lastVisibleDecorViewHeight > visibleDecorViewHeight + min_keyboard_height_px) {
                        final int currentKeyboardHeight = decorView.getHeight() - windowVisibleDisplayFrame.bottom;
                        Logger.debug(SMSVerification_01.class, "currentKeyboardHeight : " + currentKeyboardHeight);

                    } else {
                        // A rise of more than 150px counts as the keyboard closing; changes within
                        // 150px in either direction match neither branch.
                        if (lastVisibleDecorViewHeight + min_keyboard_height_px < visibleDecorViewHeight) {
                            Logger.debug(SMSVerification_01.class, "##### lastVisibleDecorViewHeight + MIN_KEYBOARD_HEIGHT_PX < visibleDecorViewHeight #####");
                        }
                    }
                }
                // save current height
                lastVisibleDecorViewHeight = visibleDecorViewHeight;
            }
        });
    }


    /**
     * 주민번호와 전화번호의 자동이동을 위한 listener
     *
     * @param et1 first edittext
     * @param et2 next edittext
     */
    private void autoMoveToNext(final EditText et1, final EditText et2, final int textCount) {
        // Logs both views at error level each time a watcher is attached.
        Log.e("testLog", "autoMoveToNext  " + et1 + "::::" +et2);
        if(et1!=null && et2!=null) {
            // The watcher fires on every text change, including programmatic setText calls such as
            // those in initView.
            et1.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Tests the whole text length, not the size of the change, so pasting or
                    // deleting down to exactly textCount also triggers the move. Example: onCreate
                    // passes 6 for etJumin1, so typing the sixth digit of "900101" moves focus to
                    // etJumin2.
                    if (et1.getText().toString().length() == textCount)
                    {
                        // With textCount 1 for etJumin2, one digit hides the keyboard, then opens
                        // the carrier picker if no carrier is shown, or else focuses the phone
                        // field if it is empty; when both are filled nothing takes focus, and et2
                        // is not used on this path.
                        if (et1.getId() == R.id.id_verification_et_jumin2) {
                            inputMethodManager.hideSoftInputFromWindow(et1.getWindowToken(), 0);
                            if (Objects.equals(etTelecom.getText().toString(), "")) {
                                addTelecomSelectionView();
                            } else if (Objects.equals(etPhone.getText().toString(), "")) {
                                etPhone.requestFocus();
                            }
                        } else {
                            et2.requestFocus();
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    /**
     * edittext 비활성화 및 활성화 설정
     */
    private void enableEdittext(boolean isEnable) {
        // The next button is included so no new submission can start while the picker or a request
        // is in progress.
        etName.setEnabled(isEnable);
        etJumin1.setEnabled(isEnable);
        etJumin2.setEnabled(isEnable);
        etTelecom.setEnabled(isEnable);
        etPhone.setEnabled(isEnable);
        nextButton.setEnabled(isEnable);
    }

    /**
     * 컬러 투명도 설정
     * @param color // 적용할 색상
     * @param alpha // 투명도
     */
    private  int getColorWithAlpha(int color, float alpha) {
        // Scales only the alpha channel and keeps RGB. Example: Color.BLACK has alpha 255; 255 *
        // 0.5F = 127.5, and Math.round gives 128, the half-transparent black used by the progress
        // overlay.
        return Color.argb((int)Math.round(Color.alpha(color)*alpha), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * 전화번호 체크
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    private void getPhoneNumber() {
        // The callback fills the phone field only after the permission is granted; on denial it
        // only logs and leaves the field for manual entry.
        PermissionCallback permit = new PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                TelephonyManager phoneManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                // getLine1Number can return null, so both branches below require a non-null value
                // with a known prefix.
                final String phoneNumber = phoneManager.getLine1Number();

                if (phoneNumber != null && phoneNumber.startsWith("+82")) {
                    // Converts the international form to the domestic one. Example:
                    // "+821012345678" becomes "01012345678"; replace swaps every occurrence of
                    // "+82", not just the leading one.
                    String changedPhoneNumber = phoneNumber.replace("+82", "0");
                    etPhone.setText(changedPhoneNumber);

                } else if (phoneNumber != null && phoneNumber.startsWith("01")) {
                    // A number already in domestic form is used unchanged; any other format leaves
                    // the field empty.
                    etPhone.setText(phoneNumber);
                }
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                Logger.debug(getClass(), "퍼미션이 없음.");
            }
        };

        String[] permission;
        // API levels above 29 ask for READ_PHONE_NUMBERS; lower levels ask for READ_PHONE_STATE.
        if (Build.VERSION.SDK_INT > 29) {
            permission = new String[]{android.Manifest.permission.READ_PHONE_NUMBERS};
        } else {
            permission = new String[]{android.Manifest.permission.READ_PHONE_STATE};
        }

        // Passes the callback, the request and denial dialog texts, the settings button text and
        // the permission to Provider, and run starts the request.
        Provider.create()
                .setListener(permit)
                .setRequireTitle(R.string.permission_require)
                .setRequireMessage("자동입력을 위해 전화번호 정보를 가져옵니다.")
                .setDeniedTitle(R.string.permission_denied)
                .setDeniedMessage(R.string.permission_denied_message)
                .setSettingButtonText(R.string.permission_go_to_setting)
                .setPermissions(permission)
                .run();
    }

    private void initView() {
        // Restores the values from the "SMS_VERIFICATION" extra. The carrier's display name goes
        // into the text and its code into the tag, the same split TelecomHolder uses, because
        // validation and the request read the tag.
        etName.setText(smsInfo.getUserName());

        etJumin1.setText(smsInfo.getJumin1());
        etJumin2.setText(smsInfo.getJumin2());

        etTelecom.setText(smsInfo.getTelecomInfomation().getDisplayName());
        etTelecom.setTag(smsInfo.getTelecomInfomation().getCode());

        etPhone.setText(smsInfo.getPhoneNumber());

        // This call is needed at the end. Setting etJumin2 to one character fires the
        // autoMoveToNext watcher while etTelecom is still empty, which hides the keyboard, opens
        // the carrier picker and disables the fields; this call removes that picker and re-enables
        // input.
        this.removeTelecomSelectionView();

    }

    private void moveSMSVerification_02(SMSVerificationObject smsInfoObj) {
        Intent intent = new Intent(this, SMSVerification_02.class);
        // The object travels as JSON under the same "SMS_VERIFICATION" key that onCreate reads, so
        // the form can be rebuilt from it.
        intent.putExtra("SMS_VERIFICATION", new Gson().toJson(smsInfoObj));

        // FLAG_ACTIVITY_FORWARD_RESULT hands this activity's result target to SMSVerification_02,
        // so a result set there reaches the caller of this screen; finish() then drops this screen
        // from the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    /**
     * 통신사 선택 화면 해제
     */
    private void removeTelecomSelectionView() {
        // Re-enables the inputs that addTelecomSelectionView disabled.
        enableEdittext(true);
        ViewGroup slideContainer = (ViewGroup)((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);

        // Searches the same container that addView used; a child whose id matches the picker root
        // is removed.
        int childCount = slideContainer.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = slideContainer.getChildAt(i);

            if (child.getId() == R.id.id_verification_telecom_selection_root) {
                slideContainer.removeView(child);
            }
        }
    }

    /**
     * request id verification to server.
     */
    private void requestIDVerification() {

        // While the key fetch from onCreate has not delivered yet, the progress overlay and
        // disabled fields set by successTelcomAgree are undone and the key is requested again.
        if(rsaKeyRes == null) {
            showProgressDialog(Boolean.FALSE);
            enableEdittext(true);
            Toast.makeText(SMSVerification_01.this, "오류가 발생하였습니다. 잠시후 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
            // The key request is asynchronous, so the user must confirm again once it arrives;
            // nothing here retries the verification.
            requestRSAKey();
            return;
        }

        String jumin = null;
        String name = null;
        String telecom = null;
        String phone = null;
        // Sent unencrypted alongside the four encrypted fields.
        String hospitalCode = "11100800";

        try {
            // RSA 공개키 문자열을 PublicKey로 변환한다.
            publicKey = RsaCrypto.getInstance().parsePublicKey(rsaKeyRes.getPublicKey());

            String realname = etName.getText().toString().trim();
            // Only the first digit of the second box is used. Example: "900101" and "1" give
            // "9001011". substring(0,1) needs at least one character; the seven-digit check in
            // startVerificationNext runs before the popup that leads here.
            String realjumin = etJumin1.getText().toString().trim() + etJumin2.getText().toString().trim().substring(0,1);
            // The carrier code from the tag, not the displayed name, is what gets encrypted.
            String realtelecom = etTelecom.getTag().toString();
            String realphoneNumber = etPhone.getText().toString().trim();

            // RSA 암호화
            jumin = RsaCrypto.getInstance().encrypt(publicKey, realjumin);
            // Each value is encrypted separately with the same public key.
            name = RsaCrypto.getInstance().encrypt(publicKey, realname);
            telecom = RsaCrypto.getInstance().encrypt(publicKey, realtelecom);
            phone = RsaCrypto.getInstance().encrypt(publicKey, realphoneNumber);

        } catch (NoSuchPaddingException e) {
            Logger.error(getClass(), "NoSuchPaddingException: " + e.getMessage(), e);
        } catch (NoSuchAlgorithmException e) {
            Logger.error(getClass(), "NoSuchAlgorithmException: " + e.getMessage(), e);
        } catch (NoSuchProviderException e) {
            Logger.error(getClass(), "NoSuchProviderException: " + e.getMessage(), e);
        } catch (InvalidKeyException e) {
            Logger.error(getClass(), "InvalidKeyException: " + e.getMessage(), e);
        } catch (BadPaddingException e) {
            Logger.error(getClass(), "BadPaddingException: " + e.getMessage(), e);
        } catch (IllegalBlockSizeException e) {
            Logger.error(getClass(), "IllegalBlockSizeException: " + e.getMessage(), e);
        } catch (InvalidKeySpecException e) {
            Logger.error(getClass(), "INVALID KEY SPEC EXCEPTION: " + e.getMessage(), e);
        }
        // Retrofit on Android delivers these callbacks on the main thread, which lets them update
        // views directly.
        Callback<IdVerificationResponse> call_04 = new Callback<IdVerificationResponse>() {
            @Override
            public void onResponse(Call<IdVerificationResponse> call, Response<IdVerificationResponse> response) {
                // A null key at response time ends handling with no change to the screen.
                if(rsaKeyRes == null) {
                    return;
                }

                IdVerificationResponse responseObj = response.body();
                // A null body (for example a non-success HTTP status) shows an error and undoes
                // the overlay and disabled fields.
                if (responseObj == null) {
                    // response.code() supplies the HTTP status shown as the error code.
                    String error = String.format("예기치\u00a0못한\u00a0본인인증\u00a0오류가\u00a0발생하였습니다.\n%s로 문의해주세요.(에러코드: %s)", "0000-0000", response.code());

                    txtVerificationErrorDescription.setText(error);
                    txtVerificationErrorDescription.setVisibility(View.VISIBLE);

                    SMSVerification_01.this.showProgressDialog(Boolean.FALSE);

                    enableEdittext(true);
                } else {

                    // Form values are read back from the views when the response arrives, not
                    // taken from the encrypted copies.
                    SMSVerificationObject smsInfo = new SMSVerificationObject();
                    smsInfo.setUserName(etName.getText().toString());

                    smsInfo.setJumin1(etJumin1.getText().toString());
                    smsInfo.setJumin2(etJumin2.getText().toString());

                    // The carrier is rebuilt from its tag code through TelecomInfomation, the same
                    // type initView reads the display name and code from.
                    smsInfo.setTelecomInfomation(TelecomInfomation.getTelecomInfomation(etTelecom.getTag().toString()));
                    smsInfo.setPhoneNumber(etPhone.getText().toString());

                    // The server's request and response sequence numbers go with the form data to
                    // the next screen.
                    smsInfo.setSmsRequestSeq(responseObj.getData().getSmsRequestSeq());
                    smsInfo.setSmsResponseSeq(responseObj.getData().getSmsResponseSeq());
                    // The key string is carried along, so the next screen gets the same key that
                    // encrypted this request.
                    smsInfo.setPublicKey(rsaKeyRes.getPublicKey());

                    // Formats the current time with the fixed pattern "yyyy-MM-dd HH:mm:ss" in the
                    // Korean locale.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
                    String strDate = format.format(new Date());
                    smsInfo.setCurrentTime(strDate);


                    String resCode = responseObj.getResultCode();
                    switch (resCode) {
                        // The overlay is not removed on success because moveSMSVerification_02
                        // finishes this activity.
                        case "0000": { // 인증 요청 성공
                            txtVerificationErrorDescription.setVisibility(View.INVISIBLE);
                            moveSMSVerification_02(smsInfo);
                        }
                        break;
                        // "0001" asks the user to check the entered details, and the message
                        // includes the code.
                        case "0001": { // 다시 입력하세요.
                            String error = String.format("본인 정보를\u00a0확인 후\u00a0다시\u00a0입력해주세요.(에러코드: %s)", responseObj.getResultCode());

                            txtVerificationErrorDescription.setText(error);
                            txtVerificationErrorDescription.setVisibility(View.VISIBLE);

                            SMSVerification_01.this.showProgressDialog(Boolean.FALSE);

                            enableEdittext(true);
                        }
                        break;
                        // Any other code gets the generic message with the server's result code.
                        default: {
                            String error = String.format("예기치\u00a0못한\u00a0본인인증\u00a0오류가\u00a0발생하였습니다.\n%s로 문의해주세요.(에러코드: %s)", "0000-0000", responseObj.getResultCode());

                            txtVerificationErrorDescription.setText(error);
                            txtVerificationErrorDescription.setVisibility(View.VISIBLE);

                            SMSVerification_01.this.showProgressDialog(Boolean.FALSE);

                            enableEdittext(true);

                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<IdVerificationResponse> call, Throwable t) {
                // A transport failure has no server code, so -1 is shown together with the
                // exception message.
                int error = -1;
                String remain = String.format("예기치\u00a0못한\u00a0본인인증\u00a0오류가\u00a0발생하였습니다.\n" + t.getMessage()
                        + "\n%s로 문의해주세요.(에러코드: %s)", "0000-0000", error);

                txtVerificationErrorDescription.setText(remain);
                txtVerificationErrorDescription.setVisibility(View.VISIBLE);

                SMSVerification_01.this.showProgressDialog(Boolean.FALSE);

                enableEdittext(true);


            }
        };

        // Argument order: encrypted resident number, name, carrier and phone, then the plain
        // hospital code.
        IdVerificationRequest request = new IdVerificationRequest(jumin, name,telecom, phone, hospitalCode);

        // enqueue runs the call asynchronously; this method returns at once and the overlay stays
        // until a callback removes it.
        ApiProvider.getService().requestIdVerification(request)
                .enqueue(call_04);
    }

    /**
     * Must run right after setContentView and before anything that reads these view fields.
     */
    private void setViewFindBy() {

        rootView = findViewById(R.id.id_verification_root);
        contents = findViewById(R.id.id_verification_contents2);
        scrollView = findViewById(R.id.id_verification_scrollview2);
        etName = findViewById(R.id.id_verification_et_name);
        etJumin1 = findViewById(R.id.id_verification_et_jumin1);
        etJumin2 = findViewById(R.id.id_verification_et_jumin2);
        etTelecom = findViewById(R.id.id_verification_et_telecom);
        etPhone = findViewById(R.id.id_verification_et_phone);
        nextButton = findViewById(R.id.id_verification_next_button);

        txtName = findViewById(R.id.id_verification_txt_name);
        txtJumin = findViewById(R.id.id_verification_txt_jumin);
        txtTelecom = findViewById(R.id.id_verification_txt_telecom);
        txtPhone = findViewById(R.id.id_verification_txt_phone);

        txtNameErrorDescription = findViewById(R.id.id_verification_et_name_validate_text);
        txtJuminErrorDescription = findViewById(R.id.id_verification_et_jumin_validate_text);
        txtTelecomErrorDescription = findViewById(R.id.id_verification_et_telecom_validate_text);
        txtPhoneErrorDescription = findViewById(R.id.id_verification_et_phone_validate_text);
        txtVerificationErrorDescription = findViewById(R.id.id_verification_et_total_validate_text);

        // All these views share onClick; those without a case there, such as the resident-number
        // boxes, the phone field, the scroll view and the root, get no action from it.
        nextButton.setOnClickListener(this);

        txtNameErrorDescription.setOnClickListener(this);

        etJumin1.setOnClickListener(this);
        etJumin2.setOnClickListener(this);
        etTelecom.setOnClickListener(this);
        etPhone.setOnClickListener(this);

        scrollView.setOnClickListener(this);

        rootView.setOnClickListener(this);
        contents.setOnClickListener(this);
        etPhone.setOnClickListener(this);

    }

    /**
     * 로딩화면 노출 설정
     */
    private void showProgressDialog(Boolean ishow){
        // true builds a new full-screen layer tinted half-transparent black, with a centered
        // 100x100 indeterminate spinner, and adds it as the last child of rootView.
        if(ishow) {
            // The field is overwritten on each show, so calls must alternate true and false; a
            // hide removes only the most recent overlay.
            backgroundLayout = new RelativeLayout( this );
            RelativeLayout.LayoutParams rParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            backgroundLayout.setLayoutParams(rParam);

            ProgressBar progreass = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
            progreass.setIndeterminate(true);
            progreass.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            backgroundLayout.addView(progreass, params);

            backgroundLayout.setBackgroundColor(getColorWithAlpha(Color.BLACK, 0.5F));
            rootView.addView(backgroundLayout);
        }
        else
        {
            // false removes the overlay stored by the last show, and forceLayout marks rootView
            // for a fresh layout pass.
            rootView.removeView(backgroundLayout);
            rootView.forceLayout();

        }
    }

    /**
     * activity 이동을 위한 validator
     */
    private void startVerificationNext() {

        // 입력 Validation
        inputMethodManager.hideSoftInputFromWindow(nextButton.getWindowToken(), 0);
        // A new validator is created on each press.
        util = new InputValidator();

        boolean validateName = util.isValidName(etName.getText().toString().trim());

        // Checks the two boxes joined together, for example "900101" + "1" = "9001011".
        boolean validateJumin = util.isSevenDigits(etJumin1.getText().toString().trim() + etJumin2.getText().toString().trim());

        // The carrier is judged by its tag, which is set only when a carrier is picked or
        // restored.
        boolean validateTelecom = util.isNotEmpty(etTelecom.getTag().toString());
        boolean validatePhone = util.isValidPhoneNumber(etPhone.getText().toString().trim());

        // The map only gathers the four results so one contains(false) decides; its keys are not
        // read elsewhere.
        Map<String, Boolean> validation = new HashMap<>();
        validation.put("NAME", validateName);
        validation.put("JUMIN", validateJumin);
        validation.put("TELECOM", validateTelecom);
        validation.put("PHONE", validatePhone);

        // Each field's label and message are recolored on every press, so a field fixed since the
        // last press returns to the valid color.
        textviewColorChanger(validateName, etName);
        // The resident-number result is reported through etJumin1's id, the one case
        // textviewColorChanger handles for both boxes.
        textviewColorChanger(validateJumin, etJumin1);

        textviewColorChanger(validateTelecom, etTelecom);
        textviewColorChanger(validatePhone, etPhone);

        // The popup is shown only when all four checks pass; its confirm callback calls
        // successTelcomAgree.
        if (!validation.values().contains(false)) {
            // The previous popup reference is dropped so onActivityResult reaches the new one.
            mAgreeBottomPopup = null;
            mAgreeBottomPopup = new AgreeBottomPopup(this, etTelecom.getText().toString(), "https://admin-api.example",
                    () -> successTelcomAgree());
                    mAgreeBottomPopup.show();
        }
    }

    /**
     * The overlay and disabled input are set before the request, and every failure path in
     * requestIDVerification undoes both.
     */
    private void successTelcomAgree(){
        showProgressDialog(true);
        enableEdittext(false);
        requestIDVerification();
    }
    
    /**
     * validation 체크 후 화면 color 설정
     */
    private void textviewColorChanger(boolean flag, View view) {
        // Starts as invalid; the branch below sets both values in either case.
        int color = R.color.wrong;
        int visibility = View.VISIBLE;

        if (!flag) {
            color = R.color.wrong;
            visibility = View.VISIBLE;
        } else {
            // Valid input shows an azure label and hides the message with INVISIBLE, so the
            // message keeps its space in the layout.
            color = R.color.azure;
            visibility = View.INVISIBLE;
        }

        // Views other than the four input fields go to default and change nothing.
        switch (view.getId()) {
            case R.id.id_verification_et_name:
                txtName.setTextColor(getResources().getColor(color));
                txtNameErrorDescription.setTextColor(getResources().getColor(color));
                txtNameErrorDescription.setVisibility(visibility);
                break;
            case R.id.id_verification_et_jumin1:
                txtJumin.setTextColor(getResources().getColor(color));
                txtJuminErrorDescription.setTextColor(getResources().getColor(color));
                txtJuminErrorDescription.setVisibility(visibility);
                break;
            case R.id.id_verification_et_telecom:
                txtTelecom.setTextColor(getResources().getColor(color));
                txtTelecomErrorDescription.setTextColor(getResources().getColor(color));
                txtTelecomErrorDescription.setVisibility(visibility);
                break;
            case R.id.id_verification_et_phone:
                txtPhone.setTextColor(getResources().getColor(color));
                txtPhoneErrorDescription.setTextColor(getResources().getColor(color));
                txtPhoneErrorDescription.setVisibility(visibility);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1818 brings the popup's selection back as the string extra "index";
        // Integer.parseInt throws NumberFormatException if it is not a number.
        if (requestCode == 1818) {
            if (data != null && data.getExtras() != null) {
                if (data.getExtras().getString("index") != null) {
                    // Ignored when no popup has been created yet.
                    if (mAgreeBottomPopup != null) {
                        mAgreeBottomPopup.setSelectedIndex(Integer.parseInt(data.getExtras().getString("index")));
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed is never called, so back only leaves through the dialog's positive
        // button, which calls finish and discards the entered data; the negative button only
        // closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder((this));
        String str = "정말로 종료하시겠습니까? 종료시 입력한 데이터가 사라집니다.";
        builder.setMessage(str);
        builder.setNegativeButton("취소", (dialog, which) -> { });
        builder.setPositiveButton("종료", (dialog, which) -> {
            finish();
        });
        builder.setTitle("휴대폰 본인인증 종료");
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Ids without a case are ignored.
        switch (v.getId()) {
            case R.id.id_verification_et_telecom: {
                // The keyboard is hidden before the picker opens so it does not cover the options.
                inputMethodManager.hideSoftInputFromWindow(etTelecom.getWindowToken(), 0);
                addTelecomSelectionView();
                break;
            }

            case R.id.id_verification_next_button: {
                startVerificationNext();
                break;
            }

            case R.id.id_verification_txt_title: {
                num = num + 1;
                break;
            }

            case R.id.id_verification_contents2: {
                // A tap on the content area outside the fields dismisses the keyboard.
                inputMethodManager.hideSoftInputFromWindow(contents.getWindowToken(), 0);
                break;
            }

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_id_verification_01_digit7);
        // Views must be bound before anything below uses them.
        setViewFindBy();
        // Set before getPhoneNumber because its permission callback reads context.
        context = this;
        getPhoneNumber();

        // The key fetch starts early so it can finish before the user confirms;
        // requestIDVerification requests it again if it has not arrived.
        requestRSAKey();

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // ADJUST_RESIZE shrinks the window for the keyboard, which is the height change the layout
        // listener on the next line measures.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        adjustScrollviewHeightWhenkeyboardAppear();

        // Six digits in etJumin1 move focus to etJumin2, and one digit in etJumin2 runs the
        // carrier-picker and phone-focus step.
        autoMoveToNext(etJumin1, etJumin2, 6);
        autoMoveToNext(etJumin2, etTelecom, 1);

        // A null TransformationMethod shows the characters as typed, with no masking.
        etJumin1.setTransformationMethod(null);
        etJumin2.setTransformationMethod(null);

        etPhone.setTransformationMethod(null);
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: "01012345678" has 11 characters, so the keyboard closes after the last
                // digit; a shorter number leaves it open.
                if (etPhone.getText().length() == 11) {
                    inputMethodManager.hideSoftInputFromWindow(etPhone.getWindowToken(), 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        controlDoneButton();

        // Restoring from the extra comes last, after the watchers above are attached, which is why
        // initView must remove the picker they open.
        if(getIntent().getStringExtra("SMS_VERIFICATION")!=null) {
            smsInfo = new Gson().fromJson(getIntent().getStringExtra("SMS_VERIFICATION"), SMSVerificationObject.class);
            initView();
        }
    }

    /**
     * 입력완료 컨트롤
     */
    private void controlDoneButton() {
        etJumin2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on etJumin2 moves focus to the phone field; returning false in both cases
                // lets the default handling of the action still run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    etPhone.requestFocus();
                    return false;
                }
                return false;
            }
        });
    }

    private void requestRSAKey() {
        // The handler is bound to the main looper, so handleMessage runs on the UI thread and can
        // show a Toast. Any msg.obj that is not an RsaKeyResponse, null included, counts as
        // failure and leaves rsaKeyRes unchanged.
        RsaKeyManager.getInstance().requestRsaKey(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.obj instanceof RsaKeyResponse) {
                    rsaKeyRes = (RsaKeyResponse)msg.obj;
                } else {
                    Toast.makeText(SMSVerification_01.this, "오류가 발생하였습니다. 잠시후 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     *    통신사 선택 view holder
     */
    class TelecomHolder implements View.OnClickListener {
        /**
         * The inflated picker view whose options this holder listens to.
         */
        View view;

        TelecomHolder(View view) {
            this.view = view;

            // All six option views share this holder's onClick.
            view.findViewById(R.id.id_verification_txt_telecom_skt).setOnClickListener(this);
            view.findViewById(R.id.id_verification_txt_telecom_kt).setOnClickListener(this);
            view.findViewById(R.id.id_verification_txt_telecom_lgu).setOnClickListener(this);

            view.findViewById(R.id.id_verification_txt_telecom_skt_mvno).setOnClickListener(this);
            view.findViewById(R.id.id_verification_txt_telecom_kt_mvno).setOnClickListener(this);
            view.findViewById(R.id.id_verification_txt_telecom_lgu_mvno).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // The tapped option must be a ViewGroup; its TextView children supply the carrier, and
            // with several of them the last one's text and tag win.
            ViewGroup temp = (ViewGroup) v;

            for (int i = 0; i < temp.getChildCount(); i++) {
                View child = temp.getChildAt(i);

                if (child instanceof TextView) {
                    // The tag must be a numeric string or parseInt throws; the same tag object
                    // goes to etTelecom, where validation and the request read it.
                    selected = Integer.parseInt(child.getTag().toString());
                    etTelecom.setText(((TextView) child).getText());
                    etTelecom.setTag(child.getTag());
                }
            }

            // The picker is removed and input re-enabled before the phone field is focused, since
            // a disabled view cannot take focus.
            removeTelecomSelectionView();

            // 전화번호 입력이 공란일때 포커스 이동
            if(etPhone.getText().length() == 0){
                etPhone.requestFocus();
                inputMethodManager.showSoftInput(etPhone, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }
}
