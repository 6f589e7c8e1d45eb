/*
 * Drives WebViewActivity and its page bridge under Robolectric. setUp opens the activity on PAGE.
 * call() builds the message the page would pass to prompt() and hands it to the web view's
 * WebChromeClient.onJsPrompt. It then returns the string the handler confirmed. Each test first
 * waits until the page has loaded. It then calls bridge functions and checks the answer, the bar's
 * views, the scripts run in the page, the started activities or the headers a LocalServer
 * received.
 */
package com.baidu.androidstore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.http.LocalServer;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.webview.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The web view and its page bridge: the screen loads its page; the page calls the app through
 * prompt() with {"obj":"mm_global","func":...,"args":[...]}: it gets answers (the device id), sets
 * the bar title, and runs requests through the app (ajaxProxy, with the store's headers to the
 * store's hosts only), whose answer comes back as a script run in the page; it opens an app's
 * detail and sets what the bar's share button shares. A store page gets the app's common
 * parameters without its own values being encoded again.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewBridgeTest {

    /**
     * Serves as the extra the activity loads, the URL handed to onJsPrompt, and the URL the tests
     * wait to see loaded.
     */
    private static final String PAGE = "http://h5.appstore.example/score/shop";

    private WebViewActivity activity;
    private WebView webView;

    @Before
    public void setUp() {
        // Must run before the activity is built, so the page load and the bridge's requests have a
        // server and an HTTP stack.
        UiKit.ready();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        // The activity reads "web_url" as the page to load and "title" as the bar's first title.
        intent.putExtra("web_url", PAGE);
        intent.putExtra("title", "Shop");
        activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        webView = (WebView) activity.findViewById(R.id.wvwebview);
    }

    /** A prompt result with a receiver (ShadowJsPromptResult's has none, and confirm() reaches it). */
    private static JsPromptResult newResult() {
        try {
            // The receiver type is a hidden nested interface, so it can only be reached by name
            // through reflection.
            Class<?> receiver = Class.forName("android.webkit.JsResult$ResultReceiver");
            // A proxy whose methods all return null, so the result's confirm() call has a receiver
            // to report to.
            Object none = java.lang.reflect.Proxy.newProxyInstance(receiver.getClassLoader(),
                    new Class<?>[] {receiver}, (proxy, method, args) -> null);
            // JsPromptResult's constructor is not public, so it is made accessible before use.
            java.lang.reflect.Constructor<JsPromptResult> ctor = JsPromptResult.class.getDeclaredConstructor(receiver);
            ctor.setAccessible(true);
            return ctor.newInstance(none);
        } catch (Exception e) {
            // Any reflection failure fails the test at once instead of leaving a null result.
            throw new AssertionError(e);
        }
    }

    private String call(String func, String... args) {
        // For example, call("intoAppDetail", "10001") builds
        // {"obj":"mm_global","func":"intoAppDetail","args":["10001"]}.
        StringBuilder json = new StringBuilder("{\"obj\":\"mm_global\",\"func\":\"").append(func).append("\",\"args\":[");
        for (int i = 0; i < args.length; i++) {
            // A comma goes before every argument except the first. JSONObject.quote adds the
            // quotes and escapes the text.
            json.append(i == 0 ? "" : ",").append(org.json.JSONObject.quote(args[i]));
        }
        JsPromptResult result = newResult();
        ((ShadowWebView) shadowOf(webView)).getWebChromeClient()
                .onJsPrompt(webView, PAGE, json.append("]}").toString(), "", result);
        // This is what the handler confirmed, such as "success", "no method" or the device id.
        return result.getStringResult();
    }

    @Test
    public void thePageReachesTheAppThroughTheBridge() throws Exception {
        // The bridge is called only after the activity has loaded its page.
        UiKit.await(() -> PAGE.equals(shadowOf(webView).getLastLoadedUrl()));

        assertEquals(DeviceUtils.getUuid(activity), call("getUUid"));
        assertEquals("success", call("setTitleBarTitle", "Points shop"));
        assertEquals("Points shop", String.valueOf(((android.widget.TextView)
                activity.findViewById(R.id.tv_bar_title)).getText()));

        // ajaxProxy takes a callback name and then a URL. It answers "success" at once and
        // delivers the response later.
        assertEquals("success", call("ajaxProxy", "onDetail",
                "http://store.example/index.php/Applist/GetAppDetail?docid=10001"));
        // The response arrives as a script evaluated in the page, so the test waits for one.
        UiKit.await(() -> shadowOf(webView).getLastEvaluatedJavascript() != null);
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        // The script has the form onDetail("...") with the response inside, and the app's name
        // shows in it. The script is the message if the check fails.
        assertTrue(script, script.startsWith("onDetail(\"") && script.contains("Pocket Notes"));
    }

    @Test
    public void aPagesRequestToAnotherHostGoesOutWithoutTheStoresHeaders() throws Exception {
        UiKit.await(() -> PAGE.equals(shadowOf(webView).getLastLoadedUrl()));
        LocalServer server = new LocalServer()
                .only("/news").answer(200, "{}", false);
        try {
            assertEquals("success", call("ajaxProxy", "onStore", "http://store.example/index.php/Point/news"));
            // The body "{}" comes back quoted as the callback's string argument.
            UiKit.await(() -> "onStore(\"{}\")".equals(shadowOf(webView).getLastEvaluatedJavascript()));
            assertEquals("success", call("ajaxProxy", "onNews", "http://news.other.example/news"));
            UiKit.await(() -> "onNews(\"{}\")".equals(shadowOf(webView).getLastEvaluatedJavascript()));
            // The request to the store's host carries the log-uuid header, and the request to the
            // other host does not.
            assertTrue(server.seen.get(0).headers.containsKey("log-uuid"));
            assertFalse(server.seen.get(1).headers.containsKey("log-uuid"));
        } finally {
            // Stopped in finally, so the server is released even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void unknownCallsAreRefused() throws Exception {
        UiKit.await(() -> PAGE.equals(shadowOf(webView).getLastLoadedUrl()));
        // An unknown function is refused with "no method". A known one called without its
        // arguments gets "missing params".
        assertEquals("no method", call("deleteEverything"));
        assertEquals("missing params", call("intoAppDetail"));
    }

    @Test
    public void thePageOpensAnAppsDetailByItsIdAlone() throws Exception {
        UiKit.await(() -> PAGE.equals(shadowOf(webView).getLastLoadedUrl()));
        assertEquals("success", call("intoAppDetail", "10001"));
        // The detail screen is started from the application context, so the application's shadow
        // holds its intent, not the activity's.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("10001", started.getStringExtra("app_id"));
    }

    @Test
    public void theShareButtonSharesThePagesTextAndLink() throws Exception {
        UiKit.await(() -> PAGE.equals(shadowOf(webView).getLastLoadedUrl()));
        // The single argument is a JSON text with the share's title, link, image and description.
        assertEquals("success", call("setTitleBarShare", "{\"shareLinkTitle\":\"Points shop\","
                + "\"shareLinkUrl\":\"http://h5.appstore.example/score/shop\","
                + "\"shareLinkImg\":\"http://img.appstore.example/shop.png\",\"shareLinkDesc\":\"Swap points for gifts\"}"));
        activity.findViewById(R.id.btn_share).performClick();
        // The share dialog's "more" row starts a chooser. The chooser's EXTRA_INTENT is the intent
        // that will be sent.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_share_more).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the description, a space, then the link.
        assertEquals("Swap points for gifts http://h5.appstore.example/score/shop", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Points shop", send.getStringExtra(Intent.EXTRA_TITLE));
    }

    @Test
    public void aStorePageKeepsItsEncodedValuesWhenTheCommonParametersAreMerged() throws Exception {
        // A second activity, whose query holds an encoded space and titleBar=0.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("web_url", "http://store.example/event?name=Top%20apps&titleBar=0");
        WebView page = (WebView) Robolectric.buildActivity(WebViewActivity.class, intent).setup().get()
                .findViewById(R.id.wvwebview);
        // This activity is separate from setUp's, so the test waits for its own first load.
        UiKit.await(() -> shadowOf(page).getLastLoadedUrl() != null);
        String loaded = shadowOf(page).getLastLoadedUrl();
        // "%20" must stay as it is rather than becoming "%2520", and titleBar becomes 1. The "&"
        // after it shows the common parameters follow.
        assertTrue(loaded, loaded.contains("?name=Top%20apps&titleBar=1&"));
    }
}
