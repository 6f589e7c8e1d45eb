package storeserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the servers' replacement (tests and the start only): the game strategies ("accessories")
 * on store.example/index.php, computed from the catalogue's games. Every game has 12 guides
 * (accessory type 1, an HTML article made from its description and screenshots), 4 videos (type 2)
 * and 3 GIFs (type 3); accessory id = docid * 100 + n (n 1..19). Services:
 * /Accessory/GetAppAccessory?packageid=DOCID (the game's three tabs, each with its first page of
 * cards, the game and its colours; the button's is the icon's at half its brightness, so that its
 * white word reads), /Home/getHomeAppInfo with group_name=strategy_DOCID and tabname (a tab's next
 * pages, from manual_pos + default_pos), group_name=strategy_games or strategy_CATEGORY (the
 * collection: one item a game, opening its strategy tabs, page 325) and group_name=strategy (the
 * strategy home tab: a collection card, then each game's newest guide, video and GIF),
 * /Accessory/GetAccessoryDetail?id= (the article, its game and three related strategies) and
 * /Accessory/AddLikeAccessory?resid= (kept: the vote count goes up by one).
 * Video sources point at a media host that nothing serves: streams can't be made here.
 */
final class StrategyFamily implements Family {
    static final String[] TABS = {"Guides", "Videos", "GIFs"};
    private static final String[] TOPICS = {"Beginner's guide", "Ten tips to score more", "Best settings",
            "Walkthrough of the first levels", "Hidden tricks", "How to earn coins fast",
            "Mistakes to avoid", "Advanced moves", "Daily challenge solved", "Boss fight guide",
            "Team and item picks", "Questions and answers"};
    private static final int GUIDES = 12;
    private static final int VIDEOS = 4;
    private static final int GIFS = 3;

    private final Catalogue catalogue;
    private final Map<String, Integer> likes = new HashMap<>();

    StrategyFamily(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    @Override
    public Reply serve(Call call) throws JSONException {
        if (!call.host.equals(StoreApiFamily.HOST) || !call.path.startsWith(StoreApiFamily.BASE + "/")) {
            return null;
        }
        String group = call.param("group_name", "");
        switch (call.path.substring(StoreApiFamily.BASE.length())) {
            case "/Accessory/GetAppAccessory":
                return Reply.json(tabs(call.param("packageid", ""), limit(call)));
            case "/Accessory/GetAccessoryDetail":
                return Reply.json(detail(call.param("id", "")));
            case "/Accessory/AddLikeAccessory":
                return Reply.json(like(call.param("resid", "")));
            case "/Home/getHomeAppInfo":
                if (call.param("tabname") != null) {
                    return Reply.json(tabPage(group, call.param("tabname", ""), call));
                }
                if (group.equals("strategy")) {
                    return Reply.json(Catalogue.page(homeCards(), start(call), limit(call)));
                }
                if (group.startsWith("strategy_")) {
                    return Reply.json(Catalogue.page(collection(group), start(call), limit(call)));
                }
                return null;
            default:
                return null;
        }
    }

    private static int start(Call call) {
        return call.intParam("manual_pos", 0) + call.intParam("default_pos", 0);
    }

    /** limit, or 10 when it is missing or 0 (the app sends the page size the last answer left it). */
    private static int limit(Call call) {
        int limit = call.intParam("limit", 0);
        return limit > 0 ? limit : 10;
    }

    private List<Catalogue.App> games() {
        return Catalogue.byDownloads(catalogue.ofAppType(1));
    }

    private Catalogue.App game(String docId) {
        Catalogue.App app = catalogue.byId.get(docId);
        return app != null && app.game ? app : null;
    }

    /** The strategies of one tab: 0 guides, 1 videos, 2 GIFs. */
    private static int[] range(int tab) {
        return tab == 0 ? new int[] {1, GUIDES} : tab == 1 ? new int[] {GUIDES + 1, GUIDES + VIDEOS}
                : new int[] {GUIDES + VIDEOS + 1, GUIDES + VIDEOS + GIFS};
    }

    private static int kind(int n) {
        return n <= GUIDES ? 1 : n <= GUIDES + VIDEOS ? 2 : 3;
    }

    private List<JSONObject> cards(Catalogue.App game, int tab) throws JSONException {
        List<JSONObject> cards = new ArrayList<>();
        int[] range = range(tab);
        for (int n = range[0]; n <= range[1]; n++) {
            cards.add(card(game, n));
        }
        return cards;
    }

    private JSONObject tabs(String docId, int limit) throws JSONException {
        Catalogue.App game = game(docId);
        if (game == null) {
            return Catalogue.fail(1, "no strategies for this app");
        }
        JSONArray tabs = new JSONArray();
        for (int tab = 0; tab < TABS.length; tab++) {
            List<JSONObject> cards = cards(game, tab);
            tabs.put(new JSONObject().put("title", TABS[tab]).put("name", TABS[tab].toLowerCase())
                    .put("group_name", "strategy_" + game.id).put("count", cards.size())
                    .put("data", new JSONArray(cards.subList(0, Math.min(limit, cards.size())))));
        }
        return Catalogue.ok().put("data", new JSONObject().put("data", tabs)
                .put("btn_color", String.format("#%06X", Integer.parseInt(game.icon.substring(1), 16) >> 1 & 0x7F7F7F))
                .put("isapp", 1).put("img", Catalogue.picture(game.icon, 720, 400))
                .put("package", catalogue.appJson(game)));
    }

    private JSONObject tabPage(String group, String tabName, Call call) throws JSONException {
        Catalogue.App game = game(group.replace("strategy_", ""));
        int tab = -1;
        for (int i = 0; i < TABS.length; i++) {
            tab = TABS[i].equalsIgnoreCase(tabName.trim()) ? i : tab;
        }
        if (game == null || tab < 0) {
            return Catalogue.fail(1, "no such strategy tab");
        }
        return Catalogue.page(cards(game, tab), start(call), limit(call));
    }

    /** strategy_games: every game; strategy_CATEGORY: the games of that category. */
    private List<JSONObject> collection(String group) throws JSONException {
        String which = group.substring("strategy_".length());
        List<JSONObject> items = new ArrayList<>();
        for (Catalogue.App game : games()) {
            if (which.equals("games") || which.equals(String.valueOf(game.category))) {
                items.add(new JSONObject().put("resource_id", game.id).put("name", game.name)
                        .put("icon", Catalogue.picture(game.icon, 200, 200)).put("type", 0)
                        .put("action", 325).put("serial", game.id).put("params", ""));
            }
        }
        return items;
    }

    private List<JSONObject> homeCards() throws JSONException {
        List<JSONObject> cards = new ArrayList<>();
        List<JSONObject> items = collection("strategy_games");
        cards.add(new JSONObject().put("type", 55).put("title", "Strategy collections").put("action", "326")
                .put("serial", "strategy_games").put("params", "").put("resource_id", "strategy_games")
                .put("isShowFeedBack", 1).put("data", new JSONArray(items.subList(0, Math.min(6, items.size())))));
        for (Catalogue.App game : games()) {
            for (int tab = 0; tab < TABS.length; tab++) {
                cards.add(card(game, range(tab)[0]));
            }
        }
        return cards;
    }

    private synchronized int votes(String id) {
        Integer count = likes.get(id);
        return count == null ? 0 : count;
    }

    private JSONObject card(Catalogue.App game, int n) throws JSONException {
        String id = String.valueOf(Long.parseLong(game.id) * 100 + n);
        int kind = kind(n);
        String colour = game.screenshots.isEmpty() ? game.icon : game.screenshots.get(n % game.screenshots.size());
        String title = kind == 1 ? game.name + ": " + TOPICS[(n - 1) % TOPICS.length]
                : kind == 2 ? game.name + " video " + (n - GUIDES) : game.name + " in motion " + (n - GUIDES - VIDEOS);
        String source = kind == 2 ? "http://media.appstore.example/video/" + id + ".mp4"
                : kind == 3 ? Catalogue.picture(colour, 320, 180) : "";
        String link = "http://" + StoreApiFamily.HOST + "/strategy/" + id;
        JSONObject share = new JSONObject().put("title", title).put("icon", Catalogue.picture(game.icon, 72, 72))
                .put("allshow", 1)
                .put("facebook", new JSONObject().put("share_type", 0).put("message", title)
                        .put("image", Catalogue.picture(colour, 480, 270)).put("link", link)
                        .put("caption", game.name).put("text", game.brief))
                .put("twitter", new JSONObject().put("message", title).put("link", link));
        return new JSONObject().put("type", 54).put("accessory_type", kind).put("accessoryid", id)
                .put("title", title).put("img", Catalogue.picture(colour, 480, 270)).put("author", game.publisher)
                .put("src", source).put("time", kind == 2 ? "0" + (n - GUIDES) + ":30" : "")
                .put("create_time", LocalDate.of(2024, 1, 1).plusDays(n * 7L + game.category).toString())
                .put("preface", kind == 1 ? game.brief : "").put("lang", "en").put("page_num", "1")
                .put("vote_count", n * 3 + votes(id)).put("read_count", (int) (game.downloads / (40L * n)))
                .put("comment_count", 0).put("src_icon", Catalogue.picture(game.icon, 48, 48))
                .put("from_text", game.publisher).put("ext2", "").put("package", new JSONArray().put(game.pkg))
                .put("share_info", share);
    }

    /** The article: its card, the HTML of a guide, the game, and the three strategies after it. */
    private JSONObject detail(String id) throws JSONException {
        Catalogue.App game;
        int n;
        try {
            long value = Long.parseLong(id);
            game = game(String.valueOf(value / 100));
            n = (int) (value % 100);
        } catch (NumberFormatException e) {
            game = null;
            n = 0;
        }
        if (game == null || n < 1 || n > GUIDES + VIDEOS + GIFS) {
            return Catalogue.fail(1, "no such strategy");
        }
        JSONObject data = card(game, n);
        if (kind(n) == 1) {
            StringBuilder html = new StringBuilder();
            html.append("<p>").append(game.description).append("</p>");
            html.append("<h2>").append(TOPICS[(n - 1) % TOPICS.length]).append("</h2>");
            html.append("<p><b>").append(game.brief).append("</b> ").append(game.changes).append("</p>");
            for (String colour : game.screenshots) {
                html.append("<p><img src=\"").append(Catalogue.picture(colour, 360, 640)).append("\"/></p>");
            }
            data.put("content", html.toString());
        }
        JSONArray related = new JSONArray();
        for (int k = 1; k <= 3; k++) {
            related.put(card(game, (n + k - 1) % (GUIDES + VIDEOS + GIFS) + 1));
        }
        return Catalogue.ok().put("data", data.put("comments", new JSONArray()).put("related", related)
                .put("package", new JSONArray().put(catalogue.appJson(game))));
    }

    private synchronized JSONObject like(String id) throws JSONException {
        if (detail(id).optInt("retCode") != 0) {
            return Catalogue.fail(1, "no such strategy");
        }
        likes.put(id, votes(id) + 1);
        return Catalogue.ok();
    }
}
