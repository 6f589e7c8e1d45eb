/*
 * Hosts a TopChartsFragment for the list id passed in the launch extras and uses the passed name
 * as the title. onCreate reads the extras, and onResume adds the fragment when none exists yet.
 * The list id is parsed as an integer; -1 is used when it is missing or not numeric.
 */
package com.baidu.androidstore.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.baidu.androidstore.R;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.push.NotifyActionReporter;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.statistics.StatsId;
import com.baidu.androidstore.ui.appstatus.BaseAppActivity;
import com.baidu.androidstore.ui.fragment.TopChartsFragment;

public class SpecialActActivity2 extends BaseAppActivity {

    private String listId;
    private String listName;
    TopChartsFragment contentFragment;

    /**
     * Sends the same start-source-1002 reporting as the single-activity page.
     */
    @Override
    public void onAppInfoShow(Context context, AppInfoOv info, View contentView) {
        super.onAppInfoShow(context, info, contentView);
        if (getStartSource() == 1002) {
            ActionDataManager.putInt(this, 82331176);
            ActionDataManager.putInt(context,
                    83891000
                            + StatsId.parseId(getStartResId()));
            NotifyActionReporter.getInstance(context).reportAction(
                    getStartResId(), 3);
        }
    }

    /**
     * Empty: this activity starts no request of its own to reload.
     */
    @Override
    protected void restartActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (launchIntent != null && launchIntent.getExtras() != null) {
            Bundle bundle = launchIntent.getExtras();
            listId = bundle.getString("into_list_id");
            listName = bundle.getString("into_list_name");
        }
        setNavigationTitle(listName);
        setNavigationMode(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // contentFragment is null only until the first resume, so later resumes don't add a second
        // fragment.
        if (contentFragment == null) {
            int topClass = -1;
            try {
                topClass = Integer.valueOf(listId);
            } catch (Exception e) {
            }
            contentFragment = TopChartsFragment.newInstance(topClass);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fl_content, contentFragment);
            transaction.commit();
        }
    }
}
