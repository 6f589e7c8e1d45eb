package com.baidu.androidstore.content.previewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.content.ContentKit;
import com.baidu.androidstore.ui.HomeKit;
import com.baidu.androidstore.ui.MainActivity;
import com.baidu.androidstore.widget.ScrollLoadMoreStatisListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An app preview article, against the article family of the servers' replacement: a home list's
 * preview card shows an app's articles, a tap on one opens it, and the article page shows its text
 * and pictures with the app's card, and still shows with no app named; an unknown article fails to
 * load.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticlePreviewTest {
    private Application app;

    @Before
    public void setUp() {
        ContentKit.ready();
        app = RuntimeEnvironment.getApplication();
    }

    private static View withHolder(View view) {
        if (view.getTag() instanceof ArticleItemHolder) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withHolder(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theHomesPreviewCardOpensAnArticle() throws Exception {
        HomeKit.prepare();
        MainActivity home = HomeKit.launchToHome();
        // the EXCLUSIVE tab's list carries a preview card: its first app with the app's two articles
        ListView list = HomeKit.find(HomeKit.openTab(home, "EXCLUSIVE").getView(), ScrollLoadMoreStatisListView.class).get(0);
        View[] article = new View[1];
        assertTrue(HomeKit.idleUntil(15, () -> {
            list.setSelection(1);
            return (article[0] = withHolder(list)) != null;
        }));
        ArticleItem item = ((ArticleItemHolder) article[0].getTag()).article;
        assertEquals("First look: Kingdom Builder", item.title);
        article[0].performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AppPreviewArticleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(item.id, next.getStringExtra("extra_id"));

        final AppPreviewArticleActivity page = Robolectric.buildActivity(AppPreviewArticleActivity.class, next)
                .setup().get();
        final TextView title = (TextView) page.findViewById(R.id.title);
        ContentKit.await(() -> item.title.equals(String.valueOf(title.getText())));
        assertTrue(((ViewGroup) page.findViewById(R.id.container)).getChildCount() > 0);
        // the bar's button is the share picture, which shows on the bar, with no word of another button
        TextView share = page.findViewById(R.id.btn_bar_custom);
        assertEquals("", share.getText().toString());
        assertTrue(HomeKit.contrastOfFill(share, page.findViewById(R.id.ll_navigation_bar)) >= 3);
        // and the bar shows its back control, the close picture, which reads on the bar
        ImageView close = page.findViewById(R.id.bar_btn_back_image);
        assertTrue(HomeKit.visible(close));
        assertTrue(HomeKit.contrast(((GradientDrawable) close.getDrawable().getCurrent()).getColor().getDefaultColor(),
                ((GradientDrawable) page.findViewById(R.id.ll_navigation_bar).getBackground()).getColor().getDefaultColor()) >= 3);
        // the app's three screenshots are the article's pictures
        assertEquals(3, page.imageUrls.size());
    }

    @Test
    public void anArticleOpenedWithoutItsAppStillShows() {
        // a jump that names only the article, with no app
        Intent intent = new Intent(app, AppPreviewArticleActivity.class).putExtra("extra_id", "100361");
        final AppPreviewArticleActivity page = Robolectric.buildActivity(AppPreviewArticleActivity.class, intent)
                .setup().get();
        final TextView title = (TextView) page.findViewById(R.id.title);
        ContentKit.await(() -> "First look: Kingdom Builder".equals(String.valueOf(title.getText())));
    }

    @Test
    public void anUnknownArticleFailsToLoad() {
        Intent intent = new Intent(app, AppPreviewArticleActivity.class).putExtra("extra_id", "999")
                .putExtra("extra_app_info", new com.baidu.androidstore.model.AppInfoOv());
        final AppPreviewArticleActivity page = Robolectric.buildActivity(AppPreviewArticleActivity.class, intent)
                .setup().get();
        final View retry = page.findViewById(R.id.btn_refresh);
        ContentKit.await(() -> retry.getVisibility() == View.VISIBLE);
    }
}
