package callback;

/**
 * Stand-in for the Naver login SDK (not served): the callback of its API calls.
 */
public interface ApiCallback<T> {
    void onSuccess(T result);

    void onFailure(int httpStatus, String message);

    void onError(int errorCode, String message);
}
