package storeserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the servers' replacement (tests and the start only): the store API's app services on
 * store.example/index.php, computed from the catalogue: app lists (filtered by type, category and
 * order, paged by default_pos and limit), categories and their tags, tag groups, app detail and
 * related apps, search (every word must start a word of the app's name, description, category
 * or tags; a word that finds nothing is corrected to the nearest name word), search predictions,
 * hot words, the update check (the posted installed versions against the catalogue's) and
 * comments (a posted comment is kept and comes back in the list and the detail).
 */
final class StoreApiFamily implements Family {
    static final String HOST = "store.example";
    static final String BASE = "/index.php";
    /** The tag group whose entries' desc the search box shows as its hint and searches when empty. */
    private static final int HINT_WORDS = 476;

    private final Catalogue catalogue;
    private final Map<String, List<JSONObject>> comments = new HashMap<>();

    StoreApiFamily(Catalogue catalogue) throws JSONException {
        this.catalogue = catalogue;
        JSONArray seed = catalogue.data.optJSONArray("comments");
        for (int i = 0; seed != null && i < seed.length(); i++) {
            JSONObject c = seed.getJSONObject(i);
            addComment(0, c.getString("app"), new JSONObject().put("userName", c.optString("user"))
                    .put("deviceId", "").put("uuid", "").put("commentTime", c.optLong("time"))
                    .put("content", c.optString("content")).put("score", c.optInt("score")).put("icon", ""));
        }
    }

    @Override
    public Reply serve(Call call) throws JSONException {
        if (!call.host.equals(HOST) || !call.path.startsWith(BASE + "/")) {
            return null;
        }
        String path = call.path.substring(BASE.length());
        switch (path) {
            case "/Applist/GetAppInfoList":
                return Reply.json(appList(call));
            case "/Applist/GetCatetoryInfoList":
                return Reply.json(categoryList(call.param("type", "")));
            case "/Cate/GetCateTag":
                return Reply.json(Catalogue.ok().put("data", new JSONArray(categoryTags(call.intParam("cateid", 0)))));
            case "/Tag/getTagDetail":
                return Reply.json(tagDetail(call.intParam("group_name", 0)));
            case "/Applist/GetAppDetail":
                return Reply.json(detail(call));
            case "/Applist/GetRelatedApp":
                return Reply.json(related(call));
            case "/Applist/GetSearchList":
                return Reply.json(search(call));
            case "/Applist/GetSearchPrediction":
                return Reply.json(prediction(call.param("Input", "")));
            case "/Applist/GetHotWords":
            case "/Applist/GetHotWords/new/1/":
            case "/Applist/GetHotWords/new/1":
                return Reply.json(hotWords(call.intParam("list_id", 0)));
            case "/Applist/CheckAppUpdateList":
                return Reply.json(updateCheck(call));
            case "/Applist/GetCommentList":
            case "/Special/GetCommentList":
            case "/Accessory/GetAccessoryComment":
                return Reply.json(commentList(call, path));
            case "/Applist/SentComment":
            case "/Special/SentComment":
            case "/Accessory/SentComment":
                return Reply.json(sentComment(call, path));
            default:
                return null;
        }
    }

    /** type 1 games, 2 apps, or a home tab's list id; cate a category, a tag or a category's tag; order 2 newest, 3 best rated, else most downloaded. */
    private JSONObject appList(Call call) throws JSONException {
        int type = call.intParam("type", 0);
        List<Catalogue.App> apps = type == 1 || type == 2 ? catalogue.ofAppType(type)
                : catalogue.tab(type) != null ? catalogue.group(type) : new ArrayList<>(catalogue.apps);
        int cate = call.intParam("cate", 0);
        if (cate > 0) {
            apps.retainAll(catalogue.group(cate));
        }
        apps = sorted(apps, call.intParam("order", 0));
        return Catalogue.page(catalogue.appJsons(apps), call.intParam("default_pos", 0), call.intParam("limit", 10));
    }

    private static List<Catalogue.App> sorted(List<Catalogue.App> apps, int order) {
        List<Catalogue.App> list = Catalogue.byDownloads(apps);
        if (order == 2) {
            list.sort((a, b) -> b.id.compareTo(a.id));
        } else if (order == 3) {
            list.sort((a, b) -> b.score - a.score);
        }
        return list;
    }

    private JSONObject categoryList(String type) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject c : catalogue.categories) {
            if (type.isEmpty() || type.equals(c.optString("type"))) {
                data.put(new JSONObject().put("cateid", c.getInt("id")).put("catename", c.getString("name"))
                        .put("num", catalogue.inCategory(c.getInt("id")).size())
                        .put("icon", Catalogue.picture(c.getString("colour"), 96, 96))
                        .put("description", c.optString("description")));
            }
        }
        return Catalogue.ok().put("data", data);
    }

    /** The tags that the category's apps carry, as group entries (group_name is category * 1000 + the tag's id). */
    private List<JSONObject> categoryTags(int cateId) throws JSONException {
        Set<Integer> ids = new LinkedHashSet<>();
        for (Catalogue.App app : catalogue.inCategory(cateId)) {
            ids.addAll(app.tags);
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject tag : catalogue.tags) {
            if (ids.contains(tag.getInt("id"))) {
                String colour = tag.getString("colour");
                list.add(new JSONObject().put("group_name", cateId * 1000 + tag.getInt("id")).put("name", tag.getString("name"))
                        .put("icon", Catalogue.picture(colour, 48, 48)).put("img", Catalogue.picture(colour, 320, 120)));
            }
        }
        return list;
    }

    /** A category's group lists its tags; the hint words' group the top apps' names (as desc); any other group lists its apps. */
    private JSONObject tagDetail(int group) throws JSONException {
        if (catalogue.category(group) != null) {
            return Catalogue.ok().put("data", new JSONArray(categoryTags(group)));
        }
        List<Catalogue.App> apps = catalogue.group(group);
        if (group == HINT_WORDS) {
            JSONArray words = new JSONArray();
            for (Catalogue.App app : apps.subList(0, Math.min(5, apps.size()))) {
                words.put(new JSONObject().put("desc", app.name).put("ext2", app.id));
            }
            return Catalogue.ok().put("data", words);
        }
        return Catalogue.page(catalogue.appJsons(apps), 0, 20);
    }

    private JSONObject detail(Call call) throws JSONException {
        Catalogue.App app = catalogue.byId.get(call.param("docid", ""));
        if (app == null) {
            app = catalogue.byPackage.get(call.param("package", ""));
        }
        if (app == null) {
            return Catalogue.fail(1, "no such app");
        }
        JSONObject o = catalogue.appJson(app);
        StringBuilder shots = new StringBuilder();
        StringBuilder big = new StringBuilder();
        for (String colour : app.screenshots) {
            shots.append(shots.length() == 0 ? "" : ";").append(Catalogue.picture(colour, 180, 320));
            big.append(big.length() == 0 ? "" : ";").append(Catalogue.picture(colour, 360, 640));
        }
        o.put("screenshot", shots.toString()).put("big_screenshot", big.toString());
        o.put("brief", app.brief).put("publisher", app.publisher).put("is_latest_version", 1);
        // the share button's texts and link (a link post with the app's picture: share_style 1)
        String shareUrl = Catalogue.apkUrl(app);
        o.put("twsharetext", "Try " + app.name + ": " + app.brief).put("fbsharetext", app.name + ": " + app.description)
                .put("shareurl", shareUrl).put("linkUrl", shareUrl).put("linkImg", Catalogue.picture(app.icon, 200, 200))
                .put("linkTitle", app.name).put("linkDesc", app.brief).put("share_style", 1);
        List<JSONObject> list = comments(0, app.id);
        o.put("comment_total", list.size());
        if (!list.isEmpty()) {
            int good = 0;
            int sum = 0;
            JSONObject best = list.get(0);
            for (JSONObject c : list) {
                good += c.optInt("score") >= 60 ? 1 : 0;
                sum += c.optInt("score");
                best = c.optInt("score") > best.optInt("score") ? c : best;
            }
            o.put("comment_diff", new JSONObject().put("good_comment", best.optString("content")).put("good_count", good)
                    .put("bad_count", list.size() - good).put("avg_score", sum / list.size()).put("total", list.size()));
            o.put("comment_list", new JSONArray(list.subList(0, Math.min(3, list.size()))));
        }
        o.put("app_related", new JSONArray(catalogue.appJsons(relatedApps(app))));
        o.putOpt("store_info", UserStoreFamily.entry(catalogue, app));
        return Catalogue.ok().put("data", new JSONArray().put(o));
    }

    /** The other apps of the app's category, then of its kind (games or apps), most downloaded first. */
    private List<Catalogue.App> relatedApps(Catalogue.App app) {
        List<Catalogue.App> list = Catalogue.byDownloads(catalogue.inCategory(app.category));
        for (Catalogue.App other : Catalogue.byDownloads(catalogue.ofAppType(app.game ? 1 : 2))) {
            if (!list.contains(other)) {
                list.add(other);
            }
        }
        list.remove(app);
        return list;
    }

    private JSONObject related(Call call) throws JSONException {
        Catalogue.App app = catalogue.byId.get(call.param("docid", ""));
        if (app == null) {
            return Catalogue.fail(1, "no such app");
        }
        return Catalogue.page(catalogue.appJsons(relatedApps(app)), call.intParam("default_pos", 0), call.intParam("count", 6));
    }

    /** Apps whose words begin with every word of the query; name matches first, then by downloads. */
    private List<Catalogue.App> matches(String query) {
        List<String> words = Catalogue.words(query);
        List<Catalogue.App> byName = new ArrayList<>();
        List<Catalogue.App> byText = new ArrayList<>();
        if (words.isEmpty()) {
            return byName;
        }
        for (Catalogue.App app : Catalogue.byDownloads(catalogue.apps)) {
            JSONObject category = catalogue.category(app.category);
            StringBuilder text = new StringBuilder(app.brief + " " + app.description + " " + app.pkg);
            text.append(' ').append(category == null ? "" : category.optString("name"));
            for (int tag : app.tags) {
                JSONObject t = catalogue.tag(tag);
                text.append(' ').append(t == null ? "" : t.optString("name"));
            }
            if (allStart(words, Catalogue.words(app.name))) {
                byName.add(app);
            } else if (allStart(words, Catalogue.words(app.name + " " + text))) {
                byText.add(app);
            }
        }
        byName.addAll(byText);
        return byName;
    }

    private static boolean allStart(List<String> words, List<String> in) {
        for (String w : words) {
            boolean found = false;
            for (String s : in) {
                found |= s.startsWith(w);
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /**
     * A page of app cards from start and count. A word that finds nothing is corrected (unless the
     * app sends nojc=1) and the corrected words' apps come with the correction as jcquery; no match
     * gives an empty page and the top apps as "recommend", under empty_title's sentence naming the
     * word. The catalogue holds nothing the adult filter hides, so is_sex is false and its notice
     * empty.
     */
    private JSONObject search(Call call) throws JSONException {
        String key = call.param("key", "");
        List<Catalogue.App> found = matches(key);
        String correction = found.isEmpty() && !"1".equals(call.param("nojc")) ? corrected(key) : "";
        if (!correction.isEmpty()) {
            found = matches(correction);
        }
        JSONObject answer = Catalogue.page(catalogue.appJsons(found), call.intParam("start", 0), call.intParam("count", 15));
        answer.put("jcquery", found.isEmpty() ? "" : correction).put("notice", "").put("is_sex", false)
                .put("empty_title", "No results for \"" + key + "\"");
        if (found.isEmpty()) {
            List<Catalogue.App> top = Catalogue.byDownloads(catalogue.apps);
            answer.put("recommend", new JSONArray(catalogue.appJsons(top.subList(0, Math.min(5, top.size())))));
        }
        return answer;
    }

    /**
     * The query with each word that begins no word of the catalogue's app, category and tag names
     * replaced by the nearest such word (one edit for every three letters, at most two), or ""
     * when a word has none.
     */
    private String corrected(String query) {
        List<String> names = new ArrayList<>();
        for (Catalogue.App app : catalogue.apps) {
            names.add(app.name);
        }
        for (JSONObject named : catalogue.categories) {
            names.add(named.optString("name"));
        }
        for (JSONObject named : catalogue.tags) {
            names.add(named.optString("name"));
        }
        Set<String> vocabulary = new LinkedHashSet<>(Catalogue.words(String.join(" ", names)));
        StringBuilder corrected = new StringBuilder();
        for (String word : Catalogue.words(query)) {
            String best = null;
            int bestDistance = Math.min(2, word.length() / 3) + 1;
            for (String known : vocabulary) {
                int distance = known.startsWith(word) ? 0 : distance(word, known);
                if (distance < bestDistance) {
                    best = known.startsWith(word) ? word : known;
                    bestDistance = distance;
                }
            }
            if (best == null) {
                return "";
            }
            corrected.append(corrected.length() == 0 ? "" : " ").append(best);
        }
        return corrected.toString();
    }

    /** Levenshtein distance: the fewest letters to insert, delete or change to turn a into b. */
    private static int distance(String a, String b) {
        int[] row = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            row[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            int diagonal = row[0];
            row[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int above = row[j];
                row[j] = Math.min(Math.min(row[j] + 1, row[j - 1] + 1), diagonal + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
                diagonal = above;
            }
        }
        return row[b.length()];
    }

    private JSONObject prediction(String input) throws JSONException {
        JSONArray data = new JSONArray();
        List<Catalogue.App> found = matches(input);
        for (int i = 0; i < found.size() && i < 8; i++) {
            // the first app comes whole (the app's card) only when the typed text begins its name
            boolean card = i == 0 && found.get(i).name.toLowerCase(Locale.ROOT).startsWith(input.trim().toLowerCase(Locale.ROOT));
            data.put((card ? catalogue.appJson(found.get(i)) : new JSONObject()).put("param", found.get(i).name).put("num", i + 1));
        }
        return Catalogue.ok().put("data", data);
    }

    /** The group's ten most downloaded apps (type 1, opening their detail), then the tags as search words. */
    private JSONObject hotWords(int listId) throws JSONException {
        JSONArray data = new JSONArray();
        List<Catalogue.App> top = catalogue.group(listId);
        for (int i = 0; i < top.size() && i < 10; i++) {
            data.put(new JSONObject().put("num", i + 1).put("type", 1).put("name", top.get(i).name)
                    .put("params", top.get(i).id));
        }
        for (JSONObject tag : catalogue.tags) {
            data.put(new JSONObject().put("num", data.length() + 1).put("type", 0).put("name", tag.getString("name"))
                    .put("params", ""));
        }
        return Catalogue.ok().put("data", data);
    }

    /** The body is data=[{package, versioncode, versionname}, ...]; every catalogue app with a higher version is an update. */
    private JSONObject updateCheck(Call call) throws JSONException {
        String posted = call.rawFormValue("data");
        JSONArray installed = posted == null ? new JSONArray() : new JSONArray(posted);
        JSONArray data = new JSONArray();
        for (int i = 0; i < installed.length(); i++) {
            JSONObject item = installed.optJSONObject(i);
            Catalogue.App app = item == null ? null : catalogue.byPackage.get(item.optString("package"));
            if (app != null && app.versionCode > item.optInt("versioncode")) {
                data.put(catalogue.appJson(app).put("newversioncode", app.versionCode)
                        .put("newversionname", app.versionName).put("whatsnews", app.changes)
                        .put("key_update", app.important ? 1 : 0).put("is_top", app.rank <= 5 ? 1 : 0));
            }
        }
        JSONObject answer = Catalogue.ok().put("data", data);
        JSONObject settings = catalogue.data.optJSONObject("update_settings");
        for (String key : new String[] {"silenceUserUpdate", "silenceTopUpdate", "silenceFrequentUpdate"}) {
            answer.put(key, settings == null ? 0 : settings.optInt(key));
        }
        return answer;
    }

    private static int resType(String path) {
        return path.startsWith("/Applist/") ? 0 : path.startsWith("/Special/") ? 1 : 2;
    }

    private synchronized List<JSONObject> comments(int resType, String resId) {
        List<JSONObject> list = comments.get(resType + ":" + resId);
        return list == null ? Collections.<JSONObject>emptyList() : new ArrayList<>(list);
    }

    private synchronized void addComment(int resType, String resId, JSONObject comment) {
        List<JSONObject> list = comments.computeIfAbsent(resType + ":" + resId, k -> new ArrayList<>());
        list.add(comment);
        list.sort((a, b) -> Long.compare(b.optLong("commentTime"), a.optLong("commentTime")));
    }

    private JSONObject commentList(Call call, String path) throws JSONException {
        int resType = resType(path);
        String resId = call.param("resId", call.param("resid", call.param("docid", "")));
        List<JSONObject> list = comments(resType, resId);
        int start = Math.max(0, Math.min(call.intParam("start", 0), list.size()));
        int count = call.intParam("count", 0) > 0 ? call.intParam("count", 0) : 10;
        JSONArray page = new JSONArray(list.subList(start, Math.min(list.size(), start + count)));
        return Catalogue.ok().put("data", new JSONObject().put("total_count", list.size()).put("list", page));
    }

    /**
     * Keeps a comment posted as data={userName, content, score, commentTime (seconds), resType,
     * resId/docId}; without a name the user is the device's uuid header.
     */
    private JSONObject sentComment(Call call, String path) throws JSONException {
        String posted = call.rawFormValue("data");
        JSONObject c = posted == null ? new JSONObject() : new JSONObject(posted);
        int resType = resType(path);
        String resId = c.optString("resId", c.optString("docId", call.param("resid", "")));
        String content = c.optString("content").trim();
        if (content.isEmpty() || resId.isEmpty() || resType == 0 && !catalogue.byId.containsKey(resId)) {
            return Catalogue.fail(1, "a comment needs content and a known resource");
        }
        String uuid = call.header("log-uuid") == null ? "" : call.header("log-uuid");
        long time = c.optLong("commentTime") > 0 ? c.optLong("commentTime") : System.currentTimeMillis() / 1000L;
        String name = c.optString("userName").trim();
        addComment(resType, resId, new JSONObject().put("userName", !name.isEmpty() ? name
                        : uuid.isEmpty() ? "Guest" : "User " + uuid.substring(0, Math.min(6, uuid.length())))
                .put("deviceId", uuid).put("uuid", uuid).put("commentTime", time).put("content", content)
                .put("score", c.optInt("score")).put("icon", ""));
        return Catalogue.ok();
    }
}
