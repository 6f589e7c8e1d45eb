/*
 * Holds the head of a handler chain and passes each card to it. A null head makes dispatch do
 * nothing.
 */
package com.baidu.androidstore.tools.action;

import com.baidu.androidstore.model.CardEntry;

public class ToolDispatcher {
    private final ToolHandler handler;

    ToolDispatcher(ToolHandler h) {
        handler = h;
    }

    public ToolHandler getHandler() {
        return handler;
    }

    public void dispatch(CardEntry card) {
        if (handler != null) {
            handler.dispatch(card);
        }
    }
}
