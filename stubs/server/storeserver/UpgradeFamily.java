package storeserver;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the servers' replacement (tests and the start only): the store's own upgrade, computed
 * from the catalogue's self_upgrade entry. update.example answers the version query in XML
 * (NeedUpdate "Opt" when the ProgramVersion sent is older than the entry's version, else "No"),
 * then serves FileList.xml (whose MD5 the version answer gives) and the store APK (made from the
 * template) under /store/VERSION/; store.example/index.php/Update/UpdateDesc gives the texts of
 * that version, /Update/UpdateDesc2 the operation dialogs; settings.example gives the version's
 * force-update settings.
 */
final class UpgradeFamily implements Family {
    private static final String HOST = "update.example";
    private final Catalogue catalogue;
    private final JSONObject latest;

    UpgradeFamily(Catalogue catalogue) throws JSONException {
        this.catalogue = catalogue;
        this.latest = catalogue.data.getJSONObject("self_upgrade");
    }

    @Override
    public Reply serve(Call call) throws JSONException {
        String version = latest.getString("version");
        String dir = "/store/" + version + "/";
        if (call.host.equals(HOST)) {
            if (call.path.equals("/cgi-bin/get_mobileassist_mobile_update_info.cgi")) {
                boolean newer = compare(call.param("ProgramVersion", ""), version) < 0;
                String attributes = newer
                        ? "NeedUpdate=\"Opt\" Md5=\"0x" + Catalogue.md5Hex(fileList().getBytes(StandardCharsets.UTF_8))
                        + "\" Size=\"" + apk().length + "\" Url=\"http://" + HOST + dir.substring(0, dir.length() - 1) + "\""
                        : "NeedUpdate=\"No\" Md5=\"\" Size=\"0\" Url=\"\"";
                return Reply.xml("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<UpdateInfo><Version>" + version
                        + "</Version><UpdateProgram " + attributes + "/></UpdateInfo>\n");
            }
            if (call.path.equals(dir + "FileList.xml")) {
                return Reply.xml(fileList());
            }
            if (call.path.equals(dir + apkName())) {
                byte[] apk = apk();
                return Reply.file("application/vnd.android.package-archive", apk, Catalogue.md5Hex(apk));
            }
            return null;
        }
        if (call.host.equals("settings.example") && call.path.equals("/setting/mobomarket_forceupdate_config")) {
            JSONArray force = version.equals(call.param("newVersion")) ? latest.optJSONArray("force") : null;
            return Reply.json(Catalogue.ok().put("retData", force == null ? new JSONArray() : force));
        }
        if (call.host.equals(StoreApiFamily.HOST) && call.path.equals(StoreApiFamily.BASE + "/Update/UpdateDesc")) {
            if (!version.equals(call.param("newVersion"))) {
                return Reply.json(Catalogue.fail(1, "no such version"));
            }
            JSONObject desc = new JSONObject();
            for (String key : new String[] {"packageid", "later_interval", "hide_skip", "check_md5", "silent_net_type",
                    "notification", "dialog"}) {
                desc.put(key, latest.opt(key));
            }
            return Reply.json(Catalogue.ok().put("data", desc));
        }
        if (call.host.equals(StoreApiFamily.HOST) && call.path.equals(StoreApiFamily.BASE + "/Update/UpdateDesc2")) {
            return Reply.json(Catalogue.ok().put("data", operationDialogs(call.param("_branch", "en"))));
        }
        return null;
    }

    /**
     * The operation dialogs of the branch the app asked for, each opening its app's detail (jump
     * type 1), with the app's name in its texts.
     */
    private JSONArray operationDialogs(String branch) throws JSONException {
        JSONArray all = catalogue.data.optJSONArray("operation_dialogs");
        JSONArray dialogs = new JSONArray();
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject dialog = new JSONObject(all.getJSONObject(i).toString());
            Catalogue.App app = catalogue.byId.get((String) dialog.remove("app"));
            if (app == null || !branch.equals(dialog.remove("branch"))) {
                continue;
            }
            dialog.put("data", new JSONObject().put("type", 1).put("serial", app.id).put("name", app.name));
            JSONArray texts = dialog.getJSONArray("dialog");
            for (int k = 0; k < texts.length(); k++) {
                JSONArray features = texts.getJSONObject(k).getJSONArray("features");
                for (int f = 0; f < features.length(); f++) {
                    features.put(f, features.getString(f).replace("%s", app.name));
                }
            }
            dialogs.put(dialog);
        }
        return dialogs;
    }

    private String apkName() throws JSONException {
        return "store_" + latest.getString("version") + ".apk";
    }

    private byte[] apk() throws JSONException {
        return Catalogue.apk(latest.getString("package"), latest.getInt("version_code"), latest.getString("version"),
                latest.getLong("size"));
    }

    private String fileList() throws JSONException {
        byte[] apk = apk();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<FileList>\n");
        xml.append("<File Name=\"").append(apkName()).append("\" Md5=\"").append(Catalogue.md5Hex(apk))
                .append("\" Size=\"").append(apk.length).append("\" Time=\"1577836800\" VersionCode=\"")
                .append(latest.getInt("version_code")).append("\" DocId=\"").append(latest.optString("packageid"))
                .append("\" NeedNotification=\"true\"/>\n");
        JSONArray notes = latest.optJSONArray("notification");
        JSONObject note = notes == null ? null : notes.optJSONObject(0);
        if (note != null) {
            xml.append("<NtfTitle>").append(escape(note.optString("title"))).append("</NtfTitle>\n");
            xml.append("<NtfContent>").append(escape(note.optString("content"))).append("</NtfContent>\n");
        }
        JSONObject features = latest.optJSONObject("features");
        for (Iterator<String> it = features == null ? null : features.keys(); it != null && it.hasNext();) {
            String branch = it.next();
            xml.append("<Features Branch=\"").append(escape(branch)).append("\">");
            JSONArray items = features.getJSONArray(branch);
            for (int i = 0; i < items.length(); i++) {
                xml.append("<Item>").append(escape(items.getString(i))).append("</Item>");
            }
            xml.append("</Features>\n");
        }
        return xml.append("</FileList>\n").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Compares dotted versions number by number; a version without a number counts as not older. */
    static int compare(String a, String b) {
        String[] x = a.split("[^0-9]+");
        String[] y = b.split("[^0-9]+");
        if (a.replaceAll("[^0-9]", "").isEmpty()) {
            return 0;
        }
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }
}
