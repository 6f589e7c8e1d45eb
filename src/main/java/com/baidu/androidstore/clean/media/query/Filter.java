/*
 * Single-method predicate; TrashFile.fromCursorFiltered drops every row for which test returns
 * true.
 */
package com.baidu.androidstore.clean.media.query;

public interface Filter<T> {

    boolean test(T obj);

}
