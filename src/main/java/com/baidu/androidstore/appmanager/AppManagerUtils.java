/*
 * Provides static helpers that install, uninstall, launch and inspect Android packages. A
 * downloaded APK enters through installDownloadedApp, which picks one route: the silent-action
 * service when this app is itself a system app, a root route through installApkWithRootAccess, the
 * root-request screen, or the system installer reached through installApkAndNotify and
 * installWithSystemIntent. The su and pm helpers write shell commands and report failure text
 * through the packageName field of a PackageEntry. All callers share the static state: a
 * silent-install flag, cached answers about this app being a system app and about
 * com.android.vending being present, and the pendingPackageNames list that drives the
 * silent-install notification. The signature helpers turn the first signing certificate of a
 * package or archive into an MD5 hex string, and read the JAR directly when the package manager
 * cannot parse the archive.
 */
package com.baidu.androidstore.appmanager;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.baidu.androidstore.R;
import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.cache.userinfo.DownloadDao;
import com.baidu.androidstore.cache.userinfo.UpdateDao;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.config.TipsDotConfig;
import com.baidu.androidstore.downloads.provider.DownloadProvider;
import com.baidu.androidstore.service.AutoInstallService;
import com.baidu.androidstore.service.ServiceHelper;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.statistics.download.DownloadStatsCounter;
import com.baidu.androidstore.ui.RequestNotRootInstallActivity;
import com.baidu.androidstore.ui.RequestRootActivity;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.ui.notification.NotificationHelper;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.IoUtils;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.ReflectUtil;
import com.baidu.androidstore.utils.RootChecker;
import com.baidu.androidstore.utils.StorageRoot;
import com.baidu.androidstore.utils.StorageUtil;
import com.baidu.androidstore.utils.UiUtils2;

