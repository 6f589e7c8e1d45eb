package storeserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the servers' replacement (tests and the start only): the store API's start and home
 * services on store.example/index.php, computed from the catalogue: the home tabs
 * (/Guid/GetGuidTab, each app tab loading /Home/getHomeAppInfo with its list id as group_name, a
 * tab with a "group" that group),
 * the must-have tabs, the card list of a group (a small banners card of a wallpaper category, the
 * strategy collection of its first game category and its top apps, in a tab with "previews" the
 * preview card of its first app (ArticleFamily), then for
 * each category a collection card of its top three (its "more" opening the category in the games
 * tab 1 or the apps tab 2) and an app card each for the rest, paged by
 * default_pos/start and limit/count, with the catalogue's plugin cards of the tab (LaunchFamily
 * serves their file); action=pull gives the newest apps, action=clean plain app cards), today's
 * picks (a different window of the group each day) and the featured page (banners and a row of
 * apps a category).
 */
final class HomeFamily implements Family {
    private final Catalogue catalogue;

    HomeFamily(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    @Override
    public Reply serve(Call call) throws JSONException {
        if (!call.host.equals(StoreApiFamily.HOST) || !call.path.startsWith(StoreApiFamily.BASE + "/")) {
            return null;
        }
        switch (call.path.substring(StoreApiFamily.BASE.length())) {
            case "/Guid/GetGuidTab":
                return Reply.json(tabs());
            case "/Guid/GetMustHaveTab":
                return Reply.json(mustHaveTabs(call.intParam("group_name", 0)));
            case "/Home/getHomeAppInfo":
                return Reply.json(cards(call));
            case "/Home/getTodayRecommandList":
                return Reply.json(today(call.intParam("group_name", 0)));
            case "/Featured/GetFeatured":
                return Reply.json(featured(call.intParam("type", 0)));
            default:
                return null;
        }
    }

    private JSONObject tabs() throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject tab : catalogue.tabs) {
            int type = tab.getInt("type");
            String group = type == 1001 ? String.valueOf(tab.getInt("listId")) : tab.optString("group");
            String url = group.isEmpty() ? ""
                    : "http://" + StoreApiFamily.HOST + StoreApiFamily.BASE + "/Home/getHomeAppInfo?group_name=" + group;
            data.put(new JSONObject().put("type", type).put("listId", tab.getInt("listId")).put("name", tab.getString("name"))
                    .put("contentUrl", url).put("pullUrl", url).put("remind", 0).put("visible", 1)
                    .put("hasDownloadRelated", type == 1001 ? 1 : 0).put("themeColor", tab.optString("colour")));
        }
        return Catalogue.ok().put("data", new JSONObject().put("tabData", data));
    }

    /** The categories whose apps are in the group, as tabs whose group_name is the category. */
    private JSONObject mustHaveTabs(int group) throws JSONException {
        List<Catalogue.App> apps = catalogue.group(group);
        JSONArray data = new JSONArray();
        for (JSONObject c : catalogue.categories) {
            for (Catalogue.App app : apps) {
                if (app.category == c.getInt("id")) {
                    data.put(new JSONObject().put("group_name", c.getInt("id")).put("name", c.getString("name"))
                            .put("icon", Catalogue.picture(c.getString("colour"), 48, 48)).put("bgcolor", c.getString("colour")));
                    break;
                }
            }
        }
        return Catalogue.ok().put("data", data);
    }

    private JSONObject cards(Call call) throws JSONException {
        List<Catalogue.App> apps = catalogue.group(call.intParam("group_name", 0));
        String action = call.param("action", "");
        List<JSONObject> cards = new ArrayList<>();
        if (action.equals("pull")) {
            apps.sort((a, b) -> b.id.compareTo(a.id));
            cards.addAll(catalogue.appJsons(apps));
        } else if (action.equals("clean")) {
            cards.addAll(catalogue.appJsons(apps));
        } else {
            // first the screens only a jump opens: the first wallpaper category, and the strategy
            // collection of the first game category the group holds
            JSONObject wallpapers = WallpaperFamily.category(1);
            JSONArray banners = new JSONArray().put(new JSONObject().put("type", 39).put("action", "11").put("serial", "")
                    .put("params", String.valueOf(wallpapers.getInt("cateId"))).put("title", wallpapers.getString("title") + " wallpapers")
                    .put("icon", wallpapers.getString("img")));
            for (JSONObject c : catalogue.categories) {
                if ("game".equals(c.optString("type")) && apps.stream().anyMatch(app -> app.category == c.optInt("id"))) {
                    banners.put(new JSONObject().put("type", 39).put("action", "326").put("serial", "strategy_" + c.getInt("id"))
                            .put("params", "").put("title", c.getString("name") + " strategies")
                            .put("icon", Catalogue.picture(c.getString("colour"), 320, 160)));
                    break;
                }
            }
            for (Catalogue.App app : apps.subList(0, Math.min(4, apps.size()))) {
                banners.put(new JSONObject().put("type", 39).put("action", "1").put("serial", app.id).put("params", "")
                        .put("title", app.name).put("icon", Catalogue.picture(app.icon, 320, 160)));
            }
            if (banners.length() > 0) {
                cards.add(new JSONObject().put("type", 39).put("title", "").put("data", banners));
            }
            JSONObject tab = catalogue.tab(call.intParam("group_name", 0));
            if (tab != null && tab.optBoolean("previews") && !apps.isEmpty()) {
                // a tab with previews: its first app's articles, as the preview tab lists them
                cards.add(ArticleFamily.card(catalogue, apps.get(0)));
            }
            for (JSONObject c : catalogue.categories) {
                List<JSONObject> row = new ArrayList<>();
                for (Catalogue.App app : apps) {
                    if (app.category == c.getInt("id")) {
                        row.add(catalogue.appJson(app));
                    }
                }
                if (!row.isEmpty()) {
                    cards.add(new JSONObject().put("type", 33).put("title", c.getString("name")).put("more", 1)
                            .put("action", "316").put("serial", String.valueOf(c.getInt("id")))
                            .put("params", "game".equals(c.optString("type")) ? "1" : "2")
                            .put("data", new JSONArray(row.subList(0, Math.min(3, row.size())))));
                    cards.addAll(row.subList(Math.min(3, row.size()), row.size()));
                }
            }
            JSONArray plugins = catalogue.data.optJSONArray("plugin_cards");
            for (int i = 0; plugins != null && i < plugins.length(); i++) {
                JSONObject plugin = plugins.getJSONObject(i);
                if (plugin.optInt("tab") == call.intParam("group_name", 0)) {
                    cards.add(Math.min(plugin.optInt("position"), cards.size()), new JSONObject(plugin.toString())
                            .put("isPlugin", true).put("md5", Catalogue.md5Hex(LaunchFamily.pluginFile()))
                            .put("url", "http://" + LaunchFamily.PLUGIN_HOST + "/plugin/" + LaunchFamily.PLUGIN_NAME + ".apk"));
                }
            }
        }
        int pos = call.param("default_pos") != null ? call.intParam("default_pos", 0) : call.intParam("start", 0);
        int size = call.param("limit") != null ? call.intParam("limit", 10) : call.intParam("count", 10);
        return Catalogue.page(cards, pos, size);
    }

    private JSONObject today(int group) throws JSONException {
        List<Catalogue.App> apps = catalogue.group(group);
        List<Catalogue.App> picks = new ArrayList<>();
        int first = apps.isEmpty() ? 0 : (int) (System.currentTimeMillis() / 86400000L % apps.size());
        for (int i = 0; i < Math.min(5, apps.size()); i++) {
            picks.add(apps.get((first + i) % apps.size()));
        }
        String colour = picks.isEmpty() ? "#2196F3" : picks.get(0).icon;
        return Catalogue.ok().put("data", new JSONObject().put("group_name", String.valueOf(group))
                .put("name", "Today's picks").put("icon", Catalogue.picture(colour, 48, 48))
                .put("img", Catalogue.picture(colour, 480, 200)).put("desc", "Five apps picked for today")
                .put("type", 318).put("params", "").put("data", new JSONArray(catalogue.appJsons(picks))));
    }

    /** type 1 games, 2 apps, or a group id: a banners row of the top apps, then an app row a category. */
    private JSONObject featured(int type) throws JSONException {
        List<Catalogue.App> apps = type == 1 || type == 2 ? Catalogue.byDownloads(catalogue.ofAppType(type)) : catalogue.group(type);
        JSONArray data = new JSONArray();
        JSONArray banners = new JSONArray();
        for (Catalogue.App app : apps.subList(0, Math.min(4, apps.size()))) {
            banners.put(new JSONObject().put("type", 1).put("name", app.name).put("resource_id", app.id)
                    .put("img", Catalogue.picture(app.icon, 480, 200)).put("icon", Catalogue.picture(app.icon, 480, 200)));
        }
        data.put(new JSONObject().put("type", 6).put("name", "").put("group_name", "banners").put("data", banners));
        for (JSONObject c : catalogue.categories) {
            JSONArray row = new JSONArray();
            for (Catalogue.App app : apps) {
                if (app.category == c.getInt("id") && row.length() < 4) {
                    row.put(catalogue.appJson(app));
                }
            }
            if (row.length() > 0) {
                data.put(new JSONObject().put("type", 0).put("name", c.getString("name"))
                        .put("group_name", String.valueOf(c.getInt("id")))
                        .put("icon", Catalogue.picture(c.getString("colour"), 48, 48))
                        .put("img", Catalogue.picture(c.getString("colour"), 480, 200)).put("data", row));
            }
        }
        return Catalogue.ok().put("data", data);
    }
}
