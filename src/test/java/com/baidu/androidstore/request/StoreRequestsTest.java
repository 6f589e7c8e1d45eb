/*
 * Most tests script a LocalServer with only(path).answer(...), in which chained answers serve
 * successive requests, and then check the URI and headers it saw along with the parsed models. The
 * ring and special-collection tests switch to the StoreServer through toTheServersReplacement. A
 * new LocalServer is made before each test and stopped after it. The last test reads
 * ObtainDataUtils' common headers directly, after feeding NetworkManager the shadow connectivity
 * state.
 */
package com.baidu.androidstore.request;

import static com.baidu.androidstore.http.TaskResult.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.LocalServer;
import com.baidu.androidstore.http.TaskResult;
import com.baidu.androidstore.model.ActivityOv;
import com.baidu.androidstore.model.AppCategoryOv;
import com.baidu.androidstore.model.CollectionCard;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.startup.NetworkManager;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.NetworkUtils;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Store API requests against a local server: each task builds its URL on the store host, sends the
 * common headers and parses the answer into the models (categories, hot words); the rings and the
 * special collections are answered by the servers' replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreRequestsTest {
    private Context context;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new LocalServer();
        HttpTaskManager.getInstance().initContext(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void categoryListParsesIntoModels() throws Exception {
        // One category whose fields are checked one by one below.
        server.only("/Applist/GetCatetoryInfoList").answer(200, "{\"retCode\":0,\"data\":[{\"num\":12,\"cateid\":501,\"catename\":\"Games\","
                + "\"icon\":\"http://img.appstore.example/public/uploads/g.png\",\"description\":\"Race;Puzzle\"}]}", true);
        AppCategoryDataTask task = new AppCategoryDataTask(context, "game");
        assertEquals(Integer.valueOf(0), run(task).success);
        LocalServer.Seen seen = server.seen.get(0);
        // The recorded URI still names the store host and path even though the LocalServer
        // answered.
        assertTrue(seen.uri, seen.uri.startsWith("http://store.example/index.php/Applist/GetCatetoryInfoList?"));
        assertTrue(seen.uri, seen.uri.contains("type=game"));
        // A common header sent with the request shows the headers were attached.
        assertNotNull(seen.headers.getFirst("log-model"));
        AppCategoryOv category = task.getCategories().get(0);
        assertEquals(501, category.getId());
        assertEquals("Games", category.getName());
        assertEquals("http://img.appstore.example/public/uploads/g.png", category.getIconUrl());
        assertEquals("Race;Puzzle", category.getDescription());
    }

    @Test
    public void hotWordsFailOnErrorAndFallBackToTheirCacheFile() throws Exception {
        // The first request gets two hot words, the second a 503.
        server.only("/Applist/GetHotWords").answer(200, "{\"retCode\":0,\"data\":[{\"name\":\"chess\"},{\"name\":\"\"}]}", false)
                .answer(503, "", false);
        HotWordTask first = new HotWordTask(context, "7");
        assertEquals(Integer.valueOf(0), run(first).success);
        // The entry with an empty name is dropped: two in, one out.
        assertEquals(1, first.getHotWords().size());
        assertEquals("chess", first.getHotWords().get(0).getName());
        assertTrue(server.seen.get(0).uri.contains("/Applist/GetHotWords?_branch="));
        // the task writes its cache file after it has reported its success
        LocalServer.await(() -> context.getFileStreamPath(DeviceUtils.getCacheFileName(first.getUrl())).length() > 0);

        HotWordTask second = new HotWordTask(context, "7");
        // The 503 gives no success code and failure code 3.
        TaskResult failed = run(second);
        assertNull(failed.success);
        assertEquals(Integer.valueOf(3), failed.failure);
        // The earlier answer was written to the task's cache file and read back at start.
        assertEquals("chess", second.getHotWords().get(0).getName());
    }

    @Test
    public void ringGroupsListTheirRingsAndCloseWithACheckedCopy() throws Exception {
        toTheServersReplacement();
        // A default PagingConfig: the URI below shows it asks for 15.
        PagingConfig paging = new PagingConfig();
        // The task updates this PagingConfig in place; the checks at the end read it, not the
        // task.
        RingListRequest task = new RingListRequest(context, paging);
        task.setListId(44953);
        task.setParentFlag(true);
        assertEquals(Integer.valueOf(0), run(task).success);

        String uri = task.getUrl();
        assertTrue(uri, uri.startsWith("http://store.example/index.php/Ring/getRingList?"));
        assertTrue(uri, uri.contains("list_id=44953") && uri.contains("parent=1") && uri.contains("limit=15"));
        // the charts' lists: "Most played" with its four rings, then "New rings" with two, each closed by a checked copy
        List<CollectionCard> rings = task.getRings();
        // Per group: title, rings, checked copy. "Most played" takes 1 + 4 + 1 = 6 (indexes 0–5)
        // and "New rings" 1 + 2 + 1 = 4 (6–9).
        assertEquals(6 + 4, rings.size());
        assertEquals("Most played", rings.get(0).getListName());
        assertFalse(rings.get(0).isChecked());
        assertEquals("Morning Chime", rings.get(1).getName());
        assertEquals("Harbour Horn", rings.get(2).getName());
        assertEquals("Low Tide", rings.get(2).getArtist());
        // A single ring counts as one item.
        assertEquals(1, rings.get(2).getItemCount());
        assertEquals(44961, rings.get(5).getListId());
        assertTrue(rings.get(5).isChecked());
        assertEquals("New rings", rings.get(6).getListName());
        // The position the answer returned is 2, and there are no more pages.
        assertEquals(2, paging.getDefaultPos());
        assertFalse(paging.isHasMore());
    }

    @Test
    public void aRingGroupWithoutRingsKeepsTheRestOfThePage() throws Exception {
        // Group 7 has no data; group 8 holds one ring of type 14.
        server.only("/Ring/getRingList").answer(200, "{\"retCode\":0,\"hasmore\":false,\"default_pos\":2,\"data\":["
                + "{\"list_id\":7,\"list_name\":\"Coming soon\"},"
                + "{\"list_id\":8,\"list_name\":\"New rings\",\"data\":[{\"type\":14,\"data\":{\"id\":5,\"name\":\"Chime\"}}]}]}", false);
        PagingConfig paging = new PagingConfig();
        RingListRequest task = new RingListRequest(context, paging);
        task.setListId(44953);
        task.setParentFlag(true);
        assertEquals(Integer.valueOf(0), run(task).success);
        // the empty group is its title and its closing copy; the next group follows with its ring
        List<CollectionCard> rings = task.getRings();
        // Group 7 adds title and copy (2), group 8 adds title, ring and copy (3), for 5.
        assertEquals(5, rings.size());
        assertEquals("Coming soon", rings.get(0).getListName());
        assertTrue(rings.get(1).isChecked());
        assertEquals("New rings", rings.get(2).getListName());
        assertEquals("Chime", rings.get(3).getName());
    }

    @Test
    public void specialCollectionsPageOnFromTheSharedPaging() throws Exception {
        toTheServersReplacement();
        // As SpecialCollectionsActivity does: a new task a page, one PagingConfig for all.
        PagingConfig paging = new PagingConfig(0, 3, true);
        SpecialCollectionsTask first = new SpecialCollectionsTask(context, "42413");
        first.setPaging(paging);
        assertEquals(Integer.valueOf(0), run(first).success);
        assertEquals(3, first.getItems().size());
        ActivityOv special = first.getItems().get(0);
        assertEquals("42412", special.getActivityId());
        assertEquals("Specials of the week", special.getName());
        assertEquals("Three specials in one", special.getDescription());
        String uri = first.getUrl();
        assertTrue(uri, uri.contains("/Special/GetSpecialCollections?_branch=") && uri.contains("&list_id=42413"));
        // The first request carries the limit of 3 but no position.
        assertTrue(uri, uri.contains("&limit=3") && !uri.contains("default_pos"));

        SpecialCollectionsTask next = new SpecialCollectionsTask(context, "42413");
        next.setPaging(paging);
        assertEquals(Integer.valueOf(0), run(next).success);
        // The second task reads position 3 from the config the first task updated.
        assertTrue(next.getUrl(), next.getUrl().contains("default_pos=3"));
        assertEquals("Music week", next.getItems().get(0).getName());
        // The second page ends the list.
        assertFalse(paging.isHasMore());
    }

    /** The servers' replacement answers in place of this test's local server. */
    private static void toTheServersReplacement() {
        storeserver.StoreServer.start();
        // Evicting pooled OkHttp connections makes the next request open a new connection instead
        // of reusing an idle one from an earlier test.
        com.squareup.okhttp.ConnectionPool.getDefault().evictAll();
    }

    @Test
    public void commonHeadersDescribeTheDeviceAndFollowTheNetwork() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network as the active one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // NetworkManager is told of the change so its stored state follows the shadow.
        NetworkManager.getInstance(context).onConnectivityChange(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Map<String, String> headers = ObtainDataUtils.getCommonHeaders();
        assertEquals(Build.MODEL, headers.get("log-model"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), headers.get("log-minsdk"));
        assertEquals(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName,
                headers.get("log-appVer"));
        // The uuid value itself is not fixed; it must only be non-empty.
        assertFalse(headers.get("log-uuid").isEmpty());
        assertEquals("0", headers.get("log-adult"));
        assertEquals(String.valueOf(NetworkUtils.toNetworkTypeValue("WIFI")), headers.get("log-net"));

        // Built once, but the network header is read again for every request.
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network, the same call now reports the no-network value.
        NetworkManager.getInstance(context).onConnectivityChange(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(String.valueOf(NetworkUtils.toNetworkTypeValue("NONETWORK")),
                ObtainDataUtils.getCommonHeaders().get("log-net"));
    }
}
