package com.baidu.androidstore.clean.ui.spaceclean;

import android.os.Bundle;

/**
 * Must be implemented by the activity hosting the space-clean fragments; SpaceBaseFragment
 * enforces this at attach.
 */
public interface SpaceCleanHost {

    /**
     * called on transition between different steps changed.
     */
    public void onStepChanged(int step, Bundle params);

    /**
     * callback during each item get scanned.
     */
    public void onItemScanned(String item, long size);

    /**
     * callback on each item get cleaned.
     */
    public void onItemCleaned(String item, long size);

    public void onAllDone();
}
