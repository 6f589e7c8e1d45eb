/*
 * Fetches the server's plugin list over HTTP and turns it into PluginFileInfo objects. onSetup
 * adds the shared headers and builds the URL with the card SDK version as the cardSdkVer query
 * parameter. parseResult then reads errno and, when it is 0, parses each entry of the data array.
 * The caller reads the outcome afterwards through errno and getPlugins.
 */
package com.baidu.androidstore.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.json.JsonArray;
import com.baidu.json.JsonHelper;
import com.baidu.json.JsonObject;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class ObtainPluginListTask extends JsonHttpTask {
    private static final String ACTION = "/index.php/Plugin/GetPlugin";
    private static final String TAG = "ObtainPluginListTask";

    private List<PluginFileInfo> mPluginFileInfos;

    /**
     * Stays -1 until a response is parsed; afterwards it holds the server's errno, even if later
     * parsing throws.
     */
    public int errno = -1;

    public ObtainPluginListTask(Context context) {
        super(context);
    }

    private static String getRequestUrl() {
        return "https://androidapp.example" + ACTION;
    }

    /**
     * Null until a response with errno 0 has been parsed.
     */
    public List<PluginFileInfo> getPlugins() {
        return mPluginFileInfos;
    }

    @Override
    protected void onSetup() {
        ObtainDataUtils.addCommonHeaders(getContext(), this);

        StringBuilder builder = new StringBuilder(getRequestUrl());
        builder.append("?cardSdkVer=").append(CardPluginConfig.sdkVersion);
        setUrl(builder.toString());
    }

    @Override
    protected boolean parseResult(String result, boolean fromCache) {
        boolean ok = false;
        try {
            Logger.debug(TAG, "parseResult:" + result);
            JsonObject obj = JsonHelper.parseJsonObject(result);
            errno = obj.getIntValue("errno");
            if (errno == 0) {
                JsonArray data = obj.getArray("data");
                mPluginFileInfos = new ArrayList<PluginFileInfo>(data.length());

                int count = data.length();
                for (int i = 0; i < count; ++i) {
                    JsonObject jsonObject = data.getObject(i);

                    PluginFileInfo pluginFileInfo = new PluginFileInfo();
                    pluginFileInfo.parse(mContext, jsonObject);

                    // Entries without a plugin name are logged and dropped, so the list can be
                    // shorter than data.
                    if (TextUtils.isEmpty(pluginFileInfo.name)) {
                        Logger.warn("plugin has no name:" + pluginFileInfo);
                    } else {
                        Logger.debug(TAG, pluginFileInfo.toString());
                        mPluginFileInfos.add(pluginFileInfo);
                    }
                }

                ok = data.length() >= 0;
            }

        } catch (Exception e) {
            // Any parse failure, such as a missing data array, is logged and reported as false,
            // and mPluginFiles may then hold a partial list.
            e.printStackTrace();
            Logger.debug(TAG, "parseResult exp:" + e.getMessage());
        }
        return ok;
    }
}
