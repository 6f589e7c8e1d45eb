/*
 * Holds static, unsynchronized HashMaps keyed by event name: the parsed placement configs and the
 * offers loaded for each event.
 */
package com.baidu.androidstore.ads.fb.config;

import com.baidu.androidstore.ads.fb.loader.Offer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlacementRegistry {

    /**
     *  占位注册
     */
    public static Map<String, Placement> placements = new HashMap<>();

    /**
     * 广告加载注册,针对请求广告
     */
    public static Map<String, List<Offer>> placementAds = new HashMap<>();
}
