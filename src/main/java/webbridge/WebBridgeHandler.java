/*
 * Answers requests from the web page in the hosting WebView. Each overridden hook receives a
 * BridgeMessage whose data map holds string parameters keyed by BridgeKey names, and performs a
 * native action such as reading step counts, clearing cookies, updating preferences, downloading a
 * file or launching another app or popup. Where the page supplied a callback name, the hook
 * replies by passing a call string built by DataUtil.buildJavascriptCall to webView.loadUrl on the
 * same WebView. State is shared through the inherited activity and webView fields, the
 * MCarePreferences singleton, the "MCARE_PREF" shared preferences file and the MCareApplication
 * instance. Work that needs runtime permissions runs only inside Provider callbacks, and popup
 * screens report back through setResult with RequestCode values before finishing.
 */
package webbridge;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.LifecycleOwner;

import app.bridge.WebMessageHandler;
import dialog.DialogHelper;
import app.download.FileDownloadTask;
import app.factory.Provider;
import app.mcare.LocationSettingsChecker;
import app.mcare.MCareIntents;
import app.mcare.MCareUrls;
import app.message.BridgeMessage;
import app.message.BridgeRequest;
import owner.LifecycleOwnerProvider;
import callback.PermissionCallback;
import push.PushManager;
import app.settings.AppSettings;
import app.settings.AppSettings.BridgeKey;
import app.settings.AppSettings.DistributionType;
import app.settings.AppSettings.RequestCode;
import app.stepsync.HealthConnector;
import app.stepsync.StepDatabase;
import app.mcare.util.AppUtil;
import app.mcare.util.DataUtil;
import app.mcare.util.DeviceUtils;
import app.mcare.util.IntentFactory;
import app.logging.Logger;
import app.mcare.util.MCarePreferences;

import com.amc.mphr1.mphrui.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.melvirio.mcare.MCareApplication;
import com.melvirio.mcare.view.nativelogin.CIManager;
import com.melvirio.mcare.view.nativelogin.SMSVerification_01;
import com.melvirio.mcare.view.popup.WebViewExtraActivity;
import com.melvirio.mcare.view.popup.WebViewPayExtraActivity;
import com.melvirio.mcare.view.web.WebViewActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides the hooks of WebMessageHandler; every hook works on the activity and webView fields
 * inherited from it and keeps no state of its own between calls.
 */
public class WebBridgeHandler extends WebMessageHandler {

    /**
     * All three arguments go straight to the superclass, so the activity and WebView used by every
     * hook below are exactly the ones given here.
     */
    public WebBridgeHandler(Activity activity, WebView webView, String name) {
        super(activity, webView, name);
    }

    /**
     * 간단한 JSON 문자열 생성
     */
    private String buildJsonPair(String key, String value) {
        // JSONObject escapes quotes and control characters in the value, so
        // buildJsonPair("success", "true") yields {"success":"true"} and a value containing a
        // quote still produces valid JSON.
        try {
            JSONObject json = new JSONObject();
            json.put(key, value);
            return json.toString();
        } catch (JSONException e) {
            // Reached only when put rejects the entry, for example a null key; the pair is then
            // joined as raw text with no escaping, and a null key or value appears as the literal
            // word null.
            return "{\"" + key + "\":\"" + value + "\"}";
        }
    }

    /**
     * 건강 데이터 조회 후 콜백 결과 전송
     */
    private void sendCallbackResult(StepDatabase stepDb, String pid, String startDate,
                                    String endDate, String callBackname, String callbackArgs) {
        String strCallbackArgs;
        try {
            // Dates arrive already reduced to yyyy-MM-dd by readStepCount, and the query is scoped
            // to the same pid the database was opened with.
            JSONArray stepArray = stepDb.queryStepData(pid, startDate, endDate);
            JSONObject jsonObject = new JSONObject();
            // "success" is sent as the string "true" rather than a JSON boolean, matching the
            // other step-count replies in this class.
            jsonObject.put("success", "true");
            jsonObject.put("result", stepArray);
            strCallbackArgs = jsonObject.toString();
        } catch (Exception e) {
            // Any failure in the query or in building the JSON becomes a fixed error object whose
            // text comes from the localized error_creating string, so the page still receives a
            // reply.
            strCallbackArgs = "{\"error\" : \"callbackArgs " + activity.getString(R.string.error_creating) + "\"}";
        }

        // The database is closed on both the success and the error path, so the caller must not
        // use stepDb after this method returns.
        stepDb.close();

        Logger.debug(getClass(), "결과 : " + strCallbackArgs);
        // The reply is delivered by loading the built call string into the same WebView that sent
        // the request.
        String callbackUrl = DataUtil.buildJavascriptCall(callBackname, strCallbackArgs);
        webView.loadUrl(callbackUrl);
    }

    @Override
    protected void certification(BridgeMessage message) {
    }

    @Override
    protected void healthScreening(BridgeMessage message) {
    }

    /**
     * 걸음 수 조회 후 콜백 결과 전송
     */
    @Override
    protected void readStepCount(BridgeMessage message) {
        // The cast assumes the dispatcher only passes BridgeRequest instances here; any other
        // BridgeMessage type would raise ClassCastException before any work is done.
        BridgeRequest aesRequest = (BridgeRequest) message;
        String callBackname = aesRequest.getDataMap().get(BridgeKey.CALLBACK_FN.toString());
        String pid = aesRequest.getDataMap().get(BridgeKey.PATIENT_ID.toString());
        String dtstart = aesRequest.getDataMap().get(BridgeKey.DTSTART.toString());
        String dtend = aesRequest.getDataMap().get(BridgeKey.DTEND.toString());

        String connect = aesRequest.getDataMap().get(BridgeKey.CONNECT.toString());

        // The input must match eight date digits, a literal T, six time digits and a numeric
        // offset such as +0900; a missing or malformed date throws here, before any database is
        // opened or any callback is sent.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmssZ");
        TemporalAccessor startDt = formatter.parse(dtstart);
        TemporalAccessor endDt = formatter.parse(dtend);

        // Formatting the parsed fields with yyyy-MM-dd keeps the calendar date exactly as written,
        // with no zone conversion, so only the date part of each bound reaches the query.
        DateTimeFormatter formatter2 = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        String startDtString = formatter2.format(startDt);
        String endDtString = formatter2.format(endDt);

        // A connect value of exactly "true" first asks the app-wide health client to fetch fresh
        // steps; any other value, including a missing one, reads only what the local database
        // already holds.
        if ("true".equals(connect)) {
            StepDatabase stepDb;
            try {
                // The database is opened per patient id; if opening fails the method returns
                // silently, so the page never receives a callback for this request.
                stepDb = new StepDatabase(activity, pid);
            } catch (Exception e) {
                System.out.println("exception");
                return;
            }

            // This cast requires the application object to be an MCareApplication, which also owns
            // the shared healthClient used below.
            MCareApplication myApp = (MCareApplication) activity.getApplicationContext();
            HealthConnector healthConnector = new HealthConnector(activity, pid, stepDb, startDtString, endDtString);
            healthConnector.healthClient = myApp.healthClient;

            // The lifecycle owner is resolved from the activity and read back immediately, so
            // requestSteps receives a strong reference for the duration of the call.
            WeakReference<LifecycleOwner> lifecycleOwner = new WeakReference<LifecycleOwner>(LifecycleOwnerProvider.INSTANCE.from(activity));
            // The reply is produced only when requestSteps invokes this lambda; sendCallbackResult
            // then queries and closes the same stepDb, so the database stays open until that
            // moment.
            myApp.healthClient.requestSteps(lifecycleOwner.get(), result -> {
                sendCallbackResult(stepDb, pid, startDtString, endDtString, callBackname, result);
            });
        } else {
            StepDatabase stepDb;
            try {
                stepDb = new StepDatabase(activity, pid);
            } catch (Exception e) {
                System.out.println("exception");
                return;
            }

            // Same query, error text, close and delivery as sendCallbackResult, but performed
            // synchronously on the calling thread because no fresh fetch is needed.
            String strCallbackArgs = null;
            try {
                JSONArray stepArray = stepDb.queryStepData(pid, startDtString, endDtString);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("success", "true");
                jsonObject.put("result", stepArray);

                strCallbackArgs = jsonObject.toString();
            } catch (Exception e) {
                strCallbackArgs = "{\"error\" : \"callbackArgs " + activity.getString(R.string.error_creating) + "\"}";
            }
            stepDb.close();


            Logger.debug(getClass(), "결과 : " + strCallbackArgs);
            String callbackUrl = DataUtil.buildJavascriptCall(callBackname, strCallbackArgs);
            webView.loadUrl(callbackUrl);
        }
    }

