/*
 * Drives an Android app under Robolectric as a phone and its user would, while local test servers
 * answer the app's network calls. The constructor starts those servers and prepares the device
 * (providers, Android id, Play services, fingerprint sensor). launch starts the app, and every
 * action (click, type, back, bridge, push, a step line) ends in settle, which pumps the main
 * looper and calls follow. follow turns the activities the app started into Screen entries on
 * stack, closes the ones that finished and passes their results down. printNew runs in the same
 * loops and reports each screen, dialog, notification, permission request, page load and toast
 * once, using the printed set and the counters shared across calls.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.fingerprint.FingerprintManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import androidkeystore.AndroidKeyStoreProvider;
import appid.AppIdServer;
import appiron.AppIronServer;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import appversion.VersionServer;
import health.HealthStore;
import notice.NoticeServer;
import pushserver.PushReceiverServer;
import stubserver.FileServer;
import stubserver.UmaServer;
import util.StringUtil;

/**
 * The phone the app runs on under Robolectric, with the stand-in servers: it starts the launcher,
 * then follows each activity the app starts (and each result it returns) as Android would, and
 * acts as the user or the page (click, type, back, a bridge message). With an output stream it
 * prints every screen that opens and its texts, and writes a PNG of it.
 */
public class Phone {

    /** An open screen: its controller and who asked for its result. */
    public static final class Screen {
        /**
         * Drives this screen's lifecycle: open builds and sets it up, and close or relaunch ends
         * it.
         */
        final ActivityController<? extends Activity> controller;
        /**
         * The screen whose onActivityResult gets this one's result when it closes, or null when no
         * result was asked for; with FLAG_ACTIVITY_FORWARD_RESULT it is the requester of the
         * screen that was on top when this one opened.
         */
        final Screen requester;
        /**
         * Handed back to the requester together with the result; negative when the start asked for
         * no result.
         */
        final int requestCode;
        /**
         * True once a covering screen put this one through onStop, so close restarts it and
         * relaunch doesn't stop it a second time.
         */
        boolean stopped;

        Screen(ActivityController<? extends Activity> controller, Screen requester, int requestCode) {
            this.controller = controller;
            this.requester = requester;
            this.requestCode = requestCode;
        }

        public Activity activity() {
            return controller.get();
        }
    }

    /**
     * Open screens from bottom to top; the last entry is what top() returns and what receives
     * input.
     */
    public final List<Screen> stack = new ArrayList<>();
    /** Intents the app sent to other apps (store, browser, settings). */
    public final List<Intent> outside = new ArrayList<>();
    /**
     * Null for a silent run: print writes nothing and printNew returns at once.
     */
    private final PrintStream out;
    /**
     * Null, or the directory that gets a PNG of each printed screen.
     */
    private final File pngDir;
    /**
     * Activities, dialogs, notifications and permission requests already reported, so each one
     * prints once however many settle passes see it.
     */
    private final Set<Object> printed = new HashSet<>();
    /**
     * Permission requests already answered through click; pendingPermissions skips them even
     * though the activity still returns the same request object as its last one.
     */
    private final Set<Object> answered = new HashSet<>();
    /**
     * Notifications present at the previous printNew, so one that has since gone can be reported
     * as removed.
     */
    private final Set<Notification> showing = new HashSet<>();
    /**
     * Running number of reported screens, shared by the permission dialog line and the PNG file
     * names.
     */
    private int screens;
    /**
     * Toast count already reported; a higher count from ShadowToast means a new toast.
     */
    private int toasts;
    /**
     * Index into the recorded WebView loads; starting at the current size skips loads recorded
     * before this phone was built.
     */
    private int loads = RecordingWebView.loads.size();
    private final UmaServer uma;
    /**
     * Temporary directory that the file server serves and that file() writes into.
     */
    private final Path files;

