package com.baidu.androidstore.plugin.proxy;

/**
 * Universal App State Enumeration Class.
 * <p/>
 * Each state is a distinct bit flag.
 */
public enum AppStateEnumProxy {

    // Status not download.
    UNDOWNLOAD(1),
    // Status started.
    STARTUP(1 << 1),
    // Status waiting.
    WAITING(1 << 2),
    // Status downloading.
    DOWNLOADING(1 << 3),
    // Status paused.
    PAUSED(1 << 4),
    // Status resumed.
    RESUME(1 << 5),
    // Status finished.
    FINISH(1 << 6),
    // Status failed.
    FAILED(1 << 7),
    // Status deleted.
    DELETE(1 << 8),
    // Status installing.
    INSTALLING(1 << 9),
    // Status installed.
    INSTALLED(1 << 10),
    // Status uninstalled.
    UNINSTALLED(1 << 11),
    // Status updatable.
    UPDATABLE(1 << 12),
    // Status update-to.
    UPDATETO(1 << 13);

    /**
     * Each constant holds one distinct bit, from 1 up to 1 << 13 (8192), so several states fit in
     * one int and can be tested with &.
     */
    public int value;

    AppStateEnumProxy(int value) {
        this.value = value;
    }

    /**
     * Returns the bit held in value; for example, INSTALLED gives 1 << 10 = 1024.
     */
    public int getStateCode() {
        return value;
    }

}
