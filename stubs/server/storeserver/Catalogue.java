package storeserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the servers' replacement (tests and the start only): the store's data, read from
 * stubs/server/catalogue.json (apps with their categories, tags, versions, sizes, colours of icon
 * and screenshots; the home tabs; the client config; the store's own latest version), and the
 * JSON shape in which the store API describes an app. Pictures are plain colours served by
 * FilesFamily; each app's APK is a small zip made from a template (its manifest entry names the
 * package and version), padded to the catalogue's size, so that its MD5 given here checks.
 */
final class Catalogue {
    static final String IMG = "http://img.appstore.example/public/uploads/";
    static final String DOWNLOAD = "http://download.appstore.example/public/uploads/";

    static final class App {
        String id, pkg, name, brief, description, icon, publisher, changes, versionName, offerId;
        int category, versionCode, minSdk, score;
        long size, downloads;
        final List<String> screenshots = new ArrayList<>();
        final List<Integer> tags = new ArrayList<>();
        boolean game, important;
        int rank;
    }

    final List<App> apps = new ArrayList<>();
    final Map<String, App> byId = new HashMap<>();
    final Map<String, App> byPackage = new HashMap<>();
    final List<JSONObject> categories = new ArrayList<>();
    final List<JSONObject> tags = new ArrayList<>();
    final List<JSONObject> tabs = new ArrayList<>();
    final JSONObject data;
    private final Map<String, String> md5s = new HashMap<>();

