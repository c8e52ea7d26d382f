// Stand-in for the HMS analytics instance (no registry serves it): keeps every event it is given, per process.
package com.huawei.hms.analytics;

import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import com.huawei.hms.analytics.type.ReportPolicy;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class HiAnalyticsInstance {
    private static final List<Pair<String, Bundle>> events = new ArrayList<>();
    private static volatile String userId;

    HiAnalyticsInstance() {
    }

    /** Every event so far (name, params), for tests. */
    public static synchronized List<Pair<String, Bundle>> getEvents() {
        return new ArrayList<>(events);
    }

    public static String getUserId() {
        return userId;
    }

    public static synchronized void reset() {
        events.clear();
        userId = null;
    }

    /**
     * Unlike HMS Analytics, which reports events, this stub only keeps a copy of each in a static
     * list.
     */
    public void onEvent(String eventId, Bundle params) {
        synchronized (HiAnalyticsInstance.class) {
            events.add(new Pair<>(eventId, params == null ? new Bundle() : new Bundle(params)));
        }
        if (HiAnalyticsTools.logEnabled) {
            Log.i("HiAnalytics", "event " + eventId + " " + params);
        }
    }

    /**
     * This stub only logs; the real method sets when events are reported.
     */
    public void setReportPolicies(Set<ReportPolicy> policies) {
        Log.i("HiAnalytics", "report policies " + policies);
    }

    public void setCollectAdsIdEnabled(boolean enabled) {
        Log.i("HiAnalytics", "collect ads id " + enabled);
    }

    public void setUserId(String id) {
        userId = id;
    }
}
