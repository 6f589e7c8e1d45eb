package com.baidu.androidstore.passport.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.baidu.androidstore.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/*
 * Desc: Pager Adapter of Login, show login page & register page
 */
public class LoginPagerAdapter extends FragmentPagerAdapter {
    /**
     * Both pages are built here and replaced by the fragments the pager actually shows; index
     * matches the argument given to newInstance.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    final UserLoginActivity activity;

    public LoginPagerAdapter(UserLoginActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
        fragments.add(LoginPageFragment.newInstance(0));
        fragments.add(LoginPageFragment.newInstance(1));
    }

    /**
     * Returns the prebuilt fragment; a position outside 0..1 throws IndexOutOfBoundsException.
     */
    @Override
    public Fragment getItem(int position) {
        Logger.log(PassportBaseActivity.TAG, "onPageSelected getItem " + position);
        return fragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        fragments.set(position, (Fragment) item);
        return item;
    }

    /**
     * 将onActivityResult回调分发给所有页面
     */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // Every page gets every result, so each fragment has to check requestCode itself.
        for (Fragment f : fragments)
            f.onActivityResult(requestCode, resultCode, data);
        
    }

    @Override
    public int getCount() {
        // Fixed at 2 to match the two fragments added in the constructor.
        return 2;
    }
}
