/*
 * Catches uncaught exceptions for the whole process, saves a crash report to external storage and
 * later uploads saved reports over HTTP. init installs the single instance as the default handler
 * and keeps the previous one. On a crash, uncaughtException shows a toast on a helper thread,
 * fills the shared crashInfo map with device details, and writes it with the stack traces to a
 * timestamped log file. It then kills the process. On a later call, uploadPendingCrashes posts
 * each saved file from a single background thread and deletes those the server answered with HTTP
 * 200.
 */
package com.baidu.androidstore.startup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.baidu.androidstore.utils.ChannelUtil;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.StorageUtil;
import com.baidu.androidstore.utils.date.DateFormatUtils;
import com.baidu.androidstore.utils.format.SizeFormatter;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

@SuppressLint("SimpleDateFormat")
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Crash logs are written here and uploadPendingCrashes scans the same folder, so both sides
     * depend on this one path.
     */
    static final String logDirectory = Environment.getExternalStorageDirectory()
            .getPath() + "/acme/AndroidStore/log/";
    private static final String heapDumpPath = Environment
            .getExternalStorageDirectory().getPath()
            + "/acme/AndroidStore/data.hprof";

    /**
     * With a single thread, uploads started by repeated calls run one after another rather than in
     * parallel.
     */
    private static final Executor uploadExecutor = Executors
            .newSingleThreadExecutor();

    private static CrashHandler instance = new CrashHandler();

    /**
     * The handler installed before init; it is used only when handleCrash declines a crash.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    Context appContext;
    String exitMessage;

    /**
     * Insertion-ordered, so the report lists keys in the order collectDeviceInfo adds them.
     * Entries persist on the singleton and are overwritten, not cleared, by later collections.
     */
    private Map<String, String> crashInfo = new LinkedHashMap<String, String>();

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * Writes key=value lines from crashInfo, then an Exception line, then the stack traces, to
     * external storage when a card is available. Returns null for a null error or for any failure
     * while naming or writing the file.
     */
    private String buildCrashReport(Throwable error) {
        if (error == null)
            return null;

        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : crashInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            builder.append(key).append("=").append(value).append("\n");
        }

        // The Exception line ends up naming the deepest cause. For a RuntimeException wrapping an
        // IOException, message holds the RuntimeException's text first and is then replaced by the
        // IOException's.
        String message = error.toString();
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        error.printStackTrace(pw);
        Throwable cause = error.getCause();
        while (cause != null) {
            message = cause.toString();
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close();
        builder.append("Exception=").append(message).append("\n");
        builder.append(sw.toString());

        String fileName = null;
        try {
            long timestamp = System.currentTimeMillis();
            // The name takes the form crash-<yyyy-MM-dd-HH-mm-ss>-<epoch millis>.log. The
            // millisecond suffix separates two crashes within the same second. The crash- prefix
            // and .log suffix are what uploadPendingCrashes filters on.
            fileName = "crash-"
                    + DateFormatUtils.format(Locale.US, new Date(),
                            "yyyy-MM-dd-HH-mm-ss") + "-" + timestamp + ".log";
            if (DeviceUtils.isSdCardAvailable()) {
                File dir = new File(logDirectory);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(logDirectory
                        + fileName);
                fos.write(builder.toString().getBytes());
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            fileName = null;
        }
        return fileName;
    }

    /**
     * Passes the absolute path with isFile set, so postCrashReport streams the file itself as the
     * request body.
     */
    public static boolean uploadCrashFile(File crashFile) {
        return postCrashReport(crashFile.getAbsolutePath(), true);
    }

    /**
     * content is a file path when isFile is true; otherwise it is the body text, sent as UTF-8.
     * Returns true only for HTTP 200; other codes and any exception give false. The finally block
     * closes both streams and disconnects in every case.
     */
    private static boolean postCrashReport(String content, boolean isFile) {
        HttpURLConnection conn = null;
        DataOutputStream outputStream = null;
        InputStream inputStream = null;
        File cacheFile = null;
        try {
            if (isFile) {
                cacheFile = new File(content);
            }

            String url = "http://sync.acme.example/cgi-bin/crash_dump.cgi";
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read timeouts of 15 s and 30 s stop a stalled server from blocking the
            // upload thread indefinitely.
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");

            outputStream = new DataOutputStream(conn.getOutputStream());
            if (isFile) {
                inputStream = new FileInputStream(cacheFile);
            } else {
                inputStream = new ByteArrayInputStream(
                        content.getBytes("UTF-8"));
            }
            // Copies in 1024-byte chunks until read returns -1, so a large log is never held in
            // memory whole. For example, a 2500-byte file goes out as 1024, 1024 and 452 bytes.
            byte[] buffer = new byte[1024];
            int byteRead;
            while ((byteRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, byteRead);
            }
            outputStream.flush();

            int responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                Log.d("postCrashInformation", "postCrashInformation OK");
                return true;
            }

            Log.d("postCrashInformation", "postCrashInformation response code: "
                    + responseCode);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("postCrashInformation", "postCrashInformation error: ", e);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Returns false only for a null error. Otherwise it starts a short-lived thread with its own
     * prepared Looper to show the exit toast, because a Toast needs a Looper thread. It then
     * records device details and writes the report on the crashing thread.
     */
    private boolean handleCrash(Thread t, Throwable error) {
        if (error == null)
            return false;

        new Thread() {

            @Override
            public void run() {
                Looper.prepare();
                Toast.makeText(appContext, exitMessage, Toast.LENGTH_LONG)
                        .show();
                // loop is never quit, so this thread stays alive to display the toast until the
                // process is killed.
                Looper.loop();
            }

        }.start();

        collectDeviceInfo(appContext);
        buildCrashReport(error);
        return true;
    }

    /**
     * Returns at once when there is no network. Otherwise, on the upload thread, it lists files in
     * the log folder whose names end in .log and start with crash- (ignoring case) and posts them
     * one at a time. A file is deleted after a successful upload and kept for a later call after a
     * failure.
     */
    public static void uploadPendingCrashes(final Context context) {
        if (!DeviceUtils.isNetworkAvailable(context)) {
            Logger.log("CrashCatchHanlder", "asyncUploadCrashFile - no network");
            return;
        }

        uploadExecutor.execute(new Runnable() {

            @SuppressLint("DefaultLocale")
            @Override
            public void run() {
                File dir = new File(CrashHandler.logDirectory);
                File[] files = dir.listFiles(new FileFilter() {

                    @Override
                    public boolean accept(File file) {
                        String name = file.getName();
                        if (name.endsWith(".log")
                                && name.toLowerCase().startsWith("crash-")) {
                            return true;
                        } else if (file.length() > 0) {
                            return false;
                        } else {
                            return false;
                        }
                    }

                });

                // listFiles gives null when the folder does not exist or cannot be read.
                if (files == null)
                    return;

                for (File file : files) {
                    boolean succeed = uploadCrashFile(file);
                    if (succeed) {
                        file.delete();
                        Logger.log("CrashCatchHanlder",
                                "uploadCrashInfo - handleCrashInfo succeed");
                    } else {
                        Logger.log("CrashCatchHanlder",
                                "uploadCrashInfo - handleCrashInfo failed");
                    }
                }
            }

        });
    }

    /**
     * Must be called before any crash. It sets the context used for the toast and device details,
     * and makes this instance the process default handler while keeping the previous one.
     */
    public void init(Context context) {
        appContext = context;
        exitMessage = "sorry, the program is abnormal, will exit";
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Does nothing for a null context. The first four entries are added outside the try block.
     * Inside it, a failure such as a null telephony service stops the remaining entries, but those
     * already added stay in the map.
     */
    public void collectDeviceInfo(Context context) {
        if (context == null)
            return;

        String uuid = DeviceUtils.getUuid(context);
        this.crashInfo.put("uuid", uuid);

        String versionName = DeviceUtils.getVersionName(context);
        String versionCode = String.valueOf(DeviceUtils
                .getVersionCode(context));
        this.crashInfo.put("versionName", versionName);
        this.crashInfo.put("versionCode", versionCode);

        String channel = ChannelUtil.getChannel(appContext);
        this.crashInfo.put("channel", channel);

        try {
            long timestamp = System.currentTimeMillis();
            String crashTime = DateFormatUtils.format(Locale.US, new Date(),
                    "yyyy-MM-dd-HH-mm-ss");
            // crashTime pairs the formatted local time with the epoch milliseconds, in the same
            // form as the timestamp part of the log file name.
            this.crashInfo.put("crashTime", crashTime + "-" + timestamp);

            long dataAvailable = StorageUtil.getDataAvailable();
            String dataPartSize = SizeFormatter.format(dataAvailable);
            this.crashInfo.put("dataPartSize", dataPartSize);

            String language = context.getResources().getConfiguration().locale
                    .getLanguage();
            this.crashInfo.put("language", language);

            String country = ((TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE))
                    .getNetworkCountryIso();
            this.crashInfo.put("country", country);

            // 手机的 Android 版本
            this.crashInfo.put("RELEASE", Build.VERSION.RELEASE);

            // 手机的 Android SDK 值
            this.crashInfo.put("SDK_INT", String.valueOf(Build.VERSION.SDK_INT));

            // 手机的品牌
            this.crashInfo.put("MANUFACTURER", Build.MANUFACTURER);

            // 手机的型号
            this.crashInfo.put("MODEL", Build.MODEL);

            // 手机的主 ABI
            this.crashInfo.put("CPU_ABI", Build.CPU_ABI);

            // 手机的次 ABI
            this.crashInfo.put("CPU_ABI2", Build.CPU_ABI2);

            // 手机的指纹
            this.crashInfo.put("FINGERPRINT", Build.FINGERPRINT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable error) {
        // handleCrash declines only a null error, so the previous default handler runs only then.
        // Every other crash waits 3 s, giving the toast time to appear, before the process is
        // killed.
        boolean handled = handleCrash(t, error);
        if (!handled && defaultHandler != null) {
            defaultHandler.uncaughtException(t, error);
        } else {
            try {
                Thread.sleep(3000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

}
