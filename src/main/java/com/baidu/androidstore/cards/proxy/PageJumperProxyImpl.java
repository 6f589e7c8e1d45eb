/*
 * Lets plugins open a host page by passing every navigation argument unchanged to
 * PageJumper.jumpToPageWithExtras, with the host context's Context, and returning its boolean
 * result.
 */
package com.baidu.androidstore.cards.proxy;

import com.baidu.androidstore.plugin.cards.HostContext;
import com.baidu.androidstore.plugin.proxy.PageJumperProxy;
import com.baidu.androidstore.ui.jump.PageJumper;

public class PageJumperProxyImpl implements PageJumperProxy {

    @Override
    public boolean jumpNext(HostContext context, int pageId, String title, String content,
                            String url, int resId, int pageNumber, String reserve) {
        return PageJumper.jumpToPageWithExtras(context.getContext(), pageId, title, content, url,
                resId, pageNumber, reserve);
    }
}
