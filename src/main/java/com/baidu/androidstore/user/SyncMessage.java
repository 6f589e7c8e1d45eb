/*
 * Carries an action code (0 fetch, 1 commit in SyncHandler) and the BaseInfo it applies to.
 */
package com.baidu.androidstore.user;

import com.baidu.androidstore.user.model.BaseInfo;

public class SyncMessage {
    final UserSyncService service;

    public SyncMessage(UserSyncService service) {
        this.service = service;
    }

    public int action;
    public BaseInfo info;
}
