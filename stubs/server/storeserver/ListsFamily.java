package storeserver;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the servers' replacement (tests and the start only): the store API's operation lists on
 * store.example/index.php/Applist/GetAppOperationList, computed from the catalogue. A list id is a
 * group of the catalogue (a home tab's list, a category or a tag); parent=1 answers every category
 * as a list with its first apps (sublimit), any other parent answers the apps of list_id, most
 * downloaded first, paged by default_pos and limit, with the list's name.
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
        if (call.intParam("parent", 0) == 1) {
            JSONArray lists = new JSONArray();
            for (JSONObject category : catalogue.categories) {
                List<JSONObject> apps = catalogue.appJsons(catalogue.group(category.getInt("id")));
                int limit = Math.min(apps.size(), call.intParam("sublimit", 3));
                lists.put(new JSONObject().put("list_id", category.getInt("id"))
                        .put("list_name", category.getString("name")).put("attr", 0)
                        .put("img", Catalogue.picture(category.getString("colour"), 480, 160))
                        .put("data", new JSONArray(apps.subList(0, limit))));
            }
            return Reply.json(Catalogue.ok().put("data", lists).put("hasmore", false));
        }
        int listId = call.intParam("list_id", 0);
        JSONObject page = Catalogue.page(catalogue.appJsons(catalogue.group(listId)),
                call.intParam("default_pos", 0), call.intParam("limit", 10));
        return Reply.json(page.put("name", listName(listId)).put("desc", ""));
    }

    private String listName(int listId) throws JSONException {
        JSONObject group = catalogue.tab(listId);
        if (group == null) {
            group = catalogue.category(listId);
        }
        if (group == null) {
            group = catalogue.tag(listId);
        }
        return group == null ? "" : group.getString("name");
    }
}
