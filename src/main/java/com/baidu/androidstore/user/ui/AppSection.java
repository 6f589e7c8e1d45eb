/*
 * Builds one app section of the user-center page from a JSON object. It copies the title, type,
 * tips and taskid strings, then turns each object in the list array into an AppInfoOv and fills
 * that app's status through ObtainDataUtils with the application context. parse returns null when
 * no app survives, so callers only add sections that hold at least one app.
 */
package com.baidu.androidstore.user.ui;

import android.content.Context;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.json.JsonArray;
import com.baidu.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class AppSection {
    public String title;

    public String type;

    public String tips;

    public String taskId;

    public List<AppInfoOv> apps;

    /**
     * Entries that are not objects are skipped. A list that is absent, empty or holds only such
     * entries yields null rather than an empty section.
     */
    public static AppSection parse(JsonObject obj) {
        Context context = StoreApplication.getAppContext();
        AppSection section = new AppSection();

        section.title = obj.getStringValue("title");
        section.type = obj.getStringValue("type");
        section.tips = obj.getStringValue("tips");
        section.taskId = obj.getStringValue("taskid");

        JsonArray array = obj.getArray("list");
        if ((array != null) && (array.length() > 0)) {
            final int N = array.length();
            section.apps = new ArrayList<AppInfoOv>(N);

            for (int i = 0; i < N; i++) {
                JsonObject o = array.getObject(i);
                if (o == null) {
                    continue;
                }
                AppInfoOv app = AppInfoOv.fromParser(o);
                ObtainDataUtils.fillAppStatus(context, app);
                section.apps.add(app);
            }
        }
        return ((section.apps == null) || (section.apps.size() == 0)) ? null
                : section;
    }
}
