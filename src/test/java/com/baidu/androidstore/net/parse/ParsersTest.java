/*
 * Feeds {retCode, retMsg, data} bodies to two parsers and checks both the return value and what
 * each writes into its Response. The first test covers BaseParser with a zero, non-zero, missing
 * and empty retCode. The second wraps a JsonObject data parser in CachedLoader and
 * TagConvertingParser, as the app's callers do. It checks that the inner parser's value comes back
 * only for retCode 0 with object-shaped data. Each parse gets its own fresh Response, so no field
 * carries over between cases.
 */
package com.baidu.androidstore.net.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.baidu.androidstore.net.request2.Response;
import com.baidu.androidstore.net.request2.ResultParser;
import com.baidu.json.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The {retCode, retMsg, data} parsers of net.parse (JsonResultParser runs in RequesterTest): the
 * status-only parser and the object-data parser behind a pass-through tag parser, as the app's
 * callers join them.
 */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    @Test
    public void statusOnlyParserMarksSuccessAndKeepsTheError() throws Exception {
        BaseParser parser = new BaseParser();
        Response ok = new Response();
        // With retCode 0 and no data, the parser returns the shared EMPTY_MARKER instead of null,
        // so callers can tell success from failure.
        assertSame(Response.EMPTY_MARKER, parser.parse("{\"retCode\":0}", ok));
        assertEquals("none", ok.errorMessage);

        Response failed = new Response();
        assertNull(parser.parse("{\"retCode\":7,\"retMsg\":\"busy\"}", failed));
        assertEquals(7, failed.resultCode);
        assertEquals("busy", failed.errorMessage);

        Response missing = new Response();
        assertNull(parser.parse("{\"data\":1}", missing));
        // Without a retCode, resultCode keeps Integer.MIN_VALUE, and the result is null.
        assertEquals(Integer.MIN_VALUE, missing.resultCode);

        Response empty = new Response();
        // An empty body yields null and leaves responseBody unset.
        assertNull(parser.parse("", empty));
        assertNull(empty.responseBody);
    }

    @Test
    public void objectDataParserHandsOnlyAnObjectToItsDataParser() throws Exception {
        ResultParser<String, String> parser = new TagConvertingParser<String>(
                new CachedLoader<String>(new ResultParser<JsonObject, String>() {
                    @Override
                    public String parse(JsonObject data, Response r) {
                        return data.getStringValue("code");
                    }
                }), "invited_submit.json");
        Response r = new Response();
        assertEquals("A1", parser.parse("{\"retCode\":0,\"data\":{\"code\":\"A1\"}}", r));
        // The raw body is kept in the Response along with the parsed value.
        assertEquals("{\"retCode\":0,\"data\":{\"code\":\"A1\"}}", r.responseBody);
        // Array-shaped data does not reach the object parser, so the result is null even with
        // retCode 0.
        assertNull(parser.parse("{\"retCode\":0,\"data\":[\"A1\"]}", new Response()));
        Response failed = new Response();
        // A non-zero retCode gives null even though the data object is well formed, and retMsg is
        // copied into errorMessage.
        assertNull(parser.parse("{\"retCode\":3,\"retMsg\":\"used\",\"data\":{\"code\":\"A1\"}}", failed));
        assertEquals("used", failed.errorMessage);
    }
}
