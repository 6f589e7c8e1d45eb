/*
 * Requests an operation list of apps from the store server and flattens the JSON reply into a
 * single list of AppInfoGroupOv rows. Callers set parentId, listId, subLimit, showHeader and
 * posInfo before the task runs. onSetup turns these into a GET query, and parseResult reads the
 * reply, updates the paging state in posInfo and the name and desc fields, then hands the data
 * array to one of two parsers. With parentId 1 the reply holds several lists, and parseAppGroups
 * writes each as a header row, its app rows and a closing row, told apart by the value given to
 * setTotal; any other parentId yields plain app rows from parseAppList. Results are read
 * afterwards through getApps, getName, getDesc and getPosInfo.
 */
package com.baidu.androidstore.request;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.model.AppInfoGroupOv;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.appmanager.AppDownloadManager;
import com.baidu.androidstore.appmanager.AppInstallManager;
import com.baidu.androidstore.appmanager.AppManager;
import com.baidu.androidstore.appmanager.AppStateManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppOperationListRequest extends JsonHttpTask {
    
    private static final String TAG = AppOperationListRequest.class.getSimpleName();
    
    /**
     * Manager singletons fetched once in the constructor and passed to
     * ObtainDataUtils.fillAppStatusFrom for every app row that either parser keeps.
     */
    private final AppStateManager appStateManager;
    private final AppDownloadManager downloadManager;
    private final AppManager appManager;
    private final AppInstallManager appInstallManager;
    
    private final String path = "/Applist/GetAppOperationList";
    /**
     * Defaults to 1, which per the query comment asks for all big lists and routes parsing to
     * parseAppGroups; any other value selects parseAppList and keeps sublimit out of the query.
     */
    private int parentId = 1; // 列表id
    /**
     * Read only by parseAppGroups: true closes each group with a total-2 row carrying the group's
     * name, icon and ids, false with a total-3 row holding the count of apps actually kept.
     */
    private boolean showHeader; // 是否添加“查看更多”项
    
    /**
     * An empty value keeps list_id out of the query; the int overload of setListId stores its
     * decimal text, so 12 becomes "12".
     */
    private String listId = ""; // 子列表id
    /**
     * Zero means no sublimit parameter is sent.
     */
    private int subLimit = 0;
    
    /**
     * Never reassigned; each parser clears it before refilling, so getApps hands out the same list
     * object across runs.
     */
    private List<AppInfoOv> apps = new ArrayList<AppInfoOv>(); // 应用列表
    /**
     * May be null before the request; parseResult then creates one, with a page size of 3 when
     * parentId is 1, so a later query built from it carries limit=3.
     */
    private PagingConfig posInfo;
    private String name;    // 输出字段：（大）列表名称
    private String desc;     // 输出字段：（大）列表描述
    
    public AppOperationListRequest(Context context) {
        super(context);
        
        // Only the managers receive the application context; super has already been given the
        // context as passed.
        context = context.getApplicationContext();
        appStateManager = AppStateManager.getInstance(context);
        downloadManager = AppDownloadManager.getInstance(context);
        appManager = AppManager.getInstance(context);
        appInstallManager = AppInstallManager.getInstance(context);
    }
    
    public PagingConfig getPosInfo() {
        return posInfo;
    }
    
    public void setPosInfo(PagingConfig posInfo) {
        this.posInfo = posInfo;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }
    
    public void setListId(String listId) {
        this.listId = listId;
    }
    
    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    public List<AppInfoOv> getApps() {
        return apps;
    }
    
    // 子列表
    public void setListId(int listId) {
        this.listId = String.valueOf(listId);
    }

    public String getName() {
        return name;
    }
    
    //设置此参数，每个子列表的产品数 (仅parent==1时,此参数有效)
    public void setSubLimit(int subLimit) {
        this.subLimit = subLimit;
    }
    
    public String getDesc() {
        return desc;
    }
    
    @Override
    protected void onSetup() {
        // 请求方式
        setMethod(HttpMethod.METHOD_GET);
        addHeader("Accept-Encoding", "gzip");
        
        // 添加公共HTTP头部参数
        ObtainDataUtils.addCommonHeaders(getContext(), this);
        
        // 请求地址
        StringBuffer sb = new StringBuffer(AppConfig.androidAppUrl + path);
        sb.append('?');
        sb.append("_branch=" + LocaleManager.getCountryCode(getContext()));
        sb.append('&');
        sb.append("parent=" + parentId); // 1是全部大列表 其他是小列表
        
        // 分辨率
        if (AppConfig.pageIndex > 0) {
            sb.append('&');
            sb.append("picsize=" + AppConfig.pageIndex);
        }
        
        // 子列表id
        if (!TextUtils.isEmpty(listId)) {
            sb.append('&');
            sb.append("list_id=" + listId);
        }
        
        // 每个子列表产品个数
        if (parentId == 1 && subLimit != 0) {
            sb.append('&');
            sb.append("sublimit=" + subLimit);
        }
        
        // Each paging value is sent only when it differs from its default: zero positions and a
        // zero column count are left out, as is a page size of 10, so default_pos 0, manual_pos
        // 20, column count 0 and page size 10 add only &manual_pos=20.
        if (posInfo != null) {
            int defaultPos = posInfo.getDefaultPos();
            if (defaultPos != 0) {
                sb.append('&');
                sb.append("default_pos=" + defaultPos);
            }
            
            int manualPos = posInfo.getManualPos();
            if (manualPos != 0) {
                sb.append('&');
                sb.append("manual_pos=" + manualPos);
            }
            
            int columnCount = posInfo.getColumnCount();
            if (columnCount != 0) {
                sb.append('&');
                sb.append("show_num=" + columnCount);
            }
            
            int pageSize = posInfo.getPageSize();
            if (pageSize != 10) {
                sb.append('&');
                sb.append("limit=" + pageSize);
            }
        }
        
        setUrl(sb.toString());
    }
    
    @Override
    protected boolean parseResult(String result, boolean isGzip) {
        // Stays false on an empty body, a non-zero retCode, a missing or empty data array, any
        // exception, or when the chosen parser adds no rows.
        boolean resultFlag = false;
        if (!TextUtils.isEmpty(result)) {
            try {
                // 解析请求数据
                JSONObject jsonObject = new JSONObject(result);
                // getInt throws when retCode is absent, which the catch below turns into a false
                // result.
                if (jsonObject.getInt("retCode") == 0) {
                    if (posInfo == null) {
                        posInfo = new PagingConfig();
                        if (parentId == 1) {
                            posInfo.setPageSize(3);
                        }
                    }
                    // 分页信息
                    posInfo.setManualPos(jsonObject.optInt("manual_pos"));
                    posInfo.setDefaultPos(jsonObject.optInt("default_pos"));
                    // 是否有更多
                    posInfo.setHasMore(jsonObject.optBoolean("hasmore"));
                    // （大）列表名称
                    name = jsonObject.optString("name");
                    // （大）列表描述
                    desc = jsonObject.optString("desc");
                    
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    if (null != jsonArray && jsonArray.length() > 0) {
                        if (parentId == 1) { // 全部列表
                            resultFlag = parseAppGroups(jsonArray);
                        } else {
                            resultFlag = parseAppList(jsonArray);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logException(TAG, "parseResult_Exception", e);
            }
        }
        return resultFlag;
    }
    
    /**
     * 解析数组转换成列表
     * @param dataJsonArray
     */
    @SuppressLint("DefaultLocale")
    private boolean parseAppGroups(JSONArray dataJsonArray) throws JSONException {
        // Rebuilds apps from scratch: each group becomes a header row (total 1), its kept app rows
        // (total 0) and a closing row (total 2 or 3 by showHeader), all sharing the group's
        // list_id as offset and attr as limit.
        if (apps != null && apps.size() > 0) {
            apps.clear();
        }
        
        int dataLen = dataJsonArray.length();
        JSONObject dataJsonObject;
        AppInfoGroupOv itemHeaderApp;
        for (int index = 0; index < dataLen; index++) {
            dataJsonObject = dataJsonArray.getJSONObject(index);
            if (null == dataJsonObject) {
                continue;
            }
            
            int model_id = dataJsonObject.optInt("list_id");
            int model_tpl = dataJsonObject.optInt("attr");
            
            itemHeaderApp = new AppInfoGroupOv();
            itemHeaderApp.setTotal(1);
            itemHeaderApp.setGroupName(dataJsonObject.optString("list_name"));
            // The header's group type is the group's position in the reply array.
            itemHeaderApp.setGroupType(index);
            itemHeaderApp.setOffset(model_id);
            itemHeaderApp.setLimit(model_tpl);
            
            String img = dataJsonObject.optString("img");
            itemHeaderApp.setIcon(img);
            
            // 列表的每一个应用内容
            JSONArray subAppDatas = dataJsonObject.getJSONArray("data");
            if (subAppDatas != null && subAppDatas.length() > 0) {
                // 每个编辑列表区域的 应用列表个数
                int childLen = subAppDatas.length();
                // The header's start is the raw entry count, taken before any entries are skipped,
                // while the total-3 row's start holds the count kept; 5 entries with one
                // incompatible and one ignored give header start 5, app ends 0, 1, 2 and closing
                // start 3.
                itemHeaderApp.setStart(childLen);
                apps.add(itemHeaderApp);
                
                // 列表内应用内容
                AppInfoGroupOv itemApp;
                int nRealIndex = 0;
                for (int idx = 0; idx < childLen; idx++) {
                    JSONObject jsonObject = subAppDatas.optJSONObject(idx);
                    // Entries flagged by isIncompatibleJson, or for which applyGooglePlayJson
                    // returns false, are skipped without consuming an index.
                    if (ObtainDataUtils.isIncompatibleJson(jsonObject)) {
                        continue;
                    }
                    
                    itemApp = new AppInfoGroupOv();
                    if (ObtainDataUtils.applyGooglePlayJson(itemApp, jsonObject, true)) {
                        // Ignored apps are dropped after applyGooglePlayJson has run but before
                        // nRealIndex advances, so the ends of kept apps stay consecutive.
                        if (itemApp.isIgnored()) {
                            continue;
                        }
                        itemApp.setTotal(0);
                        itemApp.setLimit(model_tpl);
                        itemApp.setEnd(nRealIndex++);
                        
                        itemApp.setOffset(model_id);
                        itemApp.setPackageName(jsonObject.optString("package"));
                        itemApp.setVersionCode(jsonObject.optInt("versioncode"));
                        itemApp.setDocId(jsonObject.optString("docid"));
                        itemApp.setPackageId(jsonObject.optString("packageid"));
                        itemApp.setSignMd5(jsonObject.optString("signmd5"));
                        itemApp.setApkMd5(jsonObject.optString("apkmd5"));
                        itemApp.setMinSdk(jsonObject.optInt("minsdk"));
                        itemApp.setName(jsonObject.optString("sname"));
                        itemApp.setVersionName(jsonObject.optString("versionname"));
                        itemApp.setSize(jsonObject.optLong("size"));
                        itemApp.setIcon(jsonObject.optString("icon"));
                        itemApp.setDownloadInner(jsonObject.optString("download_inner"));
                        itemApp.setAllDownload(jsonObject.optInt("all_download"));
                        itemApp.setScore(jsonObject.optInt("score"));
                        itemApp.setCateName(jsonObject.optString("catename"));
                        itemApp.setBrief(jsonObject.optString("desc"));
                        itemApp.setFlags(AppInfoOv.resolveOfferType(jsonObject.optString("offer_id"),
                                jsonObject.optString("offer_source")));
                        itemApp.setChannel(jsonObject.optInt("isChannel") == 1);
                        itemApp.setParams(jsonObject.optString("params"));
                        itemApp.setJumpUrl(jsonObject.optString("jurl"));
                        
                        itemApp.setOfferId(jsonObject.optString("offer_id"));
                        itemApp.setFlags(AppInfoOv.resolveOfferType(jsonObject.optString("offer_id"),
                                jsonObject.optString("offer_source")));
                        itemApp.setImpressionUrl(jsonObject.optString("impression_url"));
                        itemApp.setRules(jsonObject.optString("rules"));
                        itemApp.setRtype(jsonObject.optInt("rtype"));
                        itemApp.setDownloadLimitId(jsonObject.optInt("download_limit_id"));
                        itemApp.setImpressUrl(jsonObject.optString("impress_u"));
                        itemApp.setClickUrl(jsonObject.optString("click_u"));
                        itemApp.setInstallUrl(jsonObject.optString("install_u"));
                        itemApp.setActiveUrl(jsonObject.optString("active_u"));
                        itemApp.setDownloadUrl(jsonObject.optString("download_u"));
                        
                        ObtainDataUtils.fillAppStatusFrom(appStateManager, downloadManager, appManager,
                                appInstallManager, itemApp);
                        apps.add(itemApp);
                    }
                }
                
                // Every group that reached this point gets a closing row, even if all its apps
                // were skipped, leaving a header followed directly by its closing row.
                if (showHeader) {
                    // 是否要显示“查看更多”
                    AppInfoGroupOv itemFooterApp = new AppInfoGroupOv();
                    itemFooterApp.setTotal(2);
                    itemFooterApp.setGroupName(dataJsonObject.optString("list_name"));
                    itemFooterApp.setIcon(img);
                    itemFooterApp.setGroupType(index);
                    itemFooterApp.setOffset(model_id);
                    itemFooterApp.setLimit(model_tpl);
                    apps.add(itemFooterApp);
                } else {
                    // 列表结尾项，记录实际加入的应用个数
                    itemHeaderApp = new AppInfoGroupOv();
                    itemHeaderApp.setStart(nRealIndex);
                    itemHeaderApp.setTotal(3);
                    apps.add(itemHeaderApp);
                }
            }
        }
        // True if any row was added, which includes a group whose apps were all skipped, because
        // its header and closing rows still count.
        return (apps != null && apps.size() > 0);
    }
    
    /**
     * 解析数组转换成列表
     * @param dataJsonArray
     */
    private boolean parseAppList(JSONArray dataJsonArray) {
        // 清空旧的应用列表
        if (apps != null && apps.size() > 0) {
            // Flat variant for a single list: adds one total-0 row per accepted entry and, unlike
            // parseAppGroups, sets no offset or limit, adds no header or closing rows and has no
            // isIgnored check.
            apps.clear();
        }
        // 应用列表个数
        int appLen = dataJsonArray.length();
        // 列表内应用内容
        AppInfoGroupOv itemApp;
        int nRealIndex = 0;
        for (int idx = 0; idx < appLen; idx++) {
            JSONObject jsonObject = dataJsonArray.optJSONObject(idx);
            if (ObtainDataUtils.isIncompatibleJson(jsonObject)) {
                continue;
            }
            
            itemApp = new AppInfoGroupOv();
            if (ObtainDataUtils.applyGooglePlayJson(itemApp, jsonObject, true)) {
                // end counts only accepted entries, so entries [incompatible, ok, ok] give two
                // rows with ends 0 and 1.
                itemApp.setEnd(nRealIndex++);
                itemApp.setTotal(0);
                itemApp.setPackageName(jsonObject.optString("package"));
                itemApp.setVersionCode(jsonObject.optInt("versioncode"));
                itemApp.setDocId(jsonObject.optString("docid"));
                itemApp.setPackageId(jsonObject.optString("packageid"));
                itemApp.setSignMd5(jsonObject.optString("signmd5"));
                itemApp.setApkMd5(jsonObject.optString("apkmd5"));
                itemApp.setMinSdk(jsonObject.optInt("minsdk"));
                itemApp.setName(jsonObject.optString("sname"));
                itemApp.setVersionName(jsonObject.optString("versionname"));
                itemApp.setSize(jsonObject.optLong("size"));
                itemApp.setIcon(jsonObject.optString("icon"));
                itemApp.setDownloadInner(jsonObject.optString("download_inner"));
                itemApp.setAllDownload(jsonObject.optInt("all_download"));
                itemApp.setScore(jsonObject.optInt("score"));
                itemApp.setCateName(jsonObject.optString("catename"));
                itemApp.setBrief(jsonObject.optString("desc"));
                itemApp.setChannel(jsonObject.optInt("isChannel") == 1);
                itemApp.setJumpUrl(jsonObject.optString("jurl"));
                
                itemApp.setOfferId(jsonObject.optString("offer_id"));
                itemApp.setFlags(AppInfoOv.resolveOfferType(jsonObject.optString("offer_id"),
                        jsonObject.optString("offer_source")));
                itemApp.setImpressionUrl(jsonObject.optString("impression_url"));
                itemApp.setRules(jsonObject.optString("rules"));
                itemApp.setRtype(jsonObject.optInt("rtype"));
                itemApp.setDownloadLimitId(jsonObject.optInt("download_limit_id"));
                itemApp.setImpressUrl(jsonObject.optString("impress_u"));
                itemApp.setClickUrl(jsonObject.optString("click_u"));
                itemApp.setInstallUrl(jsonObject.optString("install_u"));
                itemApp.setActiveUrl(jsonObject.optString("active_u"));
                itemApp.setDownloadUrl(jsonObject.optString("download_u"));
                
                ObtainDataUtils.fillAppStatusFrom(appStateManager, downloadManager, appManager, appInstallManager,
                        itemApp);
                apps.add(itemApp);
            }
        }
        // False when every entry was skipped, which parseResult passes on as its own result.
        return (apps != null && apps.size() > 0);
    }
}
