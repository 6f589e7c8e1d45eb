package com.baidu.androidstore.clean.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppKit;
import com.baidu.androidstore.clean.CleanTestSupport;
import com.baidu.androidstore.clean.ui.fastclean.FastCleanActivity;
import com.baidu.androidstore.ui.HomeKit;
import com.baidu.androidstore.ui.MainActivity;
import com.baidu.androidstore.widget.PinnedSectionListView2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Uninstall unused apps, offered by the junk clean (Tools, Clean now) when storage is low: the
 * ticked apps are counted on the button, each is asked to be uninstalled, and once removed they
 * leave the count. The list scrolls under its group's pinned header, whose sort tabs re-sort it.
 */
@RunWith(RobolectricTestRunner.class)
public class TrashCleanUninstallTest {

    @Test
    public void twoTickedAppsAreBothUninstalled() throws Exception {
        CleanTestSupport.freshDevice();
        // a dozen apps: the list is longer than the screen; their package files' sizes follow neither name
        // nor install order
        String[] names = {"Alpha", "Beta", "Gamma", "Delta", "Epsilon", "Zeta", "Eta", "Theta", "Iota", "Kappa",
                "Lambda", "Mu"};
        Map<String, Integer> sizes = new HashMap<>();
        for (int i = 0; i < names.length; i++) {
            File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), names[i] + ".apk");
            sizes.put(names[i], (12 - i * 5 % 12) * 100);
            Files.write(apk.toPath(), new byte[sizes.get(names[i])]);
            AppKit.install(RuntimeEnvironment.getApplication(), "com.example." + names[i].toLowerCase(), 0, null,
                    names[i]).applicationInfo.sourceDir = apk.getPath();
        }
        HomeKit.prepare();
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 5, 5);
        // the home's Tools button, the tools screen's Clean now, the scan and clean
        MainActivity home = HomeKit.launchToHome();
        home.findViewById(R.id.btn_bar_tools).performClick();
        Activity tools = HomeKit.start(shadowOf(home).getNextStartedActivity());
        assertTrue(HomeKit.shows(tools.getWindow().getDecorView(), "Clean now"));
        tools.findViewById(R.id.clean_now_btn).performClick();
        FastCleanActivity clean = (FastCleanActivity) HomeKit.start(shadowOf(tools).getNextStartedActivity());
        CleanTestSupport.waitFor(() -> clean.getSupportFragmentManager()
                .findFragmentById(R.id.clean_bottom_fl) instanceof TrashCleanCompleteFragment);
        Fragment bottom = clean.getSupportFragmentManager().findFragmentById(R.id.clean_bottom_fl);
        View trash = bottom.getView().findViewById(R.id.trash), header = clean.findViewById(R.id.clean_top_fl);
        // the entry reads Uninstall and lies below the header, not under it
        assertTrue(HomeKit.shows(clean.getWindow().getDecorView(), "Uninstall"));
        int[] entryAt = new int[2], headerAt = new int[2];
        trash.getLocationInWindow(entryAt);
        header.getLocationInWindow(headerAt);
        assertTrue(entryAt[1] >= headerAt[1] + header.getHeight());
        trash.performClick();
        Activity page = HomeKit.start(shadowOf(clean).getNextStartedActivity());
        View root = page.getWindow().getDecorView();
        assertTrue(HomeKit.idleUntil(10, () -> HomeKit.shows(root, "Alpha") && HomeKit.shows(root, "Beta")));

        for (TextView name : HomeKit.find(root, TextView.class)) {
            if (name.getId() == R.id.app_name && name.getText().toString().matches("Alpha|Beta")) {
                // the row's tick box, beside the name's column
                ((View) name.getParent().getParent()).findViewById(R.id.app_checked).performClick();
            }
        }
        Button uninstall = page.findViewById(R.id.action_all_button);
        assertEquals("Uninstall(2)", uninstall.getText().toString());
        // the count reads on the button, and the selected sort tab's word (unused apps first) on its mark
        TextView sort = page.findViewById(R.id.tv_rank_by_frequency);
        assertTrue(HomeKit.contrast(uninstall, uninstall) >= 4.5 && HomeKit.contrast(sort, sort) >= 4.5);

        // a finger drags the list up: the group's header stays pinned over it, with its title and sort tabs
        PinnedSectionListView2 list = HomeKit.find(root, PinnedSectionListView2.class).get(0);
        HomeKit.dragUp(list, list.getHeight() - 10, 40);
        Field pinned = PinnedSectionListView2.class.getDeclaredField("pinnedHeaderView"),
                shown = PinnedSectionListView2.class.getDeclaredField("pinnedHeaderVisible");
        pinned.setAccessible(true);
        shown.setAccessible(true);
        View pinnedHeader = (View) pinned.get(list);
        TextView group = pinnedHeader.findViewById(R.id.install_group_title);
        assertTrue(list.getFirstVisiblePosition() > 0 && (Boolean) shown.get(list)
                && group.getText().toString().startsWith("My apps (") && HomeKit.contrast(group, pinnedHeader) >= 4.5);
        assertEquals(View.VISIBLE, pinnedHeader.findViewById(R.id.ll_install_ranked_by).getVisibility());
        for (int tab : new int[] {R.id.tv_rank_by_default, R.id.tv_rank_by_frequency, R.id.tv_rank_by_size}) {
            TextView word = pinnedHeader.findViewById(tab);
            assertTrue(HomeKit.contrast(word, word) >= 4.5);
        }
        // a finger taps the pinned Size: the rows shown follow size, largest first
        BooleanSupplier bySize = () -> {
            int last = Integer.MAX_VALUE, rows = 0;
            for (TextView name : HomeKit.find(list, TextView.class)) {
                Integer size = name.getId() == R.id.app_name ? sizes.get(name.getText().toString()) : null;
                if (size != null) {
                    if (size > last) {
                        return false;
                    }
                    last = size;
                    rows++;
                }
            }
            return rows >= 3;
        };
        assertFalse(bySize.getAsBoolean());
        TextView size = pinnedHeader.findViewById(R.id.tv_rank_by_size);
        View tabs = (View) size.getParent();
        int[] listAt = new int[2];
        list.getLocationInWindow(listAt);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            root.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, listAt[0] + tabs.getLeft() + size.getLeft()
                    + size.getWidth() / 2f, listAt[1] + pinnedHeader.getTop() + tabs.getTop() + size.getTop()
                    + size.getHeight() / 2f, 0));
        }
        assertTrue(HomeKit.idleUntil(10, bySize));
        assertEquals(page.getResources().getColor(R.color.color_orange_text_color), size.getCurrentTextColor());
        uninstall.performClick();
        Set<String> asked = new HashSet<>();
        for (Intent next; (next = shadowOf(page).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_DELETE.equals(next.getAction())) {
                asked.add(next.getData().getSchemeSpecificPart());
            }
        }
        assertEquals(Set.of("com.example.alpha", "com.example.beta"), asked);

        // once the system has removed them, they are no longer counted
        for (String pkg : asked) {
            shadowOf(page.getPackageManager()).deletePackage(pkg);
            page.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg))
                    .putExtra(Intent.EXTRA_REPLACING, false));
        }
        assertTrue(HomeKit.idleUntil(10, () -> "Uninstall".contentEquals(uninstall.getText())));
        // nor listed, at the list's top
        list.setSelection(0);
        assertFalse(HomeKit.shows(root, "Alpha"));
    }
}
