package storeserver;

import org.json.JSONException;

/**
 * Part of the servers' replacement (tests and the start only): the remote client config that
 * settings/CacheConfigReader reads from config.example (and test.config.example:8585 in
 * non-release builds), served from the catalogue's client_config entry.
 */
final class ConfigFamily implements Family {
    private final Catalogue catalogue;

    ConfigFamily(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    @Override
    public Reply serve(Call call) throws JSONException {
        if ((call.host.equals("config.example") || call.host.equals("test.config.example"))
                && call.path.equals("/setting/app_client_config")) {
            return Reply.json(catalogue.data.getJSONObject("client_config"));
        }
        return null;
    }
}
