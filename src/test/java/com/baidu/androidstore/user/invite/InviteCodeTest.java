package com.baidu.androidstore.user.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.TestStatics;
import com.baidu.androidstore.passport.AccountKit;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.utils.LocaleManager;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import storeserver.AccountFamily;

/**
 * Entering a friend's invitation code: a good code rewards both users once, a wrong one shows the
 * server's reason; without a code the user goes on to the page showing the account's own code.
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
        // While the screens animate, the looper's clock runs on: the start's upgrade check comes due
        // and reads the certificate an installed app has.
        TestStatics.sign(RuntimeEnvironment.getApplication());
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
    public void theInvitingCodePageShowsTheAccountsCode() throws Exception {
        AccountFamily server = AccountKit.server();
        // the page checks the login: the user manager hears of it as the app's start has it do
        UserManager userManager = UserManager.getInstance();
        String phone = AccountKit.register(server, "secret1");
        AccountKit.await(userManager::isLoggedIn);
        CodeInvitedActivity input = Robolectric.buildActivity(CodeInvitedActivity.class).setup().get();
        AccountKit.await(() -> input.findViewById(R.id.code_invited_input_no_code) != null);
        input.findViewById(R.id.code_invited_input_no_code).performClick();
        Intent next = shadowOf(input).getNextStartedActivity();
        assertEquals(InvitingCodeActivity.class.getName(), next.getComponent().getClassName());
        InvitingCodeActivity page = Robolectric.buildActivity(InvitingCodeActivity.class, next).setup().get();
        WebView web = (WebView) page.findViewById(R.id.wvwebview);
        AccountKit.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        // the page asks the app for the session through the page bridge, and comes back with it
        assertTrue(read(url).contains("getBduss"));
        JsPromptResult bduss = newResult();
        ((ShadowWebView) shadowOf(web)).getWebChromeClient().onJsPrompt(web, url,
                "{\"obj\":\"mm_global\",\"func\":\"getBduss\",\"args\":[]}", "", bduss);
        String shown = read(url + (url.contains("?") ? "&" : "?") + "bduss=" + bduss.getStringResult());
        assertTrue(shown, shown.contains(server.inviteCodeOf(phone)));
    }

    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A prompt result with a receiver (ShadowJsPromptResult's has none, and confirm() reaches it). */
    private static JsPromptResult newResult() throws Exception {
        Class<?> receiver = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object none = Proxy.newProxyInstance(receiver.getClassLoader(), new Class<?>[] {receiver}, (proxy, method, args) -> null);
        Constructor<JsPromptResult> result = JsPromptResult.class.getDeclaredConstructor(receiver);
        result.setAccessible(true);
        return result.newInstance(none);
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
