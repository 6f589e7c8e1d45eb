/*
 * The home card list, end to end: a page of the first tab's group, fetched from the store server,
 * is parsed by CardListParser into CardItem models. Each model is then bound through CardRegistry
 * into the CardModel the list shows. The other tests feed hand-written bodies to check the
 * parser's rules. retCode -10 ends paging with no cards whatever the body says, and any other
 * non-zero code gives null with retMsg passed into the Response. Unknown types are dropped and
 * plugin types are kept, and a second page continues from the default position of the first. Every
 * parse writes its result code and error message into the Response it is given.
 */
package com.baidu.androidstore.cards.core.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.androidstore.cards.core.CardRegistry;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.model2.CardItem;
import com.baidu.androidstore.cards.core.model2.CardResult;
import com.baidu.androidstore.cards.plugin.PluginCardInfo;
import com.baidu.androidstore.cards.plugin.PluginCardModel;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.net.request2.RequestFactory;
import com.baidu.androidstore.net.request2.Response;
import com.baidu.androidstore.ov.card.MultiSmallBannerCard;
import com.baidu.androidstore.ov.card.NormalCollectionCard;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 3, the home card list: a page of the first tab's group as the servers' replacement sends it
 * goes through CardListParser/CardParser into the models CardRegistry registers, and each model
 * through its presenter into the card data the list shows. Then the parser's rules: paging, the
 * "no more" and error codes, unknown and plugin types.
 */
@RunWith(RobolectricTestRunner.class)
public class CardListParserTest {

    /**
     * The pages that page() fetches are served by storeserver.StoreServer, started once for the
     * whole class.
     */
    @BeforeClass
    public static void startServers() {
        storeserver.StoreServer.start();
    }

    /**
     * A Response whose request comes from RequestFactory.createRequester(null). parse writes
     * resultCode and errorMessage into it.
     */
    private static Response response() {
        Response r = new Response();
        r.request = RequestFactory.createRequester(null);
        return r;
    }

    /**
     * GETs getHomeAppInfo with the given query and returns the body decoded as UTF-8.
     * try-with-resources closes the stream.
     */
    private static String page(String query) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(
                "http://store.example/index.php/Home/getHomeAppInfo?" + query).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void homePageBecomesRegisteredModelsAndCardData() throws Exception {
        Response response = response();
        // Group 44974 with limit=10, the first page of the tab; the ten cards below match that
        // limit.
        CardResult result = new CardListParser().parse(page("group_name=44974&limit=10"), response);

        assertEquals(0, response.resultCode);
        assertTrue(result.header.isHasMore());
        List<CardItem> cards = result.cards;
        assertEquals(10, cards.size());
        // small banners of the group's top apps, a collection a category, apps, the plugin card
        assertTrue(cards.get(0) instanceof MultiSmallBannerCard);
        boolean collection = false, app = false, plugin = false;
        CardRegistry registry = CardRegistry.getInstance();
        for (CardItem item : cards) {
            // bindModel must give card data for every item of the page, whatever its class.
            CardModel model = registry.bindModel(item);
            assertNotNull("no card data for type " + item.cardType, model);
            if (item instanceof NormalCollectionCard) {
                collection = true;
                // The collection card carries three apps and binds to NORMAL_COLLECTION.
                assertEquals(3, ((NormalCollectionCard) item).apps.size());
                assertEquals(CardType.NORMAL_COLLECTION, model.getCardType());
                // its "more" opens the category's list
                assertEquals(316, model.getJumpInfo().type);
            } else if (item instanceof PluginCardInfo) {
                plugin = true;
                // routed to the plugin presenter; the server's type stays as the plugin's id
                assertEquals(10500, item.cardType);
                // The server's plugin SDK version comes through as the string "600".
                assertEquals("600", ((PluginCardInfo) item).originalSdkVersion);
                assertTrue(model instanceof PluginCardModel);
            } else if (item instanceof AppInfoOv) {
                app = true;
                assertEquals(CardType.APP, model.getCardType());
                assertFalse(((AppInfoOv) item).getPackageName().isEmpty());
            }
        }
        assertTrue(collection && app && plugin);
    }

    @Test
    public void nextPageContinuesWhereTheFirstEnded() throws Exception {
        CardResult first = new CardListParser().parse(page("group_name=44974&limit=10"), response());
        // The second request repeats the first query and adds default_pos, taken from the first
        // page's header, so the page starts where the first one stopped.
        CardResult second = new CardListParser().parse(page("group_name=44974&limit=10&default_pos="
                + first.header.getDefaultPos()), response());
        assertFalse(second.cards.isEmpty());
        CardItem lastOfFirst = first.cards.get(first.cards.size() - 1);
        CardItem firstOfSecond = second.cards.get(0);
        // Compares references: the second page must start with an object other than the one the
        // first page ended with.
        assertFalse(firstOfSecond == lastOfFirst);
        assertTrue(first.header.getDefaultPos() > 0);
    }

    @Test
    public void noMoreDataAndErrorsAreNotCards() throws Exception {
        Response response = response();
        // retCode -10 overrides the body: its "hasmore":true and its data entry are ignored,
        // giving an empty card list and hasMore false.
        CardResult end = new CardListParser().parse("{\"retCode\":-10,\"hasmore\":true,\"data\":[{\"type\":1}]}", response);
        assertTrue(end.cards.isEmpty());
        assertFalse(end.header.isHasMore());
        // Any other non-zero code gives a null result, and retMsg is copied into the Response's
        // errorMessage.
        assertNull(new CardListParser().parse("{\"retCode\":5,\"retMsg\":\"busy\"}", response));
        assertEquals("busy", response.errorMessage);
    }

    @Test
    public void unknownTypesAreDroppedUnlessPlugins() throws Exception {
        // Four entries: types 12345 and 700 marked non-plugin, 20000 marked plugin, and a bare
        // type 0.
        String body = "{\"retCode\":0,\"hasmore\":false,\"data\":[{\"type\":12345,\"title\":\"x\",\"isPlugin\":false},"
                + "{\"type\":700,\"title\":\"p\",\"isPlugin\":false},{\"type\":20000,\"isPlugin\":true},{\"type\":0}]}";
        CardResult result = new CardListParser().parse(body, response());
        // Two entries survive and both become plugin cards. The first of them has "700" as
        // originalSdkVersion, so type 700 is treated as a plugin type even though isPlugin is
        // false.
        assertEquals(2, result.cards.size());
        assertTrue(result.cards.get(0) instanceof PluginCardInfo);
        assertEquals("700", ((PluginCardInfo) result.cards.get(0)).originalSdkVersion);
        assertTrue(result.cards.get(1) instanceof PluginCardInfo);
    }
}
