/*
 * Drives SettingsActivity under Robolectric. setUp readies the HTTP stack through UiKit, builds a
 * fresh activity and takes its AppConfig. Each test then clicks a row and checks one of three
 * results: the row's toggle and stored setting, the broadcast sent, or the activity or dialog that
 * opens. The last test sets the build type back to 0 at its end.
 */
package com.baidu.androidstore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.baidu.androidstore.AppBuild;

import com.baidu.androidstore.R;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.feedback.ui.FeedbackMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Settings: each row flips its toggle and the stored setting together, and the menu rows open
 * their screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Rebuilt by setUp for every test, so each test starts from the activity's first state.
     */
    private SettingsActivity activity;
    /**
     * Stored settings are read from here after a click, to check that the click changed the stored
     * value and not only the view.
     */
    private AppConfig config;

    @Before
    public void setUp() {
        // Runs before the activity is built, so the server and HttpTaskManager are ready for any
        // request the activity makes while it starts.
        UiKit.ready();
        // setup() drives the activity through create, start and resume, so its views exist and
        // accept clicks.
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        config = AppConfig.getInstance(activity);
    }

    @Test
    public void rowsFlipTheirStoredSettings() {
        ToggleButton autoDelete = (ToggleButton) activity.findViewById(R.id.btn_setting_auto_delete);
        assertTrue(autoDelete.isChecked());
        // The click goes to the row's container, not to the toggle; the row flips both the toggle
        // and the stored value.
        activity.findViewById(R.id.rl_setting_auto_delete).performClick();
        assertFalse(autoDelete.isChecked());
        assertFalse(config.isInstallDelete());

        activity.findViewById(R.id.rl_setting_wifi_auto_download).performClick();
        assertTrue(config.isAutoWifiDownload());
        // One click sets both the setting and its backup copy.
        assertTrue(config.isAutoWifiDownloadBak());
        // The shadow keeps the application's broadcasts in the order they were sent, so index size
        // - 1 is the one this click sent.
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
                .get(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1);
        assertEquals("com.baidu.androidstore.UPDATE_CHECK_KEEP_SILENT", broadcast.getAction());

        activity.findViewById(R.id.rl_setting_sex_search_switch).performClick();
        // Turning the switch on also changes the row's text to the "on" string.
        assertTrue(config.isSexSearchSwitchOn());
        assertEquals(activity.getString(R.string.str_sex_switch_on_text),
                String.valueOf(((android.widget.TextView) activity
                        .findViewById(R.id.tv_setting_sex_search_switch_text_content)).getText()));
    }

    @Test
    public void feedbackRowOpensTheFeedbackScreen() {
        // The application is taken here so that its recorded broadcasts can be read after the
        // click.
        Application app = RuntimeEnvironment.getApplication();
        activity.findViewById(R.id.menu_feedback).performClick();
        // getNextStartedActivity takes the intent that the click started.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedbackMainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("com.baidu.androidstore.feedback.refresh_immediately",
                shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
    }

    @Test
    public void languageRowListsTheLanguages() {
        activity.findViewById(R.id.menu_language).performClick();
        ListView languages = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // The language dialog's list must offer exactly 15 rows.
        assertEquals(15, languages.getAdapter().getCount());
    }

    @Test
    public void storeImageOpensTheTestConfigWhoseEnvironmentSwitches() {
        activity.findViewById(R.id.iv_store_image).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestConfigActivity.class.getName(), started.getComponent().getClassName());
        // Built from the started intent, so the screen gets any extras that the settings screen
        // passed.
        TestConfigActivity config = Robolectric.buildActivity(TestConfigActivity.class, started).setup().get();
        android.widget.Button environment = (android.widget.Button) config.findViewById(R.id.btn_switch_environment);

        environment.performClick();
        // Item 1 of the environment list selects Debug, and the button then shows that name.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Debug", environment.getText().toString());

        environment.performClick();
        // Item 4 opens a second dialog whose view is an EditText for a custom address.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        AlertDialog custom = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(custom).getView()).setText("http://test.store.example");
        custom.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted on the main looper, so the button text and the stored channel are
        // updated before the asserts read them.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("Custom", environment.getText().toString());
        assertEquals("http://test.store.example", AppBuild.getChannel(config));
        // Puts the build type back to 0 so that the custom environment chosen here does not carry
        // into later tests.
        AppBuild.setBuildType(config, 0);
    }
}
