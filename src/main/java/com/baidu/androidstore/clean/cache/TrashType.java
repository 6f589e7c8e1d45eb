/*
 * Lists the kinds of trash a scan can find. The methods sort these kinds for cleaning and for
 * choosing a view in ViewType.fromTrashType.
 */
package com.baidu.androidstore.clean.cache;

public enum TrashType {
    EMPTY_FOLDER,
    UNINSTALLED_APP,
    APP_TRASH_FILE,
    APP_TRASH_REGULAR_FILE,
    THUMBNAIL,
    LOG_FILE,
    TEMP_FILE,
    APK_FILE,
    LARGE_FILE,
    APP_CACHE,
    APP_MEM,
    VIDEO_FILE,
    IMAGE_FILE,
    DOWNLOAD_FILE,
    SPECIAL_CLEAN;

    /**
     * Types not named in the switch, such as LARGE_FILE, VIDEO_FILE and APP_TRASH_REGULAR_FILE,
     * return false. For example, UNINSTALLED_APP is cleanable with cleanMode 1 but not with 0.
     */
    final boolean isCleanable(int cleanMode) {
        boolean ret = false;
        switch (this) {
        case LOG_FILE:
        case TEMP_FILE:
        case APK_FILE:
        case THUMBNAIL:
        case EMPTY_FOLDER:
        case APP_CACHE:
        case APP_MEM:
        case DOWNLOAD_FILE:
            ret = true;
            break;
        case UNINSTALLED_APP:
        case APP_TRASH_FILE:
            ret = (cleanMode != 0);
            break;
        }

        return ret;
    }

    /**
     * Only the seven listed types return false; every other type, including LOG_FILE and
     * LARGE_FILE, counts as system junk.
     */
    public boolean isSystemJunk() {
        switch (this) {
            case APP_CACHE:
            case APP_MEM:
            case UNINSTALLED_APP:
            case APP_TRASH_FILE:
            case VIDEO_FILE:
            case IMAGE_FILE:
            case SPECIAL_CLEAN:
                return false;
            default:
                return true;
        }
    }

}
