package com.baidu.androidstore.plugin.proxy;

import com.baidu.androidstore.plugin.cards.HostContext;

public interface PageJumperProxy {

    /**
     * Jump type codes for jumpNext. The codes are not contiguous: 5, 7 and 9 to 12 are unused, and
     * 10000 and 11001 sit far from the rest. Compare them by constant, never by range.
     */
    int JUMP_TYPE_APP_DETAIL = 1;
    int JUMP_TYPE_WEB = 2;
    int JUMP_TYPE_ACTIVITY_TEMPLATE = 3;
    int JUMP_TYPE_SPECIAL_ACTIVITY = 4;
    int JUMP_TYPE_OPERATION_ACTIVITY = 6;
    int JUMP_TYPE_CLIENT_PAGE = 8;
    int JUMP_TYPE_WALLPAPER_CATEGOR = 11001;
    int JUMP_TYPE_JUMP_BY_INTENT_URI = 13;
    int JUMP_TYPE_RINGTONE = 14;
    int JUMP_TYPE_RINGTONE_ARTIST = 15;
    int JUMP_TYPE_POINTS_MALL = 16;
    int JUMP_TYPE_UPGRADE = 45;
    int JUMP_TYPE_SILENCE = 46;
    int JUMP_TYPE_CLEAN = 47;
    int JUMP_TYPE_OPERATION_DETAIL = 315;
    int JUMP_TYPE_CATEGORY_DETAIL = 316;
    int JUMP_TYPE_SPECIAL_COLLECTIONS = 317;
    int JUMP_TYPE_PREV_TODAY_BEST = 318;
    int JUMP_TYPE_APP_GAME_CATEGORY = 319;
    int JUMP_TYPE_WEB_SPECIAL_COLLECTIONS = 320;
    int JUMP_TYPE_WEB_SPECIAL_DETAIL = 321;
    int JUMP_TYPE_GOTO_GP_DETAIL = 322;
    int JUMP_TYPE_DEEP_LINK = 323;
    int JUMP_TYPE_H5_GAME_ACTIVITYS = 324;
    int JUMP_TYPE_FACEBOOK_ADS = 10000;

    /**
     * The method entrance of jump next page
     *
     * @param jumpType The Jump type which determines how to jump.
     * @param jumpParam The Jump param which determines what to jump to.
     * @param extraJumpParam The extra jump param.
     */
    boolean jumpNext(HostContext context, int jumpType, String jumpParam, String desc, String versionName, int versionCode, int cType, String extraJumpParam);

}
