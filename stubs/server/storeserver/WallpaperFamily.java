package storeserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replacement for the wallpaper service, for tests and the start only: categories of wallpapers,
 * the home list with its banners and category row, a category's list, paged by default_pos (the
 * page index) and limit, and the pictures themselves (one plain colour each, made on request: a
 * category's colour, and for each of its wallpapers a shade of it of its own).
 */
public final class WallpaperFamily {

    public static final String HOST = "wallpaper.example";

    private static final String[] CATEGORIES = {"Nature", "Cities", "Animals", "Abstract", "Space", "Cars"};
    private static final int[] COLOURS = {0x4CAF50, 0x607D8B, 0xFF9800, 0x9C27B0, 0x3F51B5, 0xF44336};
    private static final int PER_CATEGORY = 12;

    public boolean handles(String host) {
        return HOST.equalsIgnoreCase(host);
    }

    /**
     * /wp/list?type=1 (home) or type=2&cate_id=N, and /wp/img/ID.png; null for other paths.
     */
    public byte[] handle(String method, String pathAndQuery) throws IOException {
        int q = pathAndQuery.indexOf('?');
        String path = q < 0 ? pathAndQuery : pathAndQuery.substring(0, q);
        Map<String, String> p = Call.parseForm(q < 0 ? "" : pathAndQuery.substring(q + 1));
        if (path.startsWith("/wp/img/")) {
            String name = path.substring("/wp/img/".length()).replace(".png", "");
            try {
                int id = Integer.parseInt(name.replace("c", ""));
                return FilesFamily.png(name.startsWith("c") ? COLOURS[(id - 1) % COLOURS.length] : colour(id), 16, 16);
            } catch (RuntimeException e) {
                return null;
            }
        }
        if (!path.equals("/wp/list")) {
            return null;
        }
        try {
            return list(p).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** A wallpaper's own colour: its category's, darker or lighter by its place in the category. */
    private static int colour(int id) {
        int base = COLOURS[(id - 1) / PER_CATEGORY % COLOURS.length];
        float t = 1.6f * ((id - 1) % PER_CATEGORY - (PER_CATEGORY - 1) / 2f) / PER_CATEGORY;
        int rgb = 0;
        for (int shift = 16; shift >= 0; shift -= 8) {
            int c = base >> shift & 0xFF;
            rgb |= Math.round(t < 0 ? c * (1 + t) : c + (255 - c) * t) << shift;
        }
        return rgb;
    }

    private static JSONObject wallpaper(int id) throws JSONException {
        int cate = (id - 1) / PER_CATEGORY + 1;
        String img = "http://" + HOST + "/wp/img/" + id + ".png";
        return new JSONObject().put("id", id).put("img", img).put("thumbnail", img)
                .put("title", CATEGORIES[cate - 1] + " " + ((id - 1) % PER_CATEGORY + 1))
                .put("width", 1080).put("height", 1920).put("type", 1).put("desc", "")
                .put("cateId", cate);
    }

    static JSONObject category(int cate) throws JSONException {
        return new JSONObject().put("id", cate).put("cateId", cate).put("type", 0)
                .put("title", CATEGORIES[cate - 1]).put("img", "http://" + HOST + "/wp/img/c" + cate + ".png")
                .put("thumbnail", "http://" + HOST + "/wp/img/c" + cate + ".png")
                .put("width", 0).put("height", 0).put("desc", "");
    }

    private static int intOf(Map<String, String> p, String key, int fallback) {
        try {
            return Integer.parseInt(p.get(key));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private JSONObject list(Map<String, String> p) throws JSONException {
        int cate = intOf(p, "cate_id", 0);
        int page = intOf(p, "default_pos", 0);
        int limit = Math.max(1, intOf(p, "limit", 30));
        List<Integer> ids = new ArrayList<>();
        for (int id = 1; id <= CATEGORIES.length * PER_CATEGORY; id++) {
            if (cate == 0 || (id - 1) / PER_CATEGORY + 1 == cate) {
                ids.add(id);
            }
        }
        JSONArray data = new JSONArray();
        for (int i = page * limit; i < ids.size() && i < (page + 1) * limit; i++) {
            data.put(wallpaper(ids.get(i)));
        }
        boolean more = (page + 1) * limit < ids.size();
        JSONObject answer = new JSONObject().put("retCode", 0).put("data", data)
                .put("hasmore", more).put("default_pos", page + 1).put("manual_pos", 0);
        if ("1".equals(p.get("type")) && page == 0) {
            // The home list's first page brings the banners (a wallpaper to preview, a category to
            // open) and the category row.
            JSONArray categories = new JSONArray();
            for (int c = 1; c <= CATEGORIES.length; c++) {
                categories.put(category(c));
            }
            JSONObject banner = wallpaper(1).put("type", 1);
            JSONObject cateBanner = category(2).put("type", 0);
            answer.put("banner", new JSONArray().put(banner).put(cateBanner)).put("category", categories);
        }
        return answer;
    }
}
