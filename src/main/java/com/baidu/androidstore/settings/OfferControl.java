/*
 * Offer switches, both on until the offer section sets them.
 */
package com.baidu.androidstore.settings;

public class OfferControl {
    public static boolean impressionUrlEnabled = true;
    public static boolean flurryEnabled = true;//积分墙flurry统计开关
}
