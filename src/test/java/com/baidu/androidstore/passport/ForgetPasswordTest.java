/*
 * Resets forgotten passwords through AccountManager and through the forget-password screen, then
 * confirms each reset by logging in with the new password. Each test first registers a phone
 * account with password secret1. The email tests bind an address using the code sent to the phone,
 * then log out. Codes are read from the server replacement through lastCode, and results come
 * through Recorder.Callback objects or the shared Recorder, polled with AccountKit.await.
 */
package com.baidu.androidstore.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.baidu.androidstore.R;
import com.baidu.androidstore.passport.model.ErrorCode;
import com.baidu.androidstore.passport.ui.UserForgetPwdActivity;
import com.baidu.androidstore.widget.EditBoxGroupView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import storeserver.AccountFamily;

/**
 * A forgotten password is reset with the code sent to the phone (two steps) or to the email (one
 * step), and the account then logs in with the new one.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {
    private AccountFamily server;
    private AccountManager am;
    /**
     * Added in setUp, so it also hears the registration logins that begin each test.
     */
    private final AccountKit.Recorder recorder = new AccountKit.Recorder();

    @Before
    public void setUp() {
        server = AccountKit.server();
        am = AccountManager.getInstance();
        am.addListener(recorder);
    }

    /**
     * Clears loginDone first, so the await waits for this login's own answer. On failure, the
     * returned code is the assertion message.
     */
    private void assertLogsIn(String account, String password, LoginType type) throws Exception {
        recorder.loginDone = null;
        am.login(account, password, true, type);
        AccountKit.await(() -> recorder.loginDone != null);
        assertTrue(String.valueOf(recorder.loginDone), recorder.loginDone.isSuccess());
    }

    @Test
    public void phoneResetTakesTheSentCode() throws Exception {
        String phone = AccountKit.register(server, "secret1");
        // This logout is not awaited. The reset steps that follow act on a logged-out account.
        am.logout();
        am.sendCode(phone, new AccountKit.Recorder.Callback(), LoginType.Phone);
        // The throwaway callback is ignored, and the wait is on the server having stored a code
        // instead.
        AccountKit.await(() -> server.lastCode(phone) != null);

        AccountKit.Recorder.Callback wrong = new AccountKit.Recorder.Callback();
        // Chooses a code that cannot match: "111111" if the stored one is "000000", and "000000"
        // otherwise.
        am.requestPhoneResetCode(phone, "000000".equals(server.lastCode(phone)) ? "111111" : "000000", wrong);
        AccountKit.await(() -> wrong.code != null);
        assertSame(ErrorCode.VCODE_NOT_MATCHED, wrong.code);

        AccountKit.Recorder.Callback step1 = new AccountKit.Recorder.Callback();
        am.requestPhoneResetCode(phone, server.lastCode(phone), step1);
        AccountKit.await(() -> step1.code != null);
        assertTrue(step1.code.isSuccess());
        AccountKit.Recorder.Callback step2 = new AccountKit.Recorder.Callback();
        // Takes neither the phone nor the code, so it depends on step 1 having succeeded just
        // before. The order of the two steps is required.
        am.resetPasswordByPhone("newpass2", step2);
        AccountKit.await(() -> step2.code != null);
        assertTrue(step2.code.isSuccess());

        assertLogsIn(phone, "newpass2", LoginType.Phone);
    }

    @Test
    public void emailResetChecksTheNewPasswordFirst() throws Exception {
        String phone = AccountKit.register(server, "secret1");
        String email = "reset" + phone + "@mail.example";
        // The code that authorizes binding the email goes to the account's phone, not to the email
        // address.
        am.sendCode(phone, new AccountKit.Recorder.Callback(), LoginType.Phone);
        AccountKit.await(() -> server.lastCode(phone) != null);
        AccountKit.Recorder.Callback bound = new AccountKit.Recorder.Callback();
        am.bindEmail(email, server.lastCode(phone), bound);
        AccountKit.await(() -> bound.code != null);
        // Logs out so that the reset below runs without a session, as it would for a forgotten
        // password.
        am.logout();

        am.sendCode(email, new AccountKit.Recorder.Callback(), LoginType.Email);
        AccountKit.await(() -> server.lastCode(email) != null);
        AccountKit.Recorder.Callback shortPassword = new AccountKit.Recorder.Callback();
        // No await is needed: the short password is refused before the call returns.
        am.resetPasswordByEmail(email, "abc", server.lastCode(email), shortPassword);
        assertSame(ErrorCode.PASSWORD_LENGTH_INVALID, shortPassword.code);

        AccountKit.Recorder.Callback reset = new AccountKit.Recorder.Callback();
        // Reuses the code sent at the start; the refused attempt above did not use it up.
        am.resetPasswordByEmail(email, "newpass3", server.lastCode(email), reset);
        AccountKit.await(() -> reset.code != null);
        assertTrue(reset.code.isSuccess());
        // Logging in by email proves the reset changed the account's password.
        assertLogsIn(email, "newpass3", LoginType.Email);
    }

    @Test
    public void emailResetOnTheScreenGoesOnToTheNewPassword() throws Exception {
        String phone = AccountKit.register(server, "secret1");
        // The screen takes a top-level domain of two to four letters.
        String email = "screen" + phone + "@mail.test";
        am.sendCode(phone, new AccountKit.Recorder.Callback(), LoginType.Phone);
        AccountKit.await(() -> server.lastCode(phone) != null);
        AccountKit.Recorder.Callback bound = new AccountKit.Recorder.Callback();
        am.bindEmail(email, server.lastCode(phone), bound);
        AccountKit.await(() -> bound.code != null);
        am.logout();

        // Step 1 takes the email and the code mailed to it; next shows step 2 for the new password.
        UserForgetPwdActivity screen = Robolectric.buildActivity(UserForgetPwdActivity.class).setup().get();
        ((EditBoxGroupView) screen.findViewById(R.id.user_forget_pwd_user_name)).getEditTextView().setText(email);
        // The screen sends the code to the address typed in the name field.
        screen.findViewById(R.id.btn_forget_pwd_get_vcode_active).performClick();
        AccountKit.await(() -> server.lastCode(email) != null);
        ((EditText) screen.findViewById(R.id.et_forget_pwd_input_vcode)).setText(server.lastCode(email));
        // Step 2 is visible right after the click, with no wait.
        screen.findViewById(R.id.btn_forget_pwd_next).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_find_pwd_setp2).getVisibility());

        ((EditBoxGroupView) screen.findViewById(R.id.user_forget_pwd_set_newpwd)).getEditTextView().setText("newpass4");
        ((EditBoxGroupView) screen.findViewById(R.id.user_forget_pwd_reset_newpwd)).getEditTextView().setText("newpass4");
        // The screen finishes only after the reset succeeds, so the await below also serves as its
        // check.
        screen.findViewById(R.id.btn_forget_pwd_login).performClick();
        AccountKit.await(screen::isFinishing);
        // Logs in with the password typed on step 2, proving the screen applied it to the account.
        assertLogsIn(email, "newpass4", LoginType.Email);
    }
}
