package com.baidu.androidstore.utils;

/**
 * Mutable static state shared by the whole process.
 */
public final class AppConfig {

    public static String androidAppHost = "http://store.example";
    /**
     * Computed once at class init. Reassigning androidAppHost later leaves this URL unchanged, and
     * the same holds for collectUrl and reportUrl.
     */
    public static String androidAppUrl = androidAppHost + "/index.php";

    public static String collectHost = "http://collect.example";
	public static String collectUrl = collectHost + "/index.php";

    public static String reportHost = "http://report.example";
    public static String reportUrl = reportHost + "/index.php";

    public static String oursHost = "http://portal.example";

    public static String bbsHost = "http://bbs.example";

    public static String wallpaperUrl = "http://wallpaper.example/wp/";
    public static int pageIndex = 0;
    public static int pageSize = 13;
    public static int startIndex = 0;
    public static int endIndex = 0;
    public static float scrollY = 0;
    public static float scrollX = 0;
}
