package storeserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the servers' replacement (tests and the start only): what the start and the home screen
 * fetch beside the tabs and card lists. The splash images (/Applist/GetRecommendedList, lists
 * 44125 active and 44124 festival), the operation entrance (/Entrance/getEntranceInfo), the
 * must-have lists (/Applist/GetAppOperationList: 44927 the first-start popup's apps, 44929 the
 * ones it pops up; ListsFamily answers the other lists), the tool box's items (/ToolBox/getItems)
 * and the card plugins (androidapp.example /index.php/Plugin/GetPlugin and the plugin file it
 * names). Computed from the catalogue and the request.
 */
final class LaunchFamily implements Family {
    static final String PLUGIN_HOST = "androidapp.example";
    static final String PLUGIN_NAME = "store_card";
    static final int PLUGIN_CARD_TYPE = 600;
    private static final int MUST_HAVE_ALL = 44927, MUST_HAVE_POPUP = 44929;

    private final Catalogue catalogue;

    LaunchFamily(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    @Override
    public Reply serve(Call call) throws JSONException {
        if (call.host.equals(PLUGIN_HOST)) {
            if (call.path.startsWith("/plugin/")) {
                byte[] file = pluginFile();
                return Reply.file("application/vnd.android.package-archive", file, Catalogue.md5Hex(file));
            }
            return call.path.endsWith("/Plugin/GetPlugin") ? Reply.json(plugins()) : null;
        }
        if (!call.host.equals(StoreApiFamily.HOST) || !call.path.startsWith(StoreApiFamily.BASE + "/")) {
            return null;
        }
        switch (call.path.substring(StoreApiFamily.BASE.length())) {
            case "/Applist/GetAppOperationList":
                // the must-have lists; ListsFamily answers the others
                int listId = call.intParam("list_id", 0);
                return listId == MUST_HAVE_ALL || listId == MUST_HAVE_POPUP
                        ? Reply.json(operationList(listId, call.intParam("parent", 1))) : null;
            case "/Applist/GetRecommendedList":
                return Reply.json(splash(call.intParam("list_id", 0)));
            case "/Entrance/getEntranceInfo":
                Catalogue.App first = catalogue.group(0).get(0);
                return Reply.json(Catalogue.ok().put("data", new JSONArray().put(new JSONObject().put("type", 1)
                        .put("action", 1).put("name", "Try " + first.name).put("serial", first.pkg).put("params", "")
                        .put("img", Catalogue.picture(first.icon, 96, 96)))));
            case "/ToolBox/getItems":
                return Reply.json(Catalogue.ok().put("data", toolBox()));
            default:
                return null;
        }
    }

    /**
     * parent=1 (the request's default) asks for the list as groups, each its apps; else a flat list.
     * 44927 holds the store's top nine, 44929 the top three games that 44927 does not hold.
     */
    private JSONObject operationList(int listId, int parent) throws JSONException {
        List<Catalogue.App> all = catalogue.group(0);
        all = all.subList(0, Math.min(9, all.size()));
        List<Catalogue.App> apps = all;
        if (listId == MUST_HAVE_POPUP) {
            apps = Catalogue.byDownloads(catalogue.ofAppType(1));
            apps.removeAll(all);
            apps = apps.subList(0, Math.min(3, apps.size()));
        }
        String name = listId == MUST_HAVE_ALL ? "Must-have" : "Must-have games";
        JSONArray data = new JSONArray();
        for (Catalogue.App app : apps) {
            data.put(catalogue.appJson(app));
        }
        if (parent == 1) {
            data = new JSONArray().put(new JSONObject().put("list_id", listId).put("list_name", name)
                    .put("attr", 0).put("img", "").put("data", data));
        }
        return Catalogue.ok().put("data", data).put("name", name).put("desc", name + " apps")
                .put("hasmore", false).put("manual_pos", 0).put("default_pos", apps.size());
    }

    /**
     * A splash valid between the catalogue's splash times (local "yyyy-MM-dd HH:mm:ss", as the app
     * compares them), shown 2 s, opening the most downloaded app's detail (by its id, as the home
     * banners do).
     */
    private JSONObject splash(int listId) throws JSONException {
        JSONObject times = catalogue.data.getJSONObject("splash");
        JSONArray data = new JSONArray();
        if (listId == 44125 || listId == 44124) {
            Catalogue.App app = catalogue.group(0).get(0);
            data.put(new JSONObject().put("type", 1)
                    .put("img", Catalogue.picture(listId == 44125 ? "#3F51B5" : "#E91E63", 480, 800))
                    .put("name", listId == 44125 ? "Store week" : "Holiday").put("serial", app.id)
                    .put("params", "").put("ext2", new JSONObject().put("showtime", 2000)));
        }
        return Catalogue.ok().put("data", data).put("starttime", times.getString("starttime"))
                .put("endtime", times.getString("endtime"));
    }

    /**
     * The tool box's items (all of date type 0): a category's app list (jump 315 with the
     * category as its list) named and coloured as the category, or a page of the app by its jump
     * type.
     */
    private JSONArray toolBox() throws JSONException {
        JSONArray all = catalogue.data.optJSONArray("tool_box");
        JSONArray items = new JSONArray();
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject entry = all.getJSONObject(i);
            JSONObject category = catalogue.category(entry.optInt("category"));
            JSONObject named = category != null ? category : entry;
            items.put(new JSONObject().put("type", entry.getInt("type")).put("rank", entry.optInt("rank"))
                    .put("resource_id", String.valueOf(category != null ? category.getInt("id") : i + 1))
                    .put("name", named.getString("name")).put("params", "").put("date_type", 0)
                    .put("icon", Catalogue.picture(named.getString("colour"), 96, 96)));
        }
        return items;
    }

    /** One card plugin (folder type 0), with the MD5 of its file. The file is not signed with the store's key. */
    private static JSONObject plugins() throws JSONException {
        JSONArray data = new JSONArray().put(new JSONObject().put("plugin_name", PLUGIN_NAME).put("type", 0)
                .put("version", 1).put("status", 0).put("sdkver", 1)
                .put("url", "http://" + PLUGIN_HOST + "/plugin/" + PLUGIN_NAME + ".apk")
                .put("md5", Catalogue.md5Hex(pluginFile())));
        return new JSONObject().put("errno", 0).put("data", data);
    }

    /** A plugin package: a zip holding the card config the plugin loader reads. */
    static byte[] pluginFile() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                ZipEntry entry = new ZipEntry("res/xml/config.xml");
                entry.setTime(315532800000L);
                zip.putNextEntry(entry);
                zip.write(("<cards><card type=\"" + PLUGIN_CARD_TYPE + "\" clazz=\"com.example.plugin.StoreCard\"/></cards>")
                        .getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
