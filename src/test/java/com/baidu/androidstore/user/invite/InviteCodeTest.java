package com.baidu.androidstore.user.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.passport.AccountKit;
import com.baidu.androidstore.utils.LocaleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import storeserver.AccountFamily;

/**
 * Entering a friend's invitation code: a good code rewards both users once, a wrong one shows the
 * server's reason.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteCodeTest {

    private static CodeInvitedActivity submit(String code) throws Exception {
        CodeInvitedActivity activity = Robolectric.buildActivity(CodeInvitedActivity.class).setup().get();
        AccountKit.await(() -> activity.findViewById(R.id.code_invited_input) != null);
        ((EditText) activity.findViewById(R.id.code_invited_input)).setText(code);
        activity.findViewById(R.id.btn_confirm_ok).performClick();
        return activity;
    }

    @Test
    public void friendsCodeRewardsBothOnce() throws Exception {
        // Outside the task countries no task adds points meanwhile.
        LocaleManager.setCountryCode(RuntimeEnvironment.getApplication(), "us");
        AccountFamily server = AccountKit.server();
        String inviter = AccountKit.register(server, "secret1");
        AccountKit.logout();
        String invitee = AccountKit.register(server, "secret1");
        int before = server.pointsOf(inviter);

        CodeInvitedActivity activity = submit(server.inviteCodeOf(inviter));
        AccountKit.await(() -> activity.findViewById(R.id.code_invited_input_done).getVisibility() == View.VISIBLE);
        assertEquals(before + 50, server.pointsOf(inviter));
        assertEquals(50, server.pointsOf(invitee));

        CodeInvitedActivity again = submit(server.inviteCodeOf(inviter));
        TextView remind = (TextView) again.findViewById(R.id.code_invited_input_remind);
        AccountKit.await(() -> remind.getVisibility() == View.VISIBLE);
        assertEquals("You have already used an invitation code", remind.getText().toString());
        assertEquals(50, server.pointsOf(invitee));
    }

    @Test
    public void wrongCodeShowsTheReason() throws Exception {
        AccountFamily server = AccountKit.server();
        AccountKit.register(server, "secret1");
        CodeInvitedActivity activity = submit("NOSUCHCODE");
        TextView remind = (TextView) activity.findViewById(R.id.code_invited_input_remind);
        AccountKit.await(() -> remind.getVisibility() == View.VISIBLE);
        assertEquals("The code is incorrect", remind.getText().toString());
        assertFalse(activity.findViewById(R.id.code_invited_input_done).getVisibility() == View.VISIBLE);
    }
}
