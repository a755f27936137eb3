/*
 * Permission requests are built by chaining setters, each returning T through self(), so a
 * subclass keeps its own type along the chain. The abstract run() is where a subclass starts the
 * request. checkPermissions either calls the listener at once or passes this whole builder to
 * PermissionActivity through a static field. The fields are package-private and stay readable
 * within this package.
 */
package app.builder;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.mcore.permission.provider.MCorePermissionProvider;

import callback.PermissionCallback;

/**
 * Runtime permission request built without a context: the texts explain the request and, when
 * something is denied, point to the app's settings. Permissions already granted answer at once;
 * otherwise PermissionActivity asks and reports to the listener.
 */
public abstract class BaseBuilder<T extends BaseBuilder<T>> {

    /**
     * Texts are resource ids and stay 0, the int default, when unset; requireMessageText holds the
     * string passed to the String form of setRequireMessage.
     */
    PermissionCallback listener;
    int requireTitle;
    int requireMessage;
    String requireMessageText;
    int deniedTitle;
    int deniedMessage;
    int settingButtonText;
    /**
     * Starts empty, so with no permissions set the check finds everything granted and only calls
     * the listener.
     */
    String[] permissions = new String[0];

    public abstract void run();

    /**
     * The cast holds when each subclass names itself as T, as in class X extends BaseBuilder<X>.
     */
    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T setListener(PermissionCallback listener) {
        this.listener = listener;
        return self();
    }

    public T setRequireTitle(int requireTitle) {
        this.requireTitle = requireTitle;
        return self();
    }

    public T setRequireMessage(int requireMessage) {
        this.requireMessage = requireMessage;
        return self();
    }

    public T setRequireMessage(String requireMessage) {
        this.requireMessageText = requireMessage;
        return self();
    }

    public T setDeniedTitle(int deniedTitle) {
        this.deniedTitle = deniedTitle;
        return self();
    }

    public T setDeniedMessage(int deniedMessage) {
        this.deniedMessage = deniedMessage;
        return self();
    }

    public T setSettingButtonText(int settingButtonText) {
        this.settingButtonText = settingButtonText;
        return self();
    }

    public T setPermissions(String... permissions) {
        this.permissions = permissions;
        return self();
    }

    /**
     * Uses the context held by MCorePermissionProvider rather than one passed in; the NEW_TASK
     * flag below lets the start succeed even when that context is not an activity.
     */
    protected void checkPermissions() {
        Context context = MCorePermissionProvider.context;
        boolean granted = true;
        for (String permission : permissions) {
            // The &= keeps any false. For example, one granted permission and one denied give
            // true, then false, so the whole set goes to PermissionActivity.
            granted &= ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            if (listener != null) listener.onPermissionGranted();
            return;
        }
        // The hand-off is a single static field, so a later request replaces one still stored
        // there.
        PermissionActivity.request = this;
        context.startActivity(new Intent(context, PermissionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
