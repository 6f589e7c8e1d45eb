/*
 * Shows a popup fragment over a FragmentActivity and handles the statistics and navigation around
 * it. show creates a MustHaveFragment, makes this controller its listener and adds it into
 * slideContent. The fragment reports back through MustHavePopupListener: onPageCreated records the
 * display counters, and onInstallStarted or onCloseRequested call close, which opens MainActivity
 * and finishes the host activity. release marks the controller destroyed and drops the activity
 * reference.
 */
package com.baidu.androidstore.ui.musthave;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.baidu.androidstore.R;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.statistics.StatsId;
import com.baidu.androidstore.ui.MainActivity;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.utils.ChannelUtil;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;

public class MustHavePopupController implements MustHavePopupListener {
    private FragmentManager fragmentManager;
    private MustHaveFragment fragment;
    /**
     * This becomes true when an add is attempted, even if the commit then fails, and false on
     * close; release leaves it unchanged.
     */
    private boolean shown;
    private boolean destroyed;
    private Activity activity;
    private int sourceType = 44927;

    public MustHavePopupController(FragmentActivity sender, int srcType) {
        activity = sender;
        fragmentManager = sender.getSupportFragmentManager();
        destroyed = false;
        sourceType = srcType;
    }

    private void createFragment() {
        fragment = new MustHaveFragment();
        fragment.setListener(this);
        addFragment();
    }

    private void addFragment() {
        // Nothing is added after release, and the same fragment is never added twice.
        if (!destroyed && fragment != null && !fragment.isAdded() && fragmentManager != null) {
            shown = true;
            try {
                fragmentManager.beginTransaction()
                        .add(R.id.slideContent, fragment,
                                "MustHavePopupFragment_" + fragment.hashCode())
                        .commit();
                Logger.d("MustHavePopup", "add fragment to panel success:" + fragment);
            } catch (IllegalStateException ise) {
                Logger.w("MustHavePopup", "add fragment to panel failed:" + ise.getMessage());
                ise.printStackTrace();
            }
        }
    }

    public void show() {
        createFragment();
    }

    public void reportShown() {
        ActionDataManager.putInt(activity, 82331093);
        // The key is a base value plus StatsId.normalizeId(sourceType), so each source type gets
        // its own counter.
        ActionDataManager.putInt(activity, 84171000 + StatsId.normalizeId(sourceType));
        // Network availability decides which of the two boolean counters is set.
        if (DeviceUtils.isNetworkAvailable(activity)) {
            ActionDataManager.putBoolean(activity, 38231005, true);
        } else {
            ActionDataManager.putBoolean(activity, 38231006, true);
        }
    }

    public void close() {
        shown = false;
        // The channel prefix decides between opening MainActivity on a list id and a plain launch;
        // getChannel must return a non-null string.
        if (ChannelUtil.getChannel(activity).startsWith("Userpick")) {
            MainActivity.startByListId(activity, 60770, 0);
        } else {
            IntentLauncher.startActivity(activity, MainActivity.class);
        }
        activity.finish();

    }

    @Override
    public void onPageCreated() {
        Logger.i("MustHavePopupController", "onViewCreated");
        reportShown();
    }

    /**
     * After this, activity is null, so close and reportShown must not run again.
     */
    public void release() {
        Logger.i("MustHavePopupController", "onDestroy");
        destroyed = true;
        if (fragment != null) {
            fragment.onShow();
        }
        activity = null;
    }

    @Override
    public void onPopupLoaded() {
        if (fragment == null || fragment.onBackExhausted() != 0) {
        }
    }

    @Override
    public void onLoadFailed() {
    }

    @Override
    public void onInstallStarted() {
        // close finishes the host activity before the counter is recorded; activity is still set
        // here unless release has already run.
        close();
        ActionDataManager.putInt(activity, 82331092);
    }

    @Override
    public void onCloseRequested() {
        close();
    }

    public boolean isShown() {
        return shown;
    }
}
