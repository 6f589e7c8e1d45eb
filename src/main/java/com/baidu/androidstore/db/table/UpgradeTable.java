/*
 * Holds the column names and the create and drop statements for the table named upgrade, with the
 * same names in the same order in the array and in the SQL.
 */
package com.baidu.androidstore.db.table;

/**
 * 自升级表
 */
public class UpgradeTable extends BaseTable {

    /**
     * version is text while version_code is integer, so the two are separate columns. patchsize,
     * patchmd5 and ispacthdiscarded have the same names and types as in UpdatesTable.
     */
    public static final String[] columns = {
        "_id",
        "version",
        "baseurl",
        "upgradetype",
        "apkname",
        "apksize",
        "apkmd5",
        "timestamp",
        "features",
        "version_code",
        "docid",
        "checkforversion",
        "neednotification",
        "notiftitle",
        "notifcontent",
        "upgradeextinfo",
        "upgradeforceinfos",
        "patchname",
        "patchsize",
        "patchmd5",
        "ispacthdiscarded"
    };

    public UpgradeTable() {
        super("upgrade");
    }

    public String createSql() {
        StringBuilder sql = new StringBuilder();
        // There is no if-not-exists clause, so this fails when upgrade already exists. Run dropSql
        // first when recreating the table.
        sql.append("create table ").append("upgrade").append(" (")
           .append("_id").append(" integer primary key autoincrement, ")
           .append("version").append(" text, ")
           .append("baseurl").append(" text, ")
           .append("upgradetype").append(" integer, ")
           .append("apkname").append(" text, ")
           .append("apksize").append(" integer, ")
           .append("apkmd5").append(" text, ")
           .append("timestamp").append(" integer, ")
           .append("features").append(" text, ")
           .append("version_code").append(" integer, ")
           .append("docid").append(" text, ")
           .append("checkforversion").append(" text, ")
           .append("neednotification").append(" integer, ")
           .append("notiftitle").append(" text, ")
           .append("notifcontent").append(" text, ")
           .append("upgradeextinfo").append(" text, ")
           .append("upgradeforceinfos").append(" text, ")
           .append("patchname").append(" text, ")
           .append("patchsize").append(" integer, ")
           .append("patchmd5").append(" text, ")
           .append("ispacthdiscarded").append(" integer")
           .append(");");

        return sql.toString();
    }

    public String dropSql() {
        return "drop table if exists upgrade";
    }
}
