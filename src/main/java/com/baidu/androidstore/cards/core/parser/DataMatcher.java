package com.baidu.androidstore.cards.core.parser;

/**
 * 匹配接口
 */
public interface DataMatcher<T> {
    /**
     * Compare test data
     *
     * @param data data to match
     * @return {@code true} matched<br>
     * {@code false} unmatched
     */
    public boolean matches(T data);
}
