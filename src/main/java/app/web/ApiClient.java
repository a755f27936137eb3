/*
 * Builds Retrofit clients for three base URLs over OkHttp, converting JSON through Gson, adapting
 * calls to RxJava 2 and posting callbacks to the main thread. The single instance comes from the
 * holder class and is created on the first getInstance call. Each get*Client call still builds a
 * new OkHttpClient and Retrofit, and nothing is cached between calls.
 */
package app.web;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    private Retrofit createClient(String baseUrl) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Level NONE makes this interceptor log nothing; raising it to BODY would log full
        // requests and responses.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkHttpClient okHttpClient = builder
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .addInterceptor(ApiClient::addJsonHeader)
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                // Callbacks run on the main thread; Retrofit picks it by itself only on Android's own VM.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .client(okHttpClient)
                .build();
    }

    private static Response addJsonHeader(Interceptor.Chain chain) throws IOException {
        Request original = chain.request();

        Request request = original.newBuilder()
                .addHeader("Content-Type", "application/json;charset=UTF-8")
                .build();

        return chain.proceed(request);
    }

    public Retrofit getApiClient() {
        return createClient("https://api.example");
    }

    public Retrofit getUiClient() {
        return createClient("https://ui.example");
    }

    public Retrofit getNoticeClient() {
        return createClient("https://notice.example/");
    }

    private ApiClient() {

    }

    public static ApiClient getInstance() {
        return Holder.instance;
    }

    private static class Holder {
        private static final ApiClient instance = new ApiClient();
    }
}
