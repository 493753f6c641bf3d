// Stand-in for com.firebase:firebase-jobdispatcher (not served): a job, built into Android's JobInfo.
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.PersistableBundle;

public class Job {
    final JobInfo info;

    private Job(JobInfo info) {
        this.info = info;
    }

    public static class Builder {
        private final Context context;
        private String tag = "";
        private Class<?> service;
        private Trigger trigger = Trigger.executionWindow(0, 30);
        private boolean recurring;
        private boolean forever;
        private C_2 retryStrategy = C_2.f;
        private int[] constraints = new int[0];
        private Bundle extras;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setService(Class<?> service) {
            this.service = service;
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        /** setRecurring */
        public Builder x(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        /** setLifetime: 2 = FOREVER (kept over reboots) */
        public Builder w(int lifetime) {
            this.forever = lifetime == 2;
            return this;
        }

        /** setReplaceCurrent: JobScheduler always replaces a job of the same id */
        public Builder y(boolean replaceCurrent) {
            return this;
        }

        /** setRetryStrategy */
        public Builder z(C_2 retryStrategy) {
            this.retryStrategy = retryStrategy;
            return this;
        }

        /** setConstraints: 2 = on any network, 4 = while charging */
        public Builder u(int... constraints) {
            this.constraints = constraints;
            return this;
        }

        public Job build() {
            JobInfo.Builder builder = new JobInfo.Builder(tag.hashCode(), new ComponentName(context, service));
            if (recurring) {
                builder.setPeriodic(trigger.windowEnd * 1000L);
            } else {
                builder.setMinimumLatency(trigger.windowStart * 1000L);
                builder.setOverrideDeadline(trigger.windowEnd * 1000L);
                builder.setBackoffCriteria(30000L, retryStrategy.backoffPolicy);
            }
            builder.setPersisted(forever);
            for (int constraint : constraints) {
                if (constraint == 2) {
                    builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                } else if (constraint == 4) {
                    builder.setRequiresCharging(true);
                }
            }
            if (extras != null) {
                PersistableBundle bundle = new PersistableBundle();
                for (String key : extras.keySet()) {
                    bundle.putString(key, extras.getString(key));
                }
                builder.setExtras(bundle);
            }
            return new Job(builder.build());
        }
    }
}
