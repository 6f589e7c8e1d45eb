/*
 * Contract for a sink that takes items through add and emits gathered results on flush.
 */
package com.baidu.androidstore.content.gamestrategy.batch;

public interface Collector<T> {

    void flush();

    void add(T t);
}
