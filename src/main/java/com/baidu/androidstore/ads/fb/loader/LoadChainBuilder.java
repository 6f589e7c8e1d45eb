/*
 * Collects load modes in the order they are added, plus a registrar, and then creates a LoadChain
 * around them.
 */
package com.baidu.androidstore.ads.fb.loader;

import android.content.Context;

import com.baidu.androidstore.lifecycle.Registrar;

import java.util.LinkedList;

public class LoadChainBuilder {
    private LinkedList<LoadMode> modes;
    private Context context;
    private Registrar callback;

    public LoadChainBuilder(Context context) {
        this.context = context;
    }

    public LoadChain build() {
        // The chain gets this same list, not a copy, so modes added after build still join its
        // queue; with no addMode call the list stays null and the chain does nothing.
        return new LoadChain(context, modes, callback);
    }

    public LoadChainBuilder setCallback(Registrar callback) {
        this.callback = callback;
        return this;
    }

    public LoadChainBuilder addMode(LoadMode mode) {
        if (modes == null) {
            modes = new LinkedList<>();
        }
        modes.add(mode);
        return this;
    }
}
