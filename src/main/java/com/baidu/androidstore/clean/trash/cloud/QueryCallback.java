package com.baidu.androidstore.clean.trash.cloud;

import com.baidu.androidstore.clean.cache.CloudTrashInfo;

import java.util.List;

public interface QueryCallback {
    /**
     * This method is called before the first network request, if there is anything to request.
     */
    void onStart();

    /**
     * This method is called after a network request has completed successfully.
     *
     * @param paths The paths that were queried.
     * @param items The cloud data parsed, or null if it could not be parsed.
     */
    void onResult(List<String> paths, List<CloudTrashInfo> items);

    /**
     * This method is called after a network request has completed with a status other than 200.
     *
     * @param statusCode The response status code.
     */
    void onFailure(int statusCode);

    /**
     * This method is called after the request has ended.
     */
    void onFinish();
}
