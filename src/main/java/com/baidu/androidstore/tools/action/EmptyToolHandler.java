/*
 * No-op handler for type-3 cards. Claiming them stops them from going further down the chain to
 * the fallback.
 */
package com.baidu.androidstore.tools.action;

import android.content.Context;

import com.baidu.androidstore.model.CardEntry;

class EmptyToolHandler extends ToolHandler {

    EmptyToolHandler(Context ctx) {
        super(ctx);
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public void handle(CardEntry card) {
        // do nothing
    }
}
