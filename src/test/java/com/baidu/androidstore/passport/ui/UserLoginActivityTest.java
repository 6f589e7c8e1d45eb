package com.baidu.androidstore.passport.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.TestStatics;
import com.baidu.androidstore.passport.AccountKit;
import com.baidu.androidstore.passport.AccountManager;
import com.baidu.androidstore.widget.EditBoxGroupView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import storeserver.AccountFamily;

/**
 * The login screen shows its title, its fields with their hints and its button; a wrong password
 * shows the error banner, the right one logs in and closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {

    @Test
    public void loginPageLogsInWithTheRightPasswordOnly() throws Exception {
        // While the login animates, the looper's clock runs on: the start's upgrade check comes due
        // and reads the certificate an installed app has.
        TestStatics.sign(RuntimeEnvironment.getApplication());
        AccountFamily server = AccountKit.server();
        String phone = AccountKit.register(server, "secret1");
        AccountKit.logout();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserLoginActivity.class)
                .putExtra("pageTypeFlag", StartPage.START_LOGIN_PAGE.getCode());
        ActivityController<UserLoginActivity> controller = Robolectric.buildActivity(UserLoginActivity.class, intent).setup();
        UserLoginActivity activity = controller.get();
        AccountKit.await(() -> activity.findViewById(R.id.user_login_user_name) != null);
        ((EditBoxGroupView) activity.findViewById(R.id.user_login_user_name)).getEditTextView().setText(phone);
        EditBoxGroupView password = (EditBoxGroupView) activity.findViewById(R.id.user_login_user_pwd);
        // the bar names the screen; the password box says what it takes and hides what is typed
        assertEquals("Log in", ((TextView) activity.findViewById(R.id.tv_bar_title)).getText().toString());
        assertEquals("Password", String.valueOf(password.getEditTextView().getHint()));
        assertTrue(password.getEditTextView().getTransformationMethod() instanceof PasswordTransformationMethod);

        password.getEditTextView().setText("secret2");
        View loginButton = ((View) password.getParent()).findViewById(R.id.btn_login);
        // each input group is as tall as its field: both fit above the button, which is on screen
        View page = activity.getWindow().getDecorView();
        page.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 480, 800);
        int[] at = new int[2];
        loginButton.getLocationInWindow(at);
        assertTrue(password.getHeight() > 0 && loginButton.getHeight() > 0
                && at[1] + loginButton.getHeight() <= 800);
        loginButton.performClick();
        AccountKit.await(() -> activity.findViewById(R.id.user_login_error_info) != null
                && activity.findViewById(R.id.user_login_error_info).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.login_error_phone_login_failed),
                ((TextView) activity.findViewById(R.id.user_login_error_info)).getText().toString());
        assertFalse(AccountManager.getInstance().isLoggedIn());

        password.getEditTextView().setText("secret1");
        loginButton.performClick();
        AccountKit.await(activity::isFinishing);
        assertTrue(AccountManager.getInstance().isLoggedIn());
    }
}
