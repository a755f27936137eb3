/*
 * An OkHttp interceptor that copies each outgoing request and adds two headers: the app's package
 * name and its version name.
 */
package interceptor;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Tells the server which app calls it: headers app-package and app-version from the context.
 */
public class ContextInterceptor implements Interceptor {
    private final Context context;

    public ContextInterceptor(Context context) {
        // Keeps the application context, so the interceptor holds no Activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // If the package lookup fails, version stays "" and the header is still sent. A null
        // versionName becomes the text "null" through String.valueOf.
        String version = "";
        try {
            version = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // header() replaces any value already set under the same name.
        return chain.proceed(chain.request().newBuilder()
                .header("app-package", context.getPackageName())
                .header("app-version", version)
                .build());
    }
}
