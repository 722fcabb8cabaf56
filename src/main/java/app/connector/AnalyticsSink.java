package app.connector;

import android.os.Bundle;

/**
 * Receives what the analytics listeners pass on: a message type (3 an event, 2 a tracked event
 * name) and its data.
 */
public interface AnalyticsSink {
    void send(int type, Bundle data);
}
