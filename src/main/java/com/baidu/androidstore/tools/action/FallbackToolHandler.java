/*
 * Last link of every chain built by ToolChainBuilder. It sends any card no other handler claimed
 * to PageJumper, using the card's type, resource id, params and name.
 */
package com.baidu.androidstore.tools.action;

import android.content.Context;

import com.baidu.androidstore.model.CardEntry;
import com.baidu.androidstore.ui.jump.PageJumper;

class FallbackToolHandler extends ToolHandler {

    FallbackToolHandler(Context ctx) {
        super(ctx);
    }

    @Override
    public int getType() {
        return -1;
    }

    @Override
    public void handle(CardEntry card) {
        if (card == null) return;

        // This runs both for cards of type -1 and, from ToolHandler.dispatch, for any card that
        // reached the end of the chain.
        PageJumper.jumpToPageWithArgs(context, card.getType(), card.getResourceId(), card.getParams(), card.getName(), 1005);
    }
}
