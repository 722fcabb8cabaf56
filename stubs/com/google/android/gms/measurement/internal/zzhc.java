/*
 * Plain stand-in for the analytics measurement SDK (not served to this build): only the pieces
 * that app.analytics calls. The SDK's table of event-name aliases is not here, so no
 * name has an alias.
 */
package com.google.android.gms.measurement.internal;

public final class zzhc {

    private zzhc() {
    }

    /** The alias of an event name, or null when it has none. */
    public static String zza(String name) {
        return null;
    }
}
