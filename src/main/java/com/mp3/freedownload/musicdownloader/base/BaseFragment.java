package com.mp3.freedownload.musicdownloader.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base for the app's fragments: holds the host activity (as both activity and context) from
 * onAttach on. The reference stays after detach, so a late callback still finds a context;
 * isFragmentInvalid tells whether the screen is still there.
 */
public class BaseFragment extends Fragment {

    protected Activity activity;
    protected Activity context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
        this.context = this.activity;
    }

    /**
     * True when the fragment is not added, its view is gone, or the host is finishing or
     * destroyed; check before touching views from asynchronous callbacks.
     */
    protected boolean isFragmentInvalid() {
        return !isAdded() || getView() == null || activity.isFinishing() || activity.isDestroyed();
    }
}
