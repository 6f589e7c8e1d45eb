/*
 * Base for list cards that turn a model's raw JSON into typed data of type T once, then draw it. A
 * host calls inflateView, which stores the root view that getCardView returns, and then bindData
 * on each display. bindData parses through the subclass only while the model has no cached data,
 * writes the data and app-key tags back to the model, and hands the data to bindDataImpl. Install
 * buttons are kept per tag, and both delegates come from overridable factories that return null
 * here.
 */
package com.baidu.androidstore.plugin.cards;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.androidstore.data.M2MHashMap;
import com.baidu.androidstore.plugin.proxy.AppInfoOvProxy;
import com.baidu.androidstore.plugin.proxy.IAppDownloadDelegate;
import com.baidu.androidstore.plugin.proxy.IAppStateDelegate;
import com.baidu.androidstore.plugin.proxy.Proxy;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public abstract class BasePluginCard<T> implements Card {
    protected M2MHashMap<String, View> mTag2InstallButtonMapping;
    protected IAppDownloadDelegate mAppDownloadDelegate;
    protected IAppStateDelegate mAppStateDelegate;
    protected Context mContext;
    protected HostContext mHostContext;
    protected Object mAppStatusHandler;
    protected int mPosition;
    protected View mRootView;
    protected IPluginCardModel mCardModel;
    protected T mCardData;
    protected Proxy mProxy;

    protected IAppDownloadDelegate createAppDownloadDelegate() {
        return null;
    }

    protected IAppStateDelegate createAppStateDelegate() {
        return null;
    }

    public IPluginCardModel getCardModel() {
        return mCardModel;
    }

    /**
     * A null from the factory is not cached, so createAppDownloadDelegate is asked again on the
     * next call.
     */
    public final IAppDownloadDelegate getAppDownloadDelegate() {
        if (mAppDownloadDelegate == null) {
            mAppDownloadDelegate = createAppDownloadDelegate();
        }
        return mAppDownloadDelegate;
    }

    public final IAppStateDelegate getAppStateDelegate() {
        if (mAppStateDelegate == null) {
            mAppStateDelegate = createAppStateDelegate();
        }
        return mAppStateDelegate;
    }

    public void setContext(Context pluginContext, Context hostContext) {
        mContext = pluginContext;
        mHostContext = new HostContext(hostContext);
    }

    @Override
    public View getCardView() {
        return mRootView;
    }

    /**
     * Null views are ignored, and the map exists only after the first non-null registration.
     */
    public void registerInstallButton(String tag, View view) {
        if (view == null) {
            return;
        }
        if (mTag2InstallButtonMapping == null) {
            mTag2InstallButtonMapping = new M2MHashMap<>();
        }
        mTag2InstallButtonMapping.put(tag, view);
    }

    public void unregisterInstallButton(String tag, View view) {
        if (view == null) {
            return;
        }

        if (mTag2InstallButtonMapping != null) {
            mTag2InstallButtonMapping.remove(tag, view);
        }
    }

    /**
     * Returns null, not an empty collection, until some button has been registered.
     */
    public Collection<View> getInstallButtons(String tag) {
        return mTag2InstallButtonMapping != null ? mTag2InstallButtonMapping.getValueSet(tag) : null;
    }

    public boolean hasOutSidePadding() {
        return true;
    }

    public boolean onlyHaveTopPaddingForFirstItem() {
        return false;
    }

    /**
     * Final so that mRootView always holds the latest inflated view; CardPreviewAdapter compares
     * convertView against it to decide whether to inflate again.
     */
    public final View inflateView(ViewGroup parent, int position) {
        mRootView = inflateViewImpl(parent, position);
        return mRootView;
    }

    protected abstract List<AppInfoOvProxy> parseJsonData(T cardData, Object jsonObj);

    protected abstract View inflateViewImpl(ViewGroup parent, int position);

    public final void bindData(IPluginCardModel cardModel, int position) {
        this.mCardModel = cardModel;
        this.mPosition = position;

        Object modelCardData = cardModel.getCardData();
        // Parsing runs only for a model with JSON and no cached data. Because setCardData stores
        // the result, binding the same model again goes straight to bindDataImpl. If both are
        // null, bindDataImpl receives null.
        if (modelCardData == null && cardModel.getJsonObject() != null) {
            modelCardData = newCardData();
            // Returning here keeps mCardData from the previous bind, although mCardModel and
            // mPosition already point at the new model.
            if (modelCardData == null) {
                return;
            }
            List<AppInfoOvProxy> appInfoProxies = parseJsonData((T) modelCardData, cardModel.getJsonObject());
            // The JSON is dropped only after parsing, so from then on the model keeps just the
            // typed data.
            cardModel.destroyJsonObject();
            cardModel.setCardData(modelCardData);
            if (appInfoProxies != null) {
                // Keys are computed with mProxy and duplicates collapse; for example, three apps
                // with keys a, b, a give the tags {a, b}.
                HashSet<String> tagSet = new HashSet<String>();
                for (AppInfoOvProxy proxy : appInfoProxies) {
                    tagSet.add(proxy.getAppKey(mProxy));
                }

                mCardModel.setTagSet(tagSet);
            }
        }

        mCardData = (T) modelCardData;
        bindDataImpl((T) modelCardData, position);
    }

    protected abstract void bindDataImpl(T cardData, int position);

    protected abstract T newCardData();

    @Override
    public int getPosition() {
        return mPosition;
    }


    public void dispatchCardAppButtonClicked(Object appButton, AppInfoOvProxy AppInfoProxy, int filter) {

    }

    public Proxy getProxy() {
        return mProxy;
    }

    public void setProxy(Proxy proxy) {
        this.mProxy = proxy;
    }

    public void setStatusHandler(Object statusHandler) {
        mAppStatusHandler = statusHandler;
    }
}
