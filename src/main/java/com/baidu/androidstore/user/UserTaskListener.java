/*
 * Callbacks a task listener receives: skip, completion, reward, show, point-fetch and removal
 * events each carry a FetchResult, while login changes carry a UserLoginStatus.
 */
package com.baidu.androidstore.user;

import com.baidu.androidstore.user.event.FetchResult;
import com.baidu.androidstore.user.model.UserLoginStatus;

public interface UserTaskListener {
    void onTaskSkipped(FetchResult task);

    void onInfoChanged(UserLoginStatus userInfo);

    void onTaskCompleted(FetchResult task);

    void onTaskRewarded(FetchResult task);

    void canShow(FetchResult task);

    void onPointInfoFetched(FetchResult task);

    void remove(FetchResult task);
}
