package com.firebase.jobdispatcher;

import android.app.job.JobInfo;

/**
 * Stand-in for firebase-jobdispatcher's RetryStrategy: the back-off of a job that asks to be retried.
 */
public class RetryStrategy {

    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(JobInfo.BACKOFF_POLICY_EXPONENTIAL, 30);

    final int policy;
    final int initialBackoffSeconds;

    private RetryStrategy(int policy, int initialBackoffSeconds) {
        this.policy = policy;
        this.initialBackoffSeconds = initialBackoffSeconds;
    }
}
