/*
 * Tests two measurement listeners by giving them an AppMeasurementSdk subclass that captures the
 * registered listener, firing events through it, and recording what reaches the AnalyticsSink.
 * EventLogRegistrar is expected to pass only events with an origin and a non-reserved name, as
 * type 3 with name, timestamp and params. FilteredEventTracker passes only names in its seenEvents
 * set, as type 2.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.connector.AnalyticsSink;

@RunWith(RobolectricTestRunner.class)
public class LibraryAnalyticsTest {

    /** Keeps the listener that the code registers, so the test can report events to it. */
    static final class Sdk extends AppMeasurementSdk {
        /**
         * Set by registerOnMeasurementEventListener; if the code under test never registers, it
         * stays null and the test fails with a NullPointerException.
         */
        OnEventListener listener;

        @Override
        public void registerOnMeasurementEventListener(OnEventListener listener) {
            this.listener = listener;
        }
    }

    final List<Integer> types = new ArrayList<>();
    final List<Bundle> sent = new ArrayList<>();
    /**
     * Each call adds to both lists, so types.get(i) and sent.get(i) always describe the same
     * event.
     */
    final AnalyticsSink sink = (type, data) -> {
        types.add(type);
        sent.add(data);
    };

    @Test
    public void eventLogPassesEventsButNotReservedOnesOrThoseWithoutOrigin() {
        Sdk sdk = new Sdk();
        new EventLogRegistrar(sdk, sink);
        Bundle params = new Bundle();
        params.putString("task", "run");

        sdk.listener.onEvent("app", "task_done", params, 42L);
        sdk.listener.onEvent("app", "first_open", params, 43L);
        sdk.listener.onEvent(null, "task_done", params, 44L);

        assertEquals(1, sent.size());
        assertEquals(3, (int) types.get(0));
        assertEquals("task_done", sent.get(0).getString("name"));
        assertEquals(42L, sent.get(0).getLong("timestampInMillis"));
        assertEquals("run", sent.get(0).getBundle("params").getString("task"));
    }

    @Test
    public void filteredTrackerPassesOnlyTrackedNames() {
        Sdk sdk = new Sdk();
        FilteredEventTracker tracker = new FilteredEventTracker(sdk, sink);
        // Only names in seenEvents pass, so adding task_done here is what lets the first event
        // through.
        tracker.seenEvents.add("task_done");

        sdk.listener.onEvent("app", "task_done", new Bundle(), 1L);
        sdk.listener.onEvent("app", "other", new Bundle(), 2L);

        assertEquals(1, sent.size());
        assertEquals(2, (int) types.get(0));
        assertEquals("task_done", sent.get(0).getString("events"));
    }
}
