package com.baidu.androidstore.tools.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.baidu.androidstore.R;
import com.baidu.androidstore.clean.ui.spaceclean.SpaceCleanActivity;
import com.baidu.androidstore.model.CardEntry;
import com.baidu.androidstore.tools.clean.CleanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The tool box: each local tool item, dispatched through the handler chain, opens its screen.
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
