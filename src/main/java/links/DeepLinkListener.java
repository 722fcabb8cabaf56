/*
 * Serves as both the success and the failure listener of a dynamic-link lookup and only logs: a
 * found link at info level, a failure as a warning with its exception.
 */
package links;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

/**
 * Receives the dynamic link that opened the app, if there was one.
 */
public final class DeepLinkListener implements OnSuccessListener<PendingDynamicLinkData>, OnFailureListener {

    @Override
    public final void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
        // Null data on success means the app opened without a link, so nothing is logged.
        if (pendingDynamicLinkData != null) {
            Log.i("MainActivity", "Deep link: " + pendingDynamicLinkData.getLink());
        }
    }

    @Override
    public final void onFailure(Exception e) {
        Log.w("MainActivity", "getDynamicLink:onFailure", e);
    }
}