import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class AppManagerUtils {
    /**
     * Set only through setSilentInstallMode. When it is true, installDownloadedApp skips the
     * root-request screen on a root-capable device without root permission and falls back to the
     * plain installer for guided installs.
     */
    private static boolean silentInstallMode = false;
    /**
     * findInstallerComponent checks these in this order, and the first one recorded as installed
     * supplies the package of the explicit installer component.
     */
    private static final String[] installerPackageNames = new String[] {
            "com.android.packageinstaller", "com.google.android.packageinstaller"
    };
    /**
     * Null until hasVendingStore first runs, after which it holds that answer. It is volatile so
     * that a value written on one thread is seen by others. Nothing in this class resets it, so a
     * later install or removal of that package during the process is not reflected.
     */
    private static volatile Boolean hasVendingStoreCache;

    /**
     * Three-state cache for isSystemAppInstalled: -1 means not yet checked, 1 means this app
     * carries FLAG_SYSTEM, and 0 means it does not.
     */
    private static int systemAppCache = -1;
    /**
     * Shared list of signMd5 values for installs handed to the silent-action service.
     * addPendingAndNotify inserts at index 0 and removePendingPackage removes one matching entry.
     * refreshPendingNotice shows the notification while the list is non-empty and cancels it when
     * the list is empty.
     */
    public static ArrayList<String> pendingPackageNames = new ArrayList<String>();

    /**
     * Loads the label through the package manager from the ApplicationInfo carried inside
     * packageInfo, so packageInfo must have its applicationInfo filled in.
     */
    public static String getAppLabel(Context context, PackageInfo packageInfo) {
        return (String) packageInfo.applicationInfo.loadLabel(context.getPackageManager());
    }

    /**
     * Inverse of buildPackageKey: it keeps the text before the first '@'. For example,
     * "com.example.app@12" gives "com.example.app". A key without '@' comes back whole, and null
     * gives null.
     */
    public static String getPackageFromKey(String packageKey) {
        if (packageKey != null) {
            return packageKey.split("@")[0];
        }
        return null;
    }

    /**
     * Joins name and version as name@version. For example, ("com.example.app", 12) gives
     * "com.example.app@12", and getPackageFromKey splits it back. A null name is appended as the
     * text "null".
     */
    public static String buildPackageKey(String packageName, int versionCode) {
        StringBuilder sb = new StringBuilder();
        sb.append(packageName).append("@").append(versionCode);
        return sb.toString();
    }

    /**
     * Reads one JAR entry to its end into the caller's scratch buffer, whose bytes are thrown
     * away, then returns that entry's signer certificates. Any exception while reading yields
     * null, and the finally block closes the stream whenever it was opened.
     */
    private static Certificate[] readEntryCertificates(JarFile jarFile, JarEntry je, byte[] readBuffer) {
        Certificate[] certs = null;
        InputStream is = null;
        try {
            is = jarFile.getInputStream(je);
            // 证书只有在条目被完整读取后才可用
            while (is.read(readBuffer, 0, readBuffer.length) != -1) {
            }
            if (je != null) {
                certs = je.getCertificates();
            }
        } catch (Exception e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return certs;
    }

    /**
     * Fallback signature reader. It opens the APK as a JarFile and takes the certificates of the
     * first entry that is neither a directory nor under META-INF/, then hashes the first
     * certificate's encoded form to MD5 hex through hashToHex. Any exception is swallowed and an
     * empty string is returned. This includes an archive with no such entry, or an unsigned one
     * where certs stays null.
     */
    private static String getApkSignatureFromFile(String archiveFilePath) {
        JarFile jarFile = null;
        String certHex = "";
        // 8 KiB scratch buffer that is reused for every entry read; its contents are only drained
        // and never inspected.
        byte[] readBuffer = new byte[8 * 1024];
        Certificate[] certs = null;
        try {
            // The single-argument JarFile constructor opens the archive with verification on,
            // which is what lets getCertificates return signers after a full read.
            jarFile = new JarFile(archiveFilePath);
            Enumeration<JarEntry> jarEntryEnum = jarFile.entries();
            while (jarEntryEnum.hasMoreElements()) {
                JarEntry je = jarEntryEnum.nextElement();
                // META-INF holds the signature files themselves, which carry no certificates, and
                // directories have no content to verify.
                if (je.isDirectory() || je.getName().startsWith("META-INF/")) {
                    continue;
                }
                Certificate[] localCerts = readEntryCertificates(jarFile, je, readBuffer);
                if (certs != null) {
                    boolean match = true;
                    for (int i = 0, N = certs.length; i < N; i++) {
                        boolean found = false;
                        for (int j = 0, M = localCerts.length; j < M; j++) {
                            Certificate cert = certs[i];
                            Certificate localCert = localCerts[j];
                            if (cert != null && cert.equals(localCert)) {
                                found = true;
                                break;
                            }
                        }
                        if (!found || certs.length != localCerts.length) {
                            match = false;
                            break;
                        }
                    }
                    if (!match) {
                        jarFile.close();
                        return null;
                    }
                } else {
                    certs = localCerts;
                }
                // 只读取第一个非目录、非META-INF的条目
                break;
            }
            jarFile.close();
            // certs[0] is the first signer certificate. With certs null or empty this line throws,
            // and the catch below turns that into the empty-string result.
            certHex = hashToHex(certs[0].getEncoded(), "MD5");
            return certHex;
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Hashes data with the named MessageDigest algorithm and writes it as lower-case hex, two
     * digits per byte. A byte of -1 masks to 255 and gives "ff", while 10 gives "a" and is padded
     * to "0a". MD5 therefore yields 32 characters. An unknown algorithm name throws
     * NoSuchAlgorithmException to the caller.
     */
    public static String hashToHex(byte[] data, String algorithm)
            throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        digest.update(data);
        byte msgDigest[] = digest.digest();
        String sign = "";
        for (int i = 0; i < msgDigest.length; i++) {
            // The 0xff mask turns negative bytes into 0..255, so toHexString does not sign-extend
            // them into eight digits such as "ffffffff".
            String tmpSign = Integer.toHexString(msgDigest[i] & 0xff);
            if (tmpSign.length() == 1) {
                sign += "0";
            }
            sign += tmpSign;
        }
        return sign;
    }

    /**
     * Uninstalls through one of three routes. A stale record is dropped when the package is no
     * longer installed. A system app is removed in the background by the silent-action service
     * when root is granted. Anything else goes to the platform uninstall screen. Requests for this
     * app's own package are ignored.
     */
    public static void uninstallApp(Context context, InstalledAppInfo app) {
        if (app == null || TextUtils.isEmpty(app.packageName)) {
            Log.e("AppUtils", "uninstallApk, params error!");
            return;
        }
        if (context.getPackageName().equals(app.packageName)) {
            return; // 不能卸载自己
        }
        // Used here only to check whether the package is installed; the signatures it fetches are
        // not read.
        PackageInfo info = getPackageInfoWithSignatures(context, app.packageName);
        if (info == null) {
            // 如果在安装列表中找不到，说明这个记录已经是无效的，需要删除这个无效记录。
            AppInstallManager installManager = AppInstallManager.getInstance(context);
            installManager.onPackageRemoved(app.packageName);
        } else {
            // A system app goes to the silent-action service only when isRootGranted reports true;
            // otherwise it falls through to the uninstall screen like any other app.
            if (app.isSystemApp() && RootChecker.isRootGranted(context)) {
                AppActionInfo appAction = new AppActionInfo();
                appAction.action = AppSilentActionService.ACTION_REMOVE_SYSTEM_APP;
                appAction.key = app.key;
                appAction.appName = app.name;
                appAction.silent = true;
                // Starts the removal asynchronously, so the toast reports that removal is under
                // way, not that it finished. The call after the toast records a fixed statistics
                // action id.
                AppSilentActionService.startAction(context, appAction);
                Toast.makeText(context,
                        context.getString(R.string.toast_uninstalling_system_app, app.name),
                        Toast.LENGTH_SHORT).show();
                ActionDataManager.putInt(context, 82331209);
            } else {
                startUninstallIntent(context, app.packageName);
            }
        }
    }

    /**
     * Opens the platform uninstall screen for the package through ACTION_DELETE with a package:
     * URI. A missing handler is only printed, so callers get no signal of failure.
     */
    public static void startUninstallIntent(Context context, String packageName) {
        Uri packageURI = Uri.parse("package:" + packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);

        // Starting an activity from a context that is not an Activity, such as an application or
        // service context, needs FLAG_ACTIVITY_NEW_TASK or Android throws. An Activity keeps the
        // screen in its own task.
        if (!(context instanceof Activity)) {
            uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        try {
            context.startActivity(uninstallIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the modification time of the package's public APK path in epoch milliseconds, or 0
     * when File.lastModified cannot read the file.
     */
    public static long getApkLastModified(Context context, PackageInfo info) {
        String sourceDir = info.applicationInfo.publicSourceDir;
        File sourceFile = new File(sourceDir);
        return sourceFile.lastModified();
    }

    /**
     * Stores the flag that isSilentInstallMode returns for the rest of the process.
     */
    public static void setSilentInstallMode(boolean isMode) {
        silentInstallMode = isMode;
    }

    /**
     * Answers whether AppInstallManager has a record for com.android.vending. It looks this up
     * with the application context on the first call and returns the cached Boolean afterwards. If
     * two threads race on the first call, both compute the answer and both store it.
     */
    public static boolean hasVendingStore() {
        if (hasVendingStoreCache != null) {
            return hasVendingStoreCache;
        }
        hasVendingStoreCache = (AppInstallManager
                .getInstance(StoreApplication.getAppContext())
                .getAppInstallByPackage("com.android.vending") != null);
        return hasVendingStoreCache;
    }

    /**
     * 本应用是否为系统应用（结果会被缓存）
     */
    public static boolean isSystemAppInstalled(Context context) {
        // Computed once per process, so later calls skip the package-manager lookup. This app's
        // own package is always installed, so the answer is just its FLAG_SYSTEM bit.
        if (systemAppCache == -1) {
            systemAppCache = isSystemPackage(context, context.getPackageName()) ? 1 : 0;
        }
        return systemAppCache == 1;
    }

    /**
     * Shorthand for installApkAndNotify with the auto-install guide allowed. It returns true only
     * when the system installer intent was started.
     */
    public static boolean installApp(Context context, AppDownloadTask downloadTask) {
        return installApkAndNotify(context, downloadTask, true);
    }

    /**
     * @param isNeedNotifyGuide
     *            为true时可能弹出自动安装引导，为false时直接调用系统安装
     */
    public static boolean installApkAndNotify(Context context, AppDownloadTask task,
            boolean isNeedNotifyGuide) {
        // The method's result: true only when an installer intent was started, which is also what
        // triggers the offer timeout at the end.
        boolean showSystemIntent = false;
        if (task == null || TextUtils.isEmpty(task.sourceKey)) {
            return false;
        }
        // A task still marked INSTALLING from an earlier attempt is handed back to its manager
        // before a new attempt starts. Updates go to AppManager.markInstalling and plain downloads
        // go to resetInstallingTask.
        if (task.getState() == AppState.INSTALLING) {
            if (task instanceof AppUpdateInfo) {
                AppManager updateManager = AppManager.getInstance(context);
                updateManager.markInstalling((AppUpdateInfo) task);
            } else {
                AppDownloadManager downloadManager = AppDownloadManager.getInstance(context);
                downloadManager.resetInstallingTask(task);
            }
        }
        // An empty savePath skips everything and returns false without a toast. Only a set path
        // that points at a missing file shows the not-exist toast.
        if (!TextUtils.isEmpty(task.savePath)) {
            File apkFile = new File(task.savePath);
            if (apkFile.exists()) {
                String packageName = task.getPackageName();
                // The guide is never offered for an update of this app itself, even when the
                // caller allows it.
                boolean needAutoInstallGuide = !isSelfPackage(packageName) && isNeedNotifyGuide;
                Logger.debug("AppUtils", "needAutoInstallGuide : " + needAutoInstallGuide);
                if (needAutoInstallGuide) {
                    // installAutoOrIntent returns false when it opens the guide screen instead of
                    // the installer, so no offer timeout is scheduled in that case.
                    showSystemIntent = AppManagerUtils.installAutoOrIntent(context, apkFile,
                            packageName);
                } else {
                    showSystemIntent = installWithSystemIntent(context, apkFile, packageName);
                }
            } else {
                Toast.makeText(context,
                        R.string.toast_package_isnot_exist, Toast.LENGTH_SHORT)
                        .show();
            }
        }

        // scheduleOfferTimeout is keyed by sourceKey, which the first check guaranteed is
        // non-empty.
        if (showSystemIntent) {
            AppInstallManager.getInstance(context).scheduleOfferTimeout(task.sourceKey);
        }
        return showSystemIntent;
    }

    /**
     * 根据本应用的安装方式（系统应用、root、普通）选择安装途径
     */
    public static void installDownloadedApp(Context context, AppDownloadTask downloadTask,
            boolean isNeedInstallGuide) {
        // All three fields must be set: sourceKey keys the state and the notifications, and
        // savePath is the APK that every install route below receives.
        if (downloadTask == null || TextUtils.isEmpty(downloadTask.sourceKey)
                || TextUtils.isEmpty(downloadTask.savePath)) {
            Log.e("AppUtils", "installApk, app download params error!");
            return;
        }
        // isSelf marks an update of this app itself, which several branches below treat
        // differently.
        boolean isSelf = context.getPackageName().equals(downloadTask.getPackageName());
        // Statistics are recorded only for background-downloaded tasks installed with the guide,
        // and never for this app. Updates record a click pid and other downloads record a silent
        // click.
        if (isNeedInstallGuide && downloadTask.isBackgroundDownloaded() && !isSelf) {
            if (downloadTask instanceof AppUpdateInfo) {
                DownloadStatsCounter.getInstance(context).recordClickPid(downloadTask);
            } else {
                DownloadStatsCounter.getInstance(context).recordSilentClick(downloadTask);
            }
        }
        // The first matching route wins. When this app is itself installed as a system app, the
        // privileged silent-action path is used. Otherwise root routes are considered, except for
        // a guided install of this app itself. Everything else falls back to installApp, and only
        // when isNeedInstallGuide is true, so an unguided install on an ordinary device does
        // nothing.
        if (isSystemAppInstalled(context)) {
            installApkWithSystemApp(context, downloadTask, isNeedInstallGuide);
        } else if (RootChecker.isRootGranted(context) && (!isNeedInstallGuide || !isSelf)) {
            // With root permission and root auto-install off, a guided install opens the system
            // installer without the guide prompt, and an unguided install of another app does
            // nothing. Auto-install on, or an unguided install of this app itself, goes through
            // installApkWithRootAccess. Example: a guided install of another app with auto-install
            // off reaches installApkAndNotify with false.
            if (RootChecker.hasRootPermission(context)) {
                if (!AppConfig.getInstance(context).isRootAutoInstall()
                        && (isNeedInstallGuide || !isSelf)) {
                    if (isNeedInstallGuide) {
                        installApkAndNotify(context, downloadTask, false);
                    }
                } else {
                    installApkWithRootAccess(context, downloadTask, isNeedInstallGuide);
                }
            } else if (!isSilentInstallMode() && shouldShowInstallGuide(context)) {
                if (isNeedInstallGuide) {
                    startRootInstallActivity(context, downloadTask, isNeedInstallGuide);
                }
            } else if (isNeedInstallGuide) {
                installApp(context, downloadTask);
            }
        } else if (isNeedInstallGuide) {
            installApp(context, downloadTask);
        }
    }

    /**
     * 通过安装应用的Intent来启动安装应用的操作
     */
    private static boolean installWithSystemIntent(Context context, File apkfile,
            String packageName) {
        // Set once starting the activity returns without throwing, which means the installer
        // screen was launched; it says nothing about whether the user finished the install.
        boolean installed = false;
        if (apkfile.exists()) {
            // packageName decides isSelf, which controls four things: the NEW_TASK flag, the
            // record of upgrade install type 0, and whether startActivity or
            // IntentLauncher.startIntentSafely is used.
            boolean isSelf = isSelfPackage(packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (isSelf) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppConfig.getInstance(context).setUpgradeInstallType(0);
            }
            intent.setDataAndType(Uri.fromFile(apkfile),
                    "application/vnd.android.package-archive");
            intent.putExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME,
                    context.getPackageName());

            // 如果找到系统安装器，则直接指定其组件
            ComponentName installerComponent = findInstallerComponent(context);
            if (installerComponent != null) {
                intent.setComponent(installerComponent);
            }

            // The first attempt uses the explicit installer component when one was found. Any
            // exception from it leads to the retry below, where the system resolves the intent.
            try {
                if (isSelf) {
                    context.startActivity(intent);
                } else {
                    IntentLauncher.startIntentSafely(context, intent);
                }
                installed = true;
            } catch (Exception ex) {
                // 指定组件失败时，不指定组件再试一次
                intent.setComponent(null);
                try {
                    if (isSelf) {
                        context.startActivity(intent);
                    } else {
                        IntentLauncher.startIntentSafely(context, intent);
                    }
                    installed = true;
                } catch (Exception ext) {
                }
            }
            // The following steps run only when the installer actually launched. The shared
            // pending counter in AutoInstallService is bumped. The not-enough-storage dialog is
            // shown when StorageWarningDialog.isStorageNotEnough rejects the APK length and the
            // package is not already installed.
            if (installed) {
                AutoInstallService.pendingPackageCount++;
                if (StorageWarningDialog.isStorageNotEnough(apkfile.length())) {
                    AppInstallManager installManager = AppInstallManager.getInstance(context);
                    if (installManager.getAppInstallByPackage(packageName) == null) {
                        StorageWarningDialog.getInstance(context).showNotEnoughDialog(
                                apkfile.length(), packageName);
                    }
                }
            }
        }
        return installed;
    }

    /**
     * 通过su执行pm install安装应用
     */
    public static boolean installApkBySuPm(Context context, String apkFilePath, PackageEntry entry) {
        // Installs by piping commands into a su shell: reset LD_LIBRARY_PATH, run pm install -r to
        // replace any existing version, then exit. Success needs exit code 0 and stdout containing
        // "success" in any letter case. Failure text goes into entry.packageName as "error=...",
        // "exitValue=N" or "exception=...". A null entry is replaced by a local one, so that text
        // is then lost. An empty path returns false without starting a process.
        if (TextUtils.isEmpty(apkFilePath)) {
            return false;
        }
        if (entry == null) {
            entry = new PackageEntry();
        }
        // Starts true so that only the explicit failure branches below clear it.
        boolean success = true;
        Process process = null;
        DataOutputStream processOut = null;
        InputStream processIn = null;
        InputStream errorIn = null;
        try {
            // excute the command
            if (RootChecker.hasRootPermission(context)) {
                process = Runtime.getRuntime().exec(RootChecker.getAltSuPath());
            } else {
                process = Runtime.getRuntime().exec(RootChecker.getSuPath());
            }
            OutputStream out = process.getOutputStream();
            if (out != null) {
                processOut = new DataOutputStream(out);
            } else {
                success = false;
            }
            if (processOut != null) {
                String cmd = "export LD_LIBRARY_PATH=/vendor/lib:/system/lib" + "\n";
                processOut.writeBytes(cmd);
                processOut.flush();
                // 转义单引号，防止路径中的字符被shell解释
                cmd = "pm install -r '" + apkFilePath.replace("'", "'\\''") + "'" + "\n";
                processOut.write((cmd).getBytes("utf-8"));
                processOut.flush();
                // close the opened terminal
                processOut.writeBytes("exit" + "\n");
                processOut.flush();
                // Blocks the calling thread until the shell ends, so this must run off the main
                // thread. A bare exit gives the status of the last command, pm.
                int exitValue = process.waitFor();
                if (exitValue == 0) {
                    // Output is read only after the process has ended, and stderr is read only
                    // when stdout lacks "success".
                    processIn = process.getInputStream();
                    String successStr = DeviceUtils.readStreamToString(processIn);
                    if (!TextUtils.isEmpty(successStr) && successStr.toLowerCase().contains("success"))
                    {
                        success = true;
                    } else {
                        success = false;
                        errorIn = process.getErrorStream();
                        String error = DeviceUtils.readStreamToString(errorIn);
                        Logger.error("AppUtils", "installApkBySuPm error:" + error);
                        entry.packageName = "error=" + error;
                    }
                } else {
                    success = false;
                    String msg = "exitValue=" + exitValue;
                    entry.packageName = msg;
                }
            }
        } catch (Exception e) {
            success = false;
            entry.packageName = "exception=" + e;
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(processOut);
            IoUtils.closeQuietly(processIn);
            IoUtils.closeQuietly(errorIn);
            // destroy runs after the streams are closed and ends the su process even if an
            // exception left it running.
            if (process != null) {
                try {
                    process.destroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }

    /**
     * 通过安装应用的Intent来启动安装应用的操作
     */
    public static boolean installApkFile(Context context, String apkFilePath, String appSignMd5) {
        // Starts the system installer for a path. The third argument is passed to
        // installWithSystemIntent as its package name and only decides whether the file is treated
        // as an update of this app. An empty path or a missing file shows the not-exist toast and
        // returns false.
        boolean installed = false;
        if (TextUtils.isEmpty(apkFilePath)) {
            Toast.makeText(context, R.string.toast_package_isnot_exist,
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        File apkfile = new File(apkFilePath);
        if (apkfile.exists()) {
            // When no name is given, a path that contains this app's package name with dots turned
            // into underscores is taken to be this app's own APK; this is the form
            // buildEscapedPackageKey produces. Example: package com.example.app matches any path
            // containing com_example_app.
            if (TextUtils.isEmpty(appSignMd5)
                    && apkFilePath.contains(StoreApplication.getAppPackageName().replace(".", "_"))) {
                appSignMd5 = StoreApplication.getAppPackageName();
            }
            installed = installWithSystemIntent(context, apkfile, appSignMd5);
        } else {
            Toast.makeText(context, R.string.toast_package_isnot_exist,
                    Toast.LENGTH_SHORT).show();
        }
        return installed;
    }

    /**
     * Hands the APK to the silent-action service as a plain install or update; this route is used
     * when this app runs as a system app. Before that, it marks the task INSTALLING, publishes
     * that state to AppStateManager only for guided installs, and persists the task. Updates are
     * saved asynchronously through UpdateDao, and downloads through DownloadDao.refresh. The
     * action's appName carries signMd5, and its silent flag equals isNeedInstallGuide.
     */
    public static void installApkWithSystemApp(Context context, AppDownloadTask downloadTask,
            boolean isNeedInstallGuide) {
        if (downloadTask == null || TextUtils.isEmpty(downloadTask.sourceKey)
                || TextUtils.isEmpty(downloadTask.savePath)) {
            Log.e("AppUtils", "installApkWithSystemApp, app download params error!");
            return;
        }
        boolean isSelf = context.getPackageName().equals(downloadTask.getPackageName());
        AppStateManager appStateManager = AppStateManager.getInstance(context);
        downloadTask.setState(AppState.INSTALLING);
        if (isNeedInstallGuide) {
            appStateManager.putAppState(downloadTask.sourceKey, AppState.INSTALLING);
        }
        if (downloadTask instanceof AppUpdateInfo) {
            UpdateDao updateDao = new UpdateDao(context);
            updateDao.updateAsync((AppUpdateInfo) downloadTask);
        } else {
            DownloadDao downloadDao = new DownloadDao(context);
            downloadDao.refresh(downloadTask);
        }

        // Unguided installs of other apps are listed in the pending notification; guided installs
        // and updates of this app itself are not.
        if (!isSelf && !isNeedInstallGuide) {
            addPendingAndNotify(context, downloadTask);
        }

        if (isSelf) {
            // Upgrade install type 3 records the system-app route for an update of this app. The
            // intent route records 0, and the root route records 1 or 2.
            AppConfig.getInstance(context).setUpgradeInstallType(3);
        }

        AppActionInfo appAction = new AppActionInfo();
        if (downloadTask instanceof AppUpdateInfo) {
            appAction.action = AppSilentActionService.ACTION_UPDATE_APP;
        } else {
            appAction.action = AppSilentActionService.ACTION_INSTALL_APP;
        }
        appAction.key = downloadTask.sourceKey;
        appAction.appName = downloadTask.signMd5;
        appAction.path = downloadTask.savePath;
        appAction.silent = isNeedInstallGuide;
        AppSilentActionService.startAction(context, appAction);
    }

    /**
     * Does the same bookkeeping as installApkWithSystemApp, but for the root route. Every other
     * app's install is added to the pending notification whatever the guide flag. An update of
     * this app records upgrade install type 2 or 1 depending on hasRootPermission. The service
     * receives the system-app install or update actions, and a fixed statistics action id is
     * recorded after the service starts.
     */
    public static void installApkWithRootAccess(Context context, AppDownloadTask downloadTask,
            boolean isNeedInstallGuide) {
        if (downloadTask == null || TextUtils.isEmpty(downloadTask.sourceKey)
                || TextUtils.isEmpty(downloadTask.savePath)) {
            Log.e("AppUtils", "installApkWithRootAccess, app download params error!");
            return;
        }
        boolean isSelf = context.getPackageName().equals(downloadTask.getPackageName());
        AppStateManager appStateManager = AppStateManager.getInstance(context);
        downloadTask.setState(AppState.INSTALLING);
        if (isNeedInstallGuide) {
            appStateManager.putAppState(downloadTask.sourceKey, AppState.INSTALLING);
        }
        if (downloadTask instanceof AppUpdateInfo) {
            UpdateDao updateDao = new UpdateDao(context);
            updateDao.updateAsync((AppUpdateInfo) downloadTask);
        } else {
            DownloadDao downloadDao = new DownloadDao(context);
            downloadDao.refresh(downloadTask);
        }
        if (!isSelf) {
            addPendingAndNotify(context, downloadTask);
        } else if (RootChecker.hasRootPermission(context)) {
            AppConfig.getInstance(context).setUpgradeInstallType(2);
        } else {
            AppConfig.getInstance(context).setUpgradeInstallType(1);
        }
        AppActionInfo appAction = new AppActionInfo();
        if (downloadTask instanceof AppUpdateInfo) {
            appAction.action = AppSilentActionService.ACTION_UPDATE_SYSTEM_APP;
        } else {
            appAction.action = AppSilentActionService.ACTION_INSTALL_SYSTEM_APP;
        }
        appAction.key = downloadTask.sourceKey;
        appAction.appName = downloadTask.signMd5;
        appAction.path = downloadTask.savePath;
        appAction.silent = isNeedInstallGuide;
        AppSilentActionService.startAction(context, appAction);
        ActionDataManager.putInt(context, 82331204);
    }

    /**
     * Asks the silent-action service to request root with an action that carries no key, name or
     * path.
     */
    public static void notifySilentAction(Context context) {
        AppActionInfo appAction = new AppActionInfo();
        appAction.action = AppSilentActionService.ACTION_REQUEST_ROOT;
        AppSilentActionService.startAction(context, appAction);
    }

    /**
     * The title goes into the sms_body extra, and message becomes the recipient part of the smsto:
     * URI; IntentLauncher.startIntent starts the intent.
     */
    public static void sendSmsTo(Context context, String title, String message) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("sms_body", title);
        intent.setData(Uri.parse("smsto:" + message));
        IntentLauncher.startIntent(context, intent);
    }

    /**
     * Returns the package and class of the foreground app as a pair, choosing the method by
     * platform level. Up to KITKAT_WATCH it reads the top running task. On LOLLIPOP, or any
     * release reported as "5.1", it scans running processes. On anything newer it returns the
     * fixed pair "unknown", "unknown".
     */
    public static String[] getForegroundPackage(ActivityManager am) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            return getForegroundTask(am);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || "5.1".equals(Build.VERSION.RELEASE)) {
            return getForegroundProcess(am);
        }
        return new String[] {
                "unknown", "unknown"
        };
    }

    /**
     * Asks for at most one running task and uses its top activity. An empty list or a missing top
     * activity gives "unknown" for both entries.
     */
    private static String[] getForegroundTask(ActivityManager am) {
        String[] packageNameClassName = new String[2];
        List<RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && tasks.size() > 0) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (topActivity != null) {
                packageNameClassName[0] = topActivity.getPackageName();
                packageNameClassName[1] = topActivity.getClassName();
            }
        }
        if (packageNameClassName[0] == null) {
            packageNameClassName[0] = "unknown";
            packageNameClassName[1] = "unknown";
        }

        return packageNameClassName;
    }

    /**
     * Takes the first process that is foreground, has importanceReasonCode 0, and whose hidden
     * processState field, read by reflection, equals 2. The first entry of its pkgList becomes the
     * package. When nothing matches, both entries are "unknown".
     */
    private static String[] getForegroundProcess(ActivityManager am) {
        String[] packageNameClassName = new String[2];
        List<RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses != null) {
            Iterator<RunningAppProcessInfo> iter = appProcesses.iterator();
            while (iter.hasNext()) {
                RunningAppProcessInfo appProcess = iter.next();
                if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    if (appProcess.importanceReasonCode == 0) {
                        Object o = ReflectUtil.getFieldValue(appProcess, "processState");
                        // A null result from ReflectUtil counts as no match, so the loop moves on
                        // to the next process.
                        if (o != null && (Integer) o == 2 /* PROCESS_STATE_TOP */) {
                            if (appProcess.pkgList != null && appProcess.pkgList.length > 0) {
                                packageNameClassName[0] = appProcess.pkgList[0];
                                // 无法获取className
                                packageNameClassName[1] = "unknown";
                                return packageNameClassName;
                            }

                        }
                    }
                }
            }
        }
        if (packageNameClassName[0] == null) {
            packageNameClassName[0] = "unknown";
            packageNameClassName[1] = "unknown";
        }

        return packageNameClassName;
    }

    /**
     * Mirrors getForegroundPackage: it returns false exactly when that method would return the
     * fixed unknown pair, which is above LOLLIPOP unless the release string is "5.1".
     */
    public static boolean isRunningAppSupported() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && !"5.1".equals(Build.VERSION.RELEASE)) {
            Logger.debug("AppUtils", "is not Support RunningApp gained");
            return false;
        }
        Logger.debug("AppUtils", "support RunningApp gained");
        return true;
    }

    /**
     * Returns the installed package's info with signatures, or null when the package is not
     * installed. Several methods here use it as the check for whether a package is installed.
     */
    public static PackageInfo getPackageInfoWithSignatures(Context context, String packageName) {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e1) {
        }
        return info;
    }

    /**
     * Shows the silent-install notification that lists pendingPackageNames while the list has
     * entries, and cancels the notification once the list is empty.
     */
    public static void refreshPendingNotice(Context context) {
        if (pendingPackageNames.size() > 0) {
            NotificationHelper.showSilentInstallNotification(context,
                    pendingPackageNames);
        } else {
            NotificationHelper.cancelSilentInstallNotification(context);
        }
    }

    /**
     * Adds the task's signMd5 (its name) to the front; the same value can be added twice. After
     * 800 ms the main handler cancels the task's download record, and the context is held until
     * then. A null task is ignored.
     */
    public static void addPendingAndNotify(final Context context, final AppDownloadTask task) {
        if (task != null) {
            pendingPackageNames.add(0, task.getSignMd5());
            refreshPendingNotice(context);
            UiUtils2.getMainHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    DownloadProvider.removeDownload(context, task.getDownloadId());
                }
            }, 800);
        }
    }

    /**
     * Removes only the first equal entry, so a value added twice stays listed once. The
     * notification is refreshed only when something was removed, and a null value is ignored.
     */
    public static void removePendingPackage(Context context, String apkSignMD5) {
        if (apkSignMD5 != null && pendingPackageNames.remove(apkSignMD5)) {
            refreshPendingNotice(context);
        }
    }

    /**
     * Looks up each known installer package in order and returns an explicit
     * PackageInstallerActivity component inside the first one recorded as installed; the class
     * name is the same for both packages. It returns null when neither is found, which leaves the
     * install intent for the system to resolve.
     */
    private static ComponentName findInstallerComponent(Context context) {
        AppInstallManager installManager = AppInstallManager.getInstance(context);
        for (String installerPackageName : installerPackageNames) {
            if (installManager.getAppInstallByPackage(installerPackageName) != null) {
                return new ComponentName(installerPackageName,
                        "com.android.packageinstaller.PackageInstallerActivity");
            }
        }
        return null;
    }

    /**
     * Tries the package manager's archive parser first and hashes the first signature's bytes to
     * MD5 hex. Any exception, including an empty signatures array, is printed and treated as no
     * result. An empty value triggers the slower JAR read, whose result, possibly empty, is
     * returned as it is.
     */
    public static String getApkArchiveSignature(Context context, String archiveFilePath) {
        String value = "";
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageArchiveInfo(archiveFilePath,
                    PackageManager.GET_SIGNATURES);
            if (info != null && (info.signatures != null) && (info.signatures[0] != null)) {
                value = DeviceUtils.md5Hex(info.signatures[0].toByteArray());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(value)) {
            value = getApkSignatureFromFile(archiveFilePath);
            Logger.warn("AppUtils", "getApkSign failed by System method, get it by read file:"
                    + value);
        }

        return value;
    }

    /**
     * MD5 hex of the first signature of an installed package, or an empty string when the package
     * is not installed or has no signatures. It uses the same hash as the first path of
     * getApkArchiveSignature, so the two results can be compared.
     */
    public static String getAppSignature(Context context, String packageName) {
        PackageInfo info = getPackageInfoWithSignatures(context, packageName);
        if (info != null && info.signatures != null && info.signatures.length > 0) {
            return DeviceUtils.md5Hex(info.signatures[0].toByteArray());
        }
        return "";
    }

    /**
     * 根据扩展名选择打开方式，apk文件会先尝试安装
     */
    public static boolean openApkFile(Context context, String fileName, String filePathName) {
        // Takes the extension from fileName but opens filePathName. A missing path or a directory
        // returns false without any intent.
        boolean success = false;
        File file = new File(filePathName);
        if (file.exists() && !file.isDirectory()) {
            String ext = DeviceUtils.getFileExtension(fileName);

            Intent intent = null;
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            String mimeType = mimeTypeMap.getMimeTypeFromExtension(ext);
            Logger.debug("AppUtils", "mime:" + mimeType + " path:" + filePathName + " ext:" + ext);
            // An APK type first tries the system installer through installApkFile with no name and
            // returns true if the installer launched. Otherwise the file is still offered to a
            // VIEW chooser with its MIME type.
            if (!TextUtils.isEmpty(mimeType)) {
                if ("application/vnd.android.package-archive".equals(mimeType)) {
                    if (installApkFile(context, filePathName, "")) {
                        return true;
                    }
                }
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), mimeType);
            } else {
                // An unknown extension falls back to a GET_CONTENT chooser for any type, pointed
                // at the file's parent folder.
                Uri selectedUri = Uri.fromFile(file.getParentFile());
                intent = new Intent();

                intent.setData(selectedUri);

                intent.setType("*/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
            }
            try {
                // createChooser always shows the app picker with a localized title, and the result
                // is whatever IntentLauncher.startIntent reports.
                success = IntentLauncher.startIntent(context,
                        Intent.createChooser(intent,
                                context.getString(R.string.url_download_open_chooser_title)));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return success;
    }

    /**
     * Null-safe comparison with this app's package name, so a null argument gives false.
     */
    public static boolean isSelfPackage(String packageName) {
        return TextUtils.equals(packageName, StoreApplication.getAppPackageName());
    }

    /**
     * True when the installed package has FLAG_SYSTEM set. A package that is not installed prints
     * the exception and yields false.
     */
    public static boolean isSystemPackage(Context context, String packageName) {
        boolean result = false;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                result = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 通过su以读写方式重新挂载system分区并删除文件
     */
    public static boolean deleteApkWithRoot(Context context,
            String filePathName, PackageEntry entry) {
        // Through su, remounts the system partition read-write, deletes one file there, and exits.
        // Success follows the shell's exit status, which a bare exit takes from rm, the last
        // command run. Failure text goes into entry.packageName, as in the pm helpers. When no
        // system mount device is found, it returns false before any process starts.
        if (TextUtils.isEmpty(filePathName)) {
            return false;
        }
        if (entry == null) {
            entry = new PackageEntry();
        }
        boolean success = false;
        Process process = null;
        DataOutputStream processOut = null;
        try {
            String sysMountDevice = StorageUtil.getMountDevice(StorageRoot.System);
            if (sysMountDevice == null) {
                return false;
            }
            if (RootChecker.hasRootPermission(context)) {
                process = Runtime.getRuntime().exec(RootChecker.getAltSuPath());
            } else {
                process = Runtime.getRuntime().exec(RootChecker.getSuPath());
            }
            OutputStream out = process.getOutputStream();
            if (out != null) {
                processOut = new DataOutputStream(out);
                // The device and mount point come from StorageUtil and StorageRoot; rm on a file
                // under that mount needs the partition writable first.
                String cmd = "mount -o remount,rw " + sysMountDevice + " " + StorageRoot.System.path + "\n";
                processOut.write((cmd).getBytes("utf-8"));
                processOut.flush();
                // 转义单引号，防止路径中的字符被shell解释
                cmd = "rm '" + filePathName.replace("'", "'\\''") + "'\n";
                processOut.write((cmd).getBytes("utf-8"));
                processOut.flush();
                // close the opened terminal
                processOut.writeBytes("exit" + "\n");
                processOut.flush();
                int exitValue = process.waitFor();
                if (exitValue == 0) {
                    success = true;
                } else {
                    success = false;
                    String msg = "exitValue=" + exitValue;
                    entry.packageName = msg;
                }
            } else {
                success = false;
            }
        } catch (Exception e) {
            success = false;
            entry.packageName = "exception=" + e;
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(processOut);
            if (process != null) {
                try {
                    process.destroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }

    /**
     * Runs pm uninstall inside a su shell with the same flow and the same failure reporting as
     * installApkBySuPm: exit code 0 plus "success" in stdout means true. An empty package name
     * returns false without starting a process.
     */
    public static boolean uninstallApkBySuPm(Context context, String packageName, PackageEntry entry)
    {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        if (entry == null) {
            entry = new PackageEntry();
        }
        // Starts false, unlike installApkBySuPm, but every path that completes the command sets it
        // explicitly.
        boolean success = false;
        Process process = null;
        DataOutputStream processOut = null;
        InputStream processIn = null;
        InputStream errorIn = null;
        try {
            // excute the command
            if (RootChecker.hasRootPermission(context)) {
                process = Runtime.getRuntime().exec(RootChecker.getAltSuPath());
            } else {
                process = Runtime.getRuntime().exec(RootChecker.getSuPath());
            }
            OutputStream out = process.getOutputStream();
            if (out != null) {
                processOut = new DataOutputStream(out);
            } else {
                success = false;
            }
            if (processOut != null) {
                String cmd = "export LD_LIBRARY_PATH=/vendor/lib:/system/lib" + "\n";
                processOut.writeBytes(cmd);
                processOut.flush();
                cmd = "pm uninstall '" + packageName + "'" + "\n";
                processOut.write((cmd).getBytes("utf-8"));
                processOut.flush();
                // close the opened terminal
                processOut.writeBytes("exit" + "\n");
                processOut.flush();
                int exitValue = process.waitFor();
                if (exitValue == 0) {
                    processIn = process.getInputStream();
                    String successStr = DeviceUtils.readStreamToString(processIn);
                    if (!TextUtils.isEmpty(successStr) && successStr.toLowerCase().contains("success")) {
                        success = true;
                    } else {
                        success = false;
                        errorIn = process.getErrorStream();
                        String error = DeviceUtils.readStreamToString(errorIn);
                        Logger.error("AppUtils", "uninstallApkBySuPm error:" + error);
                        entry.packageName = "error=" + error;
                    }
                } else {
                    success = false;
                    String msg = "exitValue=" + exitValue;
                    entry.packageName = msg;
                }
            }
        } catch (Exception e) {
            success = false;
            entry.packageName = "exception=" + e;
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(processOut);
            IoUtils.closeQuietly(processIn);
            IoUtils.closeQuietly(errorIn);
            if (process != null) {
                try {
                    process.destroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }

    /**
     * Returns the flag last stored by setSilentInstallMode, which is false until that is called.
     */
    public static boolean isSilentInstallMode() {
        return AppManagerUtils.silentInstallMode;
    }

    /**
     * The root-request guide is offered until the user has cancelled it three times: counts 0, 1
     * and 2 pass, while 3 and above do not.
     */
    private static boolean shouldShowInstallGuide(Context context) {
        return (AppConfig.getInstance(context).getCancelRequestRootCount() < 3);
    }

    /**
     * Tries the package manager's launch intent first, then the first launcher activity that the
     * package declares. If both fail, the package's record is dropped through onPackageRemoved
     * when it is no longer installed, and a cannot-open toast is shown in either case.
     */
    public static boolean openInstalledApp(Context context, String packageName) {
        boolean success = false;
        if (launchApp(context, packageName)) {
            success = true;
        } else {
            Logger.debug("AppUtils", "openInstalledApp1 failure! Try again.");
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            mainIntent.setPackage(packageName);
            // setPackage limits the query to launcher activities of this package, and the first
            // result is used.
            List<ResolveInfo> appList = context.getPackageManager().queryIntentActivities(mainIntent, 0);
            if (appList != null && appList.size() > 0) {
                ResolveInfo launchRI = appList.iterator().next();
                if (launchRI != null) {
                    String className = launchRI.activityInfo.name;
                    Intent launch = new Intent(Intent.ACTION_MAIN);
                    launch.addCategory(Intent.CATEGORY_LAUNCHER);
                    launch.setComponent(new ComponentName(packageName, className));
                    try {
                        IntentLauncher.startIntentSafely(context, launch);
                        success = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.debug("AppUtils", "openInstalledApp is still failure.");
                    }
                }
            }
            if (success == false) {
                if (getPackageInfoWithSignatures(context, packageName) == null) {
                    // 如果在安装列表中找不到，说明这个记录已经是无效的，需要删除这个无效记录。
                    AppInstallManager installManager = AppInstallManager.getInstance(context);
                    installManager.onPackageRemoved(packageName);
                }
                Toast.makeText(context,
                        context.getResources().getText(R.string.toast_cannot_open_app), Toast.LENGTH_SHORT)
                        .show();
            }
        }
        return success;
    }

    /**
     * Catches Throwable so that any failure, not only a missing activity, reports false and lets
     * openInstalledApp try its fallback. A package without a launch intent also returns false.
     */
    private static boolean launchApp(Context context, String packageName) {
        try {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launch != null) {
                IntentLauncher.startIntentSafely(context, launch);
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String buildEscapedPackageKey(String packageName, int versionCode) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(packageName)) {
            packageName = packageName.replace(".", "_");
        }
        sb.append(packageName).append("@").append(versionCode);
        return sb.toString();
    }

    /**
     * From API level 9 it uses the public application-details settings action with a package: URI.
     * Older levels target the settings component directly and pass the name under "pkg" on level
     * 8, or under com.android.settings.ApplicationPkgName below that. A missing activity shows a
     * toast instead.
     */
    public static void openAppSettings(Context context, String packageName) {
        Intent intent = new Intent();

        int sdkVersion = Build.VERSION.SDK_INT;

        if (sdkVersion >= 9) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", packageName, null));
        } else {
            String appPkgName = (sdkVersion == 8 ? "pkg" : "com.android.settings.ApplicationPkgName");
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            intent.putExtra(appPkgName, packageName);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast toast = Toast.makeText(context,
                    context.getResources().getText(R.string.toast_cannot_open_app_detail),
                    Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Returns a fixed operator code when the isUseSimcode configuration flag is on; otherwise it
     * returns the SIM operator code from TelephonyManager.
     */
    public static String getSimOperatorCode(Context context) {
        if (AppConfig.getInstance(context).isUseSimcode()) {
            return "51010";
        }
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimOperator();
    }

    /**
     * Opens the root-request screen with only the request-root action and no package attached.
     */
    public static void requestRootAccess(Context context) {
        startRootInstallActivity(context, null, true);
    }

    /**
     * Builds the action the root-request screen will run: the bare request-root action when no
     * task is given, or a system-app install or update carrying the task's key, signMd5, path and
     * guide flag. The screen starts in a new task with no animation. When the caller is an
     * Activity, its transition animation is also suppressed.
     */
    private static void startRootInstallActivity(Context context, AppDownloadTask downloadTask,
            boolean isNeedInstallGuide) {
        AppActionInfo appActionInfo = new AppActionInfo();
        if (downloadTask == null) {
            appActionInfo.action = AppSilentActionService.ACTION_REQUEST_ROOT;
        } else {
            if (downloadTask instanceof AppUpdateInfo) {
                appActionInfo.action = AppSilentActionService.ACTION_UPDATE_SYSTEM_APP;
            } else {
                appActionInfo.action = AppSilentActionService.ACTION_INSTALL_SYSTEM_APP;
            }
            appActionInfo.key = downloadTask.sourceKey;
            appActionInfo.appName = downloadTask.signMd5;
            appActionInfo.path = downloadTask.savePath;
            appActionInfo.silent = isNeedInstallGuide;
        }
        Intent intent = new Intent(context, RequestRootActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("action_info", appActionInfo);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
        context.startActivity(intent);
    }

    /**
     * 安装应用前判断是否开启了自动安装服务，没开启则可能弹出引导
     */
    private static boolean installAutoOrIntent(Context context, File apkFile, String packageName) {
        // With the feature off, the guide is skipped and the system installer starts directly.
        if (!ServiceHelper.isFeatureEnabled()) {
            return AppManagerUtils.installWithSystemIntent(context, apkFile, packageName);
        }

        // Two stored preferences control the guide. One is a never-remind flag, which defaults to
        // false. The other is the time the user chose to install later, which defaults to 1000.
        boolean is_not_auto_install_remind =
                TipsDotConfig.getInstance(context).getBoolean("is_not_auto_install_remind",
                        false);
        long clickAutoInstallLaterTime =
                TipsDotConfig.getInstance(context).getLong("click_auto_install_later_time",
                        1000L);

        // 自动安装服务未开启、未设置不再提醒，且距点击稍后安装已过两天
        if (!AutoInstallService.isServiceEnabled(context) && !is_not_auto_install_remind
                && DeviceUtils.isDaysElapsed(clickAutoInstallLaterTime, 2)) {
            Intent intent = new Intent(context, RequestNotRootInstallActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("apkfile", apkFile.getPath());
            intent.putExtra("package_name", packageName);
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(0, 0);
            }
            context.startActivity(intent);
            // Returns false because only the guide screen was opened and no installer was launched
            // here, so installApkAndNotify schedules no offer timeout.
            return false;
        }
        return AppManagerUtils.installWithSystemIntent(context, apkFile, packageName);
    }

    /**
     * 不经su，直接执行pm install安装应用
     */
    public static boolean installApkByPm(String apkFilePath, PackageEntry entry) {
        // Runs pm install -r directly through ProcessBuilder, without su or a shell, so the path
        // is passed as one argument and needs no quoting; a path containing a quote or a space
        // reaches pm unchanged. Success needs exit code 0 and "success" in stdout in any letter
        // case. Failure details go into entry.packageName only for a nonzero exit code or an
        // exception.
        if (TextUtils.isEmpty(apkFilePath)) {
            return false;
        }
        if (entry == null) {
            entry = new PackageEntry();
        }
        // Starts true, and each failure branch below clears it.
        boolean success = true;
        ProcessBuilder builder = new ProcessBuilder(new String[] {
                "pm", "install", "-r", apkFilePath
        });
        Process process = null;
        InputStream pmResult = null;
        InputStream pmError = null;
        try {
            process = builder.start();
            // waitFor blocks until pm ends, so callers must run this off the main thread.
            int exitValue = process.waitFor();
            if (exitValue == 0) {
                pmResult = process.getInputStream();
                String result = DeviceUtils.readStreamToString(pmResult);
                if (TextUtils.isEmpty(result) || !result.toLowerCase().contains("success")) {
                    success = false;
                }
            } else {
                success = false;
                String msg = "exitValue=" + exitValue;
                entry.packageName = msg;
            }
        } catch (Exception e) {
            success = false;
            entry.packageName = "exception=" + e;
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(pmResult);
            IoUtils.closeQuietly(pmError);
            if (process != null) {
                try {
                    process.destroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }
}
