/*
 * Decides whether a tab being opened should show a forced-upgrade hint. tryShowUpgradeHint
 * requires an Activity and a passing isUpgradeEnabled, which needs the stored upgrade to be newer
 * and an enabled force entry for the type. showUpgradeHint then shows a ForceUpgradeDialog with
 * the locale's hint text and records the type through ActionDataManager. getTabType turns a
 * TabInfoOv into the type key used for that lookup.
 */
package com.baidu.androidstore.upgrade;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.content.wallpaper.WallpaperFragment;
import com.baidu.androidstore.model.TabInfoOv;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.fragment.CommunityMainFragment;
import com.baidu.androidstore.ui.fragment.HomeCardListFragment;
import com.baidu.androidstore.ui.updatedialog.ForceUpgradeDialog;
import com.baidu.androidstore.utils.LocaleManager;

public class UpgradeHelper {

	/**
	 * Returns -1 for anything that is not a TabInfoOv, an empty or unmatched fragment class, or a
	 * home card list tab whose id is not one of the three listed.
	 */
	public static int getTabType(Object fragId) {
		if (fragId != null && fragId instanceof TabInfoOv) {
			String fragmentClassName = ((TabInfoOv)fragId).getFragmentClassName();
			if (!TextUtils.isEmpty(fragmentClassName)) {
				if (fragmentClassName.equals(CommunityMainFragment.class.getName())) {
					return 7;
				} else if (fragmentClassName.equals(WallpaperFragment.class.getName())) {
					return 8;
				} else if (fragmentClassName.equals(HomeCardListFragment.class.getName())) {
					// the home card list hosts several tabs, told apart by their tab id
					int tabId = ((TabInfoOv)fragId).getTabId();
					if (tabId == 44976) {
						return 6;
					} else if (tabId == 44975) {
						return 5;
					} else if (tabId == 45091) {
						return 9;
					}
				}
			}
		}
		return -1;
	}

	private static boolean isUpgradeEnabled(int type) {
		Context context = StoreApplication.getAppContext();
		UpgradeManager mgr = UpgradeManager.getInstance(context);
		// The newer-version check runs first, and type -1 is rejected before the force lookup.
		if (!mgr.isCurrentNewer()) {
			return false;
		}
		if (type == -1) {
			return false;
		}
		UpgradeFileInfo info = mgr.getCurrentInfo();
		UpgradeForceInfo force = info.getForceInfo(type);
		return (force != null && force.isEnable());
	}

	/**
	 * Returns true only after tryShow has been called, which needs an enabled force entry and a
	 * non-empty hint for the current locale.
	 */
	private static boolean showUpgradeHint(Activity activity, int type) {
		Context context = StoreApplication.getAppContext();
		UpgradeManager mgr = UpgradeManager.getInstance(context);
		UpgradeFileInfo info = mgr.getCurrentInfo();
		UpgradeForceInfo force = info.getForceInfo(type);
    	if (force != null && force.isEnable()) {
    		String lng = LocaleManager.getLocaleCode(context);
    		String text = force.getHint(lng);
    		if (!TextUtils.isEmpty(text)) {
		    	ForceUpgradeDialog dlg = new ForceUpgradeDialog(activity, mgr.getCurrentInfo(), text);
		    	dlg.tryShow();
    			ActionDataManager.setString(context, 68131278, String.valueOf(type));
    			return true;
    		}
    	}
		return false;
	}

	public static boolean tryShowUpgradeHint(Context context, int type) {
		if (context instanceof Activity && isUpgradeEnabled(type)) {
			return showUpgradeHint((Activity)context, type);
		}
		return false;
	}

}
