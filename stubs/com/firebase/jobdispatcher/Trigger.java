package com.firebase.jobdispatcher;

/**
 * Stand-in for firebase-jobdispatcher's Trigger: when a job may run, in seconds from now.
 */
public class Trigger {

    final int windowStart;
    final int windowEnd;

    private Trigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }

    public static Trigger executionWindow(int windowStart, int windowEnd) {
        return new Trigger(windowStart, windowEnd);
    }
}
