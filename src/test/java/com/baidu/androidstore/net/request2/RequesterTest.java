/*
 * Sends real requests through RequestFactory's plain and signed requesters to LocalServer. It
 * checks what the server receives (method, body, headers) and what the shared callback gets. The
 * callback stores the Response and its thread in volatile fields, which each test polls with
 * LocalServer.await. The parser is a JsonResultParser around a data-array reader, so response.data
 * is a List<String>. setUp starts a fresh server for each test, and each test sets its own path
 * filter with only(), so background requests get a 404 and are not recorded.
 */
package com.baidu.androidstore.net.request2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.baidu.androidstore.http.LocalServer;
import com.baidu.androidstore.net.parse.JsonResultParser;
import com.baidu.json.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The new HTTP stack: RequestFactory's requesters get/post through HttpTaskManager, parse with a
 * ResultParser and answer on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class RequesterTest {
    private LocalServer server;
    /**
     * Written on the callback thread and read by the test. Null means no answer yet, and the
     * cancel test resets it to null.
     */
    private volatile Response response;
    private volatile Thread callbackThread;
    private final ResponseCallback callback = new ResponseCallback() {
        @Override
        public void onResponse(Response r) {
            callbackThread = Thread.currentThread();
            response = r;
        }
    };

    /** Reads the "data" array of the answer as a list of strings. */
    private final ResultParser<String, List<String>> parser = new JsonResultParser<List<String>>(
            new ResultParser<JsonArray, List<String>>() {
                @Override
                public List<String> parse(JsonArray raw, Response r) {
                    List<String> out = new ArrayList<String>();
                    for (int i = 0; i < raw.length(); i++) {
                        out.add(raw.getString(i));
                    }
                    return out;
                }
            });

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void getParsesDataOnMainThreadWithCommonHeaders() throws Exception {
        server.only("/Tag/getTagDetail").answer(200, "{\"retCode\":0,\"retMsg\":\"ok\",\"data\":[\"a\",\"b\"]}", true);
        // The caller's header map is sent along with the requester's common log-* headers.
        RequestFactory.createRequester(null).get("http://store.example/index.php/Tag/getTagDetail?id=5",
                Collections.singletonMap("X-Test", "1"), parser, callback);
        LocalServer.await(() -> response != null);

        assertTrue(response.success);
        assertEquals(Looper.getMainLooper().getThread(), callbackThread);
        assertEquals(java.util.Arrays.asList("a", "b"), response.data);
        assertEquals(0, response.resultCode);
        LocalServer.Seen seen = server.seen.get(0);
        assertEquals("GET", seen.method);
        assertEquals("1", seen.headers.getFirst("X-Test"));
        assertNotNull(seen.headers.getFirst("log-osVer"));
        assertNotNull(seen.headers.getFirst("log-net"));
        // The plain requester sends no signature header; only the signed one does.
        assertNull(seen.headers.getFirst("log-signature"));
    }

    @Test
    public void signedPostCarriesBodyAndSignature() throws Exception {
        server.only("/Comment/SentComment").answer(200, "{\"retCode\":0,\"data\":[]}", false);
        // The string body goes out as a form-encoded POST.
        RequestFactory.createSignedRequester(null).post("http://store.example/index.php/Comment/SentComment",
                null, "a=1&b=2", parser, callback);
        LocalServer.await(() -> response != null);

        LocalServer.Seen seen = server.seen.get(0);
        assertEquals("POST", seen.method);
        assertEquals("a=1&b=2", seen.body);
        assertEquals("application/x-www-form-urlencoded", seen.headers.getFirst("Content-Type"));
        assertNotNull(seen.headers.getFirst("log-rkey"));
        assertNotNull(seen.headers.getFirst("log-ctime"));
        // The signed requester adds log-rkey, log-ctime and a non-empty log-signature.
        assertFalse(seen.headers.getFirst("log-signature").isEmpty());
    }

    @Test
    public void nonZeroRetCodeFailsAndCancelSilences() throws Exception {
        server.only("/index.php/x").answer(200, "{\"retCode\":5,\"retMsg\":\"bad\",\"data\":[\"a\"]}", false);
        RequestFactory.createRequester(null).get("http://store.example/index.php/x", null, parser, callback);
        LocalServer.await(() -> response != null);
        assertFalse(response.success);
        // A non-zero retCode marks the response failed and copies its code and message, even
        // though data is present.
        assertEquals(5, response.resultCode);
        assertEquals("bad", response.errorMessage);

        // Cleared so that a callback from the released request would show up as non-null.
        response = null;
        Request request = RequestFactory.createRequester(null);
        request.get("http://store.example/index.php/x", null, parser, callback);
        ((Requester) request).release();
        // The sleep gives the request time to finish; the await then lets the main looper run, so
        // a delivered callback would set the response.
        Thread.sleep(500);
        LocalServer.await(() -> true);
        assertNull(response);
    }

    /**
     * A null parser is rejected with IllegalArgumentException when get is called, before anything
     * is sent.
     */
    @Test(expected = IllegalArgumentException.class)
    public void missingParserIsRefused() {
        RequestFactory.createRequester(null).get("http://store.example/x", null, null, callback);
    }
}
