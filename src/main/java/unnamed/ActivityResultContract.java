package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

/**
 * Describes how to build an intent for an input of type <code>I</code> and how to
 * turn the activity result into an output of type <code>O</code>.
 */
public abstract class ActivityResultContract<I, O> {

    /**
     * Holds a result that is available without launching an activity.
     *
     * @param <T> the result type
     */
    public static final class ContractResult<T> {
        /**
         * Holds a result produced without starting an activity; the value itself may be null.
         */
        @SuppressLint("UnknownNullness")
        private final T mValue;

        public ContractResult(@SuppressLint("UnknownNullness") T value) {
            mValue = value;
        }

        @SuppressLint("UnknownNullness")
        public T getValue() {
            return mValue;
        }
    }

    /**
     * Creates the intent that is started for a result.
     */
    public abstract Intent createIntent(Context context, @SuppressLint("UnknownNullness") I input);


    /**
     * Converts the result code and data of the finished activity to the output type.
     */
    @SuppressLint("UnknownNullness")
    public abstract O parseResult(int resultCode, Intent intent);

    /**
     * Returns a result without launching an activity, or null when the activity has to be launched.
     */
    public ContractResult<O> getSynchronousResult(Context context, @SuppressLint("UnknownNullness") I input) {
        // By default every input needs the activity to be launched.
        return null;
    }
}
