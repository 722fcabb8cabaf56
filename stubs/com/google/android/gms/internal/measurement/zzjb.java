/*
 * Plain stand-in for the analytics measurement SDK (not served to this build): only the pieces
 * that app.analytics calls. An unchangeable set of names.
 */
package com.google.android.gms.internal.measurement;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class zzjb {

    private final Set<String> names;

    public zzjb(String... names) {
        this.names = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(names)));
    }

    public boolean contains(Object name) {
        return names.contains(name);
    }
}
