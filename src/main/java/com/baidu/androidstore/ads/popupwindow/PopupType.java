/*
 * Lists the popup ad kinds. Each value is a distinct single bit, with LURK using the sign bit, and
 * PopupManager keys its per-type arrays by value.
 */
package com.baidu.androidstore.ads.popupwindow;

public enum PopupType {
    
    /**
     * 全类型应用推荐 
     */
    COMMON(1),
    
    /**
     * 悬浮广告
     */
    FLOATING_VIEW(1 << 1),
    
    /**
     * 锁屏广告 -- 解锁后广告
     */
    UNLOCK_SCREEN(1 << 2),
    
    
    /**
     * 点亮屏幕广告
     */
    LIGHTUP_SCREEN(1 << 3),
    
    
    /**
     * 底部通知广告
     */
    NOTIFICATION(1 << 4),
    
    /**
     * 潜伏期类型广告
     */
    LURK(Integer.MIN_VALUE);
    
    public final int value;
    
    private PopupType(int value) {
        this.value = value;
    }
}
