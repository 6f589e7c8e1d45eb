/*
 * Holds a queue of load modes from LoadChainBuilder and hands the next one the placement, context
 * and registrar.
 */
package com.baidu.androidstore.ads.fb.loader;

import android.content.Context;

import com.baidu.androidstore.ads.fb.config.Placement;
import com.baidu.androidstore.lifecycle.Registrar;

import java.util.LinkedList;

public class LoadChain {
    private Context context;
    private LinkedList<LoadMode> modes;
    private Registrar callback;

    LoadChain(Context context, LinkedList<LoadMode> modes, Registrar callback) {
        this.context = context;
        this.modes = modes;
        this.callback = callback;
    }

    public void load(Placement placement) {
        if (modes == null || modes.isEmpty()) {
            return;
        }
        // poll removes the head, so each call uses up one mode; a later call runs the next one,
        // and an empty queue does nothing.
        LoadMode mode = modes.poll();
        if (mode != null) {
            mode.load(context, callback, placement);
        }
    }
}
