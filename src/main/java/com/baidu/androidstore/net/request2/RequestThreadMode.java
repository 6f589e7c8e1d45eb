package com.baidu.androidstore.net.request2;

/**
 * 指定请求和回调方法的线程模式
 */
public enum RequestThreadMode {
    /**
     * 不在UI线程(工作线程)
     */
    WORKER_THREAD,
    /**
     * 在UI线程
     */
    MAIN_THREAD,
    /**
     * 本方法内部直接执行，只用于Requester设置
     */
    IMMEDIATE
}
