/*
 * Drives edits of a logged-in account against the store server replacement and checks each one
 * through the account manager's listener callbacks or the screens' views. Before each test, setUp
 * resets the singletons, registers a fresh phone account with password secret1 and leaves it
 * logged in, with one Recorder listening. Answers arrive asynchronously, so each step clears the
 * Recorder field it will read, acts, then polls with AccountKit.await until that field is set. The
 * password and email tests prove a change by logging out and logging in again.
 */
package com.baidu.androidstore.passport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.passport.model.ErrorCode;
import com.baidu.androidstore.passport.ui.UserAccountBindEmailActivity;
import com.baidu.androidstore.passport.ui.UserAccountInfoActivity;
import com.baidu.androidstore.widget.EditBoxGroupView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import storeserver.AccountFamily;

/**
 * Edits of a logged-in account: password, avatar and email (bound on its own screen).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountEditTest {
    private AccountFamily server;
    private AccountManager am;
    /**
     * Added in setUp before the registration runs, so it also hears the registration's own login.
     */
    private final AccountKit.Recorder recorder = new AccountKit.Recorder();
    private String phone;

    @Before
    public void setUp() throws Exception {
        server = AccountKit.server();
        am = AccountManager.getInstance();
        am.addListener(recorder);
        // Each call to AccountKit.register takes a new number, so tests never collide on an
        // already registered phone.
        phone = AccountKit.register(server, "secret1");
        // Cleared because the registration's login result reached this recorder too; a later await
        // would otherwise pass at once on that stale value.
        recorder.loginDone = null;
    }

    @Test
    public void changedPasswordNeedsTheOldOneAndReplacesIt() throws Exception {
        // A true return only means the request went ahead. The server's verdict comes later
        // through onError, for success as well as failure.
        assertTrue(am.updatePassword("secret9", "newpass1"));
        AccountKit.await(() -> recorder.error != null);
        assertSame(ErrorCode.OLD_PASSWORD_ERROR, recorder.error);

        // Without this reset, the await below would return at once on the earlier
        // OLD_PASSWORD_ERROR.
        recorder.error = null;
        assertTrue(am.updatePassword("secret1", "newpass1"));
        AccountKit.await(() -> recorder.error != null);
        assertTrue(recorder.error.isSuccess());

        am.logout();
        am.login(phone, "secret1", true, LoginType.Phone);
        AccountKit.await(() -> recorder.loginDone != null);
        assertSame(ErrorCode.PASSWORD_INCORRECT, recorder.loginDone);
        // Cleared so that the next await waits for the second login's own answer.
        recorder.loginDone = null;
        am.login(phone, "newpass1", true, LoginType.Phone);
        AccountKit.await(() -> recorder.loginDone != null);
        assertTrue(recorder.loginDone.isSuccess());
    }

    @Test
    public void uploadedAvatarBecomesTheAccountsPortrait() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.jpg");
        byte[] jpeg = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, 4};
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(jpeg);
        }
        // The portrait address comes back through onMessage: the code goes to recorder.message and
        // the address to recorder.messageText.
        assertTrue(am.updateAvatar(picture.getPath()));
        AccountKit.await(() -> recorder.message != null);
        assertTrue(recorder.message.isSuccess());
        assertEquals(recorder.messageText, am.getAccount().getPortrait());
        // the account page shows the picture at the returned address
        try (InputStream in = new URL(recorder.messageText).openStream()) {
            // The whole file comes back unchanged, compared byte for byte.
            assertArrayEquals(jpeg, in.readAllBytes());
        }

        am.logout();
        // With no account logged in, updateAvatar returns false.
        assertFalse(am.updateAvatar(picture.getPath()));
    }

    @Test
    public void boundEmailCanLogIn() throws Exception {
        // The bind screen sends the code to the account's phone, and binds with it.
        UserAccountBindEmailActivity screen = Robolectric.buildActivity(UserAccountBindEmailActivity.class).setup().get();
        screen.findViewById(R.id.btn_bind_email_get_vcode).performClick();
        // The code is read from the server replacement, because the screen itself does not report
        // it.
        AccountKit.await(() -> server.lastCode(phone) != null);
        // Built from the unique phone number, so each run binds an address that has not been used
        // before.
        String email = "user" + phone + "@mail.example";
        EditText emailBox = ((EditBoxGroupView) screen.findViewById(R.id.et_bind_email)).getEditTextView();
        // the bar names the screen and the box says what it takes
        assertEquals("Bind email", ((TextView) screen.findViewById(R.id.tv_bar_title)).getText().toString());
        assertEquals("Email", String.valueOf(emailBox.getHint()));
        emailBox.setText(email);
        ((EditText) screen.findViewById(R.id.et_bind_email_input_vcode)).setText(server.lastCode(phone));
        screen.findViewById(R.id.btn_bind_email_bind).performClick();
        // a bound email closes the screen
        AccountKit.await(screen::isFinishing);

        am.logout();
        // The bound email logs in with the phone account's password, so both names reach the same
        // account.
        am.login(email, "secret1", true, LoginType.Email);
        AccountKit.await(() -> recorder.loginDone != null);
        assertTrue(recorder.loginDone.isSuccess());
    }

    @Test
    public void avatarDialogsButtonsSayWhatTheyDo() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UserAccountInfoActivity info = Robolectric.buildActivity(UserAccountInfoActivity.class).setup().get();
        info.findViewById(R.id.iv_user_avatar).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each click starts an activity, and its action picks the label expected: for example,
        // ACTION_IMAGE_CAPTURE expects "Take a photo", and any other action expects "Choose from
        // album".
        for (int id : new int[]{R.id.btn_avatar_picture, R.id.btn_avatar_album}) {
            Button button = (Button) dialog.findViewById(id);
            button.performClick();
            // getNextStartedActivity removes the intent it returns, so each loop pass reads the
            // intent started by its own click.
            String action = shadowOf(info).getNextStartedActivity().getAction();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE.equals(action) ? "Take a photo" : "Choose from album",
                    button.getText().toString());
        }
    }
}
