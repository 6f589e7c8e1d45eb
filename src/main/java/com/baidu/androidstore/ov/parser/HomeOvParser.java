/*
 * Turns the home page JSON response into a ListState of cards. parse checks retCode, copies the
 * paging fields, picks the "data" array or falls back to "recommend", and hands it to parseCards.
 * parseCards builds each card with a CardParser and looks up a CardMerger for the card type in the
 * parsers map: a merger returning true drops the card, otherwise the card is added. The
 * constructor registers one shared StatusFilter for types 1, 10011, 17 and 10012, and the same
 * filter wrapped in AppCardAdapter for 10061. The sort setters must be called before parse to
 * affect the CardParser flags.
 */
package com.baidu.androidstore.ov.parser;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.cards.core.model2.CardItem;
import com.baidu.androidstore.cards.core.parser.CardMerger;
import com.baidu.androidstore.cards.core.parser.CardParser;
import com.baidu.androidstore.cards.core.parser.DataMatcher;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.model.ListState;
import com.baidu.androidstore.utils.Logger;
import com.baidu.json.JsonArray;
import com.baidu.json.JsonHelper;
import com.baidu.json.JsonObject;

/**
 * 首页数据解析器
 */
public class HomeOvParser {
    private static final String TAG = "HomeOvParser";

    private Context context;
    /**
     * Maps card type to merger; filled through registerParser.
     */
    private SparseArray<CardMerger> parsers;

    private boolean manualSort;
    private boolean defaultSort;

    private boolean fromRecommend;

    public HomeOvParser() {
        this(null);
    }

    /**
     * With no further flags, installed apps are filtered out and updatable apps are kept.
     */
    public HomeOvParser(DataMatcher<AppInfoOv> filter) {
        this(filter, true, false);
    }

    public HomeOvParser(DataMatcher<AppInfoOv> filter, boolean includeInstalled, boolean
            includeUpdatable) {
        this.context = StoreApplication.getAppContext();

        this.parsers = new SparseArray<>();

        this.manualSort = false;
        this.defaultSort = true;

        this.fromRecommend = false;

        // card filter
        StatusFilter statusFilter = new StatusFilter(filter);
        statusFilter.setIncludeInstalled(includeInstalled).setIncludeUpdatable(includeUpdatable);
        registerParser(1, statusFilter);
        registerParser(10011, statusFilter);
        registerParser(17, statusFilter);
        registerParser(10012, statusFilter);
        registerParser(10061, new AppCardAdapter(statusFilter));
    }

    public HomeOvParser setManualSort(boolean manualSort) {
        this.manualSort = manualSort;
        return this;
    }

    public ListState parse(Context context, String raw, boolean cache, boolean first) {
        ListState list = null;
        Logger.debug(TAG, "parse fromCache:" + cache);
        if (!TextUtils.isEmpty(raw)) {
            try {
                JsonObject json = JsonHelper.parseJsonObject(raw);
                int retCode = json.getIntValue("retCode");
                Logger.debug(TAG, "retCode:" + retCode);

                // A retCode of -10 yields an empty list with hasMore forced to false; any other
                // non-zero code returns null.
                if (retCode == 0 || retCode == -10) {
                    list = new ListState();

                    // page and total carry the manual and default positions from the response, not
                    // a page index or an item count.
                    list.page = json.getIntValue("manual_pos");

                    list.total = json.getIntValue("default_pos");

                    // 是否有更多
                    list.hasMore = json.getBoolean("hasmore");

                    if (retCode == -10) {
                        list.hasMore = false;
                    } else {
                        Logger.debug(TAG, "mPos:" + list.page
                                + " dPos:" + list.total
                                + " hasMore:" + list.hasMore);

                        JsonArray array = json.getArray("data");
                        // Reset on every parse so isFromRecommend reflects only the latest
                        // response.
                        fromRecommend = false;
                        if (array == null || array.length() == 0) {
                            array = json.getArray("recommend");
                            fromRecommend = true;
                        }
                        if (array != null && array.length() > 0) {
                            parseCards(list, array, cache, first);
                        } else {
                            Logger.error(TAG, "parse HomeOv, *data* filed empty");
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Logger.error(TAG, "jsonexp:" + ex.getMessage());
            }
        }
        return list;
    }

    public void registerParser(int type, CardMerger parser) {
        // Type 0 is ignored, and a null parser unregisters the type.
        if (type != 0) {
            if (parser != null) {
                parsers.put(type, parser);
            } else {
                parsers.remove(type);
            }
        }
    }

    public void parseCards(ListState list, JsonArray array, boolean cache, boolean first) {
        final int n = array.length();

        CardParser parser = new CardParser();
        parser.setOffline(manualSort);
        parser.setEnabled(defaultSort);
        parser.setPreloaded(first);
        parser.setHidden(cache);

        for (int i = 0; i < n; ++i) {
            JsonObject json = array.getObject(i);
            CardItem card = parser.parseCard(context, json);
            if (card != null && !card.shouldSkip(json)) {
                CardMerger merger = parsers.get(card.cardType);
                // Cards with no merger are always kept; a merger returning true means the card is
                // consumed and left out.
                if (merger == null || !merger.merge(card, json, cache, first)) {
                    list.items.add(card);
                }
            }
        }
    }

    /**
     * True when the last parse took its cards from "recommend" because "data" was missing or
     * empty.
     */
    public boolean isFromRecommend() {
        return fromRecommend;
    }

    public HomeOvParser setDefaultSort(boolean sort) {
        this.defaultSort = sort;
        return this;
    }
}
