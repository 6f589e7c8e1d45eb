/*
 * Plain value passed to UserTypeManager: userType chooses the handler (1 picks the update handler)
 * and updated is the flag that handler reads. They start as 0 and false.
 */
package com.baidu.androidstore.statistics.usertype;

public class UserTypeInfo {

    private int userType = 0;

    private boolean updated = false;

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public boolean isUpdated() {
        return updated;
    }

}
