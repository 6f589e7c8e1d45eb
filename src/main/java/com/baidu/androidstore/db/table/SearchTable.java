/*
 * Describes the search table and its content URI.
 */
package com.baidu.androidstore.db.table;

import android.net.Uri;

public class SearchTable extends BaseTable{

    /**
     * Built by string concatenation, appending /search as a path segment to the base content URI
     * from BaseTable.
     */
    public static final Uri searchUri = Uri.parse(contentUri + "/search");

    public static final String[] columns = {
        "_id",
        "content",
        "timestamp",
        "hit_count"
    };

    public SearchTable(){
        super("search");
    }

    public String createSql() {

        StringBuilder sql = new StringBuilder();
        // Uses the same names and order as columns. timestamp and hit_count are integers, and the
        // statement fails if search already exists.
        sql.append("create table ").append("search").append(" (")
           .append("_id").append(" integer primary key autoincrement, ")
           .append("content").append(" text, ")
           .append("timestamp").append(" integer, ")
           .append("hit_count").append(" integer")
           .append(");");

        return sql.toString();
    }

    public String dropSql() {
        return "drop table if exists search";
    }
}
