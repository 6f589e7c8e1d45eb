/*
 * Single callback that receives a finished Response, whether it succeeded or failed.
 */
package com.baidu.androidstore.net.request2;

/**
 * 通过观察者模式将数据通过ResponseCallback传送给上层
 */
public interface ResponseCallback {

    void onResponse(Response response);

}
