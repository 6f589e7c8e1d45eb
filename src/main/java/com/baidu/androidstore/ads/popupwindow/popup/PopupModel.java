/*
 * Plain data holder passed to a popup: image URL, popup type, the offer and a tracking id.
 */
package com.baidu.androidstore.ads.popupwindow.popup;

import com.baidu.androidstore.ads.popupwindow.PopupType;
import com.baidu.androidstore.ads.popupwindow.ov.OfferOv;

/**
 * 每种弹窗View的数据模型,用于在不同弹窗直接交换数据
 */
public class PopupModel {
    public String imageUrl;   //弹窗中图片的URL
    public PopupType popupType;  //当前弹窗的类型
    public OfferOv offer;  //承载当前弹窗信息的offer
    public String trackingId;
}
