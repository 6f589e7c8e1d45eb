/*
 * Sends a statistics report as a GET request whose URL comes from ReportInfo, and treats the reply
 * as a success only when the body is exactly "success". As a Releasable, release cancels the
 * request.
 */
package com.baidu.androidstore.request;

import android.content.Context;

import com.baidu.androidstore.lifecycle.Releasable;
import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.statistics.ReportInfo;

/**
 * Logic of statistics.
 */
public class StatisticsTask extends JsonHttpTask implements Releasable {

    /**
     * Creates an instance of {@code StatisticsTask} class.
     * 
     * @param context the Context instance.
     */
    public StatisticsTask(Context context) {
        super(context);
    }

    @Override
    protected void onSetup() {
        setMethod(HttpMethod.METHOD_GET);

        addHeader("Accept-Encoding", "gzip");
        // Add common task headers
        ObtainDataUtils.addCommonHeaders(getContext(), this);

        // A new ReportInfo builds the report URL each time onSetup runs.
        ReportInfo info = new ReportInfo();
        setUrl(info.buildReportUrl(getContext()).toString());
    }

    @Override
    protected boolean parseResult(String response, boolean fromCache) {
        if (response == null) {
            return false;
        }
        // This is an exact, case-sensitive match, so "SUCCESS" or "success" with trailing
        // whitespace counts as failure.
        return response.equals("success");
    }

    @Override
    public void release() {
        // Releasing the task cancels its request through cancel.
        cancel();
    }

}
