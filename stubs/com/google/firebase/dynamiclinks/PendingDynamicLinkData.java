/*
 * Plain stand-in for Firebase Dynamic Links (not served to this build). The lookup never finds a
 * link: it answers with a finished task whose result is null.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {

    private final Uri link;

    public PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
