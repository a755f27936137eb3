package com.samsung.android.authfw.pass.sdk;

/** Stand-in for the Samsung Pass SDK (not served): no Samsung Pass service runs here, so initialize() reports the device unsupported and nothing else is reached. */
public class PassUnsupportedException extends Exception {
    public static final int VERSION_NOT_SUPPORTED = 0;
    public static final int DEVICE_NOT_SUPPORTED = 1;

    private final int errorType;

    public PassUnsupportedException(int errorType) {
        super("Samsung Pass is not supported");
        this.errorType = errorType;
    }

    public int getErrorType() {
        return errorType;
    }
}
