/*
 * Supplies fragments to a ViewPager from parallel fragments and titles lists, which callers fill
 * before the pager reads them. instantiateItem and destroyItem gather attach, add and detach steps
 * into one shared FragmentTransaction, and finishUpdate commits it at once and then clears it.
 * That gives each update the order startUpdate, then the item calls, then finishUpdate. Fragments
 * are tagged by container id and position, so one already in the manager under that tag is
 * reattached rather than added again.
 */
package app.taskui;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public final class TabPagerAdapter extends PagerAdapter {

    public final FragmentManager fragmentManager;
    public FragmentTransaction currentTransaction = null;
    public Fragment currentPrimary = null;
    public final ArrayList fragments;
    public final ArrayList titles;
    /**
     * Makes finishUpdate skip a commit while another commit is in progress, rather than nesting
     * it.
     */
    public boolean committing;

    public TabPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        fragments = new ArrayList<>();
        titles = new ArrayList<>();
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Detaching rather than removing keeps the fragment in the manager under its tag, so
        // instantiateItem can find and reattach it later.
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        currentTransaction.detach(fragment);
        if (fragment.equals(currentPrimary)) {
            currentPrimary = null;
        }
    }

    @Override
    public final void finishUpdate(ViewGroup container) {
        FragmentTransaction fragmentTransaction = currentTransaction;
        if (fragmentTransaction != null) {
            if (!committing) {
                try {
                    committing = true;
                    fragmentTransaction.commitNowAllowingStateLoss();
                } finally {
                    committing = false;
                }
            }
            // The transaction is cleared even when the commit was skipped, so the next update
            // begins a new one.
            currentTransaction = null;
        }
    }

    @Override
    public final int getCount() {
        return titles.size();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return (CharSequence) titles.get(position);
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        // The tag has the form android:switcher:<container id>:<position>, so container id 7 and
        // position 2 give android:switcher:7:2.
        long itemId = position;
        StringBuilder existingTag = new StringBuilder();
        existingTag.append("android:switcher:");
        existingTag.append(container.getId());
        existingTag.append(":");
        existingTag.append(itemId);
        Fragment fragment = fragmentManager.findFragmentByTag(existingTag.toString());
        if (fragment != null) {
            currentTransaction.attach(fragment);
        } else {
            // New fragments come from the fragments list at the same position, so the title count
            // used by getCount must not exceed the fragment count.
            fragment = (Fragment) fragments.get(position);
            int id = container.getId();
            StringBuilder newTag = new StringBuilder();
            newTag.append("android:switcher:");
            newTag.append(container.getId());
            newTag.append(":");
            newTag.append(itemId);
            currentTransaction.add(id, fragment, newTag.toString());
        }
        // Fragments other than the current primary start hidden from menus and the user until
        // setPrimaryItem picks one.
        if (fragment != currentPrimary) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    /**
     * saveState returns null and restoreState does nothing, so the adapter keeps no state of its
     * own across recreation.
     */
    @Override
    public final void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public final Parcelable saveState() {
        return null;
    }

    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        Fragment previousPrimary = currentPrimary;
        // Switching the primary turns off the old fragment's menu and hint and turns them on for
        // the new one. Passing the same fragment again changes nothing.
        if (fragment != previousPrimary) {
            if (previousPrimary != null) {
                previousPrimary.setMenuVisibility(false);
                currentPrimary.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            currentPrimary = fragment;
        }
    }

    @Override
    public final void startUpdate(ViewGroup container) {
        // A container without an id cannot produce stable fragment tags, so it
        // is rejected before any update.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }
}
