/*
 * Drives the second screen of an SMS identity check, where the user types or auto-receives a
 * six-digit code and the activity hands a verification result back to the caller. It reads an
 * SMSVerificationObject from the launching intent's "SMS_VERIFICATION" extra and shows a countdown
 * from it, listens for the code through the Play services SMS Retriever, and sends RSA-encrypted
 * values to two server calls: requestIdVerification to resend the code and requestCiValue to check
 * it. The shared smsInfo object carries sequence numbers and CI/DI values from one call to the
 * next. Only after a "0000" code check does the next button return a JavaScript call string as the
 * activity result.
 */
package com.melvirio.mcare.view.nativelogin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amc.mphr1.mphrui.R;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.melvirio.mcare.commons.BaseActivity;

import app.settings.AppSettings;

import app.mcare.InputValidator;
import app.mcare.RsaCrypto;

import app.mcare.util.DataUtil;
import app.logging.Logger;

import api.ApiProvider;
import service.SmsListener;

import receiver.SmsReceiver;

import model.IdVerificationCiRequest;
import model.IdVerificationCiResponse;
import model.IdVerificationRequest;
import model.IdVerificationResponse;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import androidx.core.content.ContextCompat;

/**
 * Activity for the code-entry step; onClick switches on view ids, which is why the lint check on
 * non-constant resource ids is suppressed.
 */
@SuppressLint("NonConstantResourceId")
public class SMSVerification_02 extends BaseActivity implements View.OnClickListener {

    /**
     * Bound in setFindViewById, so that method must run before anything else touches these views.
     */
    LinearLayout contents, btnConfirm, successMessage, errorMessage, retryButton;
    TextView title, name, phone, josa, telecom, validateTime, txtErrorMessage, smsNoticeButton;
    EditText etSMSNum;

    PublicKey publicKey;

    /**
     * Decoded from the intent in onCreate and then shared by every step: names, jumin parts,
     * telecom info, the key for the code check, request and response sequence numbers, the
     * countdown start time and the returned CI/DI values. It stays null when the intent carries no
     * "SMS_VERIFICATION" extra.
     */
    SMSVerificationObject smsInfo;
    /**
     * Set only when the code check returns "0000"; the next button returns a result only while
     * this is true.
     */
    boolean isSMSVerified = false;
    /**
     * Chooses the wording of the error text in messageChanger: true after a six-character entry
     * passed validation and was sent for checking.
     */
    boolean isClickVerifyButton = false;

    Button nextButton;

    InputMethodManager inputMethodManager;

    /**
     * Static, so one timer and task are shared by every instance of this activity; each reschedule
     * cancels both before displayValidateTime creates new ones, because a cancelled Timer cannot
     * schedule again.
     */
    static Timer mTimer;
    static TimerTask mTimerTask;

    InputValidator util;

    private SmsReceiver smsReceiver;

    /**
     * Last code pulled from an incoming SMS by extract.
     */
    private String smsResult = "";

    /**
     * True when no valid time remains; it starts true and is cleared on each countdown tick that
     * still has time left. onBackPressed only navigates while it is true.
     */
    private boolean timeOverFlag = true;

    private NoticeHolder noticeHolder;

    /**
     * Counts taps on the title; showH4sh runs only on the tenth tap, because the check is an exact
     * equality and later taps go past it.
     */
    int h4shClick = 0;

    /**
     * Adds the notice view.
     */
    private void addNoticeView() {
        // Inputs are locked while the notice is on screen and unlocked again by removeNoticeView.
        enableEditText(false);
        LayoutInflater inflater = getLayoutInflater();
        // The notice is added to the first child of the content frame, the same parent
        // removeNoticeView searches.
        ViewGroup rootView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        // Inflated with attachToRoot false so the layout params come from rootView, then added
        // explicitly on the next line.
        View view = inflater.inflate(R.layout.layout_id_verification_notice, rootView, false);
        noticeHolder = new NoticeHolder(view);
        rootView.addView(view);
    }

