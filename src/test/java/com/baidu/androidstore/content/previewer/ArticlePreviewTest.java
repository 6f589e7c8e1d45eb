package com.baidu.androidstore.content.previewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.content.ContentKit;
import com.baidu.androidstore.widget.pull.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app preview tab and an article, against the article family of the servers' replacement:
 * the tab lists a card of articles an app, a tap on an article opens it, and the article page
 * shows its text and pictures with the app's card; an unknown article fails to load.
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

    private static int cardCount(ListView list) {
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void theTabListsArticlesAndATapOpensOne() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ArticlePreviewFragment fragment = new ArticlePreviewFragment();
        Bundle args = new Bundle();
        args.putInt("tab_list_id", 54987);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final ListView list = (ListView) ((PullToRefreshListView) fragment.getView().findViewById(R.id.list_view))
                .getRefreshableView();
        ContentKit.await(() -> cardCount(list) > 0);
        ListAdapter cards = list.getAdapter();
        // one card an app (the first page of ten), each with the app's two articles
        assertEquals(10, cardCount(list));

        View card = cards.getView(list.getHeaderViewsCount(), null, list);
        View article = withHolder(card);
        assertNotNull(article);
        ArticleItem item = ((ArticleItemHolder) article.getTag()).article;
        article.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AppPreviewArticleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(item.id, next.getStringExtra("extra_id"));

        final AppPreviewArticleActivity page = Robolectric.buildActivity(AppPreviewArticleActivity.class, next)
                .setup().get();
        final TextView title = (TextView) page.findViewById(R.id.title);
        ContentKit.await(() -> item.title.equals(String.valueOf(title.getText())));
        assertTrue(((ViewGroup) page.findViewById(R.id.container)).getChildCount() > 0);
        // the app's three screenshots are the article's pictures
        assertEquals(3, page.imageUrls.size());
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
