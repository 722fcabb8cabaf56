/*
 * Forwards measurement SDK events to the registrar's sink. Events with a null origin or a name in
 * ReservedEvents.names are dropped; each other event is repacked with its name, timestamp and
 * original params and sent with code 3.
 */
package app.analytics;

import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

public final class EventLogListener implements AppMeasurementSdk.OnEventListener
{
    public final EventLogRegistrar registrar;
    public EventLogListener(EventLogRegistrar eventLogRegistrar)
    {
        registrar = eventLogRegistrar;
    }
    @Override
    public final void onEvent(String origin, String name, Bundle bundle, long timestamp)
    {
        if(origin == null || ReservedEvents.names.contains(name))
            return;
        Bundle b = new Bundle();
        b.putString("name", name);
        b.putLong("timestampInMillis", timestamp);
        b.putBundle("params", bundle);
        registrar.sink.send(3, b);
    }
}
