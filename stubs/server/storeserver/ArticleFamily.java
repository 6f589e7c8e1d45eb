package storeserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the servers' replacement (tests and the start only): the app preview articles on
 * store.example/index.php, computed from the catalogue. The preview tab's group (54987, the list id
 * of the app's built-in APP PREVIEW tab, and 11, the group its request asks for by default) lists
 * the apps newest first, each as a preview card (type 51: the app, and its two articles, a first
 * look and a hands-on, with a screenshot as first image), paged by default_pos and limit;
 * /Article/GetArticleDetail?id= gives an article (id = docid * 10 + 1 or 2): its title, date,
 * author, HTML content made from the app's description, brief, changes and screenshots, and its
 * share texts.
 */
final class ArticleFamily implements Family {
    static final int[] GROUPS = {54987, 11};
    private static final String[] KINDS = {"First look", "Hands-on"};

    private final Catalogue catalogue;

    ArticleFamily(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    @Override
    public Reply serve(Call call) throws JSONException {
        if (!call.host.equals(StoreApiFamily.HOST) || !call.path.startsWith(StoreApiFamily.BASE + "/")) {
            return null;
        }
        String path = call.path.substring(StoreApiFamily.BASE.length());
        if (path.equals("/Article/GetArticleDetail")) {
            return Reply.json(detail(call.param("id", "")));
        }
        int group = call.intParam("group_name", -1);
        if (!path.equals("/Home/getHomeAppInfo") || group != GROUPS[0] && group != GROUPS[1]) {
            return null;
        }
        List<Catalogue.App> apps = new ArrayList<>(catalogue.apps);
        apps.sort((a, b) -> b.id.compareTo(a.id));
        List<JSONObject> cards = new ArrayList<>();
        for (Catalogue.App app : apps) {
            cards.add(card(catalogue, app));
        }
        int limit = call.intParam("limit", 0) > 0 ? call.intParam("limit", 0) : 10;
        return Reply.json(Catalogue.page(cards, call.intParam("default_pos", 0), limit));
    }

    /** The app's preview card (type 51): the app, and its articles. HomeFamily puts one in a home list. */
    static JSONObject card(Catalogue catalogue, Catalogue.App app) throws JSONException {
        JSONArray articles = new JSONArray();
        for (int k = 1; k <= KINDS.length; k++) {
            articles.put(item(app, k));
        }
        return catalogue.appJson(app).put("type", 51).put("data", articles);
    }

    private static String title(Catalogue.App app, int k) {
        return KINDS[k - 1] + ": " + app.name;
    }

    private static String date(Catalogue.App app, int k) {
        return LocalDate.of(2024, 3, 1).plusDays(Integer.parseInt(app.id) % 100 * 2L + k).toString();
    }

    private static JSONObject item(Catalogue.App app, int k) throws JSONException {
        String colour = app.screenshots.isEmpty() ? app.icon : app.screenshots.get(k % app.screenshots.size());
        return new JSONObject().put("id", app.id + k).put("packageid", app.id).put("title", title(app, k))
                .put("publish_time", date(app, k)).put("author", app.publisher)
                .put("website", "http://" + StoreApiFamily.HOST + "/article/" + app.id + k)
                .put("first_image", Catalogue.picture(colour, 480, 270)).put("state", "1")
                .put("rank", String.valueOf(k)).put("type", k);
    }

    private JSONObject detail(String id) throws JSONException {
        Catalogue.App app = id.length() > 1 ? catalogue.byId.get(id.substring(0, id.length() - 1)) : null;
        int k = id.isEmpty() ? 0 : id.charAt(id.length() - 1) - '0';
        if (app == null || k < 1 || k > KINDS.length) {
            return Catalogue.fail(1, "no such article");
        }
        StringBuilder html = new StringBuilder();
        html.append("<p>").append(app.description).append("</p>");
        html.append("<h3>").append(app.brief).append("</h3>");
        for (String colour : app.screenshots) {
            html.append("<p><img src=\"").append(Catalogue.picture(colour, 360, 640)).append("\"/></p>");
        }
        html.append("<p><i>").append(app.changes).append("</i></p>");
        String website = "http://" + StoreApiFamily.HOST + "/article/" + id;
        JSONObject data = new JSONObject().put("title", title(app, k)).put("publish_time", date(app, k))
                .put("author", app.publisher).put("content", html.toString()).put("website", website)
                .put("twsharetext", title(app, k)).put("fbsharetext", title(app, k))
                .put("linkTitle", " - " + KINDS[k - 1]).put("linkImg", Catalogue.picture(app.icon, 72, 72))
                .put("linkDesc", ": " + app.brief);
        return Catalogue.ok().put("data", new JSONArray().put(data));
    }
}
