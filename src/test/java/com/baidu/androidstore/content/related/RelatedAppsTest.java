/*
 * Tests related-app lists through RelatedAppLoader, RelatedAppRequest and RelatedAppCard. setUp
 * clears the static instance fields of the loader and of AppInstallManager, so each test starts
 * from fresh singletons and not from state an earlier test cached. The related helper runs a
 * request directly to get the expected list, which the card and loader results are compared
 * against. The card helper starts a card's first-page fetch.
 */
package com.baidu.androidstore.content.related;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.baidu.androidstore.TestStatics;
import com.baidu.androidstore.appmanager.AppInstallManager;
import com.baidu.androidstore.appmanager.AppKit;
import com.baidu.androidstore.content.ContentKit;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.ui.cards.views.cardview.LoadState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Related apps against the recommendation family of the servers' replacement: the loader the
 * download list asks hands them out three at a time, never the app itself; installed apps are
 * left out; without an app the device's recommendations come; two cards asking at once each get
 * their own app's.
 */
@RunWith(RobolectricTestRunner.class)
public class RelatedAppsTest {
    /** Block Drop, a puzzle game. */
    private static final String GAME = "10022";
    private Context context;

    @Before
    public void setUp() {
        context = ContentKit.ready();
        // Without clearing, a loader from an earlier test would hand out its cached apps and skip
        // the first-ask-returns-null case.
        TestStatics.clear(RelatedAppLoader.class, "instance");
        TestStatics.clear(AppInstallManager.class, "instance");
    }

    /**
     * Collects package ids into a set, so comparisons ignore order and duplicate ids count once.
     */
    private static Set<String> ids(List<AppInfoOv> apps) {
        Set<String> ids = new HashSet<>();
        for (AppInfoOv app : apps) {
            ids.add(app.getPackageId());
        }
        return ids;
    }

    @Test
    public void theLoaderHandsOutThreeRelatedAppsAtATime() {
        final RelatedAppLoader loader = RelatedAppLoader.getInstance(context);
        // the first ask starts the load
        assertNull(loader.getNextRelated(GAME));
        final AtomicReference<List<AppInfoOv>> first = new AtomicReference<>();
        // The loader is asked again on every check until it returns a batch.
        ContentKit.await(() -> {
            first.set(loader.getNextRelated(GAME));
            return first.get() != null;
        });
        assertEquals(3, first.get().size());
        List<AppInfoOv> second = loader.getNextRelated(GAME);
        assertEquals(3, second.size());
        Set<String> shown = ids(first.get());
        shown.addAll(ids(second));
        // Six distinct ids across two batches of three show the second batch repeats none of the
        // first.
        assertEquals(6, shown.size());
        assertFalse(shown.contains(GAME));
    }

    @Test
    public void twoCardsAskingTogetherEachGetTheirOwnAppsRelated() {
        // the requests' four threads are busy, so both cards' requests wait their turn
        final CountDownLatch busy = new CountDownLatch(1);
        // Four requests each block in onSetup for up to 20 seconds on the latch, holding the four
        // threads named above. The cards' requests queue until countDown releases them.
        for (int i = 0; i < 4; i++) {
            HttpTaskManager.getInstance().execute(new RelatedAppRequest(context) {
                @Override
                protected void onSetup() {
                    try {
                        busy.await(20, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                    super.onSetup();
                }
            });
        }
        RelatedAppCard game = card(GAME);
        RelatedAppCard music = card("10014");
        busy.countDown();
        ContentKit.await(() -> game.getState() != LoadState.LOADING && music.getState() != LoadState.LOADING);
        // Each card's page must equal the first three of a direct request for its own app, not the
        // other card's.
        assertEquals(ids(related(GAME).subList(0, 3)), ids(game.getCurrentPage()));
        assertEquals(ids(related("10014").subList(0, 3)), ids(music.getCurrentPage()));
    }

    private RelatedAppCard card(String pid) {
        AppInfoOv app = new AppInfoOv();
        app.setPackageId(pid);
        RelatedAppCard card = new RelatedAppCard(context);
        // Starts the fetch of page 1 with a callback that does nothing; the test reads the card's
        // state instead.
        card.fetchPage(app, 1, () -> { });
        return card;
    }

    private List<AppInfoOv> related(String pid) {
        RelatedAppRequest request = new RelatedAppRequest(context);
        request.packageId = pid;
        ContentKit.run(request);
        return new ArrayList<>(request.getApps());
    }

    @Test
    public void installedAppsAreLeftOutAndNoAppMeansTheDevicesPicks() {
        List<AppInfoOv> before = related(GAME);
        AppInfoOv installed = before.get(0);
        // The first related app is installed and the manager is told of it, so later requests know
        // it is installed.
        AppKit.install(context, installed.getPackageName(), installed.getVersionCode(), installed.getVersionName(), null);
        AppInstallManager.getInstance(context).onPackageAdded(installed.getPackageName());

        List<AppInfoOv> after = related(GAME);
        assertFalse(ids(after).contains(installed.getPackageId()));
        // With the first app dropped, the former second app moves to the front.
        assertEquals(before.get(1).getPackageId(), after.get(0).getPackageId());

        // no app: the device's recommendations, which are not the game's; the installed app stays out
        List<AppInfoOv> picks = related(null);
        assertFalse(picks.isEmpty());
        assertFalse(ids(picks).equals(ids(after)));
        assertFalse(ids(picks).contains(installed.getPackageId()));
    }
}
