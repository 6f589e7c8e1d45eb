package storeserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the servers' replacement (tests and the start only): the store API's operation lists on
 * store.example/index.php/Applist/GetAppOperationList, computed from the catalogue. A list id is a
 * group of the catalogue (a home tab's list, a category, a tag or a category's tag) or a chart; parent=1 answers the groups of
 * list_id (see groups), paged by default_pos and limit, each with its first apps (sublimit); any
 * other parent answers the apps of list_id, most downloaded first, paged by default_pos and limit;
 * either with the list's name.
 */
final class ListsFamily implements Family {

    private final Catalogue catalogue;

    ListsFamily(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    @Override
    public Reply serve(Call call) throws JSONException {
        if (!call.host.equals(StoreApiFamily.HOST)
                || !call.path.equals(StoreApiFamily.BASE + "/Applist/GetAppOperationList")) {
            return null;
        }
        int listId = call.intParam("list_id", 0);
        if (call.intParam("parent", 0) == 1) {
            return Reply.json(Catalogue.page(groups(listId, call.intParam("sublimit", 3)),
                    call.intParam("default_pos", 0), call.intParam("limit", 10)).put("name", listName(listId)));
        }
        List<Catalogue.App> apps = catalogue.group(listId);
        // the catalogue's silent list: the apps the client downloads in the background
        JSONObject silent = catalogue.data.getJSONObject("silent_list");
        if (listId == silent.getInt("list_id")) {
            apps = new ArrayList<>();
            for (int i = 0; i < silent.getJSONArray("apps").length(); i++) {
                apps.add(catalogue.byId.get(silent.getJSONArray("apps").getString(i)));
            }
        }
        JSONObject page = Catalogue.page(catalogue.appJsons(apps),
                call.intParam("default_pos", 0), call.intParam("limit", 10));
        return Reply.json(page.put("name", listName(listId)).put("desc", ""));
    }

    /**
     * The groups of a list, each with its first apps (at most sublimit): a special's own groups, a
     * category's tags, the categories of a tag or a home tab; any other list (the charts) is the
     * whole store, a group a category. A group holds the apps it shares with the list.
     */
    List<JSONObject> groups(int listId, int sublimit) throws JSONException {
        JSONObject special = SpecialFamily.special(catalogue, listId);
        boolean whole = special != null || catalogue.tab(listId) == null && catalogue.category(listId) == null
                && catalogue.tag(listId) == null;
        List<Catalogue.App> base = whole ? catalogue.apps : catalogue.group(listId);
        List<JSONObject> candidates = catalogue.category(listId) != null ? catalogue.tags : catalogue.categories;
        if (special != null) {
            candidates = new ArrayList<>();
            JSONArray ids = special.optJSONArray("groups");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                JSONObject group = catalogue.category(ids.getInt(i));
                candidates.add(group != null ? group : catalogue.tag(ids.getInt(i)));
            }
        }
        List<JSONObject> lists = new ArrayList<>();
        for (JSONObject group : candidates) {
            List<Catalogue.App> apps = catalogue.group(group.getInt("id"));
            apps.retainAll(base);
            if (!apps.isEmpty()) {
                lists.add(new JSONObject().put("list_id", group.getInt("id"))
                        .put("list_name", group.getString("name")).put("attr", 0)
                        .put("img", Catalogue.picture(group.getString("colour"), 480, 160))
                        .put("data", new JSONArray(catalogue.appJsons(apps.subList(0, Math.min(apps.size(), sublimit))))));
            }
        }
        return lists;
    }

    private String listName(int listId) throws JSONException {
        // the charts the app opens by their own ids (its top charts, the search screen's) first
        String chart = catalogue.data.getJSONObject("chart_names").optString(String.valueOf(listId));
        if (!chart.isEmpty()) {
            return chart;
        }
        JSONObject group = catalogue.tab(listId);
        if (group == null) {
            group = catalogue.category(listId);
        }
        if (group == null) {
            group = catalogue.tag(listId);
        }
        if (group == null && catalogue.category(listId / 1000) != null) {
            // a category's tag: the tag's name
            group = catalogue.tag(listId % 1000);
        }
        return group == null ? "" : group.getString("name");
    }
}
