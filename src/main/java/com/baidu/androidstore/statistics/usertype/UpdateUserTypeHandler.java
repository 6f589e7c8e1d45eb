/*
 * Records in AppConfig that the user has updated the app, with the wall-clock time of that record,
 * when the user-type info it is given has its updated flag set. UserTypeManager creates one
 * through create for user type 1 and passes the info straight to handleUserType.
 */
package com.baidu.androidstore.statistics.usertype;

import android.content.Context;

import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.utils.Logger;

public class UpdateUserTypeHandler extends UserTypeHandler {

    private static final String TAG = UpdateUserTypeHandler.class.getSimpleName();

    /**
     * Returns a new handler on each call, and UserTypeManager calls this for every type-1 info, so
     * instances are not reused.
     */
    public static UserTypeHandler create(Context context) {

        return new UpdateUserTypeHandler(context);

    }

    public UpdateUserTypeHandler(Context ctx) {
        this.context = ctx;
    }

    @Override
    public void handleUserType(UserTypeInfo userTypeInfo) {

        // A null info is only logged and leaves the stored flags as they were.
        if (userTypeInfo == null) {
            Logger.log(TAG, "setUserTypeInfo error userTypeInfo is null");
            return;
        }
        Logger.log(TAG, "setUserTypeInfo user has update = " + userTypeInfo.isUpdated());

        // 只管updated为true的情况，不管false
        if (userTypeInfo.isUpdated()) {
            // Nothing here ever writes false, so once set the stored flag stays set through this
            // path.
            AppConfig.getInstance(context).setKeyUserHasUpdate(true);
            // 更新用户信息里设置更新时间，就记录为当前时间
            long updateTimeMillis = System.currentTimeMillis();
            AppConfig.getInstance(context).setKeyUserHasUpdateTime(updateTimeMillis);
        }
    }

}
