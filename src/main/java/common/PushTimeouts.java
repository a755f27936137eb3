package common;

/**
 * Intervals of the push service; the asset's <upns> settings replace the defaults.
 */
public class PushTimeouts {

    /** Tag of the UPNS keep-alive job. */
    public static String defaultTag = "UPNS";
    /** Seconds; start of the keep-alive job's execution window. */
    public static int defaultRetryInterval = 60;
    /** Milliseconds. */
    public static int restartInterval = 60000;
    /** Milliseconds between UPNS reconnect attempts (<reconnect-interval>). */
    public static long reconnectInterval1 = 10000;
    /**
     * Also milliseconds: 30 s here and 60 s below.
     */
    public static long reconnectInterval2 = 30000;
    public static long reconnectInterval3 = 60000;
    /** Milliseconds before asking for another UPNS server (<reallocate-interval>). */
    public static int reallocateInterval1 = 60000;
    /**
     * Also milliseconds: 2 min here and 5 min below.
     */
    public static int reallocateInterval2 = 120000;
    public static int reallocateInterval3 = 300000;
    /** Milliseconds between two accepted registrations. */
    public static long registerInterval = 3000;
    /**
     * No default; null until set.
     */
    public static String senderId;
    /** Attempts of registerServiceAndUser: a number or "auto" (<retry-regist-count>). */
    public static String retryRegistCount = "2";
}
