/*
 * Supplies the column names and the create and drop statements for the appuseinfo table.
 */
package com.baidu.androidstore.db.table;

public class AppUseInfoTable extends BaseTable{

    /**
     * Names are in the same order as createSql declares them. The two are kept in step by hand, so
     * adding a column means editing both.
     */
    public static final String[] columns = {
        "_id",
        "appname",
        "packagename",
        "versionname",
        "versioncode",
        "lastinstalltime",
        "lastlaunchtime",
        "totallaunched",
        "totalduration",
        "launchedrecord",
        "durationrecord"
    };

    public AppUseInfoTable(){
        super("appuseinfo");
    }

    public String createSql() {
        StringBuilder sql = new StringBuilder();
        // There is no if-not-exists clause, so this fails when appuseinfo already exists. Run
        // dropSql first, or use it only on a database without the table.
        sql.append("create table ").append("appuseinfo").append(" (")
           .append("_id").append(" integer primary key autoincrement, ")
           .append("appname").append(" text, ")
           .append("packagename").append(" text, ")
           .append("versionname").append(" text, ")
           .append("versioncode").append(" integer, ")
           .append("lastinstalltime").append(" integer, ")
           .append("lastlaunchtime").append(" integer, ")
           .append("totallaunched").append(" integer, ")
           .append("totalduration").append(" integer, ")
           .append("launchedrecord").append(" text, ")
           .append("durationrecord").append(" text")
           .append(");");

        return sql.toString();
    }

    public String dropSql() {
        return "drop table if exists appuseinfo";
    }
}
