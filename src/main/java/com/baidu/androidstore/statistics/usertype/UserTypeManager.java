/*
 * Process-wide singleton that routes a UserTypeInfo to a handler chosen by its user type. Only
 * type 1 is mapped; it goes to a newly created UpdateUserTypeHandler. markUpdated is a shortcut
 * that builds that type-1 info from a single flag.
 */
package com.baidu.androidstore.statistics.usertype;

import android.content.Context;

import com.baidu.androidstore.utils.Logger;

public class UserTypeManager {

    private static final String TAG = UserTypeManager.class.getSimpleName();

    private static volatile UserTypeManager instance = null;

    private UserTypeManager(Context context) {
        this.context = context;
    }

    private Context context;

    /**
     * Double-checked locking on a volatile field, so at most one instance is built. The context
     * from the first call is kept, and contexts passed on later calls are ignored.
     */
    public static UserTypeManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UserTypeManager.class) {
                if (instance == null) {
                    instance = new UserTypeManager(context);
                }
            }
        }
        return instance;
    }

    public void setUserTypeInfo(UserTypeInfo userTypeInfo) {

        if (userTypeInfo == null) {
            Logger.log(TAG, "setUserTypeInfo error");
            return;
        }

        // A type other than 1 yields null and the info is only logged. Type 0, the default when no
        // type is set, is one such case.
        final UserTypeHandler handler = getHandler(userTypeInfo.getUserType());
        if (handler == null) {
            Logger.log(TAG, "setUserTypeInfo error getUserType is null");
        } else {
            handler.handleUserType(userTypeInfo);
        }
    }

    private UserTypeHandler getHandler(int userType) {

        UserTypeHandler handler = null;

        // Each call builds a new handler, so no handler state carries from one info to the next.
        switch (userType) {
            // 用户是更新用户
            case 1:
                handler = UpdateUserTypeHandler.create(context);
                break;
            default:
                break;
        }
        return handler;
    }

    /**
     * Passing false reaches the update handler, but that handler ignores it, so nothing stored
     * changes.
     */
    public void markUpdated(boolean updated){
        UserTypeInfo userTypeInfo = new UserTypeInfo();
        userTypeInfo.setUserType(1);
        userTypeInfo.setUpdated(updated);
        setUserTypeInfo(userTypeInfo);
    }

}
