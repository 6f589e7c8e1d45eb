/*
 * Base type for the handlers that UserTypeManager picks by user type. There is no constructor, so
 * each subclass must set context itself.
 */
package com.baidu.androidstore.statistics.usertype;

import android.content.Context;

public abstract class UserTypeHandler {

    protected Context context;

    public abstract void handleUserType(UserTypeInfo userTypeInfo);

}
