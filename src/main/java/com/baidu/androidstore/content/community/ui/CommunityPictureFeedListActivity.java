/*
 * Shows a feed list of picture pages. Inside registerPostReceiver, after the base registration
 * runs, the pager is swapped for one built from the intent's extras.
 */
package com.baidu.androidstore.content.community.ui;

import android.view.View;

import com.baidu.androidstore.content.community.adapter.PictureFeedPagerAdapter;

public class CommunityPictureFeedListActivity extends CommunityFeedListActivity {

    
    @Override
    protected void restartActivity() {
        
    }
    @Override
    protected void registerPostReceiver() {
        super.registerPostReceiver();
        
        // The pager uses PictureFeedPagerAdapter built from this intent's extras, with both indicators
        // hidden.
        feedAdapter = new PictureFeedPagerAdapter(getSupportFragmentManager(),getIntent().getExtras());
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(feedAdapter);

        listIndicator.setVisibility(View.GONE);
        barIndicator.setVisibility(View.GONE);
    }
    
    @Override
    protected boolean hasBarIndicator() {
        // Returns false, in line with the bar indicator being hidden above.
        return false;
    }
        
}
