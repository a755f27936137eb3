/*
 * Hooks that postLog calls once per upload attempt: onResult, then onError.
 */
package app.push;

public abstract class LogCallback {
    public abstract void onResult(boolean isSuccessed);

    public abstract void onError(String errorType);
}
