package com.firebase.jobdispatcher;

import android.os.Bundle;

/**
 * Stand-in for firebase-jobdispatcher's Job and its builder.
 */
public class Job {

    String tag;
    Class<? extends JobService> service;
    Trigger trigger;
    boolean recurring;
    int lifetime;
    RetryStrategy retryStrategy;
    int[] constraints = new int[0];
    Bundle extras = new Bundle();

    public static class Builder {

        private final Job job = new Job();

        public Builder setTag(String tag) {
            job.tag = tag;
            return this;
        }

        public Builder setService(Class<? extends JobService> service) {
            job.service = service;
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            job.trigger = trigger;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            job.recurring = recurring;
            return this;
        }

        /** 1 = until next boot, 2 = forever. */
        public Builder setLifetime(int lifetime) {
            job.lifetime = lifetime;
            return this;
        }

        /** JobScheduler always replaces a job of the same tag. */
        public Builder setReplaceCurrent(boolean replaceCurrent) {
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            job.retryStrategy = retryStrategy;
            return this;
        }

        /** 1 = unmetered network, 2 = any network, 4 = charging. */
        public Builder setConstraints(int... constraints) {
            // Keeps the caller's array, not a copy.
            job.constraints = constraints;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            job.extras = extras;
            return this;
        }

        public Job build() {
            // Returns the builder's one Job itself, so setters called after build() still change
            // it, and nothing is validated.
            return job;
        }
    }
}
