/*
 * Holds the column names and the create and drop statements for the userinfo table.
 */
package com.baidu.androidstore.db.table;

/**
 * 用户信息表
 */
public class UserInfoTable extends BaseTable {

    /**
     * Same names and order as the create statement below.
     */
    public static final String[] columns = {"_id", "userid", "tasklist", "extinfo", "signinlist", "loginstatus"};

    public UserInfoTable() {
        super("userinfo");
    }

    public String createSql() {
        StringBuilder sql = new StringBuilder();
        // Unlike the other table classes, this uses if not exists, so calling createSql on a
        // database that already has userinfo does nothing instead of failing.
        sql.append("create table if not exists ").append("userinfo").append(" (")
           .append("_id").append(" integer primary key autoincrement, ")
           .append("userid").append(" text, ")
           .append("tasklist").append(" text, ")
           .append("extinfo").append(" text, ")
           .append("signinlist").append(" text, ")
           .append("loginstatus").append(" integer")
           .append(");");

        return sql.toString();
    }

    public String dropSql() {
        return "drop table if exists userinfo";
    }

}
