package storeserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Part of the servers' replacement (tests and the start only): the store's push host
 * (push.store.example). /push/getUserTag gives the tags the device should have on the push
 * service (ExtPushTagsTask): its country's tag and one interest tag per app tab of the catalogue;
 * /push/reportAction records what became of a push message (NotifyActionReporter), for a test to
 * read back with reports().
 */
public final class PushFamily implements Family {
    private final Catalogue catalogue;
    private final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

    PushFamily(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    /** "msgid:action" of each report received, in order. */
    public List<String> reports() {
        return new ArrayList<>(reports);
    }

    @Override
    public Reply serve(Call call) throws JSONException {
        if (!call.host.equals("push.store.example")) {
            return null;
        }
        JSONObject reply = new JSONObject();
        if (call.path.equals("/push/getUserTag")) {
            JSONArray tags = new JSONArray();
            tags.put("country_" + call.param("_branch", "us").toLowerCase(Locale.ROOT));
            for (JSONObject tab : catalogue.tabs) {
                if (tab.has("app_type")) {
                    tags.put(tab.getString("name").toLowerCase(Locale.ROOT) + "_" + tab.getInt("listId"));
                }
            }
            reply.put("errno", 0).put("data", new JSONObject().put("tagList", tags));
            return Reply.json(reply);
        }
        if (call.path.equals("/push/reportAction")) {
            reports.add(call.param("msgid") + ":" + call.param("action"));
            return Reply.json(reply.put("errno", 0));
        }
        return Reply.json(reply.put("errno", 404));
    }
}
