package com.baidu.androidstore.lifecycle;

/**
 * 登记需要统一释放的对象
 */
public interface Registrar {

    /**
     * 将一个对象作为内部对象添加
     *
     * @param obj object
     */
    void add(Object obj);

    /**
     * 将添加的内部对象移除
     *
     * @param obj object
     */
    void remove(Object obj);
}
