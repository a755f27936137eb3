/*
 * Shadows ContextImpl so that binding to one of the app's own services works. It resolves the
 * intent against the manifest, builds and creates that service with Robolectric, and registers the
 * binder from its onBind for the intent. It then lets the normal shadow binding deliver that
 * binder to the connection.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Robolectric's context, binding the app's own services as Android does: a service of the manifest
 * that an intent names is created, and the binder of its onBind goes to the connection.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class BindingContext extends ShadowContextImpl {

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo resolved = app.getPackageManager().resolveService(intent, 0);
        // resolveService answers null when the manifest declares no match, and services of other
        // packages are skipped too; both fall through to the plain shadow behaviour.
        if (resolved != null && app.getPackageName().equals(resolved.serviceInfo.packageName)) {
            try {
                Service service = Robolectric.buildService(Class.forName(resolved.serviceInfo.name).asSubclass(Service.class), intent)
                        .create().get();
                // The binder must be registered before super.bindService runs, because that call
                // looks up what to hand to the connection.
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                        new ComponentName(app, resolved.serviceInfo.name), service.onBind(intent));
            } catch (ClassNotFoundException e) {
                // A manifest entry whose class cannot be loaded stops the test at once instead of
                // binding nothing.
                throw new IllegalStateException(e);
            }
        }
        return super.bindService(intent, connection, flags);
    }
}
