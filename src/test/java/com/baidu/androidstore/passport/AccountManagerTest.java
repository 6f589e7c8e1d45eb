/*
 * Exercises registration, login, logout and session reload through AccountManager against the
 * passport replacement, reading results from a Recorder added as a listener in setUp. Checks on
 * the password and account type happen before the call returns, so those assertions follow the
 * call directly; server answers are polled with AccountKit.await. Recorder fields are cleared
 * before each step whose result they will carry.
 */
package com.baidu.androidstore.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.baidu.androidstore.passport.model.ErrorCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import storeserver.AccountFamily;

/**
 * Register, log in and log out against the passport replacement, and the rules and error paths
 * they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {
    private AccountFamily server;
    private AccountManager am;
    private final AccountKit.Recorder recorder = new AccountKit.Recorder();

    @Before
    public void setUp() {
        server = AccountKit.server();
        am = AccountManager.getInstance();
        am.addListener(recorder);
    }

    @Test
    public void registeredAccountLogsInAgainAndAWrongPasswordIsRefused() throws Exception {
        String phone = AccountKit.register(server, "secret1");
        // The registration's login also reached this recorder, so it is cleared before the logins
        // below.
        recorder.loginDone = null;
        assertTrue(am.isLoggedIn());

        assertTrue(am.logout());
        assertFalse(am.isLoggedIn());
        // isLoggedIn is already false before this point, while the reset callback arrives only
        // later, after the server answers.
        AccountKit.await(() -> recorder.reset);

        am.login(phone, "secret2", true, LoginType.Phone);
        AccountKit.await(() -> recorder.loginDone != null);
        // A refused password leaves the manager logged out.
        assertSame(ErrorCode.PASSWORD_INCORRECT, recorder.loginDone);
        assertFalse(am.isLoggedIn());

        recorder.loginDone = null;
        am.login(phone, "secret1", true, LoginType.Phone);
        AccountKit.await(() -> recorder.loginDone != null);
        assertTrue(recorder.loginDone.isSuccess());
        assertTrue(am.isLoggedIn());
        // Asked to be remembered, the session is saved for the next start.
        String saved = RuntimeEnvironment.getApplication().getSharedPreferences("account", Context.MODE_PRIVATE)
                .getString("account_info", "");
        // The bduss of the live session must appear in the saved preferences; the saved text is
        // the failure message. The default of "" makes the check fail when nothing was saved.
        assertTrue(saved, saved.contains(am.getAccount().getBduss()));
    }

    @Test
    public void badPasswordsAreRejectedBeforeAnyRequest() {
        // No await is needed: each rejection is reported through onLoginSuccessWithType before
        // login returns. Each call overwrites recorder.validation, and every expected code differs
        // from the one before it. For example, "abc" fails the length check, and "abc def" fails
        // only on its space.
        am.login("812345678", "abc", true, LoginType.Phone);
        assertSame(ErrorCode.PASSWORD_LENGTH_INVALID, recorder.validation);
        am.login("812345678", "abc def", true, LoginType.Phone);
        assertSame(ErrorCode.PASSWORD_ILLEGAL_CHAR, recorder.validation);
        am.login("812345678", "secret1", true, LoginType.Other);
        assertSame(ErrorCode.PHONE_OR_EMAIL_INVALID, recorder.validation);
        am.register("812345678", "secret1", "", LoginType.Phone);
        // Here the empty code is reported through onLoginWithType, which fills loginDone, not
        // validation.
        assertSame(ErrorCode.VCODE_EMPTY, recorder.loginDone);
    }

    @Test
    public void registrationNeedsTheCodeThatWasSentAndAnUnusedNumber() throws Exception {
        String phone = AccountKit.newPhone();
        AccountKit.Recorder.Callback sent = new AccountKit.Recorder.Callback();
        am.sendCode(phone, sent, LoginType.Phone);
        AccountKit.await(() -> sent.code != null);
        // The send callback reports success through onFailure as well, using a success code.
        assertTrue(sent.code.isSuccess());
        // Chooses a code that cannot match: if the sent code is "000000", it sends "111111", and
        // otherwise "000000".
        am.register(phone, "secret1", "000000".equals(server.lastCode(phone)) ? "111111" : "000000", LoginType.Phone);
        AccountKit.await(() -> recorder.loginDone != null);
        assertSame(ErrorCode.VCODE_NOT_MATCHED, recorder.loginDone);
        assertFalse(am.isLoggedIn());

        String taken = AccountKit.register(server, "secret1");
        // The second registration logged in and reached this recorder, so loginDone is cleared
        // first.
        recorder.loginDone = null;
        am.sendCode(taken, new AccountKit.Recorder.Callback(), LoginType.Phone);
        AccountKit.await(() -> server.lastCode(taken) != null);
        // The code is valid, so the refusal comes from the number already being registered.
        am.register(taken, "secret9", server.lastCode(taken), LoginType.Phone);
        AccountKit.await(() -> recorder.loginDone != null);
        assertSame(ErrorCode.PHONE_REGISTERED, recorder.loginDone);
    }

    @Test
    public void aSavedSessionTheServerNoLongerKnowsExpires() throws Exception {
        String phone = AccountKit.register(server, "secret1");
        recorder.loginDone = null;
        // AccountKit.logout waits for the reset, so the login below does not race an unfinished
        // logout.
        AccountKit.logout();
        am.login(phone, "secret1", true, LoginType.Phone);
        AccountKit.await(() -> recorder.loginDone != null);
        String bduss = am.getAccount().getBduss();
        // The session ends on the server (as from another device), the saved copy stays.
        String saved = RuntimeEnvironment.getApplication().getSharedPreferences("account", Context.MODE_PRIVATE)
                .getString("account_info", "");
        // Ended on the server before the reload asks it about the session.
        AccountKit.logout();
        // commit writes the preferences before returning, so reloadAccount reads the restored
        // session.
        RuntimeEnvironment.getApplication().getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("account_info", saved).commit();

        am.reloadAccount();
        // The reload restores the account from the saved copy before the server has been asked
        // about it.
        assertEquals(bduss, am.getAccount().getBduss());
        AccountKit.await(() -> recorder.expired != null);
        // The server's rejection of the session is reported through onLoginSuccess, carrying
        // BDUSS_TO_UID_FAILED.
        assertSame(ErrorCode.BDUSS_TO_UID_FAILED, recorder.login);
    }
}