    public Phone(PrintStream out, File pngDir) {
        this.out = out;
        this.pngDir = pngDir;
        // a new process: the app's preferences singleton holds no earlier run's context
        ReflectionHelpers.setStaticField(app.mcare.util.MCarePreferences.class, "initialized", false);
        NoticeServer.start();
        VersionServer.start();
        AppIronServer.start();
        uma = UmaServer.start();
        AppIdServer.start();
        try {
            // A fresh directory for each phone, so files written by an earlier phone are not
            // served.
            files = Files.createTempDirectory("files");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        FileServer.start(files);
        Application app = RuntimeEnvironment.getApplication();
        try {
            PackageInfo self = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            // The version name and code are joined as text, e.g. name 2.1 and code 5 register
            // "2.15".
            AppIronServer.register(self.packageName, self.versionName + self.versionCode);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Runs after the package info exists and before any activity, so the app finds its
        // providers from the first screen on.
        installProviders(app);
        // every phone has one; the push registration's device id comes from it
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c8e1a9b3d4067");
        playServices();
        fingerprintSensor();
        // an unbind doesn't call onServiceDisconnected: only a service that dies does
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    /** Google Play services installed and enabled. */
    public static void playServices() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        gms.applicationInfo.enabled = true;
        // Registered with enabled application info, which is what lookups of the package find.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
    }

    /** A fingerprint sensor with one enrolled finger, the app installed signed, Android's key store. */
    public static void fingerprintSensor() {
        Application app = RuntimeEnvironment.getApplication();
        // The app's own package info gets one signature, and the fingerprint feature is turned on
        // before the sensor reports hardware and one enrolled finger.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature("3082")};
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        AndroidKeyStoreProvider.install();
        sensor().setIsHardwareDetected(true);
        sensor().setDefaultFingerprints(1);
    }

    private static ShadowFingerprintManager sensor() {
        // Fetched from the application's FingerprintManager on each call, so every caller works on
        // the same shadow.
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
    }

    /** The app's manifest providers, which Android creates when the app's process starts. */
    private static void installProviders(Application app) {
        try {
            ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            // A package without providers has a null array, which counts as none; each provider is
            // loaded by its manifest class name and created with its ProviderInfo, which registers
            // its authority.
            for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the app from its launcher icon. */
    public Phone launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent resolves to the activity carrying the launcher filter.
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the app with an intent from outside (launcher, link, notification). */
    public Phone launch(Intent intent) {
        // NEW_TASK is needed because the start comes from the application context, not from an
        // activity; settle's follow then opens the screen.
        RuntimeEnvironment.getApplication().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return settle();
    }

    public Activity top() {
        // Null before launch and right after relaunch has emptied the stack.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    /** Runs the app until nothing more happens for a moment. */
    public Phone settle() {
        // Stops after 700 ms of wall-clock time in which no pass found work, or after 15 s in all.
        // For example, an app that posts a task every 300 ms never stays quiet for 700 ms, so
        // settle returns at the 15 s limit.
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 15000;
        while (System.currentTimeMillis() - quietSince < 700 && System.currentTimeMillis() < end) {
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            // A pass is busy when the main looper had queued work or follow opened or closed a
            // screen; either one restarts the quiet timer.
            boolean busy = !main.isIdle();
            main.idle();
            busy |= follow();
            printNew();
            if (busy) {
                quietSince = System.currentTimeMillis();
            } else {
                // The idle pause gives background threads time to post their results to the main
                // looper.
                sleep(50);
            }
        }
        return this;
    }

    /** Lets time pass: the app's timers and background work run. */
    public Phone waitSeconds(double seconds) {
        // Each 100 ms of real sleep also moves the main looper's clock 100 ms forward, so delayed
        // messages and background threads both advance; 2 seconds gives about 20 passes, then
        // settle runs until quiet.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            follow();
            printNew();
            sleep(100);
        }
        return settle();
    }

    /**
     * Clicks a view of the top window; permission_allow_button and permission_deny_button answer the
     * system's permission dialog, as their ids do on a phone.
     */
    public Phone click(String idName) {
        return click(idName, 1);
    }

    /** Clicks the n-th view with the id (1 for the first); a disabled view takes no click. */
    public Phone click(String idName, int n) {
        // Notifications are reported here as well, so one that arrived since the last settle
        // appears in the output before the click.
        for (Notification notification : shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (printed.add(notification)) {
                print("== notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                        + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        ShadowActivity.PermissionsRequest request = pendingPermissions();
        // Only the two permission ids answer the request; any other id goes to a view, even while
        // a request is pending.
        if (request != null && idName.matches("permission_(allow|deny)_button")) {
            boolean allow = idName.contains("allow");
            // Every requested permission gets the same answer, e.g. two permissions and allow give
            // {GRANTED, GRANTED}.
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            // Granted on the application too, so the app's later permission checks pass.
            if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            // Marked answered before the callback, so a request the callback makes again becomes
            // the new pending one.
            answered.add(request);
            top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            return settle();
        }
        View view = find(idName, n);
        // A disabled view is reported and not clicked, as a tap on a phone would do nothing; the
        // step still settles.
        if (!view.isEnabled()) {
            print("   " + idName + " is disabled");
        } else {
            view.performClick();
        }
        return settle();
    }

    private ShadowActivity.PermissionsRequest pendingPermissions() {
        // Only the top activity's latest request counts; an older unanswered request replaced by a
        // newer one is no longer seen.
        ShadowActivity.PermissionsRequest request = top() == null ? null : shadowOf(top()).getLastRequestedPermission();
        return request == null || answered.contains(request) ? null : request;
    }

    public Phone type(String idName, String text) {
        ((EditText) find(idName)).setText(text);
        return settle();
    }

    public Phone back() {
        // A dialog owned by the top screen, or by no activity, takes back before the screen does.
        Dialog dialog = topDialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            top().onBackPressed();
        }
        return settle();
    }

    /**
     * Gives the JSON to the current screen's JS interface "Android" as the page would.
     */
    public Phone bridge(String json) throws Exception {
        // Only the top activity's window is searched, not a dialog's; the shown WebView drawn last
        // wins.
        WebView webView = webView(top().getWindow().getDecorView());
        if (webView == null) throw new IllegalStateException("no web view on " + top());
        Object bridge = shadowOf(webView).getJavascriptInterface("Android");
        // Every public method marked @JavascriptInterface is called with the JSON on its own
        // thread, which is joined, as a page calls the interface off the main thread; settle then
        // runs the work those calls posted to the main looper.
        for (Method method : bridge.getClass().getMethods()) {
            if (method.isAnnotationPresent(JavascriptInterface.class)) {
                Thread page = new Thread(() -> {
                    try {
                        method.invoke(bridge, json);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                });
                page.start();
                page.join();
            }
        }
        return settle();
    }

    /**
     * One line of a steps file (README "Start"): what the user, the page, the phone or a server does.
     */
    public void step(String line) throws Exception {
        // At most three words, so the last keeps its spaces: "type name John Smith" types "John
        // Smith". bridge takes everything after its keyword, and walk splits the line again
        // without the limit.
        String[] words = line.trim().split("\\s+", 3);
        // Echoed before the step runs, so the output reads in order.
        print("> " + line.trim());
        switch (words[0]) {
            case "bridge": bridge(line.trim().substring("bridge".length()).trim()); break;
            case "click": click(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 1); break;
            case "type": type(words[1], words.length > 2 ? words[2] : ""); break;
            case "back": back(); break;
            case "wait": waitSeconds(Double.parseDouble(words[1])); break;
            case "sms": print(SmsRetrieverClient.smsArrives() ? "   sms: to the app" : "   sms: to no app"); settle(); break;
            case "push": push(words[1], words.length > 2 ? words[2] : ""); break;
            case "tap": tapNotification(); break;
            case "user": uma.addUser(StringUtil.encode(words[1])); break;
            case "file": file(words[1], words.length > 2 ? words[2] : ""); break;
            // "finger" alone touches with the enrolled finger; any word after it means another
            // finger.
            case "finger": finger(words.length == 1); break;
            case "location": location(Double.parseDouble(words[1]), Double.parseDouble(words[2])); break;
            case "walk": walk(line.trim().split("\\s+")); break;
            case "install": install(words[1]); break;
            // With no URL the app starts from its launcher icon; otherwise a VIEW intent carries
            // the URL.
            case "launch": relaunch(words.length > 1 ? words[1] : null); break;
            case "notice": NoticeServer.post(false, words[1]); break;
            case "release": release(); break;
            case "pull": pull(words[1]); break;
            default: throw new IllegalArgumentException("unknown step: " + line);
        }
    }

    /**
     * The push server sends a message to the user's devices: over MQTT, or over FCM, whose delivery
     * service then runs as Android starts it.
     */
    public Phone push(String cuid, String text) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Prints the device count that PushReceiverServer.send returns.
        print("   sent to " + PushReceiverServer.send(cuid, text, "") + " device(s)");
        // Drains the services the app asked to start, such as a delivery service; each is built
        // from its class, created and given one start command with flags 0 and start id 1.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
                    .create().startCommand(0, 1);
        }
        // Two seconds let MQTT delivery and the work the service posted run.
        return waitSeconds(2);
    }

    /** Puts a file on the file server. */
    public Phone file(String name, String text) throws IOException {
        Path file = files.resolve(name);
        // Subdirectories named in name are created; writeString writes UTF-8 and replaces an
        // existing file.
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
        return this;
    }

    /** Touches the fingerprint sensor with the enrolled finger, or with another. */
    public Phone finger(boolean enrolled) {
        try {
            if (enrolled) {
                // Throws IllegalStateException when no app is authenticating, which the catch
                // turns into a line of output.
                sensor().authenticationSucceeds();
            } else {
                sensor().authenticationFails();
            }
        } catch (IllegalStateException e) {
            print("   no app listens to the sensor");
        }
        return settle();
    }

    /** Gives the phone its last known location. */
    public Phone location(double latitude, double longitude) {
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // Every provider gets the same location, so the app reads it whichever provider it asks.
        for (String provider : manager.getAllProviders()) {
            Location here = new Location(provider);
            here.setLatitude(latitude);
            here.setLongitude(longitude);
            shadowOf(manager).setLastKnownLocation(provider, here);
        }
        return this;
    }

    /** walk <yyyy-MM-ddTHH:mm> <minutes> <count>: the health platform records the steps of a walk. */
    public Phone walk(String[] words) {
        // Times are read in the system's default zone; with minutes 30 and count 2500 the record
        // ends 30 minutes after the start and holds 2500 steps.
        LocalDateTime start = LocalDateTime.parse(words[1]);
        HealthStore.insert(new HealthStore.StepRecord(start.atZone(ZoneId.systemDefault()).toInstant(),
                start.plusMinutes(Long.parseLong(words[2])).atZone(ZoneId.systemDefault()).toInstant(), Long.parseLong(words[3])));
        return this;
    }

    /** Installs an app with a launcher screen, so that intents to it resolve. */
    public static void install(String packageName) {
        // The launcher activity is named packageName + ".Main"; once installed, intents to that
        // package resolve, and open sends them to outside because the package differs from the
        // app's.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** A later run: the screens of the last one are gone, the app starts from its launcher or from a link. */
    public Phone relaunch(String url) {
        // Only the top screen is resumed, so only it is paused; the screens below were paused when
        // they were covered.
        if (!stack.isEmpty()) stack.get(stack.size() - 1).controller.pause();
        // From the top down, each screen is stopped unless it already is, then destroyed; no
        // results are delivered, unlike close.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen screen = stack.remove(i);
            if (!screen.stopped) screen.controller.stop();
            screen.controller.destroy();
        }
        return url == null ? launch() : launch(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** The version server gets a version newer than the installed one. */
    public Phone release() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // One above the installed versionCode, e.g. 41 installed gives 42.
        VersionServer.release(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode + 1);
        return this;
    }

    /** The pull-to-refresh gesture: a finger drags the view down from its top. */
    public Phone pull(String idName) {
        View view = find(idName, 1);
        // Down at y=10 in the horizontal middle, ten moves each 60 px lower every 20 ms, then up
        // at y=610 after 220 ms; all events share the down time as the gesture's start.
        long at = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(at, at + i * 20, MotionEvent.ACTION_MOVE, x, 10 + i * 60, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 220, MotionEvent.ACTION_UP, x, 610, 0));
        // One second of looper time lets the refresh the gesture started run.
        return waitSeconds(1);
    }

    /** Taps the newest notification. */
    public Phone tapNotification() throws Exception {
        List<Notification> shown = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
        if (shown.isEmpty()) {
            throw new IllegalStateException("no notification to tap");
        }
        // The last entry of the shadow's list is taken as the newest; sending its PendingIntent
        // starts its target, and settle's follow opens an activity it starts.
        shown.get(shown.size() - 1).contentIntent.send();
        return settle();
    }

    /** Opens the activities the app started and closes those that finished; true when anything changed. */
    private boolean follow() {
        boolean changed = false;
        ShadowActivity.IntentForResult started;
        // New starts are opened first, so a screen started and finished in the same pass is
        // already on the stack when the finish scan runs.
        while ((started = nextStarted()) != null) {
            changed = true;
            open(started.intent, started.requestCode);
        }
        // Top down: with [A,B,C] and B, C finishing, closing C gives B its result without resuming
        // it, then closing B restarts A, gives it B's result and resumes it.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen screen = stack.get(i);
            if (screen.activity().isFinishing()) {
                close(screen);
                changed = true;
            }
        }
        return changed;
    }

    private static ShadowActivity.IntentForResult nextStarted() {
        // The application's own record of the start is taken off its list and dropped; the
        // instrumentation's record carries the intent and its request code, and null ends follow's
        // loop.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return ReflectionHelpers.callInstanceMethod(Shadow.extract(ShadowInstrumentation.getInstrumentation()),
                "getNextStartedActivityForResult");
    }

    private void open(Intent intent, int requestCode) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityInfo info = intent.resolveActivityInfo(app.getPackageManager(), 0);
        // An intent nothing resolves, or one that resolves to another package, is recorded in
        // outside and printed with its extras, and no screen opens.
        if (info == null || !app.getPackageName().equals(info.packageName)) {
            outside.add(intent);
            print("-> outside the app: " + intent);
            extras("   ", intent);
            return;
        }
        Screen existing = null;
        for (Screen screen : stack) {
            // The last match wins, so existing is the highest instance of the class on the stack.
            if (screen.activity().getClass().getName().equals(info.name)) existing = screen;
        }
        boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            // finish() is called on a copy because the follow that comes next closes those screens
            // and removes them from stack.
            for (Screen screen : new ArrayList<>(stack)) screen.activity().finish();
            follow();
        } else if (existing != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // Screens above existing finish and follow closes them, which leaves existing on top.
            for (Screen screen : new ArrayList<>(stack.subList(stack.indexOf(existing) + 1, stack.size()))) {
                screen.activity().finish();
            }
            follow();
        }
        // The contains check matters after CLEAR_TASK closed existing; only a single-top existing
        // screen on top gets the intent through pause, onNewIntent and resume instead of a new
        // instance.
        if (existing != null && stack.contains(existing) && existing == stack.get(stack.size() - 1) && singleTop) {
            existing.controller.pause().newIntent(intent).resume();
            return;
        }
        Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) below.controller.pause();
        try {
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            // A request code of 0 or more makes the screen below the requester.
            Screen requester = requestCode >= 0 ? below : null;
            if (below != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0) {
                // With FORWARD_RESULT the result skips the screen below and goes to the screen
                // that asked that one for its result.
                requester = below.requester;
                requestCode = below.requestCode;
            }
            Screen screen = new Screen(Robolectric.buildActivity(type, intent), requester, requestCode);
            // Screens started for a result see the app as their calling package, as they would on
            // a phone.
            if (requester != null) shadowOf(screen.activity()).setCallingPackage(app.getPackageName());
            stack.add(screen);
            // setup runs create, start, post-create and resume and makes the window visible, so
            // the screen is on top before the one below is stopped.
            screen.controller.setup();
            if (below != null && !covers(screen.activity())) {
                // a dialog or a translucent screen leaves the one below visible
            } else if (below != null) {
                // Stopped only when the new screen covers it; stopped tells close to restart it
                // later.
                below.controller.stop();
                below.stopped = true;
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void close(Screen screen) {
        // the result stands as it was at finish(): onPause can't change it any more
        int resultCode = shadowOf(screen.activity()).getResultCode();
        Intent resultData = shadowOf(screen.activity()).getResultIntent();
        // The index is taken before removal: with [A,B,C], closing C gives index 2 and a new size
        // of 2, so below is B; closing B gives index 1 and size 2, so below is null and nothing is
        // resumed.
        int index = stack.indexOf(screen);
        stack.remove(screen);
        Screen below = index > 0 && index == stack.size() ? stack.get(index - 1) : null;
        // An activity that is already destroyed is not paused, stopped or destroyed again.
        if (!screen.activity().isDestroyed()) screen.controller.pause();
        if (below != null) {
            if (below.stopped) {
                // Restart, then onActivityResult, then resume, the order Android uses when a
                // screen returns.
                below.controller.restart();
                below.stopped = false;
            }
            if (screen.requester == below) {
                shadowOf(below.activity()).callOnActivityResult(screen.requestCode, resultCode, resultData);
            }
            // A screen below that is finishing itself is closed in the same follow scan, so it is
            // not resumed.
            if (!below.activity().isFinishing()) below.controller.resume();
        }
        // The closed screen is stopped and destroyed last, after the screen beneath has resumed.
        if (!screen.activity().isDestroyed()) screen.controller.stop().destroy();
    }

    private void extras(String indent, Intent intent) {
        Bundle extras = intent.getExtras();
        // Null extras count as empty; arrays print element by element and a nested Intent's extras
        // print one level deeper.
        for (String key : extras == null ? Set.<String>of() : extras.keySet()) {
            Object value = extras.get(key);
            print(indent + key + " = " + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value));
            if (value instanceof Intent) extras(indent + "   ", (Intent) value);
        }
    }

    private static boolean covers(Activity activity) {
        // A translucent theme or a floating window, as with dialog-themed activities, leaves the
        // screen below visible.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        boolean translucent = a.getBoolean(0, false);
        a.recycle();
        return !translucent && !activity.getWindow().isFloating();
    }

    /** The dialog shown over the top screen (a dialog of a screen below it is covered). */
    private Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            android.content.Context owner = dialogs.get(i).getContext();
            // The owner is found by unwrapping ContextWrapper layers until an Activity or a plain
            // context remains.
            while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) {
                owner = ((android.content.ContextWrapper) owner).getBaseContext();
            }
            // Newest first; a dialog whose context belongs to no activity counts as over any
            // screen.
            if (dialogs.get(i).isShowing() && (!(owner instanceof Activity) || owner == top())) return dialogs.get(i);
        }
        return null;
    }

    private View find(String idName) {
        return find(idName, 1);
    }

    /** The n-th view with the id on the top window. */
    private View find(String idName, int n) {
        Application app = RuntimeEnvironment.getApplication();
        Dialog dialog = topDialog();
        // A dialog over the top screen takes the search; otherwise the top activity's window is
        // searched.
        View root = dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
        for (String pkg : new String[]{app.getPackageName(), "android"}) {
            int id = app.getResources().getIdentifier(idName, "id", pkg);
            List<View> found = new ArrayList<>();
            // The app's ids are tried before the framework's "android" ids, and a name missing in
            // a package gives 0 and is skipped; asking for n=2 when each package has one match
            // throws.
            if (id != 0) views(root, id, found);
            if (found.size() >= n) return found.get(n - 1);
        }
        throw new IllegalArgumentException("no view " + idName + " " + n + " on " + (dialog != null ? dialog : top()));
    }

    private static void views(View view, int id, List<View> found) {
        // Depth-first with parents before children, so n counts views in layout order.
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    private static WebView webView(View view) {
        // isShown also needs every ancestor visible, and children are tried last to first so the
        // one drawn on top wins.
        if (view instanceof WebView && view.isShown()) return (WebView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                WebView found = webView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private void printNew() {
        if (out == null) return;
        for (Screen screen : stack) {
            // A screen is reported on the first pass that finds it on the stack; if its layout
            // isn't done yet, show writes no PNG.
            if (printed.add(screen.activity())) {
                show(screen.activity().getClass().getSimpleName(), screen.activity().getWindow().getDecorView());
            }
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && printed.add(dialog)) {
                // The title names the current top screen, not necessarily the dialog's owner.
                show("dialog on " + top().getClass().getSimpleName(), dialog.getWindow().getDecorView());
            }
        }
        List<Notification> notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
        for (Notification notification : notifications) {
            if (printed.add(notification)) {
                print("== notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                        + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        // Iterates over a copy because showing changes inside the loop.
        for (Notification notification : new ArrayList<>(showing)) {
            if (!notifications.contains(notification)) {
                showing.remove(notification);
                print("== notification removed: " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        showing.addAll(notifications);
        ShadowActivity.PermissionsRequest request = pendingPermissions();
        // The permission dialog takes a screen number like a screen but gets no PNG.
        if (request != null && printed.add(request)) {
            print(String.format("== screen %d: system permission dialog: %s (permission_allow_button, permission_deny_button)",
                    ++screens, String.join(", ", request.requestedPermissions)));
        }
        for (; loads < RecordingWebView.loads.size(); loads++) {
            String url = RecordingWebView.loads.get(loads);
            // URLs starting with javascript: print as js, all others as load.
            print((url != null && url.startsWith("javascript:") ? "   js: " : "   load: ") + url);
        }
        // Only the latest toast's text prints, so two toasts within one pass print once, with the
        // second text.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            print("   toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private void show(String title, View root) {
        screens++;
        print(String.format("== screen %d: %s", screens, title));
        texts(root);
        // No PNG for a root that has not been laid out, since it has zero width or height.
        if (pngDir != null && root.getWidth() > 0 && root.getHeight() > 0) {
            // e.g. screen 3 titled "dialog on MainActivity" is written as
            // 03-dialog_on_MainActivity.png.
            File png = new File(pngDir, String.format("%02d-%s.png", screens, title.replace(' ', '_')));
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream file = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            print("   png: " + png);
        }
    }

    private void texts(View view) {
        // An invisible or gone view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // EditText is checked before TextView, which it extends, so it prints as [text] hint; a
        // WebView prints its URL and its children are not walked.
        if (view instanceof WebView) {
            print("   [page] " + ((WebView) view).getUrl());
        } else if (view instanceof EditText) {
            print("   [" + ((EditText) view).getText() + "] " + ((EditText) view).getHint());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            print("   " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            print("   (" + view.getContentDescription() + ")");
        }
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i));
        }
    }

    private void print(String line) {
        if (out != null) out.println(line);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so callers can see it; the calling loops carry on
            // either way.
            Thread.currentThread().interrupt();
        }
    }
}
