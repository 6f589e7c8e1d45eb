/*
 * Turns a response body string into a CardResult. parse first records retCode and retMsg on the
 * response and accepts only codes 0 and -10. It then builds the paging header and hands the "data"
 * array to parseCards. parseCards sets up a CardParser from this parser's flags and from the cache
 * and tag values of the response. It keeps each card that shouldSkip does not drop, unless a
 * merger registered for its type absorbs it. The setters and registerMerger only take effect for
 * parse calls made after them.
 */
package com.baidu.androidstore.cards.core.parser;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.cards.core.model2.CardItem;
import com.baidu.androidstore.cards.core.model2.CardResult;
import com.baidu.androidstore.net.request2.Response;
import com.baidu.androidstore.net.request2.ResultParser;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.utils.Logger;
import com.baidu.json.JsonArray;
import com.baidu.json.JsonException;
import com.baidu.json.JsonHelper;
import com.baidu.json.JsonObject;

/**
 * 卡片列表解析器。
 */
public class CardListParser implements ResultParser<String, CardResult> {

    private boolean includeHidden = false;
    private boolean requireValid = true;

    private Context context = StoreApplication.getAppContext();

    private SparseArray<CardMerger> mergers = new SparseArray<CardMerger>();

    @Override
    public CardResult parse(String body, Response response) throws JsonException {
        // Stays null for an empty body or a rejected retCode, so callers must handle a null
        // result.
        CardResult result = null;
        if (TextUtils.isEmpty(body)) {
            return result;
        }

        final boolean isOfflineRequest = response.fromCache;
        // 3854: 请求上附带的离线模板标记
        final Object isOfflineObj = response.request.getIndexedTag(3854);
        // A tag that is missing or not a Boolean counts as false.
        final boolean isOfflineTemplate = isOfflineObj instanceof Boolean
                ? (Boolean) isOfflineObj
                : false;
        response.responseBody = body;
        JsonObject jsonObj = JsonHelper.parseJsonObject(body);
        // A missing retCode becomes Integer.MIN_VALUE, which the check below rejects.
        response.resultCode = jsonObj.getInt("retCode", Integer.MIN_VALUE);
        response.errorMessage = jsonObj.getString("retMsg", "none");

        if (response.resultCode != 0
                && response.resultCode != -10) {
            return result;
        }
        result = new CardResult();
        // parse header
        result.header = PagingConfig.fromEntry(jsonObj);
        // Code -10 yields a header-only result with hasMore forced to false and no cards.
        if (response.resultCode == -10) {
            result.header.hasMore = false;
            return result;
        }
        // This is an empty hook that subclasses can override; it runs only for code 0.
        parseHeader(jsonObj);
        JsonArray jsonLists = jsonObj.getArray("data");
        // A missing or empty "data" array still returns the header, with an empty card list.
        if (jsonLists == null || jsonLists.length() <= 0) {
            Logger.warn("CardOvListParser", "data empty");
            return result;
        }
        parseCards(result, jsonLists, isOfflineRequest, isOfflineTemplate);

        return result;
    }

    public CardListParser setIncludeHidden(boolean includeHidden) {
        this.includeHidden = includeHidden;
        return this;
    }

    public CardListParser setRequireValid(boolean flag) {
        requireValid = flag;
        return this;
    }

    /**
     * Type 0 is ignored. Passing a null merger unregisters any merger for that type.
     */
    public void registerMerger(int type, CardMerger merger) {
        if (type == 0) {
            return;
        }
        if (merger != null) {
            mergers.put(type, merger);
        } else {
            mergers.remove(type);
        }
    }

    public void parseHeader(final JsonObject obj) {
    }

    public void parseCards(CardResult result, JsonArray jsonLists,
                           boolean isOfflineRequest, boolean isOfflineTemplate) {
        CardParser parser = new CardParser();
        // The flags map as follows: the cache flag sets offline, requireValid sets enabled, the
        // template extra sets preloaded, and includeHidden sets hidden.
        parser.setOffline(isOfflineRequest);
        // Each card's enabled value comes from requireValid, and shouldSkip reads it. For example,
        // with requireValid false, an incompatible card is dropped only if matchesFilter returns
        // true.
        parser.setEnabled(requireValid);
        parser.setPreloaded(isOfflineTemplate);
        parser.setHidden(includeHidden);
        final int length = jsonLists.length();
        // Entries that parseCard cannot turn into a card return null and are skipped without
        // stopping the loop.
        for (int idx = 0; idx < length; idx++) {
            JsonObject object = jsonLists.getObject(idx);
            final CardItem card = parser.parseCard(context, object);
            if (card != null
                    && card.shouldSkip(object) == false) {
                CardMerger merger = mergers.get(card.cardType);
                // When a merger returns true it has absorbed the card, so the card is not added.
                // When there is no merger or it returns false, the card is appended.
                if (merger == null || !merger.merge(card, object, isOfflineRequest, isOfflineTemplate)) {
                    result.cards.add(card);
                }
            }
        }
    }
}
