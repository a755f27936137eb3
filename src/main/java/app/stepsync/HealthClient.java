package app.stepsync;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.util.function.Consumer;

/**
 * The app's one client of the health platform (MCareApplication.healthClient): it runs the step
 * read of the last HealthConnector built and answers the screen unless that has been destroyed.
 */
public class HealthClient {

    /**
     * Each HealthConnector constructor sets this, so the last one built is the one that runs; it
     * is null until the first is built.
     */
    HealthConnector connector;

    public void requestSteps(LifecycleOwner owner, Consumer<String> callback) {
        // Runs on the calling thread before the lifecycle check, so the steps are saved even when
        // the screen is already gone.
        String result = connector.sync();
        if (owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
            callback.accept(result);
        }
    }
}
