/*
 * Persists two values in the private act_config preferences: a reported flag and a report count.
 * getInstance lazily creates one shared instance under the class lock.
 */
package com.baidu.androidstore.user.share;

import android.content.Context;

import com.baidu.androidstore.config.BasePrefs;

public class ActivityConfig extends BasePrefs {

    private ActivityConfig(Context context) {
        super(context, "act_config", Context.MODE_PRIVATE);
    }

    private static ActivityConfig instance;

    public static synchronized ActivityConfig getInstance(Context context) {
        if (instance == null) {
            // The instance is built on the application context, so no activity context is
            // retained, and later calls ignore their argument.
            instance = new ActivityConfig(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 设置上报信息时网络中断次数
     * @param value
     */
    public void setReportNum(int value) {
        putInt("activitys_report_num", value);
    }

    /**
     * 设置是否完成活动信息上报
     * @param value
     */
    public void setActivitysReported(boolean value) {
        putBoolean("is_activitys_report", value);
    }

    /**
     * 判断是否完成活动信息上报
     * @return 完成返回true，否则false
     */
    public boolean isActivitysReported() {
        // Reads false here, and 0 in getReportNum, until the matching setter has written a value.
        return getBoolean("is_activitys_report", false);
    }

    /**
     * 返回上报信息时网络中断次数
     * @return 网络中断次数
     */
    public int getReportNum() {
        return getInt("activitys_report_num", 0);
    }



}
