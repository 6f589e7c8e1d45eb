/*
 * Whether a result came from fetching data or committing data.
 */
package com.baidu.androidstore.user.event;

public enum RequestType {
    // 拉取数据
    FETCH,
    // 提交数据
    COMMIT,
}
