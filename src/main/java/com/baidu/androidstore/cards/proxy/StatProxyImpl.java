/*
 * Records plugin statistics through the host's ActionDataManager. Each overload passes the key and
 * value to one ActionDataManager static method, with the Context taken from the HostContext. The
 * link between plugin method and manager method is fixed only here and does not follow the names:
 * addStateValue with an int calls setInt, while addRepeatValue with an int calls addInt.
 */
package com.baidu.androidstore.cards.proxy;

import com.baidu.androidstore.plugin.cards.HostContext;
import com.baidu.androidstore.plugin.proxy.StatProxy;
import com.baidu.androidstore.statistics.ActionDataManager;

public class StatProxyImpl implements StatProxy {

    @Override
    public void addStateValue(HostContext context, int key, String value) {
        ActionDataManager.putString(context.getContext(), key, value);
    }

    @Override
    public void addStateValue(HostContext context, int key, boolean value) {
        ActionDataManager.putBoolean(context.getContext(), key, value);
    }

    @Override
    public void addStateValue(HostContext context, int key, int value) {
        ActionDataManager.setInt(context.getContext(), key, value);
    }

    @Override
    public void addIncValue(HostContext context, int key) {
        // No value is passed, only the key goes to putInt.
        ActionDataManager.putInt(context.getContext(), key);
    }

    @Override
    public void addIncValue(HostContext context, int key, int subKey) {
        // subKey is passed to putIntPair as its second int.
        ActionDataManager.putIntPair(context.getContext(), key, subKey);
    }

    @Override
    public void addRepeatValue(HostContext context, int key, String value) {
        // The String form of addRepeatValue goes to setString, while the String form of
        // addStateValue above goes to putString. Keep these pairings in mind when changing either
        // side.
        ActionDataManager.setString(context.getContext(), key, value);
    }

    @Override
    public void addRepeatValue(HostContext context, int key, int value) {
        ActionDataManager.addInt(context.getContext(), key, value);
    }

    @Override
    public void addRepeatValue(HostContext context, int key, long value) {
        // long values go to putLong, and the array overloads below go to the matching put*Array
        // methods.
        ActionDataManager.putLong(context.getContext(), key, value);
    }

    @Override
    public void addRepeatValue(HostContext context, int key, int[] value) {
        ActionDataManager.putIntArray(context.getContext(), key, value);
    }

    @Override
    public void addRepeatValue(HostContext context, int key, long[] value) {
        ActionDataManager.putLongArray(context.getContext(), key, value);
    }

    @Override
    public void addRepeatValue(HostContext context, int key, String[] value) {
        ActionDataManager.putStringArray(context.getContext(), key, value);
    }
}
