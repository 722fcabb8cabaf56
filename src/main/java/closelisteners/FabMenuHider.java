package closelisteners;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.zaltevik.runmylife.R;

/**
 * Posted 400 ms after a FAB menu closes: hides the menu's two small buttons once they have slid
 * back. The target is the fragment whose menu closed: kind 16 the all-tasks list, 17 the master
 * task picker, 18 a today list. All three lay the buttons out as fab_layout_2 and fab_layout_3.
 */
public final class FabMenuHider implements Runnable {
    public final Object target;
    public final int kind;

    public FabMenuHider(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // The fragment may have lost its view in the 400 ms since the post.
        View view = ((Fragment) target).getView();
        if (view != null) {
            view.findViewById(R.id.fab_layout_2).setVisibility(View.GONE);
            view.findViewById(R.id.fab_layout_3).setVisibility(View.GONE);
        }
    }
}
