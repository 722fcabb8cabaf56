/*
 * Passes on only measurement events whose name is in the tracker's seenEvents set, sending one
 * Bundle per event with code 2 through the tracker's sink.
 */
package app.analytics;

import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.android.gms.measurement.internal.zzhc;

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
        if(!tracker.seenEvents.contains(name))return;
        Bundle data = new Bundle();
        // The bundle holds the zzhc.zza result under "events", or the raw name when that call
        // returns null.
        String eventName = zzhc.zza(name);
        data.putString("events", eventName==null?name:eventName);
        tracker.sink.send(2, data);
    }
}
