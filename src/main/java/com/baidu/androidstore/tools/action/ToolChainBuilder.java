/*
 * Builds the tool-handler chain and wraps its head in a ToolDispatcher. Each added handler is
 * pushed in front of the current head, and the fallback starts out as the head, so it stays at the
 * tail of the chain. createDispatcher should be called after buildChain, or the dispatcher holds
 * only the fallback.
 */
package com.baidu.androidstore.tools.action;

import android.content.Context;

public class ToolChainBuilder {
    private Context context;
    private ToolHandler head = null;

    public ToolChainBuilder(Context ctx) {
        context = ctx;
        // The fallback must be the first handler placed, so it ends at the tail with no next
        // handler.
        head = new FallbackToolHandler(context);
    }

    /**
     * The final order from the head is Menu (0), Empty (3), AppDetail (1), Fallback (-1), so a
     * type-3 card stops at Empty after one miss.
     */
    public ToolChainBuilder buildChain() {
        addHandler(new AppDetailToolHandler(context))
                .addHandler(new EmptyToolHandler(context))
                .addHandler(new MenuToolHandler(context));
        return this;
    }

    public ToolChainBuilder addHandler(ToolHandler handler) {
        //以栈的形式存储，后来的元素总是在栈顶
        if (handler != null) {
            handler.setNext(head);
            head = handler;
        }
        return this;
    }

    /**
     * The dispatcher keeps the head as it is now; handlers added later do not reach an existing
     * dispatcher.
     */
    public ToolDispatcher createDispatcher() {
        return new ToolDispatcher(head);
    }
}
