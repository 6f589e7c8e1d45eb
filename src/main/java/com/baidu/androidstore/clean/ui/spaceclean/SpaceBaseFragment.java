/*
 * Base fragment that binds to its host activity as a SpaceCleanHost on attach and drops that
 * reference on detach, so subclasses null-check listener before reporting.
 */
package com.baidu.androidstore.clean.ui.spaceclean;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.baidu.androidstore.utils.Logger;

public class SpaceBaseFragment extends Fragment {
    protected SpaceCleanHost listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.d("SpaceBaseFragment", "onAttach");
        try {
            // An activity that does not implement SpaceCleanHost fails here, and the fragment
            // cannot attach.
            listener = (SpaceCleanHost) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        Logger.d("SpaceBaseFragment", "onDetach");
        listener = null;
        super.onDetach();
    }
}
