/*
 * Declares the single release hook that ReleaseManager calls on each registered object.
 */
package com.baidu.androidstore.lifecycle;

/**
 * 可释放的对象
 * 你可以在这个方法里执行资源变量清空操作
 */
public interface Releasable {

    void release();
}
