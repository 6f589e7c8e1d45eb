/*
 * Loads card lists over HTTP for two streams, home and pull, turning each response's CardItems
 * into CardModels through CardRegistry creators and adding them to the inherited card list. Each
 * Request is tagged with a request type, and the single responseHandler reads that tag to choose
 * the handler and to tell first requests from follow-ups. lastPageResult and lastPullResult hold
 * the last successful paging header; while one is set, the next request continues from its
 * positions. clear() drops both headers. Listeners hear of each request start, each response and
 * how many cards were added.
 */
package com.baidu.androidstore.cards.core.datasource;

import android.content.Context;

import com.baidu.androidstore.lifecycle.Registrar;
import com.baidu.androidstore.lifecycle.Releasable;
import com.baidu.androidstore.cards.core.CardRegistry;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.model2.CardItem;
import com.baidu.androidstore.cards.core.model2.CardResult;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.parser.CardListParser;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.net.request2.CacheConfig;
import com.baidu.androidstore.net.request2.Request;
import com.baidu.androidstore.net.request2.RequestFactory;
import com.baidu.androidstore.net.request2.Response;
import com.baidu.androidstore.net.request2.ResponseCallback;
import com.baidu.androidstore.net.request2.UrlUtils;
import com.baidu.androidstore.net.parse.TagConvertingParser;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.ov.parser.AppCardAdapter;
import com.baidu.androidstore.ov.parser.StatusFilter;
import com.baidu.androidstore.ov.parser.UniqueAppFilter;
import com.baidu.androidstore.ui.pagepath.PageUtils;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;

import java.util.HashMap;
import java.util.List;

public class NetworkDataSource extends CardFactory implements Releasable {

    /**
     * Values stored under the request's indexed tag. The _CACHE variants mark requests sent while
     * a previous result existed, that is, follow-up pages.
     */
    private static final int REQUEST_TYPE_HOME = 1;
    private static final int REQUEST_TYPE_HOME_CACHE = 2;
    private static final int REQUEST_TYPE_PULL = 3;
    private static final int REQUEST_TYPE_PULL_CACHE = 4;

    /**
     * Same singleton as CardFactory's registry, held separately because that field is private.
     */
    private CardRegistry registry;
    private CardLoadOptions homeOptions;
    private CardLoadOptions pullOptions;
    private ListDataListener dataListener;
    private LoadStateListener sourceListener;
    /**
     * Paging header of the last successful home response; while non-null, the next home request
     * continues from it.
     */
    private PagingConfig lastPageResult;
    private PagingConfig lastPullResult;
    private Registrar registrar;
    private String homeUrl = "http://store-api.example/cgi-bin-py-appstore/";
    private String pullUrl = "http://store-api.example/cgi-bin-py-appstore/";
    /**
     * Counts pull responses that added at least one card, while maxPullCount keeps the largest
     * such count. addPullCards uses both values to trim older pull cards.
     */
    private int loadCount;
    private int maxPullCount;
    /**
     * Shared by every parser built with useImageCache, so duplicates are filtered across
     * successive pages until clear() empties it.
     */
    private UniqueAppFilter uniqueFilter;
    private Context context;

    public NetworkDataSource(Context context, Registrar registrar) {
        this.registrar = registrar;
        // Registered with the registrar as a Releasable; every request is also created from this
        // registrar.
        this.registrar.add(this);
        this.registry = CardRegistry.getInstance();
        this.uniqueFilter = new UniqueAppFilter();
        this.context = context;
    }

    /**
     * Builds a model for each item with the creator registered for its card type and names it
     * after the request URL. dataListener may replace the model or return null to skip it, and
     * only cards that addCard accepts are counted.
     */
    private int addHomeCards(List<CardItem> items, Response response) {
        int count = 0;
        if (items != null && items.size()!=0) {
            for (CardItem item : items) {
                CardCreator creator = registry.getPresenterByIndex(item.cardType);
                CardModel model = null;
                if (creator != null) {
                    model = creator.createCardInfo(item);
                    if (model != null) {
                        model.setName(response.request.getUrl());
                    }
                }

                if (dataListener != null) {
                    model = dataListener.onCardCreated(item, model);
                }

                if (model != null && addCard(model, false)) {
                    ++count;
                }
            }
        }

        return count;
    }

