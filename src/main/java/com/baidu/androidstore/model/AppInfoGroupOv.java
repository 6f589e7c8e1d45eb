/*
 * Adds group and paging values to an app record: a group type, name, total, and offset, start, end
 * and limit numbers, all stored as given with no checks between them.
 */
package com.baidu.androidstore.model;

public class AppInfoGroupOv extends AppInfoOv {

    private int groupType = 0;
    private String groupName;
    private int total = 0;
    private int offset = 0;
    /**
     * start and end have no initializer and start at 0, as the explicitly set fields do.
     */
    private int start;
    private int end;
    private int limit = 0;

    /**
     * Returns total, which stays 0 until setTotal is called.
     */
    public int refreshState() {
        return total;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int type) {
        this.groupType = type;
    }

}
