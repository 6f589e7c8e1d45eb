/*
 * Runs a startup check that reads a channel and a package name from the bundled package asset and,
 * when the channel is new, opens the app detail screen for that package. check posts a task that
 * calls readPackageInfo, then needsUpdate, then saveChannel. needsUpdate compares the channel with
 * both a marker file on external storage and the value saved in AppConfig, and also requires the
 * app's native library directory to be under five minutes old. saveChannel then records the
 * channel in both places, so the same channel does not open the screen again.
 */
package com.baidu.androidstore.startup;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.baidu.androidstore.AppStore;
import com.baidu.androidstore.clean.net.PackageHelper;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.startup.task.BaseTask;
import com.baidu.androidstore.ui.AppDetailActivity;
import com.baidu.androidstore.utils.StorageUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class DistributionChecker {
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private volatile static DistributionChecker instance;

    private DistributionChecker() {

    }

    public static DistributionChecker getInstance() {
        if (instance == null) {
            synchronized (DistributionChecker.class) {
                // Checked again inside the lock because another thread may have created the
                // instance between the first check and taking the lock.
                if (instance == null) {
                    instance = new DistributionChecker();
                }
            }
        }
        return instance;
    }

    /**
     * Writes the channel to both stores that needsUpdate reads: the marker file and the AppConfig
     * value.
     */
    private void saveChannel(Context context, String channel) {
        writeMarkerFile(context, channel);
        saveToPrefs(context, channel);
    }

    /**
     * True only when all three hold: the marker file's first line is not the channel (a missing or
     * unreadable file counts as not holding it), the channel is non-empty and differs from the
     * saved AppConfig value, and the install looks less than five minutes old. The && chain
     * short-circuits, so later checks are skipped once one is false.
     */
    final boolean needsUpdate(Context context, String packageName, String channel) {
        File markerFile = getMarkerFile(context);
        return matchesFileContent(markerFile, channel) && isChannelChanged(context, channel)
                && isRecentlyInstalled(context);
    }

    /**
     * Returns false only when the file's first line equals content exactly. A null or unreadable
     * file, empty content, an empty first line, a different line or a read error all return true.
     * For example, a first line of 1001 gives false for content 1001 and true for content 1002.
     */
    private boolean matchesFileContent(File file, String content) {
        boolean hasBeenInstalled = true;
        if (file == null || !file.canRead() || TextUtils.isEmpty(content)) {
            return hasBeenInstalled;
        }

        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            if (bufferedReader != null) {
                String _channel = bufferedReader.readLine();
                if (TextUtils.isEmpty(_channel)) {
                    return hasBeenInstalled;
                }
                if (_channel.equals(content)) {
                    hasBeenInstalled = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return hasBeenInstalled;
    }

    /**
     * Writes only to a file that already exists, which getMarkerFile normally ensures by creating
     * it. FileOutputStream without append truncates the file, so the channel replaces any earlier
     * content.
     */
    private void writeMarkerFile(Context context, String channel) {
        File markerFile = getMarkerFile(context);
        if (markerFile != null && markerFile.exists()) {
            BufferedWriter bufferedWriter = null;
            try {
                bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
                        markerFile)));
                bufferedWriter.write(channel);
                bufferedWriter.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bufferedWriter != null) {
                    try {
                        bufferedWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Expects a first line with exactly one underscore. For example, 1001_com.example.app yields
     * [1001, com.example.app]. A package name that contains an underscore splits into three parts,
     * and 1001_ splits into one because split drops trailing empty strings; both return null. A
     * missing asset is caught and also gives null.
     */
    final String[] readPackageInfo(Context context) {
        // package内容: 渠道号_包名
        String packageInfo = null;
        BufferedReader reader = null;
        try {
            InputStream pacakge = context.getAssets().open("package");
            reader = new BufferedReader(new InputStreamReader(pacakge));
            if (reader != null) {
                packageInfo = reader.readLine();
                if (!TextUtils.isEmpty(packageInfo)) {
                    String[] values = packageInfo.split("_");
                    if (values != null && values.length == 2) {
                        return values;
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Prefers a hidden file under baidu/AndroidStore on external storage and creates the directory
     * and file as needed. If storage is not mounted or the file cannot be created there, it falls
     * back to the app's external cache directory. It returns null when neither works.
     */
    private File getMarkerFile(Context context) {
        File markFile = null;
        if (StorageUtil.isExternalMounted()) {
            File root = Environment.getExternalStorageDirectory();
            File dir = new File(root, "/baidu/AndroidStore/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            markFile = new File(dir, ".MM_Distribution");
            if (markFile.exists()) {
                return markFile;
            }
            try {
                if (markFile.createNewFile()) {
                    return markFile;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        File cacheDir = StorageUtil.getExternalCacheDir(context);
        if (cacheDir != null) {
            markFile = new File(cacheDir, ".MM_Distribution");
            if (markFile != null) {
                if (markFile.exists()) {
                    return markFile;
                }
                try {
                    if (markFile.createNewFile()) {
                        return markFile;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * The value stored here is what isChannelChanged compares against on the next check.
     */
    private void saveToPrefs(Context context, String channel) {
        AppConfig.getInstance(context).setWapDistApp(channel);
    }

    /**
     * Uses the last-modified time of the native library directory as the install time. Example: a
     * directory modified at T and checked at T + 299000 ms gives true, while a check at T + 300001
     * ms gives false. A missing directory reports lastModified 0, and lookup failures are caught,
     * so both give false.
     */
    private boolean isRecentlyInstalled(Context context) {
        boolean isNewerThanFiveMinutes = false;
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
            File file = new File(info.nativeLibraryDir);
            if (file != null) {
                long fileModifiedTime = file.lastModified();
                long FIVE_MINUTES = 5 * 60 * 1000;
                if (System.currentTimeMillis() <= fileModifiedTime + FIVE_MINUTES) {
                    isNewerThanFiveMinutes = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isNewerThanFiveMinutes;
    }

    /**
     * An empty channel counts as unchanged, so it can never open the detail screen.
     */
    private boolean isChannelChanged(Context context, String channel) {
        boolean isChannelRepeate = TextUtils.isEmpty(channel)
                || channel.equals(AppConfig.getInstance(context).getWapDistApp());
        return !isChannelRepeate;
    }

    /**
     * True when PackageHelper reports the package as not installed; check passes this as the last
     * argument to AppDetailActivity.start.
     */
    final boolean isNotCleanable(final Context context, final String package_name) {
        return !PackageHelper.isInstalled(context, package_name);
    }

    public void check(final Context context) {
        AppStore.postTask(new BaseTask(DistributionChecker.class.getSimpleName()) {
            @Override
            public void execute() {
                if (context != null) {
                    String[] values = readPackageInfo(context);
                    if (values != null) {
                        String channel = values[0];
                        String packageName = values[1];
                        if (!TextUtils.isEmpty(channel) && !TextUtils.isEmpty(packageName)) {
                            // needsUpdate must run before saveChannel. Saving first would leave
                            // the marker file and AppConfig already holding this channel, so
                            // needsUpdate would always be false.
                            if (needsUpdate(context, packageName, channel)) {
                                AppDetailActivity.start(context, null, packageName, 51, "", 0, "", 0,
                                        isNotCleanable(context, packageName));
                            }
                            // Saved whether or not the screen was opened, so a later run with the
                            // same channel finds isChannelChanged false and stays quiet.
                            saveChannel(context, channel);
                        }
                    }
                }
            }
        });
    }
}
