package naverapi;

/**
 * Stand-in for the Naver login SDK (not served): the callback of its log-in and token deletion.
 */
public interface DeleteTokenListener {
    void onSuccess();

    void onFailure(int httpStatus, String message);

    void onError(int errorCode, String message);
}
