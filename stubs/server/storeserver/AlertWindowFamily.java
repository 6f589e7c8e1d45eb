package storeserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Part of the servers' replacement (tests and the start only): the floating alert bubble's items
 * (store.example /index.php/AlertWindow/GetItem, AlertWindowManager): the most downloaded app of
 * the catalogue as a recommended app (type 1, with the app's own fields), then the cleaner
 * (type 47), by rank.
 */
final class AlertWindowFamily implements Family {
    private final Catalogue catalogue;

    AlertWindowFamily(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    @Override
    public Reply serve(Call call) throws JSONException {
        if (!call.host.equals("store.example") || !call.path.equals("/index.php/AlertWindow/GetItem")) {
            return null;
        }
        JSONArray items = new JSONArray();
        List<Catalogue.App> ranked = Catalogue.byDownloads(catalogue.apps);
        if (!ranked.isEmpty()) {
            Catalogue.App top = ranked.get(0);
            JSONObject app = catalogue.appJson(top);
            app.put("type", 1).put("rank", 1).put("params", top.id).put("img", app.getString("icon"));
            items.put(app);
        }
        items.put(new JSONObject().put("resource_id", "clean").put("type", 47).put("rank", 2)
                .put("name", "Clean up").put("desc", "Free space on the phone").put("params", ""));
        return Reply.json(new JSONObject().put("retCode", 0).put("data", new JSONObject().put("data", items)));
    }
}
