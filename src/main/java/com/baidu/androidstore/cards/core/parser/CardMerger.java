package com.baidu.androidstore.cards.core.parser;

import com.baidu.json.JsonObject;

/**
 * 卡片合并策略接口。
 *
 * @param <T> 卡片类对象。
 */
public interface CardMerger<T> {

    /**
     * 合并解析出的卡片。
     *
     * @param card       已解析的卡片。
     * @param cardJson   卡片对应的JSON数据。
     * @param isOffline  是否为缓存数据。
     * @param isCacheNew 请求上的离线模板标记。
     * @return 返回true，表示已合并，卡片不再加入列表。
     */
    boolean merge(final T card, final JsonObject cardJson,
                  final boolean isOffline, final boolean isCacheNew);

}
