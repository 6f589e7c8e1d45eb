/*
 * Sorts UserTaskInfo items by status ordinal, highest first, then by update time, newest first.
 */
package com.baidu.androidstore.user.ui;

import com.baidu.androidstore.user.model.UserTaskInfo;

import java.util.Comparator;

final class TaskComparator implements Comparator {

    final TaskListActivity activity;

    TaskComparator(TaskListActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns 2 or -1 when the statuses differ, 1 or -2 when only the times differ, and 0
     * otherwise; only the sign matters. Example: equal status, mine updated at 100 and his at 200,
     * gives 100, so the result is 1 and mine sorts after his.
     */
    public int compare(UserTaskInfo mine, UserTaskInfo his) {
        int notEquals = 0;
        long longResult = his.getStatus().compareTo(mine.getStatus());
        if (longResult != 0) {
            notEquals = (longResult > 0) ? 2 : -1;
        } else {
            longResult = his.getUpdateTime() - mine.getUpdateTime();

            if (longResult != 0) {
                notEquals = (longResult > 0) ? 1 : -2;
            } else {
                notEquals = 0;
            }
        }
        return notEquals;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        UserTaskInfo left = (UserTaskInfo) lhs;
        UserTaskInfo right = (UserTaskInfo) rhs;
        return compare(left, right);
    }

}
