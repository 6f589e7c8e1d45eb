/*
 * Defines the feedlist table: its column names, the projection order that FeedListDao reads by
 * index, and the SQL to create and drop the table.
 */
package com.baidu.androidstore.content.community.feedlist.schema;

import com.baidu.androidstore.db.table.BaseTable;

public class FeedListSchema extends BaseTable {

    public static final String TABLE_NAME = "feedlist";

    public static final class Columns {

        public static final String _ID = "_id";
        public static final String FISRT_TID = "firsttid";
        public static final String LAST_TID = "lasttid";
        public static final String DATA = "data";
        public static final String FID = "fid";
        public static final String ESSENCE = "essence";

    }

    /**
     * Order matters because FeedListDao reads by position: _id must stay at 0, firsttid 1, lasttid
     * 2, data 3, fid 4 and essence 5.
     */
    public static final String[] COLUMNS = new String[] { Columns._ID, Columns.FISRT_TID,
            Columns.LAST_TID, Columns.DATA, Columns.FID, Columns.ESSENCE };

    public FeedListSchema() {
        super(TABLE_NAME);
    }

    public String getCreateTableSql() {
        StringBuilder sb = new StringBuilder();
        // _id auto-increments; fid and essence hold integers (essence 0 or 1 as the DAO writes it)
        // and data holds the feeds as JSON text. "if not exists" makes repeated creation harmless.
        sb.append("create table if not exists ").append(TABLE_NAME).append(" (")
                .append(Columns._ID).append(" integer primary key autoincrement, ")
                .append(Columns.FISRT_TID).append(" integer, ")
                .append(Columns.LAST_TID).append(" integer, ")
                .append(Columns.DATA).append(" text, ")
                .append(Columns.FID).append(" integer, ")
                .append(Columns.ESSENCE).append(" integer ")
                .append(");");
        return sb.toString();
    }

    public String getDropTableSql() {
        return "drop table if exists " + TABLE_NAME;
    }
}