    /**
     * Adjust scrollview height when keyboard appear.
     */
    private void adjustScrollviewHeightWhenkeyboardAppear() {
        // Watches every global layout pass and compares the visible window height with the
        // previous pass to detect the soft keyboard appearing or leaving; the result is only
        // logged.
        final View decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    private final Rect windowVisibleDisplayFrame = new Rect();
                    private int lastVisibleDecorViewHeight;

                    @Override
                    public void onGlobalLayout() {

                        decorView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);

                        final int visibleDecorViewHeight = windowVisibleDisplayFrame.height();
                        // Changes of 150 pixels or less count as noise. Example: a previous height
                        // of 1800 and a new one of 1000 differ by 800, so the keyboard is treated
                        // as shown.
                        final int epsilon = 150;

                        // The first pass only records a height, since there is nothing yet to
                        // compare against.
                        if ((lastVisibleDecorViewHeight != 0)) {
                            if (lastVisibleDecorViewHeight > visibleDecorViewHeight + epsilon) {
                                final int currentKeyboardHeight =
                                        decorView.getHeight() - windowVisibleDisplayFrame.bottom;

                                Logger.info(SMSVerification_02.class, "currentKeyboardHeight: " + currentKeyboardHeight);
                            } else if (lastVisibleDecorViewHeight + epsilon < visibleDecorViewHeight) {
                                Logger.info(SMSVerification_01.class,
                                        "##### 에디트텍스트를 다시 수정할 수 있게 한다. #####");
                            }
                        }
                        // Stored after every pass so the next comparison is against the most
                        // recent height.
                        lastVisibleDecorViewHeight = visibleDecorViewHeight;
                    }
                });
    }

    /**
     * Manage views.
     *
     * @param disabled the disabled
     */
    private void buttonDisable(boolean disabled) {

        // Enables the confirm button when disabled is false and swaps its background to match, so
        // the look always follows the state.
        btnConfirm.setEnabled(!disabled);
        if (disabled){
            btnConfirm.setBackground(ContextCompat.getDrawable(this, R.drawable.id_verification_sms_disabled));
        } else {
            btnConfirm.setBackground(ContextCompat.getDrawable(this, R.drawable.id_verification_sms_confirm));
        }
    }

    /**
     * Check under 14 boolean.
     *
     * @param jumin1 the jumin 1
     * @param jumin2 the jumin 2
     * @return the boolean
     */
    private boolean checkUnder14(String jumin1, String jumin2) {
        // Compares two yyyyMMdd values as integers, which preserves date order. The limit is today
        // minus 14 years, so a birthday greater than it means the person was born less than 14
        // years ago. Integer.parseInt throws if the built birthday has non-digit characters.
        String birthday = makeBirthday(jumin1, jumin2);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
        Calendar currentCal = Calendar.getInstance();
        currentCal.add(Calendar.YEAR, -14);
        int target = Integer.parseInt(birthday);
        int standardYear = Integer.parseInt(dateFormat.format(currentCal.getTime()));
        return target > standardYear;
    }

    /**
     * Manage views.
     */
    private void clickVerfifyButton() {
        // Confirm is locked at once so repeated taps cannot send the code twice; messageChanger or
        // the server response unlocks it again.
        btnConfirm.setEnabled(false);
        buttonDisable(true);

        inputMethodManager.hideSoftInputFromWindow(etSMSNum.getWindowToken(), 0);

        util = new InputValidator();
        // A failed validation calls messageChanger before the flag is cleared, so the error
        // wording reflects whether an earlier attempt had been sent.
        if (util.isValid(etSMSNum.getText().toString().trim())) {
            isClickVerifyButton = true;
            requireCIValue();
        } else {
            messageChanger(false);
            isClickVerifyButton = false;
        }
    }

    /**
     * Display validate time.
     */
    private void displayValidateTime() {

        // Each tick recomputes the remaining time from smsInfo's start time plus the telecom's
        // validation minutes, instead of counting down a stored number. Example: with 125,400 ms
        // left, leftSecond is 125, giving 2 minutes and 5 seconds, shown as "02 : 05".
        mTimerTask = new TimerTask() {
            @Override
            public void run() {

                // Timer runs its task on a background thread, so the view work is posted to the UI
                // thread.
                runOnUiThread(() -> {

                    try {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
                        Date d = format.parse(smsInfo.getCurrentTime());
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(d);
                        cal.add(Calendar.MINUTE, smsInfo.telecomInfomation.getSmsValidationTime());
                        Date remindTime = cal.getTime();

                        Date tempDate = new Date();
                        long remainSecond = remindTime.getTime() - tempDate.getTime();

                        long leftSecond = remainSecond / 1000;
                        long remindedMinute = leftSecond / 60;
                        long remindedSecond = leftSecond % 60;

                        String displayTime = String.format(Locale.KOREA, "%02d", remindedMinute) + " : " + String.format(Locale.KOREA, "%02d", remindedSecond);

                        // When the time runs out, the timer stops, back navigation is allowed
                        // again and the retry button is enabled.
                        if (remainSecond > 0) {
                            validateTime.setText(displayTime);
                            timeOverFlag = false;
                        } else {
                            mTimer.cancel();
                            timeOverFlag = true;
                            setRetryBtnDrawable(true);
                        }
                    } catch (ParseException exception) {
                        String message = exception.getMessage();
                        Logger.error(SMSVerification_02.class, "PARSE EXCEPTION: " + message, exception);
                    } catch (NullPointerException exception) {
                        String message = exception.getMessage();
                        Logger.error(SMSVerification_02.class, "NULL POINT EREXCEPTION: " + message, exception);
                    }
                });
            }
        };

        mTimer = new Timer();
        // Runs immediately and then once per second.
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    /**
     * Enable edit text.
     *
     * @param enable the enable
     */
    private void enableEditText(boolean enable) {
        // Locks or unlocks the code field and all three action buttons together.
        etSMSNum.setEnabled(enable);
        btnConfirm.setEnabled(enable);
        retryButton.setEnabled(enable);
        nextButton.setEnabled(enable);
    }

    /**
     * Extract.
     *
     * @param string the string
     */
    private void extract(String string) {
        // Captures the text inside the first pair of square brackets that follows the fixed
        // prefix; the non-greedy group stops at the first closing bracket. Messages without the
        // prefix change nothing.
        Pattern p = Pattern.compile("인증번호\\[(.*?)\\]");
        Matcher m = p.matcher(string);
        if (m.find()) {
            smsResult = m.group(1);

            // Posting to the main looper keeps the field update and the automatic verify step on
            // the UI thread, whatever thread delivers the SMS text.
            new Handler(Looper.getMainLooper()).post(() -> {
                etSMSNum.setText(smsResult);

                // Submits the filled-in code at once, with no tap needed.
                clickVerfifyButton();
            });
        }
    }

    /**
     * Init view.
     */
    private void initView() {
        // Fills the header from smsInfo; it needs a non-null smsInfo with telecom info present.
        name.setText(smsInfo.getUserName());

        String phoneNumber = smsInfo.getPhoneNumber();
        // A 10-character number is split 3-3-4 and an 11-character one 3-4-4; for example
        // "01234567890" becomes "012-3456-7890". Any other length is shown unchanged.
        if (smsInfo.getPhoneNumber().length() == 10) {
            String text1 = phoneNumber.substring(0, 3);
            String text2 = phoneNumber.substring(3, 6);
            String text3 = phoneNumber.substring(6, 10);

            phone.setText(String.format("%s-%s-%s", text1, text2, text3));
        } else if (smsInfo.getPhoneNumber().length() == 11) {
            String text1 = phoneNumber.substring(0, 3);
            String text2 = phoneNumber.substring(3, 7);
            String text3 = phoneNumber.substring(7, 11);

            phone.setText(String.format("%s-%s-%s", text1, text2, text3));
        } else {
            phone.setText(smsInfo.getPhoneNumber());
        }

        telecom.setText(smsInfo.getTelecomInfomation().getDisplayName());

        // Chooses between two suffix strings by the numeric telecom code: codes above 4 get the
        // longer one. parseInt throws if the code is not numeric.
        if (Integer.parseInt(smsInfo.getTelecomInfomation().getCode()) > 4) {
            josa.setText("으로");
        } else {
            josa.setText("로");
        }
    }

    /**
     * Make birthday string.
     *
     * @param jumin1 the jumin 1
     * @param jumin2 the jumin 2
     * @return the string
     */
    private String makeBirthday(String jumin1, String jumin2) {
        // The first character of jumin2 selects the century: "1", "2", "5" or "6" give "19", and
        // anything else gives "20". The result is that prefix followed by jumin1, so a six-digit
        // jumin1 yields eight digits. jumin2 must not be empty, or substring throws.
        String defaultHead = "20";
        String head = jumin2.substring(0, 1);
        if (head.equals("1") || head.equals("2") || head.equals("5") || head.equals("6")) {
            defaultHead = "19";
        }
        return defaultHead + jumin1;
    }

    /**
     * Message changer.
     *
     * @param flag the flag
     */
    private void messageChanger(boolean flag) {
        // true only hides the error box. false shows the error text, which depends on
        // isClickVerifyButton, and reopens the field and confirm button for another try.
        if (flag) {
            errorMessage.setVisibility(View.INVISIBLE);
        } else {
            successMessage.setVisibility(View.INVISIBLE);

            String warningMessage = isClickVerifyButton ? "다시 입력해 주세요." : "인증하기를 먼저 해주세요.";
            txtErrorMessage.setText(warningMessage);
            errorMessage.setVisibility(View.VISIBLE);

            etSMSNum.setEnabled(true);
            buttonDisable(false);
        }
    }

    /**
     * Remove notice view.
     */
    private void removeNoticeView() {
        // Unlocks the inputs and removes the inflated notice by its root id from the same parent
        // addNoticeView used.
        enableEditText(true);
        ViewGroup rootView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        final int count = rootView.getChildCount();
        for (int i = 0; i < count; i++) {
            if (rootView.getChildAt(i).getId() == R.id.id_verification_notice_root) {
                rootView.removeView(rootView.getChildAt(i));
            }
        }
    }

    /**
     * Request id verification.
     */
    private void requestIDVerification() {
        // Resends the code. The name, registration prefix (jumin1 plus the first character of
        // jumin2), telecom code and phone number are each encrypted with the public key held by
        // SMSVerification_01.rsaKeyRes. Crypto failures are only logged.
        String encryptedName = null;
        String encryptedRegistrationNumber = null;
        String encryptedTelecomCode = null;
        String encryptedPhoneNumber = null;
        try {
            String userName = smsInfo.getUserName();
            String registrationNumber = smsInfo.getJumin1() + smsInfo.getJumin2().substring(0, 1);
            String telecomCode = smsInfo.getTelecomInfomation().getCode();
            String phoneNumber = smsInfo.getPhoneNumber();

            publicKey = RsaCrypto.getInstance().parsePublicKey(SMSVerification_01.rsaKeyRes.getPublicKey());
            encryptedRegistrationNumber = RsaCrypto.getInstance().encrypt(publicKey, registrationNumber);
            encryptedName = RsaCrypto.getInstance().encrypt(publicKey, userName);
            encryptedTelecomCode = RsaCrypto.getInstance().encrypt(publicKey, telecomCode);
            encryptedPhoneNumber = RsaCrypto.getInstance().encrypt(publicKey, phoneNumber);

        } catch (NoSuchPaddingException exception) {
            Logger.error(getClass(), "NO SUCH PADDING EXCEPTION: " + exception.getMessage(), exception);
        } catch (NoSuchAlgorithmException exception) {
            Logger.error(getClass(), "NO SUCH ALGORITHM EXCEPTION: " + exception.getMessage(), exception);
        } catch (NoSuchProviderException exception) {
            Logger.error(getClass(), "NO SUCH PROVIDER EXCEPTION: " + exception.getMessage(), exception);
        } catch (InvalidKeyException exception) {
            Logger.error(getClass(), "INVALID KEY SPECEXCEPTION: " + exception.getMessage(), exception);
        } catch (BadPaddingException exception) {
            Logger.error(getClass(), "BAD PADDING EXCEPTION: " + exception.getMessage(), exception);
        } catch (IllegalBlockSizeException exception) {
            Logger.error(getClass(), "ILLEGAL BLOCK SIZE EXCEPTION: " + exception.getMessage(), exception);
        } catch (InvalidKeySpecException exception) {
            Logger.error(getClass(), "InvalidKeySpecException: " + exception.getMessage(), exception);
        }

        ApiProvider.getService().requestIdVerification(new IdVerificationRequest(encryptedRegistrationNumber, encryptedName, encryptedTelecomCode, encryptedPhoneNumber, "11100800"))
                .enqueue(new Callback<IdVerificationResponse>() {
                    @Override
                    public void onResponse(Call<IdVerificationResponse> call, Response<IdVerificationResponse> response) {

                        // On success, the new sequence numbers and a fresh start time replace the
                        // old ones in smsInfo, so the next code check and countdown use this
                        // request.
                        IdVerificationResponse body = response.body();
                        // A response with no body leaves the screen as it was, and the retry
                        // button is re-enabled so the user can ask again.
                        if (body == null) {
                            setRetryBtnDrawable(true);
                            return;
                        }

                        smsInfo.setSmsRequestSeq(body.getData().getSmsRequestSeq());
                        smsInfo.setSmsResponseSeq(body.getData().getSmsResponseSeq());

                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
                        String currentTime = format.format(new Date());
                        smsInfo.setCurrentTime(currentTime);

                        // The old timer and task are cancelled before displayValidateTime replaces
                        // them, so only one countdown ticks.
                        if (mTimer != null) {
                            mTimer.cancel();
                        }
                        if (mTimerTask != null) {
                            mTimerTask.cancel();
                        }

                        displayValidateTime();
                        etSMSNum.setEnabled(true);
                        buttonDisable(false);
                    }

                    @Override
                    public void onFailure(Call<IdVerificationResponse> call, Throwable throwable) {
                        // A network failure re-enables retry so the user can ask again.
                        setRetryBtnDrawable(true);
                    }
                });
    }

    /**
     * Require ci value.
     */
    private void requireCIValue() {
        // Checks the typed code. The code and both sequence numbers from the last resend are
        // encrypted with smsInfo.publicKey, which is a different key from the one used by
        // requestIDVerification.
        String authNumber = etSMSNum.getText().toString().trim();
        String encryptedAuthNumber = null;
        String encryptedRequestNo = null;
        String encryptedResponseNo = null;

        try {
            publicKey = RsaCrypto.getInstance().parsePublicKey(smsInfo.publicKey);
            encryptedAuthNumber = RsaCrypto.getInstance().encrypt(publicKey, authNumber);
            encryptedRequestNo = RsaCrypto.getInstance().encrypt(publicKey, smsInfo.smsRequestSeq);
            encryptedResponseNo = RsaCrypto.getInstance().encrypt(publicKey, smsInfo.smsResponseSeq);
        } catch (NoSuchPaddingException exception) {
            Logger.error(getClass(), "NO SUCH PADDING EXCEPTION: " + exception.getMessage(), exception);
        } catch (NoSuchAlgorithmException exception) {
            Logger.error(getClass(), "NO SUCH ALGORITHM EXCEPTION: " + exception.getMessage(), exception);
        } catch (NoSuchProviderException exception) {
            Logger.error(getClass(), "NO SUCH PROVIDER EXCEPTION: " + exception.getMessage(), exception);
        } catch (InvalidKeyException exception) {
            Logger.error(getClass(), "INVALID KEY SPECEXCEPTION: " + exception.getMessage(), exception);
        } catch (BadPaddingException exception) {
            Logger.error(getClass(), "BAD PADDING EXCEPTION: " + exception.getMessage(), exception);
        } catch (IllegalBlockSizeException exception) {
            Logger.error(getClass(), "ILLEGAL BLOCK SIZE EXCEPTION: " + exception.getMessage(), exception);
        } catch (InvalidKeySpecException exception) {
            Logger.error(getClass(), "InvalidKeySpecException: " + exception.getMessage(), exception);
        }

        ApiProvider.getService().requestCiValue(new IdVerificationCiRequest(encryptedRequestNo, encryptedResponseNo, encryptedAuthNumber, "11100800"))
                .enqueue(new Callback<IdVerificationCiResponse>() {
                    @Override
                    public void onResponse(Call<IdVerificationCiResponse> call, Response<IdVerificationCiResponse> response) {

                        IdVerificationCiResponse body = response.body();
                        // A response with no body leaves the screen unchanged, with confirm still
                        // locked from clickVerfifyButton.
                        if (body == null) return;

                        String code = body.getCode();

                        // "0000" is the only code treated as success. The success path stores the
                        // returned CI and DI values for resultToWebview, stops the countdown,
                        // hides retry, locks the field and confirm button, and enables the next
                        // button.
                        if (code.equals("0000")) {
                            isSMSVerified = true;

                            String encryptedCiValue = body.getData().getCiValue();
                            String encryptedDiValue = body.getData().getDiValue();
                            smsInfo.setCiValue(encryptedCiValue);
                            smsInfo.setDiValue(encryptedDiValue);

                            successMessage.setVisibility(View.VISIBLE);
                            errorMessage.setVisibility(View.INVISIBLE);
                            etSMSNum.setEnabled(false);

                            if (mTimer != null) {
                                mTimer.cancel();
                            }

                            if (mTimerTask != null) {
                                mTimerTask.cancel();
                            }

                            retryButton.setVisibility(View.INVISIBLE);
                            buttonDisable(true);

                            nextButton.setEnabled(true);
                            nextButton.setBackgroundColor(ContextCompat.getColor(SMSVerification_02.this, R.color.colorControlNormal));
                        } else {

                            String defaultMessage = String.format("다시 입력해 주세요.(에러코드: %s)", body.getCode());

                            // "0001" gets its own message; every other code gets the default one.
                            // Both show the server code.
                            String warningMessage = code.equals("0001") ? String.format("입력된 정보를 다시 확인해 주세요.(에러코드: %s)", body.getCode()) : defaultMessage;

                            txtErrorMessage.setText(warningMessage);

                            isSMSVerified = false;
                            successMessage.setVisibility(View.INVISIBLE);
                            errorMessage.setVisibility(View.VISIBLE);

                            etSMSNum.setEnabled(true);
                            buttonDisable(false);
                        }
                    }

                    @Override
                    public void onFailure(Call<IdVerificationCiResponse> call, Throwable throwable) {
                    }
                });
    }

    /**
     * Result to webview.
     */
    private void resultToWebview() {

        // Builds the result from smsInfo, using makeBirthday and checkUnder14 on the same jumin
        // parts, then serializes it with Gson. DataUtil.buildJavascriptCall wraps that JSON in a
        // call to "certificationCallback", and the string is returned under
        // "MCARE_PARAM_START_URL" before the activity finishes.
        String userName = smsInfo.getUserName();
        String birthday = makeBirthday(smsInfo.getJumin1(), smsInfo.getJumin2());
        boolean isUnder14Age = checkUnder14(smsInfo.getJumin1(), smsInfo.getJumin2());

        String phoneNumber = smsInfo.getPhoneNumber();
        String ciValue = smsInfo.getCiValue();
        String diValue = smsInfo.getDiValue();

        SMSVerificationResult result = new SMSVerificationResult(userName, birthday, isUnder14Age, phoneNumber, ciValue, diValue, smsInfo.getJumin2());

        String json = new Gson().toJson(result);
        String url = DataUtil.buildJavascriptCall("certificationCallback", json);

        Intent intent = new Intent();
        intent.putExtra("MCARE_PARAM_START_URL", url);
        // The result code is the numeric code of AppSettings.RequestCode.AFTER_EXTRA_AUTHPOPUP, so
        // the caller must check for that value.
        setResult(AppSettings.RequestCode.AFTER_EXTRA_AUTHPOPUP.getCode(), intent);
        finish();
    }

    /**
     * Sets find view by id.
     */
    private void setFindViewById() {
        title = (TextView) findViewById(R.id.id_verification_02_title);
        contents = (LinearLayout) findViewById(R.id.id_verification_02_contents);
        name = (TextView) findViewById(R.id.id_verification_02_txt_name);
        phone = (TextView) findViewById(R.id.id_verification_02_phone_txt);
        telecom = (TextView) findViewById(R.id.id_verification_02_telecom_txt);
        josa = (TextView) findViewById(R.id.id_verification_02_josa_txt);
        etSMSNum = (EditText) findViewById(R.id.id_verification_02_et_sms);
        btnConfirm = (LinearLayout) findViewById(R.id.id_verification_sms_confirm_button);
        successMessage = (LinearLayout) findViewById(R.id.id_verification_02_success_message);
        errorMessage = (LinearLayout) findViewById(R.id.id_verification_02_error_message);
        txtErrorMessage = (TextView) findViewById(R.id.id_verification_02_error_message_text);
        validateTime = (TextView) findViewById(R.id.id_verification_txt_validate_time);
        retryButton = (LinearLayout) findViewById(R.id.id_verification_sms_retry_button);
        smsNoticeButton = (TextView) findViewById(R.id.id_verification_02_does_not_receive_sms_button);
        nextButton = (Button) findViewById(R.id.id_verification_02_next_button);

        // Every listed view sends clicks to this activity's onClick, which dispatches on the view
        // id.
        title.setOnClickListener(this);
        contents.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        smsNoticeButton.setOnClickListener(this);
    }

    /**
     * Sets retry btn drawable.
     *
     * @param enable the enable
     */
    private void setRetryBtnDrawable(boolean enable) {

        // Enabled retry gets the request-again background with dark text; disabled gets the
        // disabled background with white text.
        retryButton.setEnabled(enable);
        if (enable) {
            retryButton.setBackground(ContextCompat.getDrawable(this, R.drawable.id_verification_sms_request_again));
            TextView textView = (TextView) findViewById(R.id.retry_button_txt);
            textView.setTextColor(Color.parseColor("#232323"));
        } else {
            retryButton.setBackground(ContextCompat.getDrawable(this, R.drawable.id_verification_sms_disabled));
            TextView textView = (TextView) findViewById(R.id.retry_button_txt);
            textView.setTextColor(Color.parseColor("#FFFFFF"));
        }
    }

    /**
     * Start sms listener.
     */
    private void startSMSListener() {
        // Registers smsReceiver for the SMS Retriever broadcast. The SEND_PERMISSION argument
        // limits delivery to senders holding that permission, and RECEIVER_EXPORTED is needed
        // because Play services sends the broadcast from another process. smsReceiver must be
        // created before this call.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");

        ContextCompat.registerReceiver(this, smsReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null, ContextCompat.RECEIVER_EXPORTED);

        // Starting the retriever is asynchronous; success or failure is only logged and never
        // changes the UI.
        Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();
        task.addOnSuccessListener((Void aVoid) -> Logger.info(SMSVerification_02.class, "##### API successfully started #####"));
        task.addOnFailureListener(e -> Logger.info(SMSVerification_02.class, "##### API Fail to start API #####"));
    }

    @Override
    public void onBackPressed() {

        // Back navigation is ignored while a code is still valid. Once time is over, it reopens
        // SMSVerification_01 with the current smsInfo. FLAG_ACTIVITY_FORWARD_RESULT makes that
        // screen's result go to whoever started this one.
        if (timeOverFlag) {
            Intent intent = new Intent(this, SMSVerification_01.class);
            String smsResultsString = new Gson().toJson(smsInfo);
            intent.putExtra("SMS_VERIFICATION", smsResultsString);
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_verification_02_title:
                h4shClick++;
                if (h4shClick == 10) {
                    showH4sh();
                }
                break;
            case R.id.id_verification_02_does_not_receive_sms_button:
                // Hides the keyboard before the notice covers the screen.
                inputMethodManager.hideSoftInputFromWindow(etSMSNum.getWindowToken(), 0);
                addNoticeView();
                break;
            case R.id.id_verification_sms_confirm_button:
                clickVerfifyButton();
                break;
            case R.id.id_verification_sms_retry_button:
                // Retry locks itself until the resend either fails or returns no body, which
                // unlocks it.
                setRetryBtnDrawable(false);
                inputMethodManager.hideSoftInputFromWindow(etSMSNum.getWindowToken(), 0);
                requestIDVerification();
                break;

            case R.id.id_verification_02_contents:
                inputMethodManager.hideSoftInputFromWindow(contents.getWindowToken(), 0);
                break;
            case R.id.id_verification_02_next_button:
                inputMethodManager.hideSoftInputFromWindow(etSMSNum.getWindowToken(), 0);

                // Without a verified code, the next button shows the error message instead of
                // returning a result.
                if (isSMSVerified) {
                    resultToWebview();
                } else {
                    messageChanger(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.amc.mphr1.mphrui.R.layout.layout_id_verification_02);

        setFindViewById();

        // The listener handles a single SMS: after extracting the code, it unregisters the
        // receiver and clears the field so onDestroy does not unregister it again.
        smsReceiver = new SmsReceiver(new SmsListener() {
            @Override
            public void onSmsReceived(String text) {
                extract(text);
                if (smsReceiver != null) {

                    unregisterReceiver(smsReceiver);
                    smsReceiver = null;
                }
            }

            @Override
            public void onSmsTimeOut() {

            }

            @Override
            public void onSmsReceivedError(String message) {

            }
        });

        // Called after smsReceiver is assigned, since the registration needs the receiver.
        startSMSListener();

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        String smsInfoStr = getIntent().getStringExtra("SMS_VERIFICATION");

        // Without the extra, the header and countdown are skipped and smsInfo stays null.
        if (smsInfoStr != null) {

            smsInfo = new Gson().fromJson(getIntent().getStringExtra("SMS_VERIFICATION"), SMSVerificationObject.class);
            initView();
            displayValidateTime();
        }

        adjustScrollviewHeightWhenkeyboardAppear();

        // Removing the transformation method shows the typed characters as plain text.
        etSMSNum.setTransformationMethod(null);
        etSMSNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Confirm is usable only when the field holds exactly six characters.
                boolean disableButton = etSMSNum.getText().length() != 6;
                buttonDisable(disableButton);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Confirm and retry both start disabled: confirm until six characters are typed, retry
        // until the countdown ends or a resend fails.
        buttonDisable(true);
        setRetryBtnDrawable(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the shared countdown so it does not keep updating views after the activity is
        // gone.
        if (mTimer != null) {
            mTimer.cancel();
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
        }

        // Null once an SMS was handled, so the receiver is unregistered only while it is still
        // registered.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }
    }

    /**
     * show H4sh
     */
    private void showH4sh() {
    }

    /**
     * Holder for notice view in sms verification 02.
     */
    class NoticeHolder implements View.OnClickListener {
        /**
         * Wraps the inflated notice layout; its close button is the only control handled here and
         * calls removeNoticeView.
         */
        View view;

        NoticeHolder(View view) {
            this.view = view;
            view.findViewById(R.id.id_verification_notice_close_button).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            final int id = v.getId();
            if (id == R.id.id_verification_notice_close_button) {
                removeNoticeView();
            }
        }
    }
}
