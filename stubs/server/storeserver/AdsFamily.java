package storeserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Part of the servers' replacement (tests and the start only): the ad configs (the ad networks
 * themselves are stand-ins in stubs/sdk). config.example/setting/store_fb_config gives the
 * Facebook ad placements (AdsManager): one list placement per app tab of the catalogue
 * (home_list_<listId>, an ad after the second card), the cleaner's result list and the ad
 * notification. adsbusiness.example/config/report_list gives the ads-business tracking addresses
 * (ConfigRequest), "not_change" when the client already has this config's timestamp; the
 * tracking pings themselves (adsbusiness.example/report/..., and the impression address of each
 * sponsored app's offer, Catalogue.appJson) are recorded for pings(). The popup
 * ads (https, through TlsTunnel): config.example/setting/store_offer_scene gives the catalogue's
 * popup_policies, offers.example/.../OfferList/getOfferListNew the most downloaded apps (limit),
 * each offered in every popup whose policy is on (its scene mask).
 */
public final class AdsFamily implements Family {
    static final String HOST = "adsbusiness.example";
    private final Catalogue catalogue;
    private final List<String> pings = Collections.synchronizedList(new ArrayList<String>());

    AdsFamily(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    /** Path and query of each tracking ping received, in order. */
    public List<String> pings() {
        return new ArrayList<>(pings);
    }

    private static JSONObject placement(String event, boolean cache, int... positions) throws JSONException {
        JSONArray list = new JSONArray();
        for (int position : positions) {
            list.put(new JSONObject().put("position", position));
        }
        return new JSONObject().put("event", event).put("placement_id", "standin-" + event)
                .put("is_cache", cache ? 1 : 0).put("list", list);
    }

    private static JSONObject report() throws JSONException {
        JSONObject report = new JSONObject();
        for (String kind : new String[] {"impression", "click", "install", "download", "active"}) {
            report.put(kind + "_url", "http://" + HOST + "/report/" + kind);
        }
        return report;
    }

    /** The scene bit of each popup event (the app's PopupType values). */
    private static int sceneBit(String event) {
        switch (event) {
            case "ad_floating": return 1 << 1;
            case "unlock_screen": return 1 << 2;
            case "lightup_screen": return 1 << 3;
            case "ad_notif": return 1 << 4;
            default: return 0;
        }
    }

    private JSONObject offers(int limit) throws JSONException {
        int scene = 0;
        JSONArray policies = catalogue.data.getJSONObject("popup_policies").getJSONArray("data");
        for (int i = 0; i < policies.length(); i++) {
            JSONObject policy = policies.getJSONObject(i);
            if (policy.optInt("state") == 1) {
                scene |= sceneBit(policy.getString("event"));
            }
        }
        JSONArray data = new JSONArray();
        for (Catalogue.App app : Catalogue.byDownloads(catalogue.apps)) {
            if (data.length() < limit) {
                data.put(catalogue.appJson(app).put("scene", scene));
            }
        }
        return new JSONObject().put("retCode", 0).put("data", data);
    }

    @Override
    public Reply serve(Call call) throws JSONException {
        if (call.host.equals("config.example") && call.path.equals("/setting/store_offer_scene")) {
            return Reply.json(catalogue.data.getJSONObject("popup_policies"));
        }
        if (call.host.equals("offers.example") && call.path.endsWith("/OfferList/getOfferListNew")) {
            return Reply.json(offers(call.intParam("limit", 30)));
        }
        if (call.host.equals("config.example") && call.path.equals("/setting/store_fb_config")) {
            JSONArray data = new JSONArray();
            for (JSONObject tab : catalogue.tabs) {
                if (tab.has("app_type")) {
                    data.put(placement("home_list_" + tab.getInt("listId"), true, 2));
                }
            }
            data.put(placement("clean_result", true, 0));
            data.put(placement("notification", false, 0));
            return Reply.json(new JSONObject().put("retCode", 0).put("data", data));
        }
        if (!call.host.equals(HOST)) {
            return null;
        }
        if (call.path.equals("/config/report_list")) {
            JSONObject report = report();
            long timestamp = Math.abs((long) report.toString().hashCode());
            return Reply.json(new JSONObject().put("errno", 0).put("product", call.param("pkg", ""))
                    .put("timestamp", timestamp)
                    .put("not_change", String.valueOf(timestamp).equals(call.param("timestamp")) ? 1 : 0)
                    .put("report", report));
        }
        pings.add(call.pathAndQuery());
        return Reply.text(200, "ok");
    }
}
