/*
 * Plain stand-in for the analytics measurement SDK (not served to this build): only the pieces
 * that app.analytics calls. No SDK runs here, so no event is ever measured and a registered
 * listener is never called.
 */
package com.google.android.gms.measurement.api;

import android.os.Bundle;

public class AppMeasurementSdk {

    public interface OnEventListener {
        void onEvent(String origin, String name, Bundle params, long timestampInMillis);
    }

    public void registerOnMeasurementEventListener(OnEventListener listener) {
    }
}
