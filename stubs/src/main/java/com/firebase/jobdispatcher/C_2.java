// Stand-in for com.firebase:firebase-jobdispatcher (not served): retry strategies (f = exponential back-off).
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;

public class C_2 {
    public static final C_2 f = new C_2(JobInfo.BACKOFF_POLICY_EXPONENTIAL);

    final int backoffPolicy;

    private C_2(int backoffPolicy) {
        this.backoffPolicy = backoffPolicy;
    }
}
