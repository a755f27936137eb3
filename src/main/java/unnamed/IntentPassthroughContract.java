package unnamed;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

/**
 * {@link ActivityResultContract} that starts the given intent unchanged and wraps the
 * result code and data in an {@link ActivityResult}.
 */
public final class IntentPassthroughContract extends ActivityResultContract<Intent, ActivityResult> {

    /**
     * The caller's intent is started as is, so it must already name its target.
     */
    @Override
    public Intent createIntent(Context context, Intent intent) {
        return intent;
    }

    @Override
    public ActivityResult parseResult(int resultCode, Intent intent) {
        // The result code is passed through unchanged, including cancellations.
        return new ActivityResult(resultCode, intent);
    }
}
