/*
 * Maps a group index or a TrashType, within the app or non-app category, to the kind of list view
 * that shows it. VIEW_INVALID_TYPE is returned when no mapping applies.
 */
package com.baidu.androidstore.clean.cache;

public enum ViewType {
    VIEW_INVALID_TYPE,
    VIEW_APP_MEM,
    VIEW_APP_CACHE,
    VIEW_SYSTEM_TRASH,
    VIEW_APK_FILE,
    VIEW_PHONE_JUNK,
    VIEW_LARGE_FILE,
    VIEW_SPECIAL_CLEAN;

    /**
     * Only indexes 0 to 3 are mapped; for example, group 2 gives VIEW_SYSTEM_TRASH in the app
     * category and VIEW_APP_CACHE otherwise. Any other index gives VIEW_INVALID_TYPE.
     */
    public static ViewType fromGroup(int group, boolean isAppCategory) {
        ViewType viewType = VIEW_INVALID_TYPE;

        switch (group) {
        case 0:
            viewType = isAppCategory ? VIEW_APP_MEM : VIEW_PHONE_JUNK;
            break;

        case 1:
            viewType = isAppCategory ? VIEW_APP_CACHE :VIEW_LARGE_FILE;
            break;

        case 2:
            viewType = isAppCategory ? VIEW_SYSTEM_TRASH : VIEW_APP_CACHE;
            break;

        case 3:
            viewType = isAppCategory ? VIEW_APK_FILE : VIEW_SPECIAL_CLEAN;
            break;
        }

        return viewType;
    }


    /**
     * In the app category, unnamed types fall back to TrashType.isSystemJunk, so LOG_FILE gives
     * VIEW_SYSTEM_TRASH while VIDEO_FILE gives VIEW_INVALID_TYPE. In the other category, unnamed
     * types fall back to isCleanable.
     */
    public static ViewType fromTrashType(TrashType trashType, int cleanMode, boolean isAppCategory) {
        ViewType viewType = VIEW_INVALID_TYPE;

        if (isAppCategory) {
            switch (trashType) {
            case APP_CACHE:
                viewType = VIEW_APP_CACHE;
                break;
            case APP_MEM:
                viewType = VIEW_APP_MEM;
                break;
            case APK_FILE:
                viewType = VIEW_APK_FILE;
                break;
            default:
                viewType = trashType.isSystemJunk() ? VIEW_SYSTEM_TRASH : VIEW_INVALID_TYPE;
                break;
            }
        } else {
            switch (trashType) {
            case LARGE_FILE:
                viewType = VIEW_LARGE_FILE;
                break;
            case SPECIAL_CLEAN:
                viewType = VIEW_SPECIAL_CLEAN;
                break;
            // Video and image items keep VIEW_INVALID_TYPE in this category.
            case VIDEO_FILE:
            case IMAGE_FILE:
                // Do nothing
                break;
            default:
                // For example, UNINSTALLED_APP with cleanMode 0 is not cleanable, so it gives
                // VIEW_APP_CACHE; with cleanMode 1 it gives VIEW_PHONE_JUNK.
                viewType = (trashType.isCleanable(cleanMode) ? VIEW_PHONE_JUNK : VIEW_APP_CACHE);
                break;
            }
        }

        return viewType;
    }

}
