/*
 * Sends HTTP GET and POST requests for UAF traffic through Retrofit and returns the parsed reply
 * serialised back to JSON, or an empty string when the call does not succeed. Each get or post
 * splits its uri into a base of scheme and authority, stored in the static baseUrl, and a path
 * passed as the Retrofit @Url. It then builds a new OkHttp client and Retrofit proxy through
 * createApi. createApi reads the static timeouts at that moment, so the setters must run before
 * the request they should affect. The client's interceptor records the latest raw Response and its
 * headers in static fields, which getResponse and getHeaders expose to any caller afterwards.
 */
package com.zennelor.nexsign.client.uaf.client.common.http;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.client.uaf.client.common.Log;
import com.zennelor.nexsign.spec.uaf.protocol.TrustedFacetsList;
import com.zennelor.nexsign.spec.uaf.transport.ReturnUafRequest;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Use this class to connect HTTP server by GET method or POST method.
 */
public final class RetrofitClient {

    private static final String TAG = "RetrofitClient";

    public static final String APPLICATION_FIDO_UAF = "application/fido+uaf";
    public static final String APPLICATION_FIDO_UAF_CHARSET_UTF_8 = "application/fido+uaf; charset=utf-8";
    public static final String O2_RPC_1_0 = "O2RPC/1.0";

    private static String baseUrl;
    private static int connectionTimeout;  // millis
    /**
     * Overwritten by every request that passes through the interceptor, so it holds the most
     * recent response received; its body has already been read there.
     */
    private static Response response;
    private static int readTimeout;  // millis
    private static Map<String, List<String>> responseHeaders;



    private RetrofitClient() {
    }

