/*
 * Describes the downloads table. The columns array lists each column name, and createSql declares
 * the same names in the same order with integer or text types. The first twenty-two columns, _id
 * through downloadstatus, match the start of UpdatesTable with the same types.
 */
package com.baidu.androidstore.db.table;

public class DownloadsTable extends BaseTable{

    /**
     * Kept in step with createSql by hand. An index into this array matches the column's position
     * in the create statement, so a new column belongs at the same place in both.
     */
    public static final String[] columns = {
        "_id",
        "docid",
        "packageid",
        "packagename",
        "signmd5",
        "sname",
        "versioncode",
        "versionname",
        "size",
        "iconuri",
        "downloaduri",
        "progress",
        "appstate",
        "finishtimestamp",
        "sourcekey",
        "downloadid",
        "filename",
        "filepath",
        "totalsize",
        "currentsize",
        "status",
        "downloadstatus",
        "apkmd5",
        "ispackagebroken",
        "silentdownloadtype",
        "isdownloadlaterbywifi",
        "sessionseqcode",
        "sessionid",
        "downloadsource",
        "launchafterinstalled",
        "offerid",
        "patchdownloadurl",
        "patchmd5",
        "patchsize",
        "downloadlimitid"
    };

    /**
     * Stores downloads as tableName. createSql and dropSql repeat the name as a literal instead of
     * reading the field.
     */
    public DownloadsTable(){
        super("downloads");
    }

    public String createSql() {
        StringBuilder sql = new StringBuilder();
        // There is no if-not-exists clause, so SQLite rejects this on a database that already has
        // downloads. size is declared text while totalsize and currentsize are integer, so size
        // values compare and sort as strings.
        sql.append("create table ").append("downloads").append(" (")
           .append("_id").append(" integer primary key autoincrement, ")
           .append("docid").append(" text, ")
           .append("packageid").append(" text, ")
           .append("packagename").append(" text, ")
           .append("signmd5").append(" text, ")
           .append("sname").append(" text, ")
           .append("versioncode").append(" integer, ")
           .append("versionname").append(" text, ")
           .append("size").append(" text, ")
           .append("iconuri").append(" text, ")
           .append("downloaduri").append(" text, ")
           .append("progress").append(" integer, ")
           .append("appstate").append(" integer, ")
           .append("finishtimestamp").append(" integer, ")
           .append("sourcekey").append(" text, ")
           .append("downloadid").append(" integer, ")
           .append("filename").append(" text, ")
           .append("filepath").append(" text, ")
           .append("totalsize").append(" integer, ")
           .append("currentsize").append(" integer, ")
           .append("status").append(" integer, ")
           .append("downloadstatus").append(" integer, ")
           .append("apkmd5").append(" text, ")
           .append("ispackagebroken").append(" integer, ")
           .append("silentdownloadtype").append(" integer, ")
           .append("isdownloadlaterbywifi").append(" integer, ")
           .append("sessionseqcode").append(" integer, ")
           .append("sessionid").append(" text, ")
           .append("downloadsource").append(" text, ")
           .append("launchafterinstalled").append(" integer, ")
           .append("offerid").append(" text, ")
           .append("patchdownloadurl").append(" text, ")
           .append("patchmd5").append(" text, ")
           .append("patchsize").append(" integer, ")
           .append("downloadlimitid").append(" text ")
           .append(");");

        return sql.toString();
    }

    public String dropSql() {
        // The if-exists clause lets this succeed whether or not the table is present, so it can
        // run before createSql on any database.
        return "drop table if exists downloads";
    }
}
