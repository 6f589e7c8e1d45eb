/*
 * One link in a chain of responsibility for tool cards. dispatch compares the card's type with
 * getType, handles the card on a match, and otherwise passes it to the next handler. The link at
 * the tail with type -1 takes every card nobody else claimed. next is set only by
 * ToolChainBuilder.
 */
package com.baidu.androidstore.tools.action;

import android.content.Context;
import android.content.Intent;

import com.baidu.androidstore.model.CardEntry;

public abstract class ToolHandler {
    private ToolHandler next;
    protected Context context;

    ToolHandler(Context ctx) {
        context = ctx;
    }

    public abstract int getType();

    public abstract void handle(CardEntry entry);

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void dispatch(CardEntry entry) {
        if (entry == null) return;

        int type = getType();
        // Example: a card of type 7 passes through every handler and reaches the fallback, which
        // has no next, so the last branch runs.
        if (type == entry.getType()) {
            handle(entry);
        } else if (next != null) {
            next.dispatch(entry);
        } else if (type == -1) {
            handle(entry);
        }
    }

    void setNext(ToolHandler next) {
        this.next = next;
    }
}
