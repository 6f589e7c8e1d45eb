package com.baidu.androidstore.entrance.splashscreen;

import android.text.TextUtils;

/**
 * One splash image entry of list 44125 (active) or 44124 (festival): its jump (type, name, serial,
 * params), its time window, how long it shows and where its image is stored. It is saved to and
 * read from the splash preferences as JSON.
 */
public class SplashScreenOv {
    private int type;
    private String img;
    private String name;
    private String serial;
    private String params;
    private String startTime;
    private String endTime;
    /**
     * Milliseconds; the controller caps it at 6000.
     */
    private int showTime = 3000;
    private String filePath;

    /**
     * True when the entry can't be used as a splash: there is none, or it has no image to show.
     */
    public static boolean filterType(SplashScreenOv splashScreen) {
        return splashScreen == null || TextUtils.isEmpty(splashScreen.img);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getShowTime() {
        return showTime;
    }

    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
