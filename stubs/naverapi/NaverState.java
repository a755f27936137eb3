package naverapi;

/**
 * Stand-in for the Naver login SDK (not served): the log-in state.
 */
public enum NaverState {
    NEED_INIT,
    NEED_LOGIN,
    OK
}
