/*
 * Connects the measurement SDK to a sink by registering an EventLogListener that reads this
 * object's sink.
 */
package app.analytics;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

import app.connector.AnalyticsSink;

public final class EventLogRegistrar
{
    public final AnalyticsSink sink;
    public EventLogRegistrar(AppMeasurementSdk appMeasurementSdk, AnalyticsSink sink)
    {
        // Set before registering, since the listener reads it for every event.
        this.sink = sink;
        appMeasurementSdk.registerOnMeasurementEventListener(new EventLogListener(this));
    }
}
