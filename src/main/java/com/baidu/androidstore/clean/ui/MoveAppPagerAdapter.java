/*
 * Feeds a two-page pager of app lists: page 0 is built from the activity's phone and non-movable
 * app lists, and page 1 from its SD card list. Each page fragment is kept in a slot of fragments
 * and filled by refreshFragment. getItem calls it for new fragments, instantiateItem for fragments
 * the manager hands back from its own records, and notifyDataSetChanged for both slots after the
 * activity's lists change.
 */
package com.baidu.androidstore.clean.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.baidu.androidstore.R;
import com.baidu.androidstore.utils.Logger;

class MoveAppPagerAdapter extends FragmentPagerAdapter {

    /**
     * One slot per page; it stays null until that page's fragment is created or restored, and
     * refreshFragment skips null slots.
     */
    MoveToSdcardFragment[] fragments = new MoveToSdcardFragment[2];
    final TrashCleanMoveAppActivity activity;
    private String[] titles;

    public MoveAppPagerAdapter(TrashCleanMoveAppActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
        titles = new String[] {
                activity.getString(R.string.on_phone),
                activity.getString(R.string.on_sdcard)
        };
    }

    /**
     * Rebuilds a page's groups from scratch, and clearing first keeps repeated refreshes from
     * stacking duplicates. The last addGroup argument is true exactly for the last group added on
     * the page; e.g. page 0 with 3 movable and 0 non-movable apps gets one group titled with "(3)"
     * and true.
     */
    private void refreshFragment(int position) {
        MoveToSdcardFragment content = fragments[position];
        if (content != null) {
            content.clearGroups();
            if (position == 0) {
                if (activity.phoneApps.size() > 0) {
                    content.addGroup(activity, activity.getString(R.string.moveable_to_sdcard)
                            + "(" + activity.phoneApps.size() + ")",
                            "",
                            activity.phoneApps, activity.cantMoveApps.size() == 0);
                }
                if (activity.cantMoveApps.size() > 0) {
                    String headerSubTitle = activity.getString(R.string.not_moveable_to_sdcard_tip);
                    content.addGroup(activity,
                            activity.getString(R.string.not_moveable_to_sdcard)
                                    + "(" + activity.cantMoveApps.size() + ")", headerSubTitle,
                            activity.cantMoveApps, true);
                }
            } else if (position == 1 && activity.sdcardApps.size() > 0) {
                content.addGroup(activity, "", "", activity.sdcardApps, true);
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        Logger.debug("TrashCleanMoveAppActivity", "getItem:" + position);
        MoveToSdcardFragment content = new MoveToSdcardFragment();
        fragments[position] = content;
        refreshFragment(position);
        return content;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MoveToSdcardFragment content = (MoveToSdcardFragment) super.instantiateItem(container, position);
        // FragmentPagerAdapter can return a fragment restored by the FragmentManager without
        // calling getItem, so a slot mismatch means that fragment has not been filled yet.
        if (fragments[position] != content) {
            fragments[position] = content;
            refreshFragment(position);
        }
        return content;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Any position other than 0 uses the SD card count; a count of 4 yields the title followed
        // by "(4)".
        int count = position == 0 ? activity.getPhoneAppCount() : activity.getSdcardAppCount();
        return titles[position] + "(" + count + ")";
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        for(int i=0; i< fragments.length; i++) {
            refreshFragment(i);
        }
    }
}
