// Stand-in for the HMS analytics report policies (no registry serves it).
package com.huawei.hms.analytics.type;

public enum ReportPolicy {
    ON_MOVE_BACKGROUND_POLICY,
    ON_SCHEDULED_TIME_POLICY,
    ON_APP_LAUNCH_POLICY;

    private volatile long threshold;

    /** For the scheduled policy: seconds between reports. */
    public void setThreshold(long threshold) {
        this.threshold = threshold;
    }
}
