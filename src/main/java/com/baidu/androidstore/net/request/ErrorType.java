/*
 * Failure categories passed to the onError callbacks and carried by RequestException; the Chinese
 * comments give each meaning, and ERROR_UNKNOWN is the catch-all.
 */
package com.baidu.androidstore.net.request;

public enum ErrorType {
    /**
     * 任务被取消
     */
    ERROR_CANCEL,

    /**
     * url格式错误
     */
    ERROR_MALFORMEDURL,

    /**
     * 网络链接失败
     */
    ERROR_CONNECT,

    /**
     * 任务响应失败
     */
    ERROR_RESPONSE,

    /**
     * 服务器端出现问题
     */
    ERROR_SERVER,

    /**
     * 上传失败
     */
    ERROR_UPLOAD,

    /**
     * 未知的服务器状态
     */
    ERROR_UNKNOWN_RESPONSE,

    /**
     * 下载失败
     */
    ERROR_DOWNLOAD,

    /**
     * Unknown
     */
    ERROR_UNKNOWN
}
