package com.zennelor.nexsign.client.uaf.client.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Consumer;

/**
 * Plays the system's part for a chain of activities: each activity started for result is created
 * with its intent and the caller's package, and its result is handed back to the caller when it
 * finishes. Stops when the caller gets the result of the first activity it started.
 */
final class ActivityChain {

    /** Runs the chain and returns the result data; onTop sees each activity waiting on top (e.g. to type a PIN). */
    static Intent run(Activity caller, Consumer<Activity> onTop) throws Exception {
        Deque<Activity> stack = new ArrayDeque<>();
        // This holds one request code per activity above the caller, in the same order as the
        // stack, so each result goes back with its own code.
        Deque<Integer> codes = new ArrayDeque<>();
        stack.push(caller);
        // The limit is 60 s of wall-clock time, not looper time.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Activity top = stack.peek();
            ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
            if (next != null) {
                Class<? extends Activity> type = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
                var controller = Robolectric.buildActivity(type, next.intent);
                // The calling package and activity are set before setup so they are already set in
                // onCreate.
                shadowOf(controller.get()).setCallingPackage(top.getPackageName());
                shadowOf(controller.get()).setCallingActivity(top.getComponentName());
                stack.push(controller.setup().get());
                codes.push(next.requestCode);
            } else if (top != caller && top.isFinishing()) {
                stack.pop();
                // The caller's onActivityResult is never called; the first started activity's
                // result is returned instead.
                if (stack.peek() == caller) {
                    return shadowOf(top).getResultIntent();
                }
                // onActivityResult is protected, so it is invoked by reflection with the code the
                // activity was started for.
                ReflectionHelpers.callInstanceMethod(Activity.class, stack.peek(), "onActivityResult",
                        ClassParameter.from(int.class, codes.pop()), ClassParameter.from(int.class, shadowOf(top).getResultCode()),
                        ClassParameter.from(Intent.class, shadowOf(top).getResultIntent()));
            } else {
                // onTop runs only when nothing new has started and the top has not finished. Each
                // pass then sleeps 10 ms of real time.
                onTop.accept(top);
                Thread.sleep(10);
            }
        }
        fail("the chain did not finish: " + stack);
        // fail always throws, so this line is never reached; it is there only so the method
        // compiles.
        return null;
    }
}
