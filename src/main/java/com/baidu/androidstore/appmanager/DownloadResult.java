package com.baidu.androidstore.appmanager;

public enum DownloadResult {
    /** There're no update or downloaded file. Nothing should be done. */
    DO_NOTHING, 
    /** There's a current task with the same file name downloading in our list, 
     *  we just resume it, and users can see its progress. */
    DOWNLOADING, 
    
    UPDATING,
    /** There's a downloaded file with the same file name on disk, 
     *  we could install it directly and no data cost is needed. */
    INSTALL_FROM_DOWNLOAD, 
    
    INSTALL_FROM_UPDATE,
     
    /** There's no current task downloading in our list, so we must
     *  download our new upgrade file. */ 
    DOWNLOAD_MUST_STARTUP,

    DOWNLOAD_OPT_STARTUP_BY_DOWNLOAD,
    
    DOWNLOAD_OPT_STARTUP_BY_UPDATE;

    
    public boolean isDownloadingOrUpdating() {
        return this == DOWNLOADING || this == UPDATING || this == DOWNLOAD_MUST_STARTUP || this == DOWNLOAD_OPT_STARTUP_BY_DOWNLOAD || this == DOWNLOAD_OPT_STARTUP_BY_UPDATE;
    }
}
