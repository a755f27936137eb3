package common;

import java.io.IOException;

/**
 * Stand-in for the Kakao SDK (not served): an SDK error carried through OkHttp.
 */
public class SdkException extends IOException {
    public SdkException(Throwable cause) {
        super(cause);
    }
}
