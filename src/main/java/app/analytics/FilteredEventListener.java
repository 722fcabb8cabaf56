package app.analytics;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzjb;
import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.android.gms.measurement.internal.zzhc;

/**
 * Forwards only events whose names are already in the tracker's set, tagged as type 2.
 */
public final class FilteredEventListener implements AppMeasurementSdk.OnEventListener
{
    public final FilteredEventTracker tracker;
    public FilteredEventListener(FilteredEventTracker eventTracker)
    {
        tracker = eventTracker;
    }
    @Override
    public final void onEvent(String origin, String name, Bundle bundle, long timestamp)
    {
        FilteredEventTracker eventTracker = tracker;
        // An empty seen set drops every event.
        if(!eventTracker.seenEvents.contains(name))return;
        Bundle bundle1 = new Bundle();
        zzjb reservedNames = ReservedEvents.names;
        String eventName = zzhc.zza(name);
        // Falls back to the raw event name when the lookup returns null.
        bundle1.putString("events", eventName==null?(String)name:eventName);
        eventTracker.analytics.send(2, bundle1);
    }
}
