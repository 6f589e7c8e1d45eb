package com.baidu.androidstore.user.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.TestStatics;
import com.baidu.androidstore.passport.AccountKit;
import com.baidu.androidstore.passport.AccountManager;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.user.UserTaskHandler;
import com.baidu.androidstore.utils.LocaleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import storeserver.AccountFamily;

/**
 * The user centre shows the logged-in user and the points the server counted, and falls back to
 * "not logged in" after a logout.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {

    @Test
    public void panelShowsTheUserAndPoints() throws Exception {
        LocaleManager.setCountryCode(RuntimeEnvironment.getApplication(), "id");
        AccountFamily server = AccountKit.server();
        TestStatics.clear(UserTaskHandler.class, "instance");
        UserManager userManager = UserManager.getInstance();
        String phone = AccountKit.register(server, "secret1");
        // The first task list after the login commits the registration task.
        AccountKit.await(() -> server.pointsOf(phone) == 20 && userManager.getPointInfo().getEarnedPoint() == 20);

        UserCenterActivity activity = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        TextView name = (TextView) activity.findViewById(R.id.tv_person_name);
        TextView points = (TextView) activity.findViewById(R.id.tv_points_earned);
        assertEquals("ID: " + AccountManager.getInstance().getAccount().getUid(), name.getText().toString());
        assertEquals("20", points.getText().toString());

        AccountManager.getInstance().logout();
        AccountKit.await(() -> activity.getString(R.string.no_login_txt).equals(name.getText().toString()));
    }
}
