/*
 * Fetches the today-recommend list for a group and leaves all reply parsing to TodayListOvParser,
 * keeping its output in result. A group name set before the task runs goes into the query;
 * otherwise group_name is sent with an empty value.
 */
package com.baidu.androidstore.request;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.model.TodayRecommendList;
import com.baidu.androidstore.ov.parser.TodayListOvParser;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.Logger;

public class TodayRecommendTask extends JsonHttpTask {
	private static final String TAG = TodayRecommendTask.class.getSimpleName();
	private final String urlPath = "/Home/getTodayRecommandList";
	private TodayRecommendList result;
    private TodayListOvParser parser;
    /**
     * Kept separately because the parser call needs a Context.
     */
    private Context context;
    private String groupName = "";
	
	public TodayRecommendTask(Context context) {
        super(context);
        this.context=context;
        parser=new TodayListOvParser();
	}

    public TodayRecommendList getResult() {
        return result;
    }
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
    @Override
    protected void onSetup() {
        setMethod(HttpMethod.METHOD_GET);
        addHeader("Accept-Encoding", "gzip");

        ObtainDataUtils.addCommonHeaders(getContext(), this);
        StringBuffer uri = new StringBuffer(AppConfig.androidAppUrl+urlPath);
        // With no group the URL reads "?group_name=&_branch=" plus the country code, so the branch
        // parameter stays valid either way.
        uri.append("?group_name=");
        if(!TextUtils.isEmpty(groupName)){
            uri.append(groupName);
        }
        uri.append("&_branch="+LocaleManager.getCountryCode(getContext()));
        setUrl(uri.toString());
    }

    @Override
    protected boolean parseResult(String response, boolean fromCache) {
        boolean parsed = false;
        Logger.log(TAG, "result:" + response +" fromCache");
        if (!TextUtils.isEmpty(response)) {
            // Success depends only on the parser returning non-null. The parser gets the fromCache
            // flag and a fixed false as its last argument. A null return also overwrites result
            // with null, so getResult reflects the latest parse.
            result=parser.parse(context,response,fromCache,false);
            if(null!=result){
                parsed=true;
            }

        }
        return parsed;
    }
}
