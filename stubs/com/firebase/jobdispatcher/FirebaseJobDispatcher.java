package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

/**
 * Stand-in for firebase-jobdispatcher's FirebaseJobDispatcher (the library isn't served): schedules
 * jobs with android.app.job.JobScheduler; the job's id is its tag's hash.
 */
public class FirebaseJobDispatcher {

    private final Context context;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.context = driver.context;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /**
     * Extras of any type but String arrive here as null.
     */
    public void mustSchedule(Job job) {
        PersistableBundle extras = new PersistableBundle();
        for (String key : job.extras.keySet()) {
            extras.putString(key, job.extras.getString(key));
        }
        extras.putString("tag", job.tag);
        // Tags with equal hash codes share one job id, so each replaces the other's job.
        JobInfo.Builder info = new JobInfo.Builder(job.tag.hashCode(), new ComponentName(context, job.service))
                .setExtras(extras)
                .setPersisted(job.lifetime == 2);
        if (job.recurring) {
            // windowStart is ignored for a recurring job.
            info.setPeriodic(job.trigger.windowEnd * 1000L);
        } else {
            info.setMinimumLatency(job.trigger.windowStart * 1000L).setOverrideDeadline(job.trigger.windowEnd * 1000L);
        }
        for (int constraint : job.constraints) {
            if (constraint == 1 || constraint == 2) {
                info.setRequiredNetworkType(constraint == 1 ? JobInfo.NETWORK_TYPE_UNMETERED : JobInfo.NETWORK_TYPE_ANY);
            } else if (constraint == 4) {
                info.setRequiresCharging(true);
            }
        }
        if (job.retryStrategy != null) {
            info.setBackoffCriteria(job.retryStrategy.initialBackoffSeconds * 1000L, job.retryStrategy.policy);
        }
        if (context.getSystemService(JobScheduler.class).schedule(info.build()) != JobScheduler.RESULT_SUCCESS) {
            throw new IllegalStateException("job " + job.tag + " could not be scheduled");
        }
    }

    public int cancelAll() {
        context.getSystemService(JobScheduler.class).cancelAll();
        return 0;
    }
}
