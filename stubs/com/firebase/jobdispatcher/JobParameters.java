package com.firebase.jobdispatcher;

/**
 * Stand-in for firebase-jobdispatcher's JobParameters: the job a JobService runs.
 */
public interface JobParameters {

    String getTag();
}