    /**
     * Here fromCache is true for follow-up page requests, while response.fromCache tells whether
     * the response itself came from the cache.
     */
    private void handleHomeResponse(Response response, boolean fromCache) {
        CardResult data = (CardResult) response.data;
        List<CardItem> items = null;
        boolean hasMore = false;
        if (data != null) {
            items = data.cards;
            if (data.header != null) {
                hasMore = data.header.hasMore;
            }
        }

        if (dataListener != null) {
            // Cached responses are reported only on success, through onItemsLoaded. Network
            // responses go to onHomeMoreLoaded or onHomePageLoaded whether or not they succeeded.
            if (response.fromCache) {
                if (response.success) {
                    dataListener.onItemsLoaded(items, hasMore);
                }
            } else if (fromCache) {
                dataListener.onHomeMoreLoaded(response.request.getUrl(), response.success, items, hasMore);
            } else {
                dataListener.onHomePageLoaded(response.request.getUrl(), response.success, items, hasMore);
            }
        }

        if (response.success) {
            int newCount = 0;
            if (data != null) {
                // A fresh first page that has cards replaces an existing list. refreshHome clears
                // the list, the paging header and the duplicate filter before the new cards are
                // added.
                if (!fromCache && getCount()>0 && data.cards!=null && data.cards.size()>0) {
                    refreshHome();
                }
                newCount = addHomeCards(data.cards, response);
                clearCards();
                // Assigned after refreshHome because clear sets it back to null.
                lastPageResult = data.header;
            }

            if (dataListener != null) {
                if (response.fromCache) {
                    // Cache hits are reported through onCountUpdated, network results through
                    // onHomeItemsAdded along with whether a previous page existed.
                    dataListener.onCountUpdated(newCount);
                } else {
                    dataListener.onHomeItemsAdded(newCount, fromCache);
                }
            }
        }
    }

    /**
     * Inserts new pull cards as one block at the top of the list, after a leading SMALL_BANNERS
     * card if there is one. The position is fixed at the first non-null model and advances only
     * when addCardAt accepts a card, which keeps the block contiguous.
     */
    private int addPullCards(List<CardItem> items, Response response) {
        int count = 0;
        if (items != null && items.size()!=0) {
            int offset = 0;
            int position = -1;
            for (CardItem item : items) {
                CardCreator creator = registry.getPresenterByIndex(item.cardType);
                CardModel model = null;
                if (creator != null) {
                    model = creator.createCardInfo(item);
                    if (model != null) {
                        model.setName(response.request.getUrl());
                    }
                }

                if (sourceListener != null) {
                    model = sourceListener.createCardFor(item, model);
                }

                if (model != null) {
                    if (position == -1) {
                        // new cards go after a leading small banners card
                        List<CardModel> models = getCards();
                        if (models!=null && models.size()>0 && models.get(0).getCardType() == CardType.SMALL_BANNERS) {
                            offset = 1;
                        } else {
                            offset = 0;
                        }
                        position = offset;
                    }

                    if (addCardAt(model, false, position)) {
                        ++position;
                        ++count;
                    }
                }
            }

            // After the first pull, the older pull block sits right after the new one, so up to
            // min(maxPullCount, count) cards are removed there. For example, offset 1, count 3 and
            // maxPullCount 5 remove 3 cards at index 4. The same index is reused because each
            // removal shifts the remaining cards down.
            if (loadCount>0 && maxPullCount>0) {
                int delCount = Math.min(maxPullCount, count);
                int start = offset + count;
                int end = start+delCount;

                Logger.info("NetworkDataSource", "remove last pull data from:"+start+" to:"+end);
                for (int toDelete=start;toDelete<end;++toDelete) {
                    removeCardAt(start);
                }
            }

            // Only pulls that added cards are counted, and maxPullCount keeps the largest block
            // seen.
            if (count > 0) {
                ++loadCount;
                if (count > maxPullCount) {
                    maxPullCount = count;
                }
            }
        }
        return count;
    }

