/*
 * Abstract base for a single client operation: the constructor takes the base URL, the request and
 * response URLs and the HTTP headers from the network message and parameters, and subclasses
 * implement processOperationRequest and processOperationResponse. createService builds a Retrofit
 * service whose OkHttp interceptor adds headers, seals the request body and unseals the response
 * when sealing starts, then runs the optional MessageConverter over the response text before Gson
 * parses it. ensurePassReady sets passClientActive, which the interceptor reads to add the
 * ClientType header and which cancel checks, so it has to run before any request that depends on
 * that flag.
 */
package com.zennelor.nexsign.client.uma.devkit.operation;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zennelor.nexsign.client.uma.devkit.UmaDevKit;
import com.zennelor.nexsign.client.uma.devkit.UmaParameters;
import com.zennelor.nexsign.client.uma.devkit.security.seal.SealObjWrapper;
import com.zennelor.nexsign.client.uma.devkit.util.NetworkMessage;
import com.zennelor.nexsign.client.uma.devkit.util.PassBizCode;
import com.zennelor.nexsign.client.uma.sdk.common.UmaStatusCode;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import com.google.common.io.BaseEncoding;

public abstract class UmaOperation {

    protected static final String logTag = "UmaOperation";

    protected Activity activity;
    protected UmaParameters parameters;

    protected MessageConverter messageConverter;
    protected NetworkMessage networkMessage;
    protected UmaDevKit.UmaOperationListener listener;

    protected String baseUrl;
    protected String authUrl;
    protected String requestUrl;
    protected String responseUrl;
    /**
     * Replaced each time createService runs.
     */
    protected Retrofit retrofit;

    protected PassOperationManager passManager;
    /**
     * Set only by ensurePassReady, then read by the interceptor on each request and by cancel.
     */
    protected boolean passClientActive;

    /**
     * Raw map taken from the parameters; the interceptor casts every key and value to String, so
     * entries must be String to String.
     */
    protected Map httpHeaderValues;

    public UmaOperation(Activity activity,
                        UmaDevKit.UmaOperationListener umaOperationListener,
                        UmaParameters parameters,
                        NetworkMessage networkMessage,
                        MessageConverter messageConverter) {

        passClientActive = false;
        passManager = null;

        authUrl = null;
        requestUrl = null;
        responseUrl = null;

        // parameter assign.
        this.activity = activity;
        this.parameters = parameters;
        this.networkMessage = networkMessage;
        this.messageConverter = messageConverter;
        this.listener = umaOperationListener;
        this.baseUrl = networkMessage.getBaseUrl();
        // Example: request param "a=1" and path "auth/req" give "auth/req?a=1"; a null or empty
        // param leaves just the path.
        this.requestUrl = buildUrl(networkMessage.getRequestParam(), networkMessage.getRequestPath());
        this.responseUrl = buildUrl(networkMessage.getResponseParam(), networkMessage.getResponsePath());
        this.httpHeaderValues = parameters.getHttpHeaderValues();
    }

    /**
     * Matches exact, case-sensitive strings; null, unknown values or other casing fall through to
     * OTHERS, so "Bank" gives OTHERS.
     */
    private PassBizCode.PassBizType resolvePassBizType() {
        String passBizType = parameters.getPassBizType();
        Log.d(logTag, "passBizType=" + passBizType);
        return "bank".equals(passBizType) ? PassBizCode.PassBizType.BANK :
                "card".equals(passBizType) ? PassBizCode.PassBizType.CARD :
                "stock".equals(passBizType) ? PassBizCode.PassBizType.STOCK :
                "insurance".equals(passBizType) ? PassBizCode.PassBizType.INSURANCE :
                "portal_shopping".equals(passBizType) ? PassBizCode.PassBizType.PORTAL_SHOPPING :
                PassBizCode.PassBizType.OTHERS;
    }

    /**
     * Returns null for a null body, and also when writing to the buffer throws, which is only
     * logged; the buffer is closed in both cases.
     */
    private static String readRequestBody(RequestBody body) {
        Buffer buffer = new Buffer();
        String json = null;
        try {
            if (body != null) {
                body.writeTo(buffer);
                json = buffer.readUtf8();
            }
        } catch (IOException e) {
            Log.w(logTag, e.getMessage());
        } finally {
            buffer.close();
        }
        return json;
    }

