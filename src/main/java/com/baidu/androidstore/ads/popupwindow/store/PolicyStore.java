/*
 * Persists each popup policy as a JSON string in a private preferences file, with one entry per
 * popup type name. Saving a policy of a type replaces the earlier policy of that type.
 */
package com.baidu.androidstore.ads.popupwindow.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.androidstore.ads.popupwindow.ov.PolicyOv;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the last applied policy of each popup type, so that a restarted popup service has them
 * before the next fetch.
 */
public class PolicyStore {
    private final SharedPreferences prefs;

    public PolicyStore(Context context) {
        prefs = context.getSharedPreferences("popup_policies", Context.MODE_PRIVATE);
    }

    public List<PolicyOv> loadPolicies() {
        List<PolicyOv> policies = new ArrayList<PolicyOv>();
        // Each stored value is parsed on its own. An entry that fails to parse is logged and
        // skipped, so one bad entry does not fail the whole load. The list follows the map's
        // order, not the order of the types.
        for (Object value : prefs.getAll().values()) {
            try {
                PolicyOv ov = PolicyOv.fromJson(new JSONObject(String.valueOf(value)));
                if (ov != null) {
                    policies.add(ov);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return policies;
    }

    public void savePolicy(PolicyOv ov) {
        // A policy whose type or JSON is null leaves the stored entry unchanged.
        if (ov.getType() != null && ov.toJson() != null) {
            prefs.edit().putString(ov.getType().name(), ov.toJson()).apply();
        }
    }
}