    /**
     * Works like handleHomeResponse but has no cache-served branch and no refresh. Follow-ups go
     * to onPullLoaded and first pulls to onHomeLoaded, then onItemsAdded reports the count.
     */
    private void handlePullResponse(Response response, boolean fromCache) {
        CardResult data = (CardResult) response.data;
        List<CardItem> items = null;
        boolean hasMore = false;
        if (data != null) {
            items = data.cards;
            if (data.header != null) {
                hasMore = data.header.hasMore;
            }
        }

        if (sourceListener != null) {
            if (fromCache) {
                sourceListener.onPullLoaded(response.request.getUrl(), response.success, items, hasMore);
            } else {
                sourceListener.onHomeLoaded(response.request.getUrl(), response.success, items, hasMore);
            }
        }

        if (response.success) {
            int newCount = 0;
            if (data != null) {
                newCount = addPullCards(data.cards, response);
                clearCards();
                lastPullResult = data.header;
            }

            if (sourceListener != null) {
                sourceListener.onItemsAdded(newCount, fromCache);
            }
        }
    }

    /**
     * Always applies a CacheConfig, which is the default one when options are null. Reading from
     * the options' label file and writing to the cache are enabled only while no home result is
     * loaded.
     */
    private void applyRequestOptions(Request request, CardLoadOptions options) {
        // determine cache methods
        CacheConfig cacheConfig = new CacheConfig();
        if (options != null) {
            cacheConfig.cacheTtl = options.expireTime;

            // read saved cache
            if (options.hasMore && !hasHomeResult()) {
                cacheConfig.readCache = true;
                cacheConfig.defaultCacheFile = options.label;
            }

            if (options.isLocal && !hasHomeResult()) {
                cacheConfig.writeCache = true;
            }
        }
        request.applyCacheConfig(cacheConfig);
    }

    /**
     * Requests the home card list, continuing from the last page result if there is one.
     */
    private void requestHome() {
        // Captured once so that the type tag and the paging parameters agree.
        boolean hasResult = hasHomeResult();
        Request request = RequestFactory.createRequester(registrar);

        PageUtils.addRefererHeader(request);
        applyRequestOptions(request, homeOptions);

        // request type tag, read back in responseHandler
        request.setIndexedTag(4262, hasResult ? REQUEST_TYPE_HOME_CACHE : REQUEST_TYPE_HOME);

        HashMap<String, String> params = new HashMap<>();
        params.put("picsize", String.valueOf(AppConfig.pageIndex));

        // Follow-up requests continue from the last header's positions and page size.
        if (hasResult) {
            params.put("manual_pos", String.valueOf(lastPageResult.manualPos));
            params.put("default_pos", String.valueOf(lastPageResult.defaultPos));
            params.put("limit", String.valueOf(lastPageResult.pageSize));
        }

        String url = UrlUtils.appendParams(homeUrl, params);
        CardListParser parser = createRequestParams(homeOptions);
        TagConvertingParser filteredParser = new TagConvertingParser<>(parser, "home.json");
        if (dataListener != null) {
            // The listener hears of the start before the request is sent.
            dataListener.onHomeLoadStart(url, hasHomeResult());
        }
        request.get(url, null, filteredParser, responseHandler);
    }

    /**
     * Requests the pull card list, continuing from the last pull result if there is one.
     */
    private void requestPull() {
        // Unlike requestHome, no cache options are applied, and the page size is always 5 for
        // first and follow-up pulls alike.
        boolean hasPrevious = hasPullResult();
        Request request = RequestFactory.createRequester(registrar);

        PageUtils.addRefererHeader(request);

        request.setIndexedTag(4262, hasPrevious ? REQUEST_TYPE_PULL_CACHE : REQUEST_TYPE_PULL);
        request.setIndexedTag(3854, true);

        HashMap<String, String> params = new HashMap<>();
        params.put("picsize", String.valueOf(AppConfig.pageIndex));
        params.put("action", "pull");

        if (hasPrevious) {
            params.put("manual_pos", String.valueOf(lastPullResult.manualPos));
            params.put("default_pos", String.valueOf(lastPullResult.defaultPos));
            params.put("limit", "5");
        } else {
            params.put("limit", "5");
        }

        String url = UrlUtils.appendParams(pullUrl, params);
        CardListParser parser = createRequestParams(pullOptions);

        if (sourceListener != null) {
            sourceListener.onLoadStart(url, hasPullResult());
        }
        request.get(url, null, parser, responseHandler);
    }

