/*
 * Drives the store's self-upgrade under Robolectric. setUp gives the installed package version
 * 0.9.0 (code 90) and clears the shared managers and the UpgradeManager singleton, so every test
 * starts from the same baseline. The first test starts UpgradeService against StoreServer and
 * waits for the manager's offer to become 1.0.0. It then shows UpgradeDialog twice and presses its
 * negative button. The other two tests call UpgradeController directly against a LocalServer
 * limited to one host. Their outcome is read from a recording UpgradeListener and from the
 * requests the server saw.
 */
package com.baidu.androidstore.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.androidstore.TestStatics;
import com.baidu.androidstore.appmanager.AppKit;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.LocalServer;
import com.baidu.androidstore.ui.updatedialog.UpgradeDialog;
import com.baidu.androidstore.widget.StoreDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import storeserver.StoreServer;

/**
 * The store's own upgrade: UpgradeService asks the version server (the servers' replacement: 1.0.0
 * for this 0.9.0), fetches FileList.xml, checks its MD5 against the version answer, then reads
 * the texts of the new version; UpgradeManager keeps the offer and UpgradeDialog shows its
 * features; "later" puts it off. A FileList whose MD5 does not match, or no newer version, gives
 * no offer.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfUpgradeTest {

    private Application app;
    /**
     * Only the tests that script a LocalServer set this; otherwise it stays null, which is why
     * tearDown checks it before stopping it.
     */
    private LocalServer local;

    @Before
    public void setUp() {
        // Resets shared managers and the cached UpgradeManager instance, so a manager built during
        // an earlier test, with that test's state, is not reused here.
        AppKit.freshManagers();
        TestStatics.clear(UpgradeManager.class, "instance");
        app = RuntimeEnvironment.getApplication();
        // The mutable shadow package info is edited in place, so the app reports 0.9.0 / 90 as its
        // own version. This is older than the 1.0.0 that the scripted servers offer.
        PackageInfo self = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        self.versionName = "0.9.0";
        self.versionCode = 90;
        // HttpTaskManager is given its context before any upgrade request goes out.
        HttpTaskManager.getInstance().initContext(app);
    }

    @After
    public void tearDown() {
        if (local != null) {
            local.stop();
        }
    }

    /**
     * Depth-first search for a substring in a view tree. A TextView matches on its text. A
     * ListView is also checked through String.valueOf of each adapter item, so items that are not
     * present as child views still count. Any ViewGroup's children are then searched recursively.
     * A tree with no matching view returns false.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            // The adapter null check sits in the loop condition, so a ListView without an adapter
            // just falls through to the child search.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (String.valueOf(list.getAdapter().getItem(i)).contains(text)) {
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void newerVersionIsOfferedAndShown() throws Exception {
        StoreServer.start();
        // Closes idle pooled OkHttp connections, so the requests that follow open fresh
        // connections to the server just started.
        com.squareup.okhttp.ConnectionPool.getDefault().evictAll();
        final UpgradeManager manager = UpgradeManager.getInstance(app);
        manager.checkUpgrade();
        assertEquals("0.9.0", manager.getCurrentVersion());
        assertNotNull(manager.getSignatureMd5());

        Intent start = new Intent(app, UpgradeService.class).putExtra("must_check", true);
        // The service runs through its lifecycle with startId 1. The offer arrives asynchronously,
        // so the test polls until the manager's current info reports version 1.0.0.
        Robolectric.buildService(UpgradeService.class, start).create().startCommand(0, 1);
        AppKit.await(() -> "1.0.0".equals(manager.getCurrentInfo().version));

        UpgradeFileInfo offer = manager.getCurrentInfo();
        assertEquals(100, offer.versionCode);
        assertEquals("store_1.0.0.apk", offer.fileName);
        assertEquals("0.9.0", offer.signature);
        assertTrue(manager.isUpgradeNeeded());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpgradeDialog dialog = new UpgradeDialog(activity, offer, false);
        assertTrue(dialog.tryShow());
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        View content = shown.getWindow().getDecorView();
        assertTrue(hasText(content, "Faster start"));
        assertTrue(hasText(content, "V1.0.0"));
        // shown once more (as when a forced download has ended): the features open again
        assertTrue(dialog.tryShow());
        // A second tryShow builds a new dialog rather than reshowing the first, so the latest
        // shadow dialog is compared by identity before its content is checked again.
        assertTrue(ShadowDialog.getLatestDialog() != shown);
        shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertTrue(hasText(shown.getWindow().getDecorView(), "Faster start"));

        // later: the offer waits its interval
        Button later = ((StoreDialog) shown).getButton(DialogInterface.BUTTON_NEGATIVE);
        later.performClick();
        // Idling the main looper runs whatever the click queued before isUpgradeNeeded is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(manager.isUpgradeNeeded());
    }

    /**
     * Records listener callbacks in arrival order as strings such as "available:false", so a whole
     * sequence is checked with one toString comparison. info keeps the last offered
     * UpgradeFileInfo.
     */
    private static final class Recorder implements UpgradeListener {
        final List<String> calls = new ArrayList<String>();
        UpgradeFileInfo info;

        @Override
        public void onCheckFailed() {
            calls.add("failed");
        }

        @Override
        public void onUpgradeAvailable(boolean hasApk, UpgradeFileInfo upgradeInfo) {
            calls.add("available:" + hasApk);
            info = upgradeInfo;
        }
    }

    @Test
    public void fileListWithAnotherMd5GivesNoOffer() throws Exception {
        // Only requests for update.example are answered, using the queued answers in order: first
        // the version answer, then the FileList.
        local = new LocalServer().only("update.example");
        // The version answer carries the MD5 expected for the FileList. The FileList body queued
        // next does not match it, so the check after the download must fail.
        local.answer(200, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<UpdateInfo><Version>1.0.0</Version>"
                + "<UpdateProgram NeedUpdate=\"Opt\" Md5=\"0x00000000000000000000000000000000\" Size=\"100\""
                + " Url=\"http://update.example/store/1.0.0\"/></UpdateInfo>", false);
        local.answer(200, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<FileList><File Name=\"store_1.0.0.apk\""
                + " Md5=\"abc\" Size=\"100\" VersionCode=\"100\"/></FileList>", false);
        final Recorder recorder = new Recorder();
        new UpgradeController(app, 1, recorder).startUpgradeInfoQuery("0.9.0", "sig", "apkmd5");
        LocalServer.await(() -> !recorder.calls.isEmpty());
        // Exactly one callback, "failed", and exactly two requests: the version query carrying
        // ProgramVersion=0.9.0, then FileList.xml under the Url from the version answer.
        assertEquals("[failed]", recorder.calls.toString());
        assertEquals(2, local.seen.size());
        assertTrue(local.seen.get(0).uri.contains("ProgramVersion=0.9.0"));
        assertTrue(local.seen.get(1).uri.endsWith("/store/1.0.0/FileList.xml"));
    }

    @Test
    public void noNewerVersionGivesNoApk() throws Exception {
        local = new LocalServer().only("update.example");
        // The version answer names the installed 0.9.0 itself, with NeedUpdate="No" and empty Md5
        // and Url.
        local.answer(200, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<UpdateInfo><Version>0.9.0</Version>"
                + "<UpdateProgram NeedUpdate=\"No\" Md5=\"\" Size=\"0\" Url=\"\"/></UpdateInfo>", false);
        final Recorder recorder = new Recorder();
        new UpgradeController(app, 0, recorder).startUpgradeInfoQuery("0.9.0", "sig", "apkmd5");
        LocalServer.await(() -> !recorder.calls.isEmpty());
        // No newer version still reaches onUpgradeAvailable, but with hasApk false. No FileList is
        // asked for, so the server sees a single request.
        assertEquals("[available:false]", recorder.calls.toString());
        assertEquals(1, local.seen.size());
    }
}
