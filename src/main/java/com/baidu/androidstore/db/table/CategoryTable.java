/*
 * Describes the category table for BaseTable. The constructor gives its name, columns lists its
 * three names in schema order, and createSql and dropSql build and remove it.
 */
package com.baidu.androidstore.db.table;

/**
 * 分类表
 */
public class CategoryTable extends BaseTable {

    public static final String[] columns = {
        "_id",
        "cateAppNameF",
        "cateAppNameS"
    };

    public CategoryTable() {
        super("category");
    }

    /**
     * Plain create table fails if category exists, so dropSql runs first when recreating it.
     */
    public String createSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("create table ").append("category").append(" (")
           .append("_id").append(" integer primary key autoincrement, ")
           .append("cateAppNameF").append(" text, ")
           .append("cateAppNameS").append(" text")
           .append(");");

        return sql.toString();
    }

    public String dropSql() {
        return "drop table if exists category";
    }
}
