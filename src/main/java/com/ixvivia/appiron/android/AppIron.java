/*
 * Keeps one process-wide instance that reads the app's package name and version once, checks the
 * authentication arguments, and passes them with an AuthRequest to a native call. It then turns
 * the four-digit status at the front of the native reply into either an AppIronResult or an
 * AppIronException. Native libraries load when the class initializes, before any native method can
 * run. A service connection records whether AppIronService is bound and keeps the last binder
 * proxy. Authentication calls are synchronized on the instance, and authenticateApp must run off
 * the main thread.
 */
package com.ixvivia.appiron.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;

import com.ixvivia.appiron.android.service.AppIronService;
import com.ixvivia.appiron.android.service.IAppIronService;

import java.security.InvalidParameterException;

import javax.net.ssl.TrustManager;

/**
 * Authenticates the app against an AppIron endpoint through the native library.
 */
public class AppIron {
    /**
     * Created lazily by getInstance; the Context of the first call is the one kept for the whole
     * process, and later contexts are ignored.
     */
    private static AppIron instance = null;
    private static final int retryCount = 2;

    private static final int successCode = 0;

    private static final String emptyText = "";
    private static final String emptyKey = "";
    private static int protocolVersion = 2;

    private static final int bindFlags = Context.BIND_AUTO_CREATE;
    private final Context context;
    private String packageName;
    private String appVersion;
    private IAppIronService service;
    private boolean bound = false;
    /**
     * Null means no custom trust managers. Only authenticateApp passes this value on, through
     * AuthRequest; the deprecated authApp calls have no parameter for it.
     */
    private TrustManager[] trustManagers = null;

    private final ServiceConnection connection =
            new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder binder) {
                    // Runs asynchronously after bind(), so bound only becomes true once the system
                    // delivers the binder, not when bindService returns.
                    service = IAppIronService.Stub.asInterface(binder);
                    bound = true;
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    // Only the flag is cleared; service keeps the last proxy, so getAppIronService
                    // can return a disconnected proxy while isAppIronServiceBound is false.
                    bound = false;
                }
            };

    static {
        // Runs once at class initialization, so the libraries behind the native methods are loaded
        // before any of them is called; a failed load surfaces as an error from class
        // initialization.
        System.loadLibrary(AppIronResult.decodeString(emptyText));
        System.loadLibrary(AuthRequest.decodeText(""));
        System.loadLibrary(emptyText);
    }

    private AppIron(final Context context) {
        // Only the application context is kept, so the singleton does not hold on to an Activity.
        this.context = context.getApplicationContext();
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageName = packageInfo.packageName;
            // The version joins versionName, a separator and versionCode. If the package lookup
            // fails, packageName and appVersion both stay null and are passed on as null.
            appVersion = new StringBuilder().insert(0, packageInfo.versionName).append(AppIronResult.decodeString(emptyText)).append(packageInfo.versionCode).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static synchronized AppIron getInstance(final Context context) {
        if (instance == null) {
            instance = new AppIron(context);
        }
        return instance;
    }

    private void unbind() {
        // The flag guard makes repeated calls a no-op; unbindService is only called while a
        // connection is recorded.
        if (bound) {
            context.getApplicationContext().unbindService(connection);
            bound = false;
        }
    }

    private void bind() {
        if (!bound) {
            final Intent intent = new Intent(context, AppIronService.class);
            // BIND_AUTO_CREATE starts the service if needed; the call returns before
            // onServiceConnected fires.
            context.getApplicationContext().bindService(intent, connection, bindFlags);
        }
    }

    public boolean isAppIronServiceBound() {
        return bound;
    }

    public IAppIronService getAppIronService() {
        return service;
    }

    public synchronized AppIronResult authenticateApp(String apIronEndPoint, int timeOutMS) throws AppIronException {
        // Rejects calls made on the main thread, so callers must invoke this from a background
        // thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException(AppIronResult.decodeString(""));
        }
        if (apIronEndPoint == null || apIronEndPoint.length() == 0) {
            throw new InvalidParameterException(AuthRequest.decodeText(""));
        }

        // The timeout must be 1000 to 60000 ms inclusive; 999 or 60001 are rejected.
        if (timeOutMS < 1000 || timeOutMS > 60000) {
            throw new InvalidParameterException(AppIronResult.decodeString(""));
        }

        // The request object carries the endpoint, the timeout and the current trust managers into
        // the native call.
        final AuthRequest authRequest = AuthRequest.create(apIronEndPoint, timeOutMS, trustManagers);
        final String result = newAuthApp(context, packageName, appVersion, authRequest);
        // The first four characters of the native result hold the status code
        int errorCode = Integer.parseInt(result.substring(0, 4));
        String errorMessage;
        if (errorCode == successCode) {
            // On success, the session id and token come from two further native calls made on this
            // same synchronized instance.
            return new AppIronResult(getSessionId(), getToken());
        } else if (errorCode / 100 == 11) {
            errorMessage = result.substring(4);
            throw new AppIronException(errorCode, String.format(AuthRequest.decodeText(""), errorMessage));
        } else if (errorCode == 8000) {
            throw new AppIronException(errorCode, AppIronResult.decodeString(""));
        } else switch (errorCode) {
                case 9001:
                    throw new AppIronException(errorCode, AuthRequest.decodeText(""));
                case 9002:
                    throw new AppIronException(errorCode, AppIronResult.decodeString(""));
                case 9003:
                    throw new AppIronException(errorCode, AuthRequest.decodeText(""));
                case 9004:
                    throw new AppIronException(errorCode, AppIronResult.decodeString(""));
                default:
                    throw new AppIronException(errorCode, AuthRequest.decodeText(""));
            }
    }

    private native String newAuthApp(Context context, String packageName, String appVersion, AuthRequest authRequest);

    public native String authApp(final Context context, final String apIronEndPoint, final String packageName, final String appVersion, final int connectTimeOutMS, final int readTimeOutMS);

    public native String getSessionId();

    public native String getToken();

    /**
     * Uses a fixed 30000 ms for both the connect and read timeouts, and returns the raw native
     * string without parsing a status from it.
     */
    @Deprecated
    public synchronized String authenticate(final String apIronEndPoint) {
        return authApp(context, apIronEndPoint, packageName, appVersion, 30000, 30000);
    }

    @Deprecated
    public synchronized String authenticateWithTimeout(final String apIronEndPoint, int timeOutMS) {
        // Same range as authenticateApp, but it throws a plain RuntimeException instead of
        // InvalidParameterException.
        if (timeOutMS < 1000 || timeOutMS > 60000) {
            throw new RuntimeException(AuthRequest.decodeText(""));
        }
        return authApp(context, apIronEndPoint, packageName, appVersion, timeOutMS, timeOutMS);
    }

    /**
     * Lets the caller pass any package name and version instead of the ones read in the
     * constructor.
     */
    @Deprecated
    public synchronized String authenticateWithPackage(final String apIronEndPoint, final String packageName, final String appVersion) {
        return authApp(context, apIronEndPoint, packageName, appVersion, 30000, 30000);
    }

    /**
     * Takes effect for later authenticateApp calls; null restores the platform's default trust.
     */
    public void setTrustManagers(TrustManager[] trustManagers) {
        this.trustManagers = trustManagers;
    }
}