    /**
     * A fresh OkHttpClient and Retrofit instance are built on each call, so changes to baseUrl or
     * the timeouts take effect on the next get or post.
     */
    private static <T> T createApi(Class<T> api, final String acceptType) {

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {

                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        Request.Builder builder = request.newBuilder();
                        builder.addHeader("User-Agent", O2_RPC_1_0);
                        builder.addHeader("Accept", acceptType);

                        response = chain.proceed(builder.build());
                        // An OkHttp body can be consumed only once, so it is read fully into a
                        // string for logging and then replaced below by a new body with the same
                        // content type; without that rebuild the Gson converter would find the
                        // stream already consumed.
                        final String responseString = response.body().string();
                        if (response.headers() != null) {
                            // toMultimap keeps every value for each header name; getHeaders later
                            // reduces this to the first value.
                            responseHeaders = response.headers().toMultimap();
                        }
                        Log.d(TAG, "Response: \n" + responseString);
                        return response.newBuilder()
                                .body(ResponseBody.create(response.body().contentType(), responseString)).build();
                    }
                })
                .connectTimeout(connectionTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .build();

        Retrofit.Builder builder =
                new Retrofit.Builder().baseUrl(baseUrl).client(client);
        builder.addConverterFactory(GsonConverterFactory.create());
        Retrofit retrofit = builder.build();

        return retrofit.create(api);
    }

    /**
     * Requests Trusted Facet List through an HTTP GET method.
     *
     * @param uri        a URI string
     * @param acceptType for additional header Accept
     * @return <code>TrustedFacets</code> or empty string
     */
    public static String get(String uri, String acceptType) {
        Preconditions.checkArgument(uri != null, "uri is null");
        Preconditions.checkArgument(acceptType != null, "acceptType is null");

        URL url = null;
        try {
            url = new URL(uri);
            setBaseUrl(url.getProtocol() + "://" + url.getAuthority() + "/");
        } catch (MalformedURLException e) {
            Log.d(TAG, e.toString());
        }

        UafRetrofitAPI uafRetrofitApi = createApi(UafRetrofitAPI.class, acceptType);
        Call<TrustedFacetsList> callFacet = uafRetrofitApi.getTrustedFacetList(url.getPath());
        String jsonString = null;
        retrofit2.Response<TrustedFacetsList> res = null;
        try {
            res = callFacet.execute();
            // A non-2xx status leaves jsonString null, so the method returns an empty string, just
            // as it does after an IOException.
            if (res.isSuccessful()) {
                jsonString = res.body().toJson();
            }
        } catch (IOException e) {
            e.toString();
        }

        return jsonString != null ? jsonString : "";
    }

    /**
     * Gets timeout value for connection granted when HTTP connection is established.
     *
     * @return connection timeout
     */
    public static int getConnectionTimeout() {
        return connectionTimeout;
    }

    /**
     * Gets HTTP headers.
     *
     * @return HTTP headers
     */
    public static Map getHeaders() {
        // Must be called after a get or post has received a response, since responseHeaders is
        // filled only by the interceptor. Each header name keeps only its first value, so of two
        // Set-Cookie headers the second is dropped.
        Map map = new HashMap();
        int size = responseHeaders.size();
        String headers[] = new String[size];
        responseHeaders.keySet().toArray(headers);
        for (int i = 0; i < size; i++) {
            map.put(headers[i], responseHeaders.get(headers[i]).get(0));
        }
        return map;
    }

    /**
     * Gets read timeout value of the socket.
     *
     * @return read timeout
     */
    public static int getReadTimeout() {
        return readTimeout;
    }

    public static Response getResponse() {
        return response;
    }

    /**
     * Posts the body through an HTTP POST method.
     *
     * @param uri         a URI string
     * @param body        request body
     * @param contentType content-type
     * @param acceptType  for additional header Accept
     * @return JSON of {@link com.zennelor.nexsign.spec.uaf.transport.ReturnUafRequest} or empty string
     */
    public static String post(String uri, String body, String contentType, String acceptType) {
        Preconditions.checkArgument(uri != null, "uri is null");
        Preconditions.checkArgument(body != null, "body is null");
        Preconditions.checkArgument(contentType != null, "contentType is null");
        Preconditions.checkArgument(acceptType != null, "acceptType is null");

        URL url = null;
        try {
            url = new URL(uri);
            setBaseUrl(url.getProtocol() + "://" + url.getAuthority() + "/");
        } catch (MalformedURLException e) {
            Log.d(TAG, e.toString());
        }

        UafRetrofitAPI uafRetrofitApi = createApi(UafRetrofitAPI.class, APPLICATION_FIDO_UAF);
        // The body is sent as UTF-8 text with the media type application/fido+uaf; charset=utf-8.
        RequestBody requestBody = RequestBody.create(MediaType.get(APPLICATION_FIDO_UAF_CHARSET_UTF_8),
                body);
        Call<ReturnUafRequest> postCall = uafRetrofitApi.postRequest(url.getPath(), requestBody);
        String jsonString = null;
        retrofit2.Response<ReturnUafRequest> res = null;
        try {
            res = postCall.execute();
            if (res.isSuccessful()) {
                jsonString = res.body().toJson();
            }
        } catch (IOException e) {
            Log.d(TAG, e.toString());
        }

        return jsonString != null ? jsonString : "";
    }

    public static void setBaseUrl(String baseUrl) {
        RetrofitClient.baseUrl = baseUrl;
    }

    /**
     * Sets timeout for connection granted when HTTP connection is established.
     * <code>0</code> means no timeout.
     *
     * @param connectionTimeout in milliseconds
     */
    public static void setConnectionTimeout(int connectionTimeout) {
        // Stored as milliseconds; the static default is 0, so until a setter runs, both timeouts
        // are disabled.
        RetrofitClient.connectionTimeout = connectionTimeout;
    }

    /**
     * Sets socket read timeout.
     * <code>0</code> means no timeout.
     *
     * @param readTimeout in milliseconds
     */
    public static void setReadTimeout(int readTimeout) {
        RetrofitClient.readTimeout = readTimeout;
    }
}
