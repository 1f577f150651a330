package com.huawei.hms.analytics;

import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Huawei's analytics instance: it keeps its switches and, while analytics is enabled
 * and not restricted, the events it is given (nothing is uploaded).
 */
public class HiAnalyticsInstance {
    public boolean analyticsEnabled;
    public boolean restrictionEnabled;
    public boolean pushTokenCollectionEnabled;
    public final List<Pair<String, Bundle>> events = new ArrayList<>();

    public void setAnalyticsEnabled(boolean enabled) { analyticsEnabled = enabled; }
    public void setRestrictionEnabled(boolean enabled) { restrictionEnabled = enabled; }
    public void setPushTokenCollectionEnabled(boolean enabled) { pushTokenCollectionEnabled = enabled; }

    public void onEvent(String eventId, Bundle params) {
        if (analyticsEnabled && !restrictionEnabled) {
            // Events are only kept in the events list here, whereas the HMS Analytics SDK reports
            // them to its analytics service.
            events.add(Pair.create(eventId, params));
        }
    }
}
