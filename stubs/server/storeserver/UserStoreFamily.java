package storeserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the servers' replacement (tests and the start only): the user stores on
 * store.example/index.php, computed from the catalogue. Each tag of the catalogue is one user's
 * store (store_id = the tag id) holding the apps with that tag; its labels are the two categories
 * most of its apps are in. /UserStore/GetUserStoreDetail?store_id= gives the store (counts, labels,
 * share texts, and two tabs that list its apps through the home card list: most downloaded, and
 * newest), /UserStore/LikeUserStore (resid) adds a like, /UserStore/AddDownload (resid = an app's
 * docid) counts a download for every store holding the app, /UserStore/GetUserStoreByTag?tag= lists
 * the stores carrying that label as store cards (type 65, each with its most downloaded app).
 * An app's detail (StoreApiFamily) names the store of its first tag (entry).
 */
final class UserStoreFamily implements Family {
    private static final String[] AUTHORS = {"Ada", "Ben", "Chen", "Dana", "Eli", "Fay", "Gus", "Hana"};

    private final Catalogue catalogue;
    private final Map<Integer, Integer> likes = new HashMap<>();
    private final Map<String, Integer> downloads = new HashMap<>();

    UserStoreFamily(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    @Override
    public Reply serve(Call call) throws JSONException {
        if (!call.host.equals(StoreApiFamily.HOST) || !call.path.startsWith(StoreApiFamily.BASE + "/UserStore/")) {
            return null;
        }
        switch (call.path.substring(StoreApiFamily.BASE.length())) {
            case "/UserStore/GetUserStoreDetail":
                return Reply.json(detail(call.intParam("store_id", 0)));
            case "/UserStore/LikeUserStore":
                return Reply.json(like(call.intParam("resid", 0)));
            case "/UserStore/AddDownload":
                return Reply.json(download(call.param("resid", "")));
            case "/UserStore/GetUserStoreByTag":
                return Reply.json(byLabel(call.param("tag", ""), call));
            default:
                return null;
        }
    }

    private JSONObject tag(int storeId) {
        return catalogue.tag(storeId);
    }

    /** The names of the two categories that most of the store's apps are in. */
    private List<String> labels(int storeId) throws JSONException {
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        for (Catalogue.App app : catalogue.group(storeId)) {
            counts.merge(app.category, 1, Integer::sum);
        }
        List<Integer> categories = new ArrayList<>(counts.keySet());
        categories.sort((a, b) -> counts.get(b) - counts.get(a));
        List<String> labels = new ArrayList<>();
        for (int category : categories.subList(0, Math.min(2, categories.size()))) {
            labels.add(catalogue.category(category).getString("name"));
        }
        return labels;
    }

    private static String author(int storeId) {
        return AUTHORS[Math.floorMod(storeId, AUTHORS.length)];
    }

    /** The store an app's detail names (store_info): the one of its first tag, or null. */
    static JSONObject entry(Catalogue catalogue, Catalogue.App app) throws JSONException {
        JSONObject tag = app.tags.isEmpty() ? null : catalogue.tag(app.tags.get(0));
        if (tag == null) {
            return null;
        }
        int storeId = tag.getInt("id");
        return new JSONObject().put("store_id", storeId).put("name", tag.getString("name") + " picks")
                .put("author", author(storeId))
                .put("icon", Catalogue.picture(tag.getString("colour"), 96, 96))
                .put("app_count", catalogue.group(storeId).size());
    }

    private synchronized JSONObject info(int storeId) throws JSONException {
        JSONObject tag = tag(storeId);
        List<Catalogue.App> apps = catalogue.group(storeId);
        long total = 0;
        for (Catalogue.App app : apps) {
            total += app.downloads / 1000 + downloads.getOrDefault(app.id, 0);
        }
        String colour = tag.getString("colour");
        return new JSONObject().put("store_id", storeId).put("name", tag.getString("name") + " picks")
                .put("author", author(storeId)).put("icon", Catalogue.picture(colour, 96, 96))
                .put("img_info", Catalogue.picture(colour, 720, 400)).put("img", Catalogue.picture(colour, 480, 240))
                .put("img_card", Catalogue.picture(colour, 480, 240)).put("app_count", apps.size())
                .put("download_count", total).put("vote_count", likes.getOrDefault(storeId, 0))
                .put("description", "Apps tagged " + tag.getString("name") + " that " + author(storeId) + " keeps on the phone.");
    }

    private JSONObject detail(int storeId) throws JSONException {
        if (tag(storeId) == null) {
            return Catalogue.fail(1, "no such store");
        }
        JSONArray labels = new JSONArray();
        for (String label : labels(storeId)) {
            labels.put(new JSONObject().put("name", label));
        }
        String list = "http://" + StoreApiFamily.HOST + StoreApiFamily.BASE + "/Home/getHomeAppInfo?group_name=" + storeId;
        JSONArray tabs = new JSONArray()
                .put(new JSONObject().put("type", 1001).put("listId", storeId).put("name", "Popular")
                        .put("contentUrl", list + "&action=clean").put("visible", 1))
                .put(new JSONObject().put("type", 1001).put("listId", storeId).put("name", "Newest")
                        .put("contentUrl", list + "&action=pull").put("visible", 1));
        String link = "http://" + StoreApiFamily.HOST + "/store";
        JSONObject share = new JSONObject().put("title", tag(storeId).getString("name") + " picks")
                .put("icon", Catalogue.picture(tag(storeId).getString("colour"), 96, 96))
                .put("facebook", new JSONObject().put("share_type", 0).put("message", "bbbbb by aaaaa").put("link", link))
                .put("twitter", new JSONObject().put("message", "bbbbb by aaaaa").put("link", link));
        return Catalogue.ok().put("data", info(storeId).put("tag_detail", labels).put("tabs", tabs).put("share_info", share));
    }

    private synchronized JSONObject like(int storeId) throws JSONException {
        if (tag(storeId) == null) {
            return Catalogue.fail(1, "no such store");
        }
        likes.merge(storeId, 1, Integer::sum);
        return Catalogue.ok();
    }

    private synchronized JSONObject download(String docId) throws JSONException {
        if (!catalogue.byId.containsKey(docId)) {
            return Catalogue.fail(1, "no such app");
        }
        downloads.merge(docId, 1, Integer::sum);
        return Catalogue.ok();
    }

    private JSONObject byLabel(String label, Call call) throws JSONException {
        List<JSONObject> cards = new ArrayList<>();
        for (JSONObject tag : catalogue.tags) {
            int storeId = tag.getInt("id");
            List<Catalogue.App> apps = catalogue.group(storeId);
            if (!apps.isEmpty() && labels(storeId).contains(label)) {
                Catalogue.App top = apps.get(0);
                cards.add(info(storeId).put("type", 65).put("store_id", String.valueOf(storeId))
                        .put("app_info", catalogue.appJson(top)));
            }
        }
        int limit = call.intParam("limit", 0) > 0 ? call.intParam("limit", 0) : 10;
        return Catalogue.page(cards, call.intParam("default_pos", 0), limit);
    }
}
