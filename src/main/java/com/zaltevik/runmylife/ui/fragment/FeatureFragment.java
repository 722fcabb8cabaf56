/*
 * Shows one of three static feature pages, chosen by the tab position stored in the arguments,
 * inside a host that must implement NavigationHost. It marks the host's navigation drawer as
 * "feature" on create and whenever menu visibility changes. It hides the search and sort views
 * once the activity exists and sets the titles on each resume. When the landscape string resource
 * is "1", it also styles and titles a second toolbar.
 */
package com.zaltevik.runmylife.ui.fragment;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zaltevik.runmylife.R;

import util.ErrorMessages;

import app.callbacks.NavigationHost;

public class FeatureFragment extends Fragment {

    public NavigationHost callbacks;
    public Toolbar toolbar;
    public FragmentActivity activity;
    public View rootView;

    /**
     * Pass 0 or 1 for the first two pages; any other value shows the third.
     */
    public static FeatureFragment newInstance(int tabPosition) {
        Bundle args = new Bundle();
        args.putInt("tabPosition", tabPosition);
        FeatureFragment fragment = new FeatureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            callbacks = (NavigationHost) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(ErrorMessages.format(context, " must implement Callbacks"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        callbacks.setNavDrawer("feature");
        // getView() is still null in onCreate because onCreateView has not run yet; onResume fills
        // rootView later.
        if (rootView == null) {
            rootView = getView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;

        // Requires arguments from newInstance; position 2 and any unknown value both fall to the
        // third layout.
        switch (getArguments().getInt("tabPosition")) {
            case 0:
                view = inflater.inflate(R.layout.fragment_feature_1, container, false);
                break;
            case 1:
                view = inflater.inflate(R.layout.fragment_feature_2, container, false);
                break;
            case 2:
            default:
                view = inflater.inflate(R.layout.fragment_feature_3, container, false);
                break;
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        callbacks.hideSearchView();
        callbacks.hideSortTaskView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs only when the landscape resource resolves to "1". The toolbar is looked up once and
        // reused while it stays non-null.
        if (getString(R.string.landscape).equals("1")) {

            if (getActivity() != null && toolbar == null) {
                toolbar = getActivity().findViewById(R.id.toolbar2);
            }

            if (toolbar != null) {
                toolbar.setTitleTextColor(ContextCompat.getColor(activity, R.color.primary));
                toolbar.setTitle(activity.getString(R.string.more_features));
            }
        }

        if (rootView == null) {
            rootView = getView();
        }

        // The host title is always the app name; the more-features title goes only on the
        // landscape toolbar.
        callbacks.setTitle(activity.getString(R.string.app_name));

    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // callbacks is null until the fragment is attached
        if (callbacks != null) {
            callbacks.setNavDrawer("feature");
        }
    }
}
