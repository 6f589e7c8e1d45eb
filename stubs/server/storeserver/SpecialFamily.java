package storeserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the servers' replacement (tests and the start only): the specials, activities and
 * collections on store.example/index.php, computed from the catalogue's specials (a special has
 * groups, categories or tags; one of type 6 is a collection that lists other specials).
 * /Applist/GetSpecial?activity_id= the special with its groups and their first apps (the further
 * groups come from ListsFamily, whose list id is the special's); /Applist/GetActivity the special
 * as one activity page: its groups' apps in one list and its image list (the first six, then
 * GetImgList?list_id= the special from manual_pos + default_pos): their screenshots; /Special/GetMoreSpecialEntry two more specials of the
 * collection list_id beside activity_id; /Special/GetSpecialCollections?list_id= and
 * /Applist/GetRecommendedList/list_id/ID the specials a collection lists; /Special/GetCollectionsNew
 * ?list_id= the apps of a catalogue group as resources that open their detail (action 1). Lists
 * page by default_pos and limit; an unknown special is an error.
 */
final class SpecialFamily implements Family {
    private static final String RECOMMENDED = "/Applist/GetRecommendedList/list_id/";
    private final Catalogue catalogue;

    SpecialFamily(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    static JSONObject special(Catalogue catalogue, int id) throws JSONException {
        JSONArray specials = catalogue.data.optJSONArray("specials");
        for (int i = 0; specials != null && i < specials.length(); i++) {
            if (specials.getJSONObject(i).getInt("id") == id) {
                return specials.getJSONObject(i);
            }
        }
        return null;
    }

    @Override
    public Reply serve(Call call) throws JSONException {
        if (!call.host.equals(StoreApiFamily.HOST) || !call.path.startsWith(StoreApiFamily.BASE + "/")) {
            return null;
        }
        String path = call.path.substring(StoreApiFamily.BASE.length());
        int pos = call.intParam("default_pos", 0);
        int limit = call.intParam("limit", 10);
        if (path.startsWith(RECOMMENDED)) {
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject s : members(path.substring(RECOMMENDED.length()).replaceAll("\\D.*", ""))) {
                items.add(new JSONObject().put("serial", String.valueOf(s.getInt("id"))).put("name", s.getString("name"))
                        .put("img", Catalogue.picture(s.getString("colour"), 480, 200)).put("type", s.optInt("type", 4)));
            }
            return Reply.json(Catalogue.ok().put("data", new JSONArray(items)));
        }
        switch (path) {
            case "/Applist/GetSpecial":
            case "/Applist/GetActivity":
                return Reply.json(page(call.intParam("activity_id", 0), path.endsWith("GetActivity")));
            case "/Applist/GetImgList":
                return Reply.json(Catalogue.page(images(call.intParam("list_id", 0)), pos + call.intParam("manual_pos", 0), limit));
            case "/Special/GetMoreSpecialEntry": {
                JSONArray data = new JSONArray();
                for (JSONObject s : members(call.param("list_id", ""))) {
                    if (s.getInt("id") != call.intParam("activity_id", 0) && data.length() < 2) {
                        data.put(new JSONObject().put("activity_id", String.valueOf(s.getInt("id")))
                                .put("img", Catalogue.picture(s.getString("colour"), 240, 120)));
                    }
                }
                return Reply.json(Catalogue.ok().put("data", data));
            }
            case "/Special/GetSpecialCollections": {
                List<JSONObject> items = new ArrayList<>();
                for (JSONObject s : members(call.param("list_id", ""))) {
                    JSONArray icons = new JSONArray();
                    for (Catalogue.App app : apps(s.getInt("id")).subList(0, Math.min(3, apps(s.getInt("id")).size()))) {
                        icons.put(Catalogue.picture(app.icon, 72, 72));
                    }
                    items.add(new JSONObject().put("activity_id", String.valueOf(s.getInt("id"))).put("name", s.getString("name"))
                            .put("desc", s.optString("desc")).put("type", s.optInt("type", 4)).put("count", apps(s.getInt("id")).size())
                            .put("themeImage", Catalogue.picture(s.getString("colour"), 480, 200)).put("iconArray", icons));
                }
                return Reply.json(Catalogue.page(items, pos, limit));
            }
            case "/Special/GetCollectionsNew": {
                List<JSONObject> items = new ArrayList<>();
                for (Catalogue.App app : catalogue.group(call.intParam("list_id", 0))) {
                    items.add(new JSONObject().put("resource_id", app.id).put("name", app.name).put("desc", app.brief)
                            .put("type", 1).put("img", Catalogue.picture(app.icon, 240, 240)).put("serial", app.id)
                            .put("action", 1).put("params", ""));
                }
                return Reply.json(Catalogue.page(items, pos, limit));
            }
            default:
                return null;
        }
    }

    /** The specials a collection lists (none for an unknown or plain one). */
    private List<JSONObject> members(String collection) throws JSONException {
        List<JSONObject> members = new ArrayList<>();
        JSONObject special = collection.matches("\\d+") ? special(catalogue, Integer.parseInt(collection)) : null;
        JSONArray ids = special == null ? null : special.optJSONArray("specials");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            members.add(special(catalogue, ids.getInt(i)));
        }
        return members;
    }

    /** The apps of a special's groups, each once, most downloaded first. */
    private List<Catalogue.App> apps(int id) throws JSONException {
        List<Catalogue.App> apps = new ArrayList<>();
        JSONObject special = special(catalogue, id);
        JSONArray groups = special == null ? null : special.optJSONArray("groups");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            for (Catalogue.App app : catalogue.group(groups.getInt(i))) {
                if (!apps.contains(app)) {
                    apps.add(app);
                }
            }
        }
        return Catalogue.byDownloads(apps);
    }

    /** The screenshots of a special's apps. */
    private List<JSONObject> images(int id) throws JSONException {
        List<JSONObject> images = new ArrayList<>();
        for (Catalogue.App app : apps(id)) {
            for (String shot : app.screenshots) {
                images.add(new JSONObject().put("pic_id", Integer.parseInt(app.id) * 10 + images.size() % 10)
                        .put("img", Catalogue.picture(shot, 480, 800)).put("originImg", Catalogue.picture(shot, 120, 200)));
            }
        }
        return images;
    }

    /** A special (its groups) or an activity (one app list and an image list), as ObtainActivityDataTask reads it. */
    private JSONObject page(int id, boolean activity) throws JSONException {
        JSONObject special = special(catalogue, id);
        if (special == null) {
            return Catalogue.fail(1, "no such special: " + id);
        }
        List<JSONObject> list = activity ? catalogue.appJsons(apps(id))
                : new ListsFamily(catalogue).groups(id, 10);
        JSONObject apps = new JSONObject().put("id", id).put("data", new JSONArray(list)).put("hasmore", false)
                .put("default_pos", list.size()).put("manual_pos", 0).put("is_multiple_special", 1).put("is_download_all", 1);
        JSONObject data = new JSONObject().put("name", special.getString("name")).put("desc", special.optString("desc"))
                .put("status", 0).put("is_show_banner", 1).put("app_list", apps)
                .put("banner", new JSONObject().put("data", new JSONArray().put(new JSONObject()
                        .put("img", Catalogue.picture(special.getString("colour"), 480, 200)))));
        if (activity) {
            List<JSONObject> images = images(id);
            data.put("img_list", new JSONObject().put("id", id).put("data", new JSONArray(images.subList(0, Math.min(6, images.size())))));
        }
        return Catalogue.ok().put("data", data);
    }
}
