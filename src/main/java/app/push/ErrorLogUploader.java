/*
 * Sends an error text to a remote log server as one form field holding indented JSON with device,
 * push and build details. Callers get the shared instance through getInstance and call logError,
 * and sendErrorLog builds the report and hands it to postLog, which queues a Volley POST. The
 * LogCallback given to postLog retries a failed upload after a 200 ms pause, up to maxRetries more
 * times. It counts attempts in the static retryCount, which every upload shares. Nothing is sent
 * while no log server URL is stored.
 */
package app.push;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import app.logging.Logger;
import common.PushConfig;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import push.PushHandler;
import push.util.PushUtils;

public class ErrorLogUploader {
    //싱글톤 인스턴스
    static ErrorLogUploader instance;
    /**
     * Built only once, from the first Context passed to getInstance, and reused after that.
     */
    static RequestQueue requestQueue;
    /**
     * Overwritten on every getInstance call, so reports read config and storage through the most
     * recent caller's Context.
     */
    static Context appContext;
    final int maxRetries = 2;
    /**
     * Static, so one count serves every upload in flight; it goes back to 0 on success or after
     * the last retry.
     */
    static int retryCount = 0;

    /**
     * Logs a name for the five recognized Volley failures and nothing for any other VolleyError.
     * NoConnectionError is tested before NetworkError, its superclass in Volley, so the more
     * specific name wins.
     */
    static void reportVolleyError(VolleyError error) {
        if (error instanceof TimeoutError) {
            Logger.logError("TimeOutError");
        } else if (error instanceof NoConnectionError) {
            Logger.logError("NoConnectionError");
        } else if (error instanceof AuthFailureError) {
            Logger.logError("AuthFailureError");
        } else if (error instanceof ServerError) {
            Logger.logError("ServerError");
        } else if (error instanceof NetworkError) {
            Logger.logError("NetworkError");
        }

    }

    /**
     * Same mapping as reportVolleyError but returned, with "unknown" for other types; postLog
     * passes the result to LogCallback.onError.
     */
    static String volleyErrorName(VolleyError error) {
        if (error instanceof TimeoutError) {
            return "TimeOutError";
        } else if (error instanceof NoConnectionError) {
            return "NoConnectionError";
        } else if (error instanceof AuthFailureError) {
            return "AuthFailureError";
        } else if (error instanceof ServerError) {
            return "ServerError";
        } else if (error instanceof NetworkError) {
            return "NetworkError";
        }
        return "unknown";
    }

    /**
     * The instance and request queue are created only on the first call, while appContext is
     * replaced on every call.
     */
    public static ErrorLogUploader getInstance(Context context) {
        if (instance == null) {
            instance = new ErrorLogUploader();
            requestQueue = Volley.newRequestQueue(context);
        }
        appContext = context;
        return instance;
    }

    /**
     * The retry argument is only written into the report; whether to retry is decided from the
     * static retryCount.
     */
    private void sendErrorLog(String error, final int retry /*횟수 체크용 파라미터*/) {

        HashMap<String, String> params = new HashMap<String, String>();
        JSONObject humanJsonObejct = new JSONObject();

        try {
            PushConfig config = PushHandler.getInstance().getConfig(appContext);
            Date ourDate = new Date(System.currentTimeMillis());
            String strCurrentDate = "";

            // Gives the date, a comma, then 24-hour time in the device's default time zone.
            SimpleDateFormat dformat = new java.text.SimpleDateFormat("yyyy-MM-dd, HH:mm:ss");
            strCurrentDate = dformat.format(ourDate).toString();

            humanJsonObejct.put("lib-version", "5.1.2" + ".2" + ", (2023.04.12)");
            humanJsonObejct.put("deviceid", PushUtils.getDeviceId(appContext));
            humanJsonObejct.put("cuid", PushHandler.getInstance().getCuid(appContext));
            humanJsonObejct.put("psid", PushHandler.getInstance().getPsid(appContext));
            humanJsonObejct.put("pushtype", config.getPushType());
            humanJsonObejct.put("policy", config.getPolicy());
            humanJsonObejct.put("model", Build.MODEL);
            humanJsonObejct.put("OS-version", Build.VERSION.SDK_INT);
            humanJsonObejct.put("time", strCurrentDate);
            // The key keeps its trailing space and colon. logError sends 0 and each retry sends
            // the incremented retryCount, so one error's reports carry 0, 1 and 2.
            humanJsonObejct.put("retry count :", "" + retry);
            humanJsonObejct.put("error", "" + error);
        } catch (JSONException e) {
            // A JSONException stops filling the object, but the finally block still posts whatever
            // fields were added before it.
            e.printStackTrace();
        } finally {

            try {
                // toString(1) indents each nesting level by one space; if it throws, the form goes
                // out without a log field.
                params.put("log", humanJsonObejct.toString(1));
            } catch (Exception e) {

            }
            // The stored base URL is joined directly to putAppLog.ctl, so it has to end with a
            // path separator. An empty value skips the upload and leaves retryCount unchanged.
            String logServer = PushUtils.getStringFromStorage("LOG_SERVER_URL", appContext, "");
            if (!TextUtils.isEmpty(logServer)) {
                postLog(logServer + "putAppLog.ctl", params, new LogCallback() {
                    @Override public void onResult(boolean isSuccessed) {
                        if (isSuccessed) {
                            retryCount = 0;
                        } else {
                            // With maxRetries 2: a failure at count 0 resends with 1, a failure at
                            // 1 resends with 2, and a failure at 2 resets to 0. One error
                            // therefore gives at most three POSTs.
                            if (retryCount < maxRetries) {
                                try {
                                    // Blocks the thread delivering the Volley callback before the
                                    // resend is queued.
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                sendErrorLog(error, ++retryCount);
                            } else {
                                retryCount = 0;
                            }
                        }
                    }

                    // postLog calls this after every onResult; the payload is ignored here.
                    @Override public void onError(String errorType) {

                    }
                });
            }
        }
    }

    /**
     * Posts params as form fields. The response listener calls onResult(true), the error listener
     * onResult(false); both then call onError.
     */
    public void postLog(String URL, final HashMap<String, String> params, final LogCallback callback) {
        // Logs the URL with the whole parameter map appended.
        Logger.logRequest(URL + params.toString());
        Request<String> request = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override public void onResponse(String response) {
                Logger.logResponse(response);
                callback.onResult(true);
                callback.onError(response);
            }
        }, new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
                reportVolleyError(error);
                callback.onResult(false);
                callback.onError(volleyErrorName(error));
            }
        }) {
            // Volley takes the form fields from getParams and encodes them as the POST body.
            @Override protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        // Sets a 60-second timeout, no Volley-level retries and a backoff multiplier of 1;
        // retrying is left to the callback in sendErrorLog.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 1f));

        // The request runs asynchronously, so the listeners fire after postLog has returned.
        requestQueue.add(request);
    }


    /**
     * Starts a new report at retry 0; the upload finishes asynchronously.
     */
    public void logError(String error) {
        sendErrorLog(error, 0);
    }
}
