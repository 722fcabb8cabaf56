/*
 * Holds the name filter and sink that FilteredEventListener reads. The set starts empty, so
 * nothing is forwarded until names are added, and both fields are set before the listener is
 * registered.
 */
package app.analytics;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

import java.util.HashSet;

import app.connector.AnalyticsSink;

public final class FilteredEventTracker
{
    public final HashSet seenEvents;
    public final AnalyticsSink sink;
    
    public FilteredEventTracker(AppMeasurementSdk appMeasurementSdk, AnalyticsSink sink)
    {
        this.sink = sink;
        seenEvents = new HashSet();
        appMeasurementSdk.registerOnMeasurementEventListener(new FilteredEventListener(this));
    }
}
