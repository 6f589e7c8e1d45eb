package storeserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Part of the servers' replacement (tests and the start only): the recommended apps on
 * store.example/index.php, computed from the catalogue. /Recommended/GetRecommendedAppListByPid
 * ?packageid=DOCID gives the apps that share most tags with it, then the rest of its category
 * (most downloaded first, the app itself left out); ...ByUid?userid= gives the most downloaded
 * apps. Both are paged by default_pos and limit, and pos=1 asks for the page after the first.
 */
final class RelatedFamily implements Family {
    private final Catalogue catalogue;

    RelatedFamily(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    @Override
    public Reply serve(Call call) throws JSONException {
        if (!call.host.equals(StoreApiFamily.HOST)) {
            return null;
        }
        List<Catalogue.App> apps;
        if (call.path.equals(StoreApiFamily.BASE + "/Recommended/GetRecommendedAppListByPid")) {
            Catalogue.App app = catalogue.byId.get(call.param("packageid", ""));
            if (app == null) {
                return Reply.json(Catalogue.fail(1, "no such app"));
            }
            apps = related(app);
        } else if (call.path.equals(StoreApiFamily.BASE + "/Recommended/GetRecommendedAppListByUid")) {
            apps = Catalogue.byDownloads(catalogue.apps);
        } else {
            return null;
        }
        int limit = call.intParam("limit", 0) > 0 ? call.intParam("limit", 0) : 10;
        int pos = call.intParam("default_pos", 0) + call.intParam("pos", 0) * limit;
        return Reply.json(Catalogue.page(catalogue.appJsons(apps), pos, limit));
    }

    private List<Catalogue.App> related(Catalogue.App app) {
        List<Catalogue.App> list = new ArrayList<>();
        for (Catalogue.App other : Catalogue.byDownloads(catalogue.apps)) {
            if (other != app && (shared(app, other) > 0 || other.category == app.category)) {
                list.add(other);
            }
        }
        // stable: the most downloaded first among those sharing as many tags
        list.sort((a, b) -> shared(app, b) - shared(app, a));
        return list;
    }

    private static int shared(Catalogue.App app, Catalogue.App other) {
        int count = 0;
        for (int tag : other.tags) {
            count += app.tags.contains(tag) ? 1 : 0;
        }
        return count;
    }
}
