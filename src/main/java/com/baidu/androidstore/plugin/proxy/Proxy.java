/*
 * Holds one implementation for each of twelve proxy interfaces, each stored by a setter and handed
 * back unchanged by the matching getter. Nothing is set at construction, so a getter returns null
 * until its setter has run, and callers must install the proxies before reading them. Setters
 * replace the previous instance without any check, and passing null clears the slot.
 */
package com.baidu.androidstore.plugin.proxy;

public class Proxy {

    /**
     * Each field is a single slot with no default value; the class neither creates nor validates
     * these objects.
     */
    private AppCardViewProxy mAppCardViewProxy;
    private AppStateProxy mAppStateProxy;
    private AppUtilsProxy mAppUtilsProxy;
    private GetSkinColorProxy mGetSkinColorProxy;
    private RecyclingImageViewProxy mImageViewProxy;
    private InstallButtonProxy mInstallButtonProxy;
    private JSONProxy mJsonProxy;
    /**
     * This slot is reached only through getMMPoxy and setMMPoxy, which use the same spelling.
     */
    private MMProxy mMMPoxy;
    private PageJumperProxy mPageJumperProxy;
    private ParserProxy mParserProxy;
    private StatProxy mStatProxy;
    private UtilsProxy mUtilsProxy;

    /**
     * Getters and setters use no locking and no volatile fields, so handing proxies from one
     * thread to another depends on the caller's own ordering.
     */
    public AppCardViewProxy getAppCardViewProxy() {
        return mAppCardViewProxy;
    }

    public AppStateProxy getAppStateProxy() {
        return mAppStateProxy;
    }

    public AppUtilsProxy getAppUtilsProxy() {
        return mAppUtilsProxy;
    }

    public GetSkinColorProxy getGetSkinColorProxy() {
        return mGetSkinColorProxy;
    }

    public RecyclingImageViewProxy getImageViewProxy() {
        return mImageViewProxy;
    }

    public InstallButtonProxy getInstallButtonProxy() {
        return mInstallButtonProxy;
    }

    public JSONProxy getJsonProxy() {
        return mJsonProxy;
    }

    public MMProxy getMMPoxy() {
        return mMMPoxy;
    }

    public PageJumperProxy getPageJumperProxy() {
        return mPageJumperProxy;
    }

    public ParserProxy getParserProxy() {
        return mParserProxy;
    }

    public StatProxy getStatProxy() { return mStatProxy; }

    public UtilsProxy getUtilsProxy() { return mUtilsProxy; }

    /**
     * A later call replaces the stored instance, and nothing tells code that read the earlier one
     * that it changed.
     */
    public void setAppCardViewProxy(AppCardViewProxy mAppCardViewProxy) {
        this.mAppCardViewProxy = mAppCardViewProxy;
    }

    public void setAppStateProxy(AppStateProxy mAppStateProxy) {
        this.mAppStateProxy = mAppStateProxy;
    }

    public void setAppUtilsProxy(AppUtilsProxy mAppUtilsProxy) {
        this.mAppUtilsProxy = mAppUtilsProxy;
    }

    public void setGetSkinColorProxy(GetSkinColorProxy mGetSkinColorProxy) {
        this.mGetSkinColorProxy = mGetSkinColorProxy;
    }

    public void setImageViewProxy(RecyclingImageViewProxy mImageViewProxy) {
        this.mImageViewProxy = mImageViewProxy;
    }

    public void setInstallButtonProxy(InstallButtonProxy mInstallButtonProxy) {
        this.mInstallButtonProxy = mInstallButtonProxy;
    }

    public void setJsonProxy(JSONProxy mJsonProxy) {
        this.mJsonProxy = mJsonProxy;
    }

    public void setMMPoxy(MMProxy mMMPoxy) {
        this.mMMPoxy = mMMPoxy;
    }

    public void setPageJumperProxy(PageJumperProxy mPageJumperProxy) {
        this.mPageJumperProxy = mPageJumperProxy;
    }

    public void setParserProxy(ParserProxy mParserProxy) {
        this.mParserProxy = mParserProxy;
    }

    public void setStatProxy(StatProxy mStatProxy) {
        this.mStatProxy = mStatProxy;
    }

    public void setUtilsProxy(UtilsProxy mUtilsProxy) {
        this.mUtilsProxy = mUtilsProxy;
    }
}