    /**
     * Clears session state on the device side and then tells the page it is done, so the page's
     * callback runs only after cookies and the stored token are gone.
     */
    @Override
    protected void logout(BridgeMessage message) {
        BridgeRequest request = (BridgeRequest) message;
        String callBackname = request.getDataMap().get(BridgeKey.CALLBACK_FN.toString());
        // Passing null means no completion callback is needed; removal is asynchronous, so flush
        // below is what forces the cleared store to persistent storage.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
        String url = DataUtil.buildJavascriptCall(callBackname);

        MCarePreferences preference = MCarePreferences.getInstance(activity);
        // The stored device token is reset to an empty string rather than removed, so later reads
        // see a blank value.
        preference.setDeviceToken("");

        // The callback is called with no arguments; it was built before the preference change but
        // is only loaded at the end.
        webView.loadUrl(url);
    }

    /**
     * Same cookie clearing as logout, but with no token reset and no reply to the page.
     */
    @Override
    protected void deleteCookies(BridgeMessage message) {
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    @Override
    protected void currentArea(BridgeMessage message) {
    }

    /**
     * Only one case produces a reply: target "auth" with no user id stored for the given external
     * id yields {"success":"notRegistered"}; every other combination returns without calling back.
     */
    @Override
    protected void fido(BridgeMessage message) {
        Logger.debug(getClass(), "삼성SDS FIDO로 교체될 자리임");
        BridgeRequest aesRequest = (BridgeRequest) message;
        MCarePreferences preferences = MCarePreferences.getInstance(activity.getApplicationContext());

        String target = message.getDataMap().get(BridgeKey.TARGET.toString());
        String callBackname = message.getDataMap().get(BridgeKey.CALLBACK_FN.toString());
        // The stored user id is looked up with the EXTERNAL_ID parameter as its key, so the same
        // preferences entry is shared with shadowUser and reauth.
        String userId = preferences.getExternalUserId(message.getDataMap().get(BridgeKey.EXTERNAL_ID.toString()));

        if ("auth".equals(target)) {
            if (userId == null || userId.isEmpty()) {
                String callbackUrl = DataUtil.buildJavascriptCall(callBackname, DataUtil.toJsonString("success", "notRegistered"));
                if (AppSettings.isEnabled()) {
                    Logger.debug(getClass(), callbackUrl);
                }
                webView.loadUrl(callbackUrl);
            }
        }
    }

    /**
     * Downloads a PDF and then either shares it or opens it in a viewer, depending on FILE_POU;
     * nothing is sent back to the page.
     */
    @Override
    protected void fileDownAndShare(BridgeMessage message) {
        BridgeRequest aesRequest = (BridgeRequest) message;
        String strCallbackName = message.getDataMap().get(BridgeKey.FILE_NAME.toString());
        String filePou = message.getDataMap().get(BridgeKey.FILE_POU.toString()); // share일경우 공유 그외 뷰어사용
        try {
            // Only the file name part of FILE_NAME matters later, because getFileUri rebuilds the
            // path under the app's files directory.
            File pdfFile = new File(strCallbackName);

            FileDownloadTask fileDownloadTask = new FileDownloadTask(activity);

            // execute(...).get() blocks the calling thread until the download task finishes, and
            // its result is expected to be a Long holding the downloaded size in bytes.
            Object res = fileDownloadTask.execute(aesRequest).get();

            long fileSize = (Long) res;
            // A size of zero or less means nothing usable was downloaded, so no toast is shown and
            // no other app is started.
            if (fileSize > 0) {
                String message2 = "다운로드 완료되었습니다.\n파일 크기: " + fileSize;
                Toast.makeText(activity,
                        message2,
                        Toast.LENGTH_LONG).show();
                Intent shareIntent = new Intent();
                Uri uri = getFileUri(pdfFile);
                // FILE_POU "share" builds an ACTION_SEND with the file as EXTRA_STREAM; any other
                // value, including a missing one, builds ACTION_VIEW so a PDF viewer opens it.
                if ("share".equals(filePou)) {
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("application/pdf");
                    // The read-grant flag lets the receiving app open the FileProvider content
                    // URI, which it could not read otherwise.
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                } else {
                    shareIntent.setAction(Intent.ACTION_VIEW);
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.setDataAndType(uri, "application/pdf");
                }
                activity.startActivity(shareIntent);
            }
        } catch (ExecutionException e) {
            // Only the two checked exceptions of get() are logged; other runtime exceptions, such
            // as a failed cast of the result, leave this method uncaught.
            Logger.error(getClass(), "재증명 파일 다운로드 실패 ExecutionException: " + e.getMessage(), e);
        } catch (InterruptedException e) {
            Logger.error(getClass(), "재증명 파일 다운로드 실패 InterruptedException: " + e.getMessage(), e);
        }
    }

    /**
     * target 패키지의 설치 여부를 콜백으로 전달
     */
    @Override
    protected void appCheck(BridgeMessage message) {
        // Replies with whether the package named by TARGET is installed on the device.
        BridgeRequest aesRequest = (BridgeRequest) message;

        String target = aesRequest.getDataMap().get(BridgeKey.TARGET.toString());
        String callBackname = aesRequest.getDataMap().get(BridgeKey.CALLBACK_FN.toString());

        // Both parameters are required; if either is blank the request is only logged and the page
        // receives no callback.
        if (DataUtil.isBlank(target) || DataUtil.isBlank(callBackname)) {
            Logger.warn(WebBridgeHandler.class, "비정상 파라미터 무시. target=" + target + ", callBackname=" + callBackname);
            return;
        }

        // The installed check is turned into the string "true" or "false", giving a reply such as
        // {"success":"false"} when the package is absent.
        String resultJson = buildJsonPair("success", "" + AppUtil.isAppInstalled(activity.getApplicationContext(), target));

        String resultUrl = DataUtil.buildJavascriptCall(callBackname, resultJson);

        Logger.debug(WebBridgeHandler.class, "응답 : " + resultUrl);
        webView.loadUrl(resultUrl);
    }


    /**
     * target 이 market 으로 시작하면 마켓 화면도 함께 띄움
     */
    @Override
    protected void appInstall(BridgeMessage message) {
        // A blank TARGET is logged and ignored, so no activity is started.
        BridgeRequest aesRequest = (BridgeRequest) message;
        String target = aesRequest.getDataMap().get(BridgeKey.TARGET.toString());
        if (DataUtil.isBlank(target)) {
            Logger.warn(WebBridgeHandler.class, "설치대상 정보없음. ");
            return;
        }
        // A target starting with "market", such as a market: URI, is opened as a URL view intent;
        // anything else is treated as an app identifier for IntentFactory.appIntent.
        if (target.startsWith("market")) {
            activity.startActivity(IntentFactory.viewUrlIntent(target));
        } else {
            activity.startActivity(IntentFactory.appIntent(target));
        }
    }

    /**
     * Only checks the media stream volume; when it is zero the user is warned with a toast that
     * the device is silent, and nothing else happens here.
     */
    @Override
    protected void clovaSpeechSynthesis(BridgeMessage message) {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            Toast.makeText(activity, activity.getString(R.string.info_silent_mode), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Routes on TARGET to get, register or unregister, all of which share the stored user id
     * looked up below; any other target answers {"success":"notSupported"}.
     */
    @Override
    protected void shadowUser(BridgeMessage message) {
        Logger.debug(getClass(), "삼성SDS FIDO processShadoiwUser");

        BridgeRequest aesRequest = (BridgeRequest) message;
        MCarePreferences preferences = MCarePreferences.getInstance(activity.getApplicationContext());

        String target = message.getDataMap().get(BridgeKey.TARGET.toString());
        String callBackname = message.getDataMap().get(BridgeKey.CALLBACK_FN.toString());
        String externalId = message.getDataMap().get(BridgeKey.EXTERNAL_ID.toString());
        // The external id from the request serves both as the preferences lookup key and as the
        // value compared against the stored id in the unregister path.
        String userId = preferences.getExternalUserId(externalId);

        if ("get".equals(target)) {
            processShadowUserGet(callBackname, externalId, userId);
        } else if ("register".equals(target)) {
            processShadowUserRegister(callBackname, externalId, userId);
        } else if ("unregister".equals(target)) {
            processShadowUserUnregister(callBackname, externalId, userId);
        } else {
            // The warning is logged only when AppSettings.isEnabled() is true, but the
            // notSupported reply is always sent.
            if (AppSettings.isEnabled()) {
                Logger.warn(getClass(), "잘못된 메시지");
            }
            String result = DataUtil.buildJavascriptCall(callBackname, DataUtil.toJsonString("success", "notSupported"));
            webView.loadUrl(result);
        }
    }

    // shadowUser message get
    private void processShadowUserGet(String callBackname, String externalId, String userId) {
        Logger.debug(getClass(), "삼성SDS FIDO processShdowUserGet");
        String result = DataUtil.buildJavascriptCall(callBackname, DataUtil.toJsonString("success", "empty"));

        if (DataUtil.isBlank(userId)) {
            result = DataUtil.buildJavascriptCall(callBackname, DataUtil.toJsonString("success", "empty"));
        }

        webView.loadUrl(result);
    }


    // shadowUser message register
    private void processShadowUserRegister(String callBackname, String externalId, String userId) {
    }


    // shadowUser message unregister
    private void processShadowUserUnregister(String callBackname, String externalId, String userId) {
        // Every branch replies, and only a matching id actually clears the stored value.
        Logger.debug(getClass(), "삼성SDS FIDO processShadowUserUnRegister");
        String result;

        // Nothing stored counts as success, so removing an id that was never registered still
        // answers {"success":"true"}.
        if (DataUtil.isBlank(userId)) {
            result = DataUtil.buildJavascriptCall(callBackname, DataUtil.toJsonString("success", "true"));

            if (AppSettings.isEnabled()) Logger.debug(getClass(), "등록안된 애를 삭제하려고 하는데 일단 성공 처리 해줌 : " + externalId);
        } else {
            // The comparison ignores case, so a stored ABC and a requested abc match, the stored
            // id is cleared by setting it to null and the reply is success; a different id leaves
            // it in place and answers false.
            if (userId.equalsIgnoreCase(externalId)) {
                MCarePreferences preferences = MCarePreferences.getInstance(activity.getApplicationContext());
                preferences.setExternalUserId(null);
                result = DataUtil.buildJavascriptCall(callBackname, DataUtil.toJsonString("success", "true"));
                if (AppSettings.isEnabled()) Logger.debug(getClass(), "식제 : " + externalId);
            } else {
                result = DataUtil.buildJavascriptCall(callBackname, DataUtil.toJsonString("success", "false"));
                if (AppSettings.isEnabled()) Logger.debug(getClass(), "식제안함 : paramId=" + externalId + ", savedId=" + userId);
            }
        }

        webView.loadUrl(result);
    }

    @Override
    protected void login(BridgeMessage message) {
        Logger.debug(getClass(), "삼성SDS FIDO processLogin");
        BridgeRequest aesRequest = (BridgeRequest) message;
        MCarePreferences preferences = MCarePreferences.getInstance(activity.getApplicationContext());

        String target = message.getDataMap().get(BridgeKey.TARGET.toString());
        String callBackname = message.getDataMap().get(BridgeKey.CALLBACK_FN.toString());
        String externalId = message.getDataMap().get(BridgeKey.EXTERNAL_ID.toString());
    }

    /**
     * 재인증시 서버와 기기간의 Fido User Id 가 불일치할 경우 서버 에러값을 콜백으로 호출함 (웹에서 콜백받아서 처리함)
     */
    @Override
    protected void reauth(BridgeMessage message) {
        // Replies notRegistered when no id is stored, inconsistency when the stored id differs
        // from the requested one, and sends no reply when they match.
        Logger.debug(getClass(), "재인증 시작");
        BridgeRequest aesRequest = (BridgeRequest) message;
        MCarePreferences preferences = MCarePreferences.getInstance(activity.getApplicationContext());

        String target = aesRequest.getDataMap().get(BridgeKey.TARGET.toString());
        String callBackname = aesRequest.getDataMap().get(BridgeKey.CALLBACK_FN.toString());
        String externalId = aesRequest.getDataMap().get(BridgeKey.EXTERNAL_ID.toString());
        String userCi = preferences.getExternalUserId(externalId);
        // Both null and an empty stored value count as not registered.
        if (userCi == null || userCi.isEmpty()) {
            String result = DataUtil.buildJavascriptCall(callBackname, DataUtil.toJsonString("success", "notRegistered"));
            if (AppSettings.isEnabled()) {
                Logger.debug(getClass(), result);
            }
            webView.loadUrl(result);
        } else {
            // Unlike unregister, this comparison is case-sensitive, so a stored ABC and a
            // requested abc are reported as inconsistency.
            if (!externalId.equals(userCi)) {
                String result = DataUtil.buildJavascriptCall(callBackname, DataUtil.toJsonString("success", "inconsistency"));
                if (AppSettings.isEnabled()) {
                    Logger.debug(getClass(), result);
                }
                webView.loadUrl(result);
            }
        }
    }

    /**
     * Stores PATIENT_ID as the logged-in patient in MCarePreferences; the page receives no reply.
     */
    @Override
    protected void sendInformation(BridgeMessage message) {
        String userId = message.getDataMap().get(BridgeKey.PATIENT_ID.toString());
        MCarePreferences preferences = MCarePreferences.getInstance(activity.getApplicationContext());
        preferences.setLoginPatient(userId);
    }

    /**
     * Shared helper that calls a named page function with an already prepared argument string.
     */
    @Override
    protected void runCallback(String callBackName, String callBackArg) {
        String resultUrl = DataUtil.buildJavascriptCall(callBackName, callBackArg);
        webView.loadUrl(resultUrl);
    }

    /**
     * The orientation is first recorded on whichever of the three web view activity types is
     * hosting this handler, then applied to the window.
     */
    @Override
    protected void screen(BridgeMessage message) {
        String orientation = message.getDataMap().get(BridgeKey.ORIENTATION.toString());

        if (activity instanceof WebViewActivity) {
            ((WebViewActivity) activity).setOrientation(orientation);
        } else if (activity instanceof WebViewExtraActivity) {
            ((WebViewExtraActivity) activity).setOrientation(orientation);
        } else if (activity instanceof WebViewPayExtraActivity) {
            ((WebViewPayExtraActivity) activity).setOrientation(orientation);
        }

        // Runs for every host type, including activities that are none of the three checked above.
        DeviceUtils.applyOrientation(activity, orientation);
    }

    /**
     * Only a WebViewActivity host handles this message; under any other host type the request is
     * silently dropped.
     */
    @Override
    protected void isInHospital(BridgeMessage message) {
        if (activity instanceof WebViewActivity) {
            ((WebViewActivity) activity).handleCallback(message);
        }
    }

    /**
     * The download and fax hand-off run only after the permission flow grants access, never
     * directly from this method.
     */
    @Override
    protected void fileDownAndSendFax(BridgeMessage message) {
        // On grant the whole download and share path runs inside sendFileToFax; on denial only a
        // toast is shown and nothing is sent to the page.
        PermissionCallback callback = new PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                sendFileToFax(message);
            }//end onPermissionGranted()

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                Toast.makeText(activity, R.string.permission_denied_popup, Toast.LENGTH_SHORT).show();
            }//end onPermissionDenied
        };//end callback

        // The builder supplies the title, message and settings-button texts for both the request
        // dialog and the denied dialog before the permissions are set and the flow is run.
        Provider.Action action = Provider.create()
                .setListener(callback)
                .setRequireTitle(R.string.permission_require)
                .setRequireMessage(R.string.permission_require_message)
                .setDeniedTitle(R.string.permission_denied)
                .setDeniedMessage(R.string.permission_denied_message)
                .setSettingButtonText(R.string.permission_go_to_setting);
        // storage permissions are no longer granted from API 33; the file goes to the app's own storage
        action
                .setPermissions(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[0] : new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE})
                .run();

    }

    /**
     * Downloads the file like fileDownAndShare, then hands it to the fax app if it is installed or
     * offers to open its store page if not.
     */
    private void sendFileToFax(BridgeMessage message) {
        BridgeRequest aesRequest = (BridgeRequest) message;
        String strCallbackName = aesRequest.getDataMap().get(BridgeKey.FILE_NAME.toString());

        try {
            // As in fileDownAndShare, only the name of this path is used later by getFileUri.
            File pdfFile = new File(strCallbackName);

            FileDownloadTask fileDownloadTask = new FileDownloadTask(activity);

            // Blocks until the download task finishes; the result is the downloaded size as a
            // Long.
            Object res = fileDownloadTask.execute(aesRequest).get();

            long fileSize = (Long) res;
            if (fileSize > 0) {
                // The fax app is detected by its package name, and only an installed app receives
                // the file.
                boolean isOtherApp = AppUtil.isAppInstalled(activity.getApplicationContext(), "com.dho.mobilefax");

                //다른앱 있으면 보냄
                if (isOtherApp) {
                    Uri[] pdfFileUri = {getFileUri(pdfFile)};

                    String customerCode = aesRequest.getDataMap().get(BridgeKey.CUSTOMER_CODE.toString());
                    String toNumber = aesRequest.getDataMap().get(BridgeKey.TO_NUMBER.toString());
                    String notShowAd = aesRequest.getDataMap().get(BridgeKey.NOT_SHOW_AD.toString());
                    String notStoreAfterSent = aesRequest.getDataMap().get(BridgeKey.NOT_STORE_AFTER_SENT.toString());

                    // The app's own launcher icon is sent twice, once as the customer icon and
                    // once as the send icon.
                    Bitmap customerIcon = BitmapFactory.decodeResource(activity.getResources(),
                            R.mipmap.ic_launcher);
                    Bitmap customerSendIcon = BitmapFactory.decodeResource(activity.getResources(),
                            R.mipmap.ic_launcher);

                    shareToFaxApp(
                            pdfFileUri,
                            toNumber,
                            customerCode,
                            "모바일팩스",
                            notShowAd,
                            notStoreAfterSent,
                            customerIcon,
                            customerSendIcon
                    );
                } else {
                    // The dialog's cancel button only dismisses it, and the confirm button opens
                    // the fax app's store page through a market: URI; the downloaded file is not
                    // sent in this branch.
                    DialogHelper.createDialog(
                            activity,
                            "모바일팩스 설치",
                            "모바일팩스를 설치하기 위해 'Play스토어'로 이동 합니다.",
                            activity.getString(R.string.button_no),
                            (dialogInterface, i) -> dialogInterface.dismiss(),
                            activity.getString(R.string.button_ok),
                            (dialogInterface, i) -> {
                                activity.startActivity(IntentFactory.viewUrlIntent("market://details?id=com.dho.mobilefax"));
                            }
                    ).show();
                }//end else
            }//end if

        } catch (Exception e) {
            Logger.error(getClass(), "getFileDown error: " + e.getMessage(), e);
        }
    }

    /**
     * METHOD defaults to GET only when the key is absent; a key that is present but mapped to null
     * passes null on to the popup intent.
     */
    @Override
    protected void popupPayBrowsing(BridgeMessage message) {
        Map<String, String> argMap = message.getDataMap();
        String browsingUrl = (String) argMap.get(BridgeKey.BROWSING_URL.toString());
        String method = argMap.containsKey(BridgeKey.METHOD.toString()) ? (String) argMap.get(BridgeKey.METHOD.toString()) : "GET";
        String parameters = argMap.containsKey(BridgeKey.PARAMETERS.toString()) ? (String) argMap.get(BridgeKey.PARAMETERS.toString()) : null;
        Intent intent = MCareIntents.payExtraPopupIntent(activity, browsingUrl, method, parameters);
        // Both popup variants use request code 1005, so results from the pay popup and the plain
        // popup arrive with the same code.
        activity.startActivityForResult(intent, 1005);
    }

    /**
     * Same parameter handling as popupPayBrowsing, but builds the ordinary popup intent instead of
     * the payment one.
     */
    @Override
    protected void popupBrowsing(BridgeMessage message) {

        Map<String, String> argMap = message.getDataMap();
        String browsingUrl = (String) argMap.get(BridgeKey.BROWSING_URL.toString());
        String method = argMap.containsKey(BridgeKey.METHOD.toString()) ? (String) argMap.get(BridgeKey.METHOD.toString()) : "GET";
        String parameters = argMap.containsKey(BridgeKey.PARAMETERS.toString()) ? (String) argMap.get(BridgeKey.PARAMETERS.toString()) : null;
        Intent intent = MCareIntents.extraPopupIntent(activity, browsingUrl, method, parameters);

        activity.startActivityForResult(intent, 1005);
    }

    /**
     * 위치 권한 요청 후 현재 위치(위도/경도)를 콜백으로 전달
     */
    @Override
    protected void requestGpsLocation(BridgeMessage message) {
        // The callback name is read once here and captured by both permission callbacks, so every
        // outcome replies to the same page function.
        String callBackname = (String) ((BridgeRequest) message).getDataMap().get(BridgeKey.CALLBACK_FN.toString());
        // Exactly one of these two methods runs per permission flow, and each sends a single reply
        // to the page.
        PermissionCallback callback = new PermissionCallback() {
            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                Toast.makeText(activity, R.string.permission_denied_popup, Toast.LENGTH_SHORT).show();
                // The literal string is a fallback kept only if building the JSON object below
                // throws; normally the reply also carries a message field.
                String callbackArgs = "{\"success\" : \"false\"}";
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("success", "false");
                    jsonObject.put("message", "위치정보를 사용할 권한이 없습니다.");
                    callbackArgs = jsonObject.toString();
                } catch (Exception e) {
                }
                String callbackUrl = DataUtil.buildJavascriptCall(callBackname, callbackArgs);
                webView.loadUrl(callbackUrl);
            }

            @Override
            @SuppressLint("MissingPermission")
            public void onPermissionGranted() {
                Log.d("GPSLocation", "## onPermissionGranted");
                LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                // When GPS is off on API 28 or higher, the location settings check is started with
                // request code 1818, but its result is ignored and the code continues at once with
                // whatever location is already known.
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // GPS 가 꺼져 있으면 위치 설정 요청
                    new LocationSettingsChecker(activity).checkLocationEnabled(enabled -> {
                    }, 1818);
                }
                // Only cached fixes are read; no new location update is requested, so either value
                // may be null on a device that has not located itself recently.
                Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                Location passiveLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                Log.d("GPSLocation", "## networkLocation" + networkLocation);
                Log.d("GPSLocation", "## passiveLocation" + passiveLocation);
                // The network fix is preferred and the passive fix is used only when the network
                // one is missing.
                Location location = networkLocation != null ? networkLocation : passiveLocation;

                String callbackArgs = "{\"success\" : \"false\"}";
                try {
                    // A fix is reported with latitude and longitude as strings; when no fix
                    // exists, the reply has success "false" and reuses the permission message
                    // text.
                    if (location != null) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("success", "true");
                        jsonObject.put("latitude", String.valueOf(location.getLatitude()));
                        jsonObject.put("longitude", String.valueOf(location.getLongitude()));
                        callbackArgs = jsonObject.toString();
                    } else {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("success", "false");
                        jsonObject.put("message", "위치정보를 사용할 권한이 없습니다.");
                        callbackArgs = jsonObject.toString();
                    }
                } catch (Exception e) {
                }
                String callbackUrl = DataUtil.buildJavascriptCall(callBackname, callbackArgs);
                webView.loadUrl(callbackUrl);
            }
        };

        // Both coarse and fine location are requested together in a single permission flow.
        String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        Provider.Action action = Provider.create()
                .setListener(callback)
                .setRequireTitle(R.string.permission_require)
                .setRequireMessage(R.string.permission_require_message)
                .setDeniedTitle(R.string.permission_denied)
                .setDeniedMessage(R.string.permission_denied_message)
                .setSettingButtonText(R.string.permission_go_to_setting);
        action
                .setPermissions(permissions)
                .run();
        // The flag is set as soon as the permission flow starts, before either callback has
        // necessarily run.
        WebViewActivity.locationRequested.setValue(Boolean.TRUE);
    }

    /**
     * Passes a page callback back to the screen underneath and closes this screen; with an empty
     * data map the screen closes without setting any result.
     */
    @Override
    protected void closeAndCallback(BridgeMessage message) {
        Map<String, String> argsMap = message.getDataMap();
        // With arguments present, the result intent carries the complete call string for the
        // underlying screen to run.
        if (!argsMap.isEmpty()) {
            String callBackname = (String) argsMap.get(BridgeKey.CALLBACK_FN.toString());
            String callbackArgsJsonString = (String) argsMap.get(BridgeKey.CALLBACK_ARGS.toString());

            JSONObject jsonObject = new JSONObject();
            // Blank or unparsable CALLBACK_ARGS falls back to an empty JSON object, so the
            // callback is still called, just with {}.
            if (!DataUtil.isBlank(callbackArgsJsonString)) {
                try {
                    jsonObject = new JSONObject(callbackArgsJsonString);
                } catch (JSONException e) {
                    Logger.error(getClass(), "processCloseAndCallback error: " + e.getMessage(), e);
                }
            }

            String resultUrl = DataUtil.buildJavascriptCall(callBackname, jsonObject);

            // The intent targets WebViewActivity with CLEAR_TOP and SINGLE_TOP flags and stores
            // the call string under the "closeCallback" extra.
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("closeCallback", resultUrl);
            // The RequestCode value is used here as the result code, which is how the opener tells
            // this outcome apart from others.
            activity.setResult(RequestCode.AFTER_EXTRA_CLOSE_CALLBACK.getCode(), intent);
        }
        // setResult must run before finish, otherwise the result would not reach the opener.
        activity.finish();
    }

    /**
     * Same flow as closeAndCallback, but the call string is returned under MCARE_PARAM_START_URL
     * with the AFTER_EXTRA_AUTHPOPUP result code and a plain Intent.
     */
    @Override
    protected void closePopup(BridgeMessage message) {
        Map<String, String> argsMap = message.getDataMap();
        if (!argsMap.isEmpty()) {
            String callBackname = (String) argsMap.get(BridgeKey.CALLBACK_FN.toString());
            String callbackArgsJsonString = (String) argsMap.get(BridgeKey.CALLBACK_ARGS.toString());

            JSONObject jsonObject = new JSONObject();
            try {
                if (!DataUtil.isBlank(callbackArgsJsonString))
                    jsonObject = new JSONObject(callbackArgsJsonString);
            } catch (JSONException e) {
                Logger.error(getClass(), "processClosePopup error: " + e.getMessage(), e);
            }
            String resultUrl = DataUtil.buildJavascriptCall(callBackname, jsonObject);
            Intent intent = new Intent();
            // This is the same extra name and result code that certificationResult uses, so the
            // opener handles both through one path.
            intent.putExtra("MCARE_PARAM_START_URL", resultUrl);
            activity.setResult(RequestCode.AFTER_EXTRA_AUTHPOPUP.getCode(), intent);
        }
        activity.finish();
    }


    /**
     * Launches the app named by TARGET, turning each CALLBACK_ARGS field into an intent extra; an
     * empty data map just closes the current screen.
     */
    @Override
    protected void openApp(BridgeMessage message) {
        Logger.debug(getClass(), "processOpenApp : " + message.toString());
        Map<String, String> argsMap = message.getDataMap();

        // With no arguments there is nothing to launch, so the screen closes and the method stops.
        if (argsMap.isEmpty()) {
            activity.finish();
            return;
        }

        String target = (String) argsMap.get(BridgeKey.TARGET.toString());
        String callbackArgsJsonString = (String) argsMap.get(BridgeKey.CALLBACK_ARGS.toString());

        JSONObject jsonObject = new JSONObject();
        Intent intent;
        // CALLBACK_ARGS is parsed only when its key is present; with no key the intent is launched
        // with no extras from it.
        if (argsMap.containsKey(BridgeKey.CALLBACK_ARGS.toString())) {
            try {
                jsonObject = new JSONObject(callbackArgsJsonString);
                callbackArgsJsonString = jsonObject.toString();
            } catch (Exception e) {
                // On a parse failure only the logged text changes to an error message; jsonObject
                // keeps whatever it held before, so no extras come from the bad input.
                callbackArgsJsonString = "{\"error\" : \"callbackArgs " + activity.getString(R.string.error_creating) + "\"}";
            }

            if (callbackArgsJsonString == null) {
                try {
                    jsonObject.put("error", "callbackArgs " + activity.getString(R.string.error_creating));
                } catch (JSONException ex) {
                    System.out.println("exception");
                }
            }

            Logger.debug(getClass(), "결과 : " + callbackArgsJsonString);
        }
        // The launch intent is built for the target package whether or not any arguments were
        // parsed.
        intent = MCareIntents.launchPackageIntent(activity, target);

        // The fax app target is launched with ACTION_SEND instead of the default action of the
        // launch intent.
        if ("com.dho.mobilefax".equals(target)) {
            intent.setAction(Intent.ACTION_SEND);
        }

        // Each JSON key becomes an extra with the same name, for example {"toNumber":"123"}
        // becomes the extra toNumber with value "123".
        Iterator<String> keys = jsonObject.keys();
        try {

            while (keys.hasNext()) {
                String key = keys.next();
                // notShowAd is turned into a boolean extra, so both true and "true" give true and
                // anything else gives false; other keys are put as strings.
                if ("notShowAd".equals(key)) {
                    intent.putExtra(key, Boolean.parseBoolean(String.valueOf(jsonObject.get(key))));
                } else {
                    intent.putExtra(key, (String) jsonObject.get(key));
                }

            }

        } catch (JSONException e) {
            intent.putExtra("error", e.toString());
        } finally {
            // The launch runs in finally, so even after a JSONException the app starts, with an
            // "error" extra describing the exception.
            activity.startActivity(intent);
        }
    }

    /**
     * Refreshes the stored device token, optionally updates push registration based on the
     * callback name, and replies with device details.
     */
    @Override
    protected void token(BridgeMessage message) {
        MCarePreferences preferences = MCarePreferences.getInstance(activity);
        // The token is read fresh from the device, saved, and then read back from preferences, so
        // the reply carries what was actually stored.
        String deviceToken = DeviceUtils.readDeviceToken(activity.getApplicationContext());
        preferences.setDeviceToken(deviceToken);
        deviceToken = preferences.getDeviceToken();
        // A blank token is replaced with the fixed marker NOT_ALLOWED_DEVICE_TOKEN_BY_USER so the
        // page always receives a non-empty value.
        deviceToken = DataUtil.isBlank(deviceToken) ? "NOT_ALLOWED_DEVICE_TOKEN_BY_USER" : deviceToken;

        Map<String, String> message2 = message.getDataMap();
        // APPSTORE is the default distribution type, and INHOUSE is reported only when
        // AppSettings.isEnabled() is true.
        String distributionType = DistributionType.APPSTORE.getValue();
        if (AppSettings.isEnabled()) {
            distributionType = DistributionType.INHOUSE.getValue();
        }
        String deviceId = preferences.getDeviceUuid();
        String callBackname = message2.get(BridgeKey.CALLBACK_FN.toString());
        String hosCdETC = "11100800";
        String deviceOsType = "ANDROID";
        String appId = activity.getPackageName();
        String patientId = message2.get(BridgeKey.PATIENT_ID.toString());
        String patientName = message2.get(BridgeKey.PATIENT_NAME.toString());

        // Push registration changes happen only when notifications are enabled for the app; the
        // reply below is sent either way.
        if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            switch (callBackname) {
                // After login with a patient id, the patient info is saved and the push service
                // and user are registered together.
                case "loginPushToken":
                    if (patientId != null) {
                        MCarePreferences.getInstance(activity).setPatientInfo(patientId, patientName);
                        PushManager.getInstance().registerServiceAndUser(activity.getApplicationContext(), patientId, patientName);
                    }
                    break;
                // The login status case registers only the push service, without any patient data.
                case "loginStatus":
                    PushManager.getInstance().registerPushService(activity.getApplicationContext());
                    break;
                // After logout with a patient id, the stored patient info is cleared, the push
                // user tag is set with the given id and name, and the push service is registered
                // again.
                case "logoutStatus":
                    if (patientId != null) {
                        MCarePreferences.getInstance(activity).clearPatientInfo();
                        PushManager.getInstance().setUserTag(activity.getApplicationContext(), patientId, patientName);
                        PushManager.getInstance().registerPushService(activity.getApplicationContext());
                    }
                    break;
            }
        }
        // The arguments go in a fixed order: token, distribution type, hospital code, device id,
        // package name, OS type; the page must read them in that order.
        String callbackUrl = DataUtil.buildJavascriptCall(callBackname, deviceToken, distributionType, hosCdETC, deviceId, appId, deviceOsType);
        webView.loadUrl(callbackUrl);
    }

    // 콜백명을 저장해 두고 앱 알림 설정 화면을 연다
    @Override
    protected void openPushSettings(BridgeMessage message) {
        // The callback name is saved only when the data map is non-empty; the settings screen
        // opens in every case.
        Map<String, String> argsMap = message.getDataMap();
        if (!argsMap.isEmpty()) {
            String callBackname = (String) argsMap.get(BridgeKey.CALLBACK_FN.toString());
            SharedPreferences preferences = activity.getSharedPreferences("MCARE_PREF", Activity.MODE_PRIVATE);
            // apply writes the value asynchronously under the "pushCallbackFn" key in MCARE_PREF.
            preferences.edit().putString("pushCallbackFn", callBackname).apply();
        }
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // API 26 and higher identify the app with EXTRA_APP_PACKAGE; older versions use the
        // "app_package" and "app_uid" extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent.putExtra("app_package", activity.getPackageName());
            intent.putExtra("app_uid", activity.getApplicationInfo().uid);
        }

        activity.startActivity(intent);
    }

    /**
     * Opens BROWSING_URL in a new in-app web view screen; nothing is sent back to the page.
     */
    @Override
    protected void browsing(BridgeMessage message) {
        String key = BridgeKey.BROWSING_URL.toString();
        String browsingUrl = message.getDataMap().get(key);
        Intent intent = MCareIntents.webViewUrlIntent(activity, browsingUrl);
        activity.startActivity(intent);
    }


    @Override
    protected void openMap(BridgeMessage message) {
        MCareApplication myApp = (MCareApplication) activity.getApplication();
    }


    @Override
    protected void management(BridgeMessage message) {
    }

    @Override
    protected void setWifiState(BridgeMessage message) {
    }

    @Override
    protected void getWifiState(BridgeMessage message) {
    }

    /**
     * 병원 코드 저장
     */
    @Override
    protected void storeHospitalCode(BridgeMessage message) {
        // The hospital code is written to two places, MCarePreferences and the storeHospitalCd key
        // of MCARE_PREF, and readers may use either.
        BridgeRequest aesRequest = (BridgeRequest) message;
        String storeHospitalCd = aesRequest.getDataMap().get(BridgeKey.HOSPITAL_CD.toString());

        MCarePreferences preferences = MCarePreferences.getInstance(activity.getApplicationContext());
        preferences.setStoreHospitalCd(storeHospitalCd);

        MCareApplication myApp = (MCareApplication) activity.getApplicationContext();
        AppSettings.setMode(activity.getColor(R.color.ok_button_background));
        SharedPreferences preferences2 = activity.getSharedPreferences("MCARE_PREF", Activity.MODE_PRIVATE);
        // apply writes asynchronously, so this method returns before the value is on disk.
        preferences2.edit().putString("storeHospitalCd", storeHospitalCd).apply();
    }

    /**
     * Clears the hospital code in both stores and then sends the WebView to the login URL.
     */
    @Override
    protected void removeHospitalCode() {
        MCarePreferences preferences = MCarePreferences.getInstance(activity.getApplicationContext());
        preferences.setStoreHospitalCd("");
        SharedPreferences.Editor editor = activity.getSharedPreferences("MCARE_PREF", Activity.MODE_PRIVATE).edit();
        editor.putString("storeHospitalCd", "");
        // commit writes synchronously and returns whether it succeeded, so the login page loads
        // only after the cleared value is saved.
        boolean result = editor.commit();
        if (result) {
            // If the write fails, the WebView stays on its current page and nothing else happens.
            String resultUrl = MCareUrls.getLoginUrl();
            webView.loadUrl(resultUrl);
        }
    }

    @Override
    protected void setRecentDomain(String domain) {
    }

    /**
     * Stores the CI value through CIManager and replies {"success":"Y"} or {"success":"N"}
     * depending on the result.
     */
    @Override
    protected void storeCiToList(BridgeMessage message) {
        Map<String, String> argsMap = message.getDataMap();
        CIManager ciManager = new CIManager(activity);
        Boolean result = ciManager.storeCI(argsMap.get(BridgeKey.CI.toString()));
        // The boolean result is mapped to the strings Y and N rather than true and false.
        String resultArg = buildJsonPair("success", result ? "Y" : "N");

        String resultUrl = DataUtil.buildJavascriptCall(argsMap.get(BridgeKey.CALLBACK_FN.toString()), resultArg);
        Logger.debug(WebBridgeHandler.class, "응답 : " + resultUrl);
        webView.loadUrl(resultUrl);
    }

    /**
     * Same reply shape as storeCiToList, but only checks whether the CI value is already stored.
     */
    @Override
    protected void checkCiInList(BridgeMessage message) {
        Map<String, String> argsMap = message.getDataMap();
        CIManager ciManager = new CIManager(activity);
        Boolean result = ciManager.checkCI(argsMap.get(BridgeKey.CI.toString()));
        String resultArg = buildJsonPair("success", result ? "Y" : "N");
        String resultUrl = DataUtil.buildJavascriptCall(argsMap.get(BridgeKey.CALLBACK_FN.toString()), resultArg);
        Logger.debug(WebBridgeHandler.class, "응답 : " + resultUrl);
        webView.loadUrl(resultUrl);
    }

    /**
     * Chooses the authentication screen from the URL and waits for its result under the
     * AFTER_EXTRA_AUTHPOPUP request code.
     */
    @Override
    protected void popup(BridgeMessage message) {
        Map<String, String> argsMap = message.getDataMap();
        String browsingUrl = (String) argsMap.get(BridgeKey.BROWSING_URL.toString());
        String parameters = (String) argsMap.get(BridgeKey.PARAMETERS.toString());
        String navigationColor = (String) argsMap.get(BridgeKey.NAVIGATION_COLOR.toString());
        // METHOD defaults to GET when its key is absent, and is used only on the authentication
        // popup path.
        String method = argsMap.containsKey(BridgeKey.METHOD.toString()) ? (String) argsMap.get(BridgeKey.METHOD.toString()) : "GET";

        Intent intent;
        // A URL that does not contain "ipin" opens SMSVerification_01, and the URL, method,
        // parameters and colour are not passed to it; only a URL containing "ipin" opens the
        // authentication popup with them.
        if (!browsingUrl.contains("ipin")) {
            intent = new Intent(activity, SMSVerification_01.class);
        } else {
            intent = MCareIntents.authPopupIntent(activity, browsingUrl, method, parameters, navigationColor);
        }
        // The same RequestCode value is used by closePopup and certificationResult as their result
        // code.
        activity.startActivityForResult(intent, RequestCode.AFTER_EXTRA_AUTHPOPUP.getCode());
    }

    /**
     * Returns BROWSING_URL to the opener under MCARE_PARAM_START_URL with the
     * AFTER_EXTRA_AUTHPOPUP result code, then closes this screen.
     */
    @Override
    protected void certificationResult(BridgeMessage message) {
        Map<String, String> argsMap = message.getDataMap();
        String urlStr = (String) argsMap.get(BridgeKey.BROWSING_URL.toString());
        Intent intent = new Intent();
        intent.putExtra("MCARE_PARAM_START_URL", urlStr);
        activity.setResult(RequestCode.AFTER_EXTRA_AUTHPOPUP.getCode(), intent);
        activity.finish();
    }

    /**
     * Sends the given files and options straight to the fax app package with ACTION_SEND.
     */
    private void shareToFaxApp(Uri[] filePathList,
                               String toNumber,
                               String customerCode,
                               String customerName,
                               String notShowAd,
                               String notStoreAfterSent,
                               Bitmap customerIcon,
                               Bitmap customerSendIcon) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.dho.mobilefax");
        // The first URI starts the ClipData and each further URI is added as an item, so two files
        // give a clip with two items.
        if (filePathList != null && filePathList.length > 0) {

            ClipData clipData = ClipData.newRawUri("FaxData", filePathList[0]);

            for (int i = 1; i < filePathList.length; i++) {
                clipData.addItem(new ClipData.Item(filePathList[i]));
            }

            intent.setClipData(clipData);
            // The read and write grant flags apply to the URIs in the ClipData, letting the fax
            // app open the FileProvider content URIs.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        // The wildcard MIME type is set after the clip data and applies whatever kind of files are
        // sent.
        intent.setType("*/*");

        if (!TextUtils.isEmpty(toNumber))
            intent.putExtra("toNumber", toNumber);

        if (!TextUtils.isEmpty(customerCode))
            intent.putExtra("customerCode", customerCode);

        if (!TextUtils.isEmpty(customerName))
            intent.putExtra("customerName", customerName);

        // Boolean.valueOf gives true only for "true" in any letter case; any other non-empty text
        // sends false.
        if (!TextUtils.isEmpty(notShowAd))
            intent.putExtra("notShowAd", Boolean.valueOf(notShowAd));

        // The notStoreAfterSent parameter is sent under the extra name notStoreSent.
        if (!TextUtils.isEmpty(notStoreAfterSent))
            intent.putExtra("notStoreSent", Boolean.valueOf(notStoreAfterSent));

        if (customerIcon != null)
            intent.putExtra("customerIcon", customerIcon);

        if (customerSendIcon != null)
            intent.putExtra("customerSendIcon", customerSendIcon);

        activity.startActivity(intent);
    }

    // 앱 내부 저장소의 같은 이름 파일을 FileProvider Uri 로 변환
    private Uri getFileUri(File file) {
        // Only file.getName() is used, so a path such as /some/dir/report.pdf maps to report.pdf
        // in the app's files directory; the authority is the package name plus ".provider", and
        // getUriForFile throws IllegalArgumentException if that directory is not covered by the
        // provider's configured paths.
        return FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider",
                new File(activity.getFilesDir(), file.getName()));
    }

    /**
     * Decodes the QR images of one or more prescriptions and passes their text to the prescription
     * app, or opens its store page when that app is not installed.
     */
    @Override
    protected void prescription(BridgeMessage message) {

        Map<String, String> aesRequest = message.getDataMap();
        String pres_data = aesRequest.get(BridgeKey.PRES_DATA.toString());
        String pres_header = aesRequest.get(BridgeKey.PRES_HEADER.toString());
        String pres_version = aesRequest.get(BridgeKey.PRES_VERSION.toString());
        String partner_div = aesRequest.get(BridgeKey.PARTNER_DIV.toString());
        String partner_code = aesRequest.get(BridgeKey.PARTNER_CODE.toString());
        String prs_is_self = aesRequest.get(BridgeKey.PRES_IS_SELF.toString());
        String pres_count = aesRequest.get(BridgeKey.PRES_COUNT.toString());

        // PRES_DATA must be a JSON array of objects; Gson parses it, and each object provides a
        // "qr" image and an optional "department".
        JsonArray result = (JsonArray) new JsonParser().parse(pres_data);
        ArrayList arrayList = new ArrayList();
        JSONArray jsArray = new JSONArray(arrayList);

        // The number of entries read comes from PRES_COUNT, defaulting to 1 when it is null, not
        // from the size of the array.
        int presCount = Integer.parseInt(DataUtil.defaultIfNull(pres_count, "1"));
        for (int i = 0; i < presCount; i++) {
            JSONObject presJson = new JSONObject();
            // Entries are read in order from index 0, so a count of 2 uses the first two objects
            // of the array.
            JsonObject res = (JsonObject) result.get(i);

            String qr = String.valueOf(res.get("qr"));
            JsonElement department = res.get("department");
            // Only the text after the first comma is base64-decoded, which skips a prefix such as
            // data:image/png;base64,; when there is no comma, indexOf returns -1 and decoding
            // starts at index 0.
            byte[] decodedString = Base64.decode(qr.substring(qr.indexOf(",") + 1), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            //qr 하나를 decode 해줄꺼임
            qr = decodeQrCode(bitmap);

            try {
                presJson.put("data", qr);
                // A missing department is sent as an empty string, and the decoded QR text is
                // stored under "data".
                presJson.put("department", (department != null) ? department.getAsString() : "");
                jsArray.put(presJson);
            } catch (JSONException e) {
                System.out.println("exception");
            }

        }//end for
        // Presence of the prescription app decides between handing over the data and opening its
        // store page.
        boolean appInstalled = AppUtil.isAppInstalled(activity, "kr.spacesoft.rxpass");

        if (appInstalled) {

            JSONObject prsInfo = new JSONObject();
            Intent myprss = activity.getPackageManager().getLaunchIntentForPackage("kr.spacesoft.rxpass");

            try {
                // Each missing request field falls back to the fixed default shown, and prs_count
                // repeats the same value that limited the loop above.
                prsInfo.put("header", DataUtil.defaultIfNull(pres_header, "SSERX"));
                prsInfo.put("version", DataUtil.defaultIfNull(pres_version, "001"));
                prsInfo.put("partner_div", DataUtil.defaultIfNull(partner_div, "1"));
                prsInfo.put("partner_code", DataUtil.defaultIfNull(partner_code, "91"));
                prsInfo.put("is_self", DataUtil.defaultIfNull(prs_is_self, "1"));
                prsInfo.put("prs_count", DataUtil.defaultIfNull(pres_count, "1"));
                prsInfo.put("prs_data", jsArray);
            } catch (JSONException e) {
                System.out.println("exception");
            }
            Logger.debug(getClass(), "ELECTRONIC PRESCRIPTION REQUEST DATA : " + prsInfo.toString());

            // The whole request is passed as one JSON string in the SS_ERX extra and started with
            // request code 555.
            myprss.putExtra("SS_ERX", prsInfo.toString());
            activity.startActivityForResult(myprss, 555);

        } else {
            // Without the app, the collected prescription data is dropped and only the store page
            // for that package is opened.
            String prsUrl = "https://play.google.com/store/apps/details?id=" + "kr.spacesoft.rxpass";
            activity.startActivity(IntentFactory.viewUrlIntent(prsUrl));
        }

    }

    // 인식에 실패하면 90도씩 회전하며 총 4번 시도
    private String decodeQrCode(Bitmap bitmap) {
        // Each of the four passes reads the current bitmap; a failed pass rotates it 90 degrees,
        // so the four passes together cover 0, 90, 180 and 270 degrees.
        int i = 0;
        String returnC = null;
        while (i < 4) {
            try {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int[] pixels = new int[width * height];
                // The pixels are copied into an int array of width times height for ZXing's
                // RGBLuminanceSource, for example 40,000 entries for a 200x200 image.
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
                BinaryBitmap bb = new BinaryBitmap(new HybridBinarizer(source));
                Result result = new QRCodeReader().decode(bb);
                // The decoded text is turned back into its ISO-8859-1 bytes and read again as
                // EUC-KR, so the QR bytes end up read as Korean-encoded text.
                returnC = new String(result.getText().getBytes("ISO-8859-1"), "EUC-KR");
            } catch (Exception e) {
                System.out.println("exception");
                // Rotation happens only on failure, so a successful pass leaves the bitmap
                // unchanged for the next pass.
                bitmap = rotateBitmap(bitmap, 90);
            }
            i++;

        }
        // Returns null when none of the passes decoded a QR code.
        return returnC;
    }//end decodeQrCode

    /**
     * Builds a new rotated bitmap with filtering; a 90-degree turn swaps the dimensions, so a
     * 200x100 source becomes 100x200.
     */
    private Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    @Override
    protected void popupHtml(BridgeMessage message) {
    }

    protected void management2(BridgeMessage message) {
    }

    @Override
    protected void getPhoneNumber(BridgeMessage message) {
    }

    // 현재 화면을 닫고 앱을 처음부터 다시 시작
    protected void restartApp(BridgeMessage message) {
        // The application context is taken before the activity finishes, so the main intent can
        // still be started after this screen is gone.
        Context application = activity.getApplication();
        activity.moveTaskToBack(true);
        activity.finish();
        // The main screen is started from the application context, and finishAffinity then closes
        // every remaining activity of this task.
        application.startActivity(IntentFactory.mainIntent());
        ActivityCompat.finishAffinity(activity);
    }

    /**
     * Writes the given state into the appState holder of MCareApplication, which is shared
     * app-wide.
     */
    protected void updateAppState(Boolean state) {
        ((MCareApplication) activity.getApplicationContext()).appState.setValue(state);
    }

    // 현재 화면과 그 아래의 앱 화면을 모두 닫아 앱을 끝낸다
    @Override
    protected void exit(BridgeMessage message) {
        // The task is moved to the background first, then this screen and every activity below it
        // with the same affinity are finished.
        activity.moveTaskToBack(true);
        activity.finish();
        ActivityCompat.finishAffinity(activity);
    }

    @Override
    protected void parking(BridgeMessage message) {
    }

    @Override
    protected void showChatbotButton(Boolean isShowable) {
    }
}
