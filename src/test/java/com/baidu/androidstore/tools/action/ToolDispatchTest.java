package com.baidu.androidstore.tools.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.TestStatics;
import com.baidu.androidstore.clean.ui.spaceclean.SpaceCleanActivity;
import com.baidu.androidstore.model.CardEntry;
import com.baidu.androidstore.tools.clean.CleanActivity;
import com.baidu.androidstore.ui.AppListActivity;
import com.baidu.androidstore.ui.HomeKit;
import com.baidu.androidstore.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The tool box: the server's items (loaded as the home screen starts) show on the tools screen
 * beside the local ones and open their pages; each local tool item, dispatched through the
 * handler chain, opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolDispatchTest {

    private static CardEntry item(Activity activity, int icon) {
        for (CardEntry entry : ToolItemCatalog.buildItems(activity)) {
            if (entry.getResourceId().equals(String.valueOf(icon))) {
                return entry;
            }
        }
        return null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // draws the storage circle's wave
    public void theToolsScreenShowsTheServersItems() throws Exception {
        TestStatics.clear(ToolMessageManager.class, "instance");
        HomeKit.prepare();
        // the home screen loads the server's tool items as it starts; its Tools button opens them
        MainActivity home = HomeKit.launchToHome();
        assertTrue(HomeKit.idleUntil(10, () -> !ToolMessageManager.getInstance().getItems().isEmpty()));
        home.findViewById(R.id.btn_bar_tools).performClick();
        Activity tools = HomeKit.start(shadowOf(home).getNextStartedActivity());
        // its bar's title reads on the storage header under the see-through bar
        assertTrue(HomeKit.contrast(tools.findViewById(R.id.tv_bar_title), tools.findViewById(R.id.clean_top_rl)) >= 4.5);
        // the storage circle's number (large) and its word read on the wave's water (risen in two
        // seconds) drawn over the header under them
        HomeKit.idle(3);
        View header = tools.findViewById(R.id.clean_top_rl), wave = tools.findViewById(R.id.clean_wave);
        Bitmap water = Bitmap.createBitmap(wave.getWidth(), wave.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(water);
        header.getBackground().setBounds(0, 0, header.getWidth(), header.getHeight());
        header.getBackground().draw(canvas);
        wave.draw(canvas);
        TextView number = tools.findViewById(R.id.clean_progress), word = tools.findViewById(R.id.clean_progress_desc);
        assertTrue(HomeKit.contrast(number.getCurrentTextColor(),
                water.getPixel(water.getWidth() / 2, water.getHeight() / 2)) >= 3);
        assertTrue(HomeKit.contrast(word.getCurrentTextColor(),
                water.getPixel(water.getWidth() / 2, word.getTop() + word.getHeight() / 2)) >= 4.5);
        GridView grid = tools.findViewById(R.id.tools);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((CardEntry) grid.getAdapter().getItem(i)).getName());
        }
        assertTrue(names.toString(), names.containsAll(List.of("Puzzle", "Junk cleaner")));
        // the served Junk cleaner's icon loads its picture
        ImageView junkIcon = grid.getAdapter().getView(names.indexOf("Junk cleaner"), null, grid).findViewById(R.id.icon);
        assertTrue(HomeKit.idleUntil(10, () -> junkIcon.getDrawable() != null));
        // the category item opens the category's app list
        int puzzle = names.indexOf("Puzzle");
        grid.performItemClick(grid.getAdapter().getView(puzzle, null, grid), puzzle, puzzle);
        HomeKit.idle(2);
        Intent next = shadowOf(tools).getNextStartedActivity();
        assertEquals(AppListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(201, next.getIntExtra("into_list_id", 0));
    }

    @Test
    public void cleanToolsOpenTheirScreens() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ToolDispatcher dispatcher = new ToolChainBuilder(activity).buildChain().createDispatcher();

        CardEntry spaceClean = item(activity, R.drawable.tool_space_clean_icon);
        assertNotNull(spaceClean);
        dispatcher.dispatch(spaceClean);
        assertEquals(SpaceCleanActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        dispatcher.dispatch(item(activity, R.drawable.tool_pkg_clean_icon));
        assertEquals(CleanActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
