// Stand-in for com.firebase:firebase-jobdispatcher (not served): schedules jobs on Android's JobScheduler.
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {
    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder(driver.context);
    }

    /** cancelAll */
    public void b() {
        driver.scheduler.cancelAll();
    }

    /** mustSchedule */
    public void d(Job job) {
        driver.scheduler.schedule(job.info);
    }
}
