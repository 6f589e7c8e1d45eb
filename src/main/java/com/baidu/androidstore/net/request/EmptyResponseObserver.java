/*
 * Does nothing on every callback; Request shares one instance as its default listener and as the
 * listener after cancel.
 */
package com.baidu.androidstore.net.request;

final class EmptyResponseObserver implements ResponseObserver {

    @Override
    public void onStart(Request request) {
    }

    @Override
    public void onError(Request request, ErrorType type) {
    }

    @Override
    public void onData(Request request, byte[] data, int length) {
    }

    @Override
    public void onFinish(Request request) {
    }
}
