package login;

/**
 * Outcome of the start-up login step.
 */
public interface NativeLoginCallback {

    /**
     * Start-up may go on. NativeLoginHelper always calls this at once.
     */
    void onSuccess();

    /**
     * The app can't go on; message says why.
     */
    void onAppKill(String message);
}
