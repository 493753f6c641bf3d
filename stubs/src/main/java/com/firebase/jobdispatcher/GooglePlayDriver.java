// Stand-in for com.firebase:firebase-jobdispatcher (not served): the driver, here Android's JobScheduler.
package com.firebase.jobdispatcher;

import android.app.job.JobScheduler;
import android.content.Context;

public class GooglePlayDriver {
    final Context context;
    final JobScheduler scheduler;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
        this.scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }
}
