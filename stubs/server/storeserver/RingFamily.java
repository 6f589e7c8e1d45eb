package storeserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the servers' replacement (tests and the start only): the ringtones on
 * store.example/index.php/Ring/, computed from the catalogue's rings, ring_artists and ring_lists.
 * A ring's params is its sound (FilesFamily makes a WAV of its tone), which its dialog opens; its
 * validity the day its valid_days from today end.
 * getRingPage: each artist, then its rings; getRingRecommendedList: a banner a special list (one
 * without a parent, opening getRingSpecial), then the most played ring; getRingList: parent=1 the
 * lists whose parent is list_id, each with its rings, else the rings of list_id; getRingByArtist:
 * the artist and its rings; getAllArtist: every artist; getRingSpecial: the list and its rings.
 * Lists page by default_pos and limit; a list or artist the catalogue lacks is an error.
 */
final class RingFamily implements Family {
    private final Catalogue catalogue;

    RingFamily(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    @Override
    public Reply serve(Call call) throws JSONException {
        if (!call.host.equals(StoreApiFamily.HOST) || !call.path.startsWith(StoreApiFamily.BASE + "/Ring/")) {
            return null;
        }
        String service = call.path.substring(StoreApiFamily.BASE.length() + 6);
        int pos = call.intParam("default_pos", 0);
        int limit = call.intParam("limit", 15);
        int listId = call.intParam("list_id", 0);
        JSONArray artists = catalogue.data.getJSONArray("ring_artists");
        if (service.equals("getRingPage")) {
            List<JSONObject> items = new ArrayList<>();
            for (int i = 0; i < artists.length(); i++) {
                JSONObject artist = artist(artists.getJSONObject(i));
                items.add(new JSONObject().put("type", 15).put("resource_id", artist.getInt("artist_id")).put("data", artist));
                items.addAll(entries(ringsOf(artist.getInt("artist_id"))));
            }
            return Reply.json(Catalogue.page(items, pos, limit));
        }
        if (service.equals("getRingRecommendedList")) {
            JSONArray banners = new JSONArray();
            JSONObject top = null;
            for (JSONObject list : lists()) {
                if (!list.has("parent")) {
                    banners.put(new JSONObject().put("type", 4).put("resource_id", list.getInt("id"))
                            .put("name", list.getString("name")).put("desc", list.optString("desc"))
                            .put("icon", Catalogue.picture(list.optString("colour", "#009688"), 480, 200)));
                }
            }
            for (JSONObject ring : rings()) {
                top = top == null || ring.getInt("plays") > top.getInt("plays") ? ring : top;
            }
            if (top != null) {
                banners.put(new JSONObject().put("type", 14).put("resource_id", top.getInt("id")).put("name", top.getString("name"))
                        .put("icon", Catalogue.picture("#E91E63", 480, 200)).put("data", ring(top)));
            }
            return Reply.json(Catalogue.ok().put("data", banners));
        }
        if (service.equals("getRingList") && call.intParam("parent", 0) == 1) {
            List<JSONObject> groups = new ArrayList<>();
            for (JSONObject list : lists()) {
                if (list.optInt("parent") == listId) {
                    groups.add(new JSONObject().put("list_id", list.getInt("id")).put("list_name", list.getString("name"))
                            .put("attr", groups.size() % 3).put("img", Catalogue.picture("#E91E63", 96, 96))
                            .put("data", new JSONArray(entries(ringsIn(list)))));
                }
            }
            return Reply.json(Catalogue.page(groups, pos, limit));
        }
        if (service.equals("getRingList") && list(listId) != null) {
            return Reply.json(Catalogue.page(entries(ringsIn(list(listId))), pos, limit));
        }
        if (service.equals("getRingSpecial") && list(listId) != null) {
            JSONObject list = list(listId);
            JSONObject page = Catalogue.page(entries(ringsIn(list)), pos, limit);
            String colour = list.optString("colour", "#009688");
            page.put("data", new JSONObject().put("id", listId).put("name", list.getString("name"))
                    .put("desc", list.optString("desc")).put("group_name", String.valueOf(listId))
                    .put("img", Catalogue.picture(colour, 480, 200)).put("icon", Catalogue.picture(colour, 96, 96))
                    .put("data", page.getJSONArray("data")));
            return Reply.json(page);
        }
        if (service.startsWith("getAllArtist")) {
            JSONArray data = new JSONArray();
            for (int i = 0; i < artists.length(); i++) {
                data.put(artist(artists.getJSONObject(i)));
            }
            return Reply.json(Catalogue.ok().put("data", data));
        }
        if (service.equals("getRingByArtist")) {
            for (int i = 0; i < artists.length(); i++) {
                JSONObject artist = artist(artists.getJSONObject(i));
                if (artist.getInt("artist_id") == call.intParam("artist_id", 0)) {
                    JSONObject page = Catalogue.page(ringsOf(artist.getInt("artist_id")), pos, limit);
                    page.put("data", artist.put("data", page.getJSONArray("data")));
                    return Reply.json(page);
                }
            }
        }
        return Reply.json(Catalogue.fail(1, "no such ring service or list: " + call.pathAndQuery()));
    }

    private List<JSONObject> rings() throws JSONException {
        List<JSONObject> rings = new ArrayList<>();
        JSONArray all = catalogue.data.getJSONArray("rings");
        for (int i = 0; i < all.length(); i++) {
            rings.add(all.getJSONObject(i));
        }
        return rings;
    }

    private List<JSONObject> lists() throws JSONException {
        List<JSONObject> lists = new ArrayList<>();
        JSONArray all = catalogue.data.getJSONArray("ring_lists");
        for (int i = 0; i < all.length(); i++) {
            lists.add(all.getJSONObject(i));
        }
        return lists;
    }

    private JSONObject list(int id) throws JSONException {
        for (JSONObject list : lists()) {
            if (list.getInt("id") == id) {
                return list;
            }
        }
        return null;
    }

    private List<JSONObject> ringsIn(JSONObject list) throws JSONException {
        List<JSONObject> rings = new ArrayList<>();
        JSONArray ids = list.getJSONArray("rings");
        for (int i = 0; i < ids.length(); i++) {
            for (JSONObject ring : rings()) {
                if (ring.getInt("id") == ids.getInt(i)) {
                    rings.add(ring(ring));
                }
            }
        }
        return rings;
    }

    private List<JSONObject> ringsOf(int artistId) throws JSONException {
        List<JSONObject> rings = new ArrayList<>();
        for (JSONObject ring : rings()) {
            if (ring.getInt("artist") == artistId) {
                rings.add(ring(ring));
            }
        }
        return rings;
    }

    /** Rings as list entries of type 14. */
    private static List<JSONObject> entries(List<JSONObject> rings) throws JSONException {
        List<JSONObject> entries = new ArrayList<>();
        for (JSONObject ring : rings) {
            entries.add(new JSONObject().put("type", 14).put("resource_id", ring.getInt("id")).put("data", ring));
        }
        return entries;
    }

    /** A ring as the app's Ringtone reads it. */
    private JSONObject ring(JSONObject ring) throws JSONException {
        JSONObject artist = null;
        JSONArray artists = catalogue.data.getJSONArray("ring_artists");
        for (int i = 0; i < artists.length(); i++) {
            if (artists.getJSONObject(i).getInt("id") == ring.getInt("artist")) {
                artist = artists.getJSONObject(i);
            }
        }
        String colour = artist == null ? "#E91E63" : artist.getString("colour");
        return new JSONObject().put("id", ring.getInt("id")).put("type", 0).put("name", ring.getString("name"))
                .put("artist", artist == null ? "" : artist.getString("name")).put("artist_id", ring.getInt("artist"))
                .put("price", ring.optString("price")).put("validity", java.time.LocalDate.now().plusDays(ring.optInt("valid_days")).toString())
                .put("ring_id", String.valueOf(ring.getInt("id"))).put("code", "RBT" + ring.getInt("id"))
                .put("provider", "storeserver").put("artist_icon", Catalogue.picture(colour, 72, 72))
                .put("artist_icon_high", Catalogue.picture(colour, 240, 240))
                .put("params", Catalogue.IMG + "audio/" + ring.getInt("tone") + "_1500.wav");
    }

    /** An artist as the app's ArtistInfoOv reads it. */
    private JSONObject artist(JSONObject artist) throws JSONException {
        return new JSONObject().put("artist_id", artist.getInt("id")).put("artist", artist.getString("name"))
                .put("num", ringsOf(artist.getInt("id")).size()).put("icon", Catalogue.picture(artist.getString("colour"), 96, 96));
    }
}
