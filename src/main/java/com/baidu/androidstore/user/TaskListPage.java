/*
 * Holds one page of user tasks with its total count and paging numbers.
 */
package com.baidu.androidstore.user;

import com.baidu.androidstore.user.model.UserTaskInfo;

import java.util.List;

public class TaskListPage {
    public List<UserTaskInfo> tasks;
    public int totalCount;
    public int pageIndex;
    public int pageSize;
    public int pageCount;

}
