/*
 * Describes the updates table as a forty-eight-name columns array plus a create statement that
 * declares the same names in the same order. The first twenty-two columns repeat the downloads
 * table's layout with the same types, and the remaining twenty-six follow. The two classes share
 * no code, so a change to the common columns must be made in both.
 */
package com.baidu.androidstore.db.table;

public class UpdatesTable extends BaseTable{

    /**
     * Positions here line up with the create statement, so an index into this array names the
     * column at that position. ispacthdiscarded is spelled this way in both places and in
     * UpgradeTable, and queries must use that exact spelling.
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
        "appkey",
        "sizetext",
        "localversioncode",
        "localversionname",
        "isignored",
        "ignoredversioncode",
        "lastinstalltime",
        "apkmd5",
        "ispackagebroken",
        "signconflict",
        "minsdk",
        "whatsnews",
        "importantupdate",
        "startuptimestamp",
        "iscacheevicted",
        "isdownloadlaterbywifi",
        "sessionseqcode",
        "sessionid",
        "patchdownloadurl",
        "patchmd5",
        "patchsize",
        "patchsavesize",
        "ispacthdiscarded",
        "downloadsource",
        "appistop",
        "launchafterinstalled"
    };

    /**
     * Passes updates as tableName. The SQL methods below repeat the name as a literal.
     */
    public UpdatesTable(){
        super("updates");
    }

    public String createSql() {
        StringBuilder sql = new StringBuilder();
        // Built by appending name and type pairs, with a comma after each pair except the last.
        // size and minsdk are text, and flag-named columns such as isignored are integer. With no
        // if-not-exists clause the statement fails on a database that already has updates, so it
        // suits first creation or a run after dropSql.
        sql.append("create table ").append("updates").append(" (")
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
           .append("appkey").append(" text, ")
           .append("sizetext").append(" text, ")
           .append("localversioncode").append(" integer, ")
           .append("localversionname").append(" text, ")
           .append("isignored").append(" integer, ")
           .append("ignoredversioncode").append(" integer, ")
           .append("lastinstalltime").append(" integer, ")
           .append("apkmd5").append(" text, ")
           .append("ispackagebroken").append(" integer, ")
           .append("signconflict").append(" integer, ")
           .append("minsdk").append(" text, ")
           .append("whatsnews").append(" text, ")
           .append("importantupdate").append(" integer, ")
           .append("startuptimestamp").append(" integer, ")
           .append("iscacheevicted").append(" integer, ")
           .append("isdownloadlaterbywifi").append(" integer, ")
           .append("sessionseqcode").append(" integer, ")
           .append("sessionid").append(" text, ")
           .append("patchdownloadurl").append(" text, ")
           .append("patchmd5").append(" text, ")
           .append("patchsize").append(" integer, ")
           .append("patchsavesize").append(" integer, ")
           .append("ispacthdiscarded").append(" integer, ")
           .append("downloadsource").append(" text, ")
           .append("appistop").append(" integer, ")
           .append("launchafterinstalled").append(" integer")
           .append(");");

        return sql.toString();
    }

    public String dropSql() {
        // The if-exists clause lets this run whether or not updates is present.
        return "drop table if exists updates";
    }
}
