/*
 * Describes the installs table, which holds one row per installed app. The constructor passes the
 * table name to BaseTable, createSql builds the schema with an autoincrement _id and text or
 * integer columns, and dropSql removes the table. The columns array and createSql list the same
 * names in the same order, so a column added to one must be added to the other at the same place.
 */
package com.baidu.androidstore.db.table;

/**
 * 已安装应用表
 */
public class InstallsTable extends BaseTable {

    /**
     * 15 names in createSql order; InstallDao.fromCursor reads the columns by these positions.
     */
    public static final String[] columns = {
        "_id",
        "packagename",
        "signmd5",
        "sname",
        "versioncode",
        "versionname",
        "size",
        "iconuri",
        "appkey",
        "sizetext",
        "lastinstalltime",
        "installapkdir",
        "missystemapp",
        "installflag",
        "haslauncher"
    };

    public InstallsTable() {
        super("installs");
    }

    /**
     * Plain create table fails when installs already exists. dropSql, which tolerates a missing
     * table, is the step to run before recreating it.
     */
    public String createSql() {
        StringBuilder sql = new StringBuilder();
        // Flags, sizes, version codes and times are stored as integer columns, and the rest as
        // text.
        sql.append("create table ").append("installs").append(" (")
           .append("_id").append(" integer primary key autoincrement, ")
           .append("packagename").append(" text, ")
           .append("signmd5").append(" text, ")
           .append("sname").append(" text, ")
           .append("versioncode").append(" integer, ")
           .append("versionname").append(" text, ")
           .append("size").append(" integer, ")
           .append("iconuri").append(" text, ")
           .append("appkey").append(" text, ")
           .append("sizetext").append(" text, ")
           .append("lastinstalltime").append(" integer, ")
           .append("installapkdir").append(" text, ")
           .append("missystemapp").append(" integer, ")
           .append("installflag").append(" integer, ")
           .append("haslauncher").append(" integer")
           .append(");");

        return sql.toString();
    }

    public String dropSql() {
        return "drop table if exists installs";
    }
}
