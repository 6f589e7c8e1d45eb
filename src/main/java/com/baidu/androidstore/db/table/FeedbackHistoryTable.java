/*
 * Holds the column names and the create and drop statements for the feedbackhistory table, with
 * the array order matching the create statement.
 */
package com.baidu.androidstore.db.table;

public class FeedbackHistoryTable extends BaseTable{

    public static final String[] columns = {
        "_id",
        "tid",
        "content",
        "dateline",
        "closed",
        "userdel",
        "lastmodify_time",
        "contact",
        "new",
        "category",
        "send_flag"
    };

    public FeedbackHistoryTable() {
        super("feedbackhistory");
    }

    public String createSql() {
        StringBuilder sql = new StringBuilder();
        // The pairs are joined with a comma and no following space, which SQL accepts. dateline is
        // declared text, and with no if-not-exists clause the statement fails when the table
        // already exists.
        sql.append("create table ").append("feedbackhistory").append(" (")
        .append("_id").append(" integer primary key autoincrement, ")
        .append("tid").append(" text,")
        .append("content").append(" text,")
        .append("dateline").append(" text,")
        .append("closed").append(" integer,")
        .append("userdel").append(" integer,")
        .append("lastmodify_time").append(" integer,")
        .append("contact").append(" text,")
        .append("new").append(" integer,")
        .append("category").append(" text,")
        .append("send_flag").append(" text")
        .append(");");

        return sql.toString();
    }

    public String dropSql() {
        return "drop table if exists feedbackhistory";
    }
}
