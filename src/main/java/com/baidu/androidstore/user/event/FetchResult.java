/*
 * Carries one request's outcome: its kind, status, parsed payload, and the numeric code and
 * message copied from the finished request.
 */
package com.baidu.androidstore.user.event;

public class FetchResult {
    public boolean success;
    public int code;
    public String message;
    public RequestType type;
    public Object data;
    public ResultCode status;

    public FetchResult() {}

    public FetchResult(RequestType type, ResultCode status, Object data) {
        this.type = type;
        this.status = status;
        this.data = data;
    }

}