    /**
     * The client and the Retrofit instance are new on each call, and the interceptor reads
     * passClientActive and httpHeaderValues when a request runs, not when the service is built.
     */
    protected <T> T createService(Class<T> clazz) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {
                        Request originalRequest = chain.request();
                        Request.Builder requestBuilder = originalRequest.newBuilder();

                        // set http header values
                        if (httpHeaderValues != null) {
                            // addHeader appends rather than replaces, so a caller header with the
                            // same name as a default one is sent twice.
                            for (Object key : httpHeaderValues.keySet()) {
                                requestBuilder.addHeader((String) key, (String) httpHeaderValues.get(key));
                            }
                        }

                        // set default header values
                        requestBuilder.addHeader("Authorization", "Basic " + BaseEncoding.base64().encode(parameters.getClientId().getBytes()))
                                .addHeader("Accept", "application/json");

                        // client type setting
                        if (passClientActive) {
                            // Added only after ensurePassReady has marked the pass client active.
                            requestBuilder.addHeader("ClientType", "SamsungPass");
                        }

                        SealObjWrapper seal = null;
                        boolean sealOperation = false;
                        String responsePath = networkMessage.getResponsePath();
                        // sealing applies only to requests whose path ends with "res"
                        if (responsePath != null) {
                            // encodedPath excludes the query, so for ".../auth/res?x=1" the last
                            // three characters checked are "res".
                            String exactRequestUrl = originalRequest.url().encodedPath();
                            if (exactRequestUrl.substring(exactRequestUrl.length() - 3, exactRequestUrl.length()).equals("res")) {
                                seal = SealObjWrapper.newInstance(activity.getApplicationContext());
                                // If initSeal returns false, sealOperation stays false and both
                                // request and response pass through unsealed.
                                sealOperation = seal.initSeal();
                            }
                        }

                        if (sealOperation) {
                            // seal operation
                            String originalMessage = readRequestBody(originalRequest.body());
                            String encMessage = seal.enc(originalMessage, null);

                            // On failure the listener is told on the main thread, and the
                            // IOException aborts the call before anything is sent.
                            if(encMessage == null) {
                                new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(UmaStatusCode.SEAL_CLIENT_MESSAGE_ENCRYPTION_FAIL.getCode(),
                                        "seal client message encryption fail"));
                                throw new IOException("seal client message encryption fail");
                            } else {
                                requestBuilder.method(originalRequest.method(), RequestBody.create(MediaType.get("application/json; charset=utf-8"), encMessage));
                            }
                        }

                        Response originalResponse = chain.proceed(requestBuilder.build());

                        // The body can be read only once, so the response returned below is
                        // rebuilt around the processed text.
                        String responseContent = originalResponse.body().string();

                        // seal operation
                        if (sealOperation) {
                            // Decryption runs on the raw server text before the converter, so the
                            // converter sees decrypted text.
                            String decMessage = seal.dec(responseContent);

                            if(decMessage == null) {
                                new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(UmaStatusCode.SEAL_SERVER_MESSAGE_DECRYPTION_FAIL.getCode(),
                                        "seal server message decryption fail"));
                                throw new IOException("seal server message decryption fail");
                            } else {
                                responseContent = decMessage;
                            }
                        }

                        // The converter rewrites the text before Gson parses it, so subclass
                        // response models must match the converted form.
                        if (messageConverter != null) {
                            responseContent = messageConverter.processResponse(responseContent);
                        }

                        Log.d(logTag, "processed response: \n" + responseContent);
                        // Keeps the original status, headers and content type; only the body
                        // changes.
                        return originalResponse.newBuilder().body(ResponseBody.create(originalResponse.body().contentType(), responseContent)).build();
                    }
                })
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks run on the main thread; Retrofit picks it by itself only on Android's own VM.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();

        return retrofit.create(clazz);
    }

    /**
     * Joins path and query with '?' and appends the request string as given, with no encoding.
     */
    protected String buildUrl(String request, String path) {
        if(request == null || request.isEmpty()) {
            return path;
        }
        return path + "?" + request;
    }

    /**
     * Calls listener.doOperation once the pass state is known. On other brands it runs at once.
     * Otherwise it runs from the manager callback after activation completes or the device is
     * reported unsupported. Any other status goes to the operation listener as a failure, and
     * doOperation is not called. Only the first target authenticator is used, so that list must
     * not be empty.
     */
    protected void ensurePassReady(final PassListener listener) {
        String deviceBrand = Build.BRAND;
        Log.d(logTag, "Device brand is : " + deviceBrand);
        if ("samsung".equalsIgnoreCase(deviceBrand)) {
            // Only samsung device supports samsung pass.
            passManager = new PassOperationManager(activity,
                    (String) parameters.getTargetAuthenticators().get(0),
                    resolvePassBizType(),
                    new PassOperationManager.AvailableCallback() {
                @Override
                public void onStatus(int statusCode) {
                    Log.d(logTag, "pass statusCode : " + statusCode );
                    if (statusCode == UmaStatusCode.PASS_CLIENT_ACTIVATION_COMPLETE.getCode()) {
                        passClientActive = true;
                    } else if (statusCode == UmaStatusCode.PASS_CLIENT_NOT_SUPPORT_DEVICE.getCode()) {
                        passClientActive = false;
                    } else {
                        // UmaOperation.this is needed because the PassListener parameter shadows
                        // the listener field.
                        UmaOperation.this.listener.onFailure(statusCode, "pass operation error");
                        return;
                    }
                    listener.doOperation();
                }
            });
        } else {
            passClientActive = false;
            listener.doOperation();
        }
    }

    /**
     * Subclasses pass an implementation to ensurePassReady to start their request once the pass
     * state is settled.
     */
    public interface PassListener {
        void doOperation();
    }


    /**
     * The activity calls this once from onCreate, right after constructing the operation.
     */
    public abstract void processOperationRequest();
    /**
     * The activity calls this with the result intent of a launched activity, for accepted request
     * codes when the result is OK.
     */
    public abstract void processOperationResponse(Intent intent);
    /**
     * Does nothing unless the pass client was activated and a manager exists.
     */
    public void cancel() {
        if (passClientActive && passManager != null) {
            passManager.cancel();
        }
    }
}