    /**
     * Goes through clear(false), so the paging state and the duplicate filter are reset as well.
     */
    private void refreshHome() {
        clear(false);
    }

    public boolean hasHomeResult() {
        return lastPageResult != null;
    }

    public void setHomeOptions(CardLoadOptions options) {
        this.homeOptions = options;
    }

    public void setDataListener(ListDataListener listener) {
        this.dataListener = listener;
    }

    public void setSourceListener(LoadStateListener listener) {
        this.sourceListener = listener;
    }

    /**
     * Routes each response by the type tag set when its request was made; a missing or unknown tag
     * is ignored.
     */
    private ResponseCallback responseHandler = new ResponseCallback() {
        @Override
        public void onResponse(Response response) {
            Object ref = response.request.getIndexedTag(4262);
            if (ref instanceof Integer) {
                int indexHome = (Integer)ref;
                switch (indexHome) {
                    case REQUEST_TYPE_HOME:
                        handleHomeResponse(response, false);
                        break;
                    case REQUEST_TYPE_HOME_CACHE:
                        handleHomeResponse(response, true);
                        break;
                    case REQUEST_TYPE_PULL:
                        handlePullResponse(response, false);
                        break;
                    case REQUEST_TYPE_PULL_CACHE:
                        handlePullResponse(response, true);
                        break;
                }
            }
        }
    };

    /**
     * Besides the inherited clearing, forgets both paging headers so the next loads start from the
     * first page, and empties the duplicate filter.
     */
    @Override
    public void clear(boolean clearAll) {
        super.clear(clearAll);

        this.lastPageResult = null;
        this.lastPullResult = null;

        if (this.uniqueFilter != null) {
            this.uniqueFilter.clear();
        }
    }

    public void setPullOptions(CardLoadOptions options) {
        this.pullOptions = options;
    }

    /**
     * Stored after normalizing through DeviceUtils.normalizeUrl; setPullUrl does the same.
     */
    public void setHomeUrl(String url) {
        this.homeUrl = DeviceUtils.normalizeUrl(url);
    }

    /**
     * Builds the parser for one request. Mergers from extraParams, keyed by card type, replace the
     * default setup entirely. Otherwise one StatusFilter, sharing uniqueFilter when useImageCache
     * is set, is registered under several card types and wrapped in an AppCardAdapter for one
     * more. Null options give a parser with no mergers and default flags.
     */
    public CardListParser createRequestParams(CardLoadOptions options) {
        CardListParser parser = new CardListParser();
        if (options != null) {
            if (options.extraParams != null) {
                for (int i = 0, size = options.extraParams.size(); i < size; i++) {
                    parser.registerMerger(options.extraParams.keyAt(i), options.extraParams.valueAt(i));
                }
            } else {
                UniqueAppFilter filter = options.useImageCache ? uniqueFilter : null;
                StatusFilter statusFilter = new StatusFilter(filter);
                statusFilter.setIncludeInstalled(options.fromNetwork);
                statusFilter.setIncludeUpdatable(options.skipCache);
                parser.registerMerger(1, statusFilter);
                parser.registerMerger(10011, statusFilter);
                parser.registerMerger(17, statusFilter);
                parser.registerMerger(10012, statusFilter);
                parser.registerMerger(10061, new AppCardAdapter(statusFilter));
            }

            // These two flags are applied whether the mergers came from extraParams or from the
            // default setup.
            parser.setIncludeHidden(options.isRefresh);
            parser.setRequireValid(options.enabled);
        }

        return parser;
    }

    public void setPullUrl(String url) {
        this.pullUrl = DeviceUtils.normalizeUrl(url);
    }

    /**
     * Fetches the first home page, or the next one when a home result exists.
     */
    public void loadHome() {
        requestHome();
    }

    /**
     * Fetches the first pull page, or the next one when hasPullResult is true.
     */
    public void loadPull() {
        requestPull();
    }

    @Override
    public void release() {
    }

    public boolean hasPullResult() {
        return this.lastPullResult != null;
    }
}
