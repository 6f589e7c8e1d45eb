package com.baidu.androidstore.passport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.baidu.androidstore.TestStatics;
import com.baidu.androidstore.passport.model.AccountInfo;
import com.baidu.androidstore.passport.model.ErrorCode;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.user.UserSyncService;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import storeserver.AccountFamily;
import storeserver.StoreServer;

/**
 * Test helper for the account jobs: the servers' replacement, fresh singletons for this test's
 * application, new phone numbers, waiting for callbacks, and running the services the app starts
 * (Robolectric records them without running them).
 */
public final class AccountKit {
    private static final AtomicInteger counter = new AtomicInteger();

    private AccountKit() {
    }

    public static AccountFamily server() {
        TestStatics.clear(AccountManager.class, "sInstance");
        TestStatics.clear(UserManager.class, "instance");
        StoreServer.start();
        return StoreServer.family(AccountFamily.class);
    }

    public static String newPhone() {
        return String.valueOf(812000000L + System.nanoTime() % 1000000L * 100 + counter.incrementAndGet() % 100);
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs each service start the app asked for (the user data sync). */
    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (UserSyncService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(UserSyncService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    /** Registers a phone account with this password through the app and leaves it logged in. */
    public static String register(AccountFamily server, String password) throws InterruptedException {
        String phone = newPhone();
        AccountManager am = AccountManager.getInstance();
        Recorder recorder = new Recorder();
        am.addListener(recorder);
        Recorder.Callback sent = new Recorder.Callback();
        am.sendCode(phone, sent, LoginType.Phone);
        await(() -> sent.code != null);
        am.register(phone, password, server.lastCode(phone), LoginType.Phone);
        await(() -> recorder.loginDone != null);
        am.removeListener(recorder);
        if (!recorder.loginDone.isSuccess()) {
            throw new AssertionError("registration failed: " + recorder.loginDone);
        }
        return phone;
    }

    /**
     * A new user logged in, in a country where the user features are offered, once the login's
     * first task list has come (as in the user center's test).
     */
    public static void loggedIn() throws InterruptedException {
        com.baidu.androidstore.utils.LocaleManager.setCountryCode(RuntimeEnvironment.getApplication(), "id");
        AccountFamily server = server();
        TestStatics.clear(com.baidu.androidstore.user.UserTaskHandler.class, "instance");
        UserManager userManager = UserManager.getInstance();
        String phone = register(server, "secret1");
        // The registration's login ends with its first task list; had it come after the login below,
        // the app would take it as that login's answer, from another session, and expire the account.
        await(() -> userManager.getTaskSummary().pageIndex > 0);
        // logged in again with "remember me": the app's start reloads the saved account
        Recorder recorder = new Recorder();
        AccountManager.getInstance().addListener(recorder);
        AccountManager.getInstance().login(phone, "secret1", true, LoginType.Phone);
        await(() -> recorder.loginDone != null);
        await(() -> server.pointsOf(phone) == 20 && userManager.getPointInfo().getEarnedPoint() == 20);
    }

    /**
     * Logs out and waits for the server's answer: the account listeners hear of the reset only then
     * (an open login page closes on it), well after the local account is cleared.
     */
    public static void logout() throws InterruptedException {
        AccountManager am = AccountManager.getInstance();
        Recorder recorder = new Recorder();
        am.addListener(recorder);
        if (am.logout()) {
            await(() -> recorder.reset);
        }
        am.removeListener(recorder);
    }

    /** Records what the account manager reports. */
    public static class Recorder implements AccountListener {
        public volatile ErrorCode error, message, loginDone, validation, login, facebook;
        public volatile String messageText;
        public volatile boolean reset;
        public volatile Boolean expired;

        public static class Callback implements ErrorCallback {
            public volatile ErrorCode code;

            @Override
            public void onFailure(ErrorCode errorCode) {
                code = errorCode;
            }
        }

        @Override
        public void onAccountReset() {
            reset = true;
        }

        @Override
        public void onAccountExpired(boolean needLogout) {
            expired = needLogout;
        }

        @Override
        public void onError(ErrorCode errorCode) {
            error = errorCode;
        }

        @Override
        public void onMessage(ErrorCode errorCode, String text) {
            message = errorCode;
            messageText = text;
        }

        @Override
        public void onLoginSuccess(ErrorCode errorCode, AccountInfo account) {
            login = errorCode;
        }

        @Override
        public void onLoginSuccessWithType(ErrorCode errorCode, AccountInfo account, LoginType type) {
            validation = errorCode;
        }

        @Override
        public void onFacebookLogin(ErrorCode errorCode, AccountInfo account) {
            facebook = errorCode;
        }

        @Override
        public void onLoginWithType(ErrorCode errorCode, AccountInfo account, LoginType type) {
            loginDone = errorCode;
        }
    }
}
