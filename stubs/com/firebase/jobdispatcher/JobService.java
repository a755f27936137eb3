package com.firebase.jobdispatcher;

/**
 * Stand-in for firebase-jobdispatcher's JobService (the library isn't served): a service that
 * android.app.job.JobScheduler runs, handing each run to onStartJob/onStopJob with the job's tag.
 */
public abstract class JobService extends android.app.job.JobService {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public boolean onStartJob(android.app.job.JobParameters params) {
        return onStartJob(() -> params.getExtras().getString("tag"));
    }

    @Override
    public boolean onStopJob(android.app.job.JobParameters params) {
        return onStopJob(() -> params.getExtras().getString("tag"));
    }
}