    private Catalogue(JSONObject data) throws JSONException {
        this.data = data;
        addAll(data.getJSONArray("categories"), categories);
        addAll(data.getJSONArray("tags"), tags);
        addAll(data.getJSONArray("tabs"), tabs);
        JSONArray list = data.getJSONArray("apps");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            App app = new App();
            app.id = o.getString("id");
            app.pkg = o.getString("package");
            app.name = o.getString("name");
            app.brief = o.optString("brief");
            app.description = o.optString("description");
            app.icon = o.getString("icon");
            app.publisher = o.optString("publisher");
            app.changes = o.optString("changes");
            app.category = o.getInt("category");
            app.versionCode = o.getInt("version_code");
            app.versionName = o.getString("version_name");
            app.minSdk = o.optInt("min_sdk", 1);
            app.score = o.optInt("score");
            app.size = o.getLong("size");
            app.downloads = o.optLong("downloads");
            app.offerId = o.optString("offer_id");
            app.important = o.optBoolean("important_update");
            JSONArray shots = o.optJSONArray("screenshots");
            for (int k = 0; shots != null && k < shots.length(); k++) {
                app.screenshots.add(shots.getString(k));
            }
            JSONArray t = o.optJSONArray("tags");
            for (int k = 0; t != null && k < t.length(); k++) {
                app.tags.add(t.getInt(k));
            }
            JSONObject category = category(app.category);
            app.game = category != null && "game".equals(category.optString("type"));
            apps.add(app);
            byId.put(app.id, app);
            byPackage.put(app.pkg, app);
        }
        List<App> ranked = byDownloads(apps);
        for (int i = 0; i < ranked.size(); i++) {
            ranked.get(i).rank = i + 1;
        }
    }

    private static void addAll(JSONArray array, List<JSONObject> to) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            to.add(array.getJSONObject(i));
        }
    }

    /** Reads catalogue.json from stubs/server under the working folder or above the classes. */
    static Catalogue load() throws IOException {
        List<File> places = new ArrayList<>();
        places.add(new File(System.getProperty("user.dir"), "stubs/server/catalogue.json"));
        try {
            File classes = new File(Catalogue.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (File dir = classes; dir != null; dir = dir.getParentFile()) {
                places.add(new File(dir, "stubs/server/catalogue.json"));
            }
        } catch (Exception e) {
            // only the working folder is tried
        }
        for (File file : places) {
            if (file.isFile()) {
                try {
                    return new Catalogue(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
                } catch (JSONException e) {
                    throw new IOException(file + ": " + e.getMessage(), e);
                }
            }
        }
        throw new IOException("stubs/server/catalogue.json not found from " + places.get(0));
    }

    JSONObject category(int id) {
        for (JSONObject c : categories) {
            if (c.optInt("id") == id) {
                return c;
            }
        }
        return null;
    }

    JSONObject tag(int id) {
        for (JSONObject t : tags) {
            if (t.optInt("id") == id) {
                return t;
            }
        }
        return null;
    }

    JSONObject tab(int listId) {
        for (JSONObject t : tabs) {
            if (t.optInt("listId") == listId) {
                return t;
            }
        }
        return null;
    }

    static List<App> byDownloads(List<App> list) {
        List<App> sorted = new ArrayList<>(list);
        sorted.sort(Comparator.comparingLong((App a) -> a.downloads).reversed());
        return sorted;
    }

    /** Apps whose category is of this app type: 1 games, 2 apps, anything else all. */
    List<App> ofAppType(int appType) {
        List<App> list = new ArrayList<>();
        for (App app : apps) {
            if (appType != 1 && appType != 2 || app.game == (appType == 1)) {
                list.add(app);
            }
        }
        return list;
    }

    List<App> inCategory(int category) {
        List<App> list = new ArrayList<>();
        for (App app : apps) {
            if (app.category == category) {
                list.add(app);
            }
        }
        return list;
    }

    List<App> withTag(int tag) {
        List<App> list = new ArrayList<>();
        for (App app : apps) {
            if (app.tags.contains(tag)) {
                list.add(app);
            }
        }
        return list;
    }

    /**
     * The apps a group id names, most downloaded first: a home tab's list id (its app type and
     * tag), a category, a tag, a category's tag (category * 1000 + tag: that category's apps with
     * the tag); any other group is the whole store.
     */
    List<App> group(int id) {
        JSONObject tab = tab(id);
        if (tab != null) {
            List<App> list = ofAppType(tab.optInt("app_type"));
            if (tab.has("tag")) {
                list.retainAll(withTag(tab.optInt("tag")));
            }
            return byDownloads(list);
        }
        if (category(id) != null) {
            return byDownloads(inCategory(id));
        }
        if (tag(id) != null) {
            return byDownloads(withTag(id));
        }
        if (category(id / 1000) != null && tag(id % 1000) != null) {
            List<App> list = inCategory(id / 1000);
            list.retainAll(withTag(id % 1000));
            return byDownloads(list);
        }
        return byDownloads(apps);
    }

    /** URL of a plain picture of this colour ("#RRGGBB"), served by FilesFamily. */
    static String picture(String colour, int width, int height) {
        return IMG + "png/" + colour.replace("#", "").toUpperCase(Locale.ROOT) + "_" + width + "x" + height + ".png";
    }

    static String apkUrl(App app) {
        return DOWNLOAD + "apk/" + app.pkg + "_" + app.versionCode + ".apk";
    }

    /**
     * The store's description of an app, with the keys the app's parsers read (AppInfoOv,
     * AppUpdateInfo, the cards); "type" 1 makes it an app card where a card list holds it. A
     * sponsored app (offer_id in the catalogue) carries its offer and impression address.
     */
    JSONObject appJson(App app) throws JSONException {
        JSONObject category = category(app.category);
        JSONObject o = new JSONObject();
        o.put("type", 1);
        o.put("docid", app.id);
        o.put("packageid", app.id);
        o.put("resource_id", app.id);
        o.put("package", app.pkg);
        o.put("sname", app.name);
        o.put("name", app.name);
        o.put("man_brief", app.brief);
        o.put("desc", app.description);
        o.put("signmd5", md5Hex(app.publisher.getBytes(StandardCharsets.UTF_8)));
        o.put("apkmd5", apkMd5(app));
        o.put("minsdk", app.minSdk);
        o.put("versioncode", app.versionCode);
        o.put("versionname", app.versionName);
        o.put("size", app.size);
        o.put("icon", picture(app.icon, 72, 72));
        o.put("download_inner", apkUrl(app));
        o.put("all_download", app.downloads);
        o.put("score", app.score);
        o.put("cateid", app.category);
        o.put("catename", category == null ? "" : category.optString("name"));
        o.put("ext2", labels(app));
        if (!app.offerId.isEmpty()) {
            // a sponsored app: the ad-redirect offer, whose tracking pings AdsFamily records
            String query = "?offer=" + app.offerId + "&package=" + app.pkg;
            o.put("offer_id", app.offerId).put("offer_source", "redirect")
                    .put("impression_url", "http://" + AdsFamily.HOST + "/report/impression" + query);
            for (String kind : new String[] {"impress", "click", "install", "active", "download"}) {
                o.put(kind + "_u", "http://" + AdsFamily.HOST + "/report/offer_" + kind + query);
            }
        }
        if (app.game) {
            // the entry to the game's strategies (StrategyFamily) on its card and detail
            o.put("accessory", new JSONObject().put("accessory_desc", "Guides, videos and GIFs for " + app.name)
                    .put("accessory_type", 1).put("icon", picture(app.icon, 48, 48)));
        }
        return o;
    }

    /** ColorTag text for the list rows: "Hot" for the five most downloaded, then the app's first tag. */
    private String labels(App app) {
        StringBuilder sb = new StringBuilder(";");
        if (app.rank <= 5) {
            sb.append(";Hot|#F44336");
        }
        if (!app.tags.isEmpty()) {
            JSONObject tag = tag(app.tags.get(0));
            if (tag != null) {
                sb.append(';').append(tag.optString("name")).append('|').append(tag.optString("colour"));
            }
        }
        return sb.toString();
    }

    synchronized String apkMd5(App app) {
        String key = app.pkg + "_" + app.versionCode;
        String md5 = md5s.get(key);
        if (md5 == null) {
            md5 = md5Hex(apk(app));
            md5s.put(key, md5);
        }
        return md5;
    }

    byte[] apk(App app) {
        return apk(app.pkg, app.versionCode, app.versionName, app.size);
    }

    /**
     * A zip with AndroidManifest.xml and META-INF/MANIFEST.MF, and a stored filler entry that
     * brings it to size bytes; fixed entry times keep its MD5 the same from run to run.
     */
    static byte[] apk(String pkg, int versionCode, String versionName, long size) {
        byte[] bare = zip(pkg, versionCode, versionName, null);
        String filler = "assets/filler.bin";
        long fill = size - bare.length - 30 - 46 - 2L * filler.length();
        return fill < 0 ? bare : zip(pkg, versionCode, versionName, new byte[(int) fill]);
    }

    private static byte[] zip(String pkg, int versionCode, String versionName, byte[] filler) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                put(zip, "META-INF/MANIFEST.MF", "Manifest-Version: 1.0\r\nCreated-By: storeserver\r\n\r\n"
                        .getBytes(StandardCharsets.UTF_8));
                put(zip, "AndroidManifest.xml", ("<manifest package=\"" + pkg + "\" android:versionCode=\"" + versionCode
                        + "\" android:versionName=\"" + versionName + "\"/>\n").getBytes(StandardCharsets.UTF_8));
                if (filler != null) {
                    put(zip, "assets/filler.bin", filler);
                }
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void put(ZipOutputStream zip, String name, byte[] content) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(content.length);
        entry.setCompressedSize(content.length);
        CRC32 crc = new CRC32();
        crc.update(content);
        entry.setCrc(crc.getValue());
        entry.setTime(1577836800000L);
        zip.putNextEntry(entry);
        zip.write(content);
        zip.closeEntry();
    }

    static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject ok() throws JSONException {
        return new JSONObject().put("retCode", 0).put("retMsg", "ok");
    }

    static JSONObject fail(int code, String message) throws JSONException {
        return new JSONObject().put("retCode", code).put("retMsg", message);
    }

    /**
     * An answer holding items[pos, pos + size) as data, with the paging keys the app's parsers
     * read back for the next request: default_pos (where the next page starts), manual_pos,
     * hasmore (hasMore for RelatedAppTask) and totalcount.
     */
    static JSONObject page(List<JSONObject> items, int pos, int size) throws JSONException {
        pos = Math.max(0, Math.min(pos, items.size()));
        int end = Math.min(items.size(), pos + Math.max(size, 1));
        JSONArray data = new JSONArray();
        for (JSONObject item : items.subList(pos, end)) {
            data.put(item);
        }
        return ok().put("data", data).put("default_pos", end).put("manual_pos", 0)
                .put("hasmore", end < items.size()).put("hasMore", end < items.size())
                .put("totalcount", items.size());
    }

    List<JSONObject> appJsons(List<App> list) throws JSONException {
        List<JSONObject> json = new ArrayList<>();
        for (App app : list) {
            json.add(appJson(app));
        }
        return json;
    }

    /** Words of the text in lower case, for searching. */
    static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String w : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!w.isEmpty()) {
                words.add(w);
            }
        }
        return words;
    }
}
