package com.baidu.androidstore.plugin.proxy;

/**
 * Receives state changes keyed by appKey, as single-bit AppStateEnumProxy values.
 */
public interface IAppStateDelegate {

    /**
     * The callback while the state of the app with specified appKey changed.
     *
     * @param appKey           The app's appKey.
     * @param universalAppState The new app state.
     */
    void onAppStateChanged(String appKey, AppStateEnumProxy universalAppState);

}
