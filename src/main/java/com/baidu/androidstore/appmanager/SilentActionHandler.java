package com.baidu.androidstore.appmanager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;

/**
 * Runs AppSilentActionService's actions one at a time on its worker thread: installs through pm
 * (the app is a system app) or through su (root), uninstalls system apps through su, and asks for
 * root. Each result is broadcast; the last pending one stops the service.
 */
class SilentActionHandler extends Handler {

    private final AppSilentActionService service;

    SilentActionHandler(AppSilentActionService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 10001) {
            return;
        }
        AppActionInfo info = (AppActionInfo) msg.obj;
        PackageEntry entry = new PackageEntry();
        switch (info.action) {
            case AppSilentActionService.ACTION_INSTALL_APP:
            case AppSilentActionService.ACTION_UPDATE_APP:
                info.success = AppManagerUtils.installApkByPm(info.path, entry);
                break;
            case AppSilentActionService.ACTION_INSTALL_SYSTEM_APP:
            case AppSilentActionService.ACTION_UPDATE_SYSTEM_APP:
                info.success = AppManagerUtils.installApkBySuPm(service, info.path, entry);
                break;
            case AppSilentActionService.ACTION_UINSTALL_SYSTEM_APP:
            case AppSilentActionService.ACTION_REMOVE_SYSTEM_APP:
                info.success = service.processPackage(service,
                        AppManagerUtils.getPackageFromKey(info.key), entry);
                break;
            case AppSilentActionService.ACTION_REQUEST_ROOT:
                info.success = requestRoot(entry);
                break;
            default:
                break;
        }
        if (!info.success) {
            info.errorMessage = entry.packageName;
        }
        service.broadcastResult(info);
        if (service.pendingCount.decrementAndGet() <= 0) {
            service.actionObserver.sendEmptyMessage(0);
        }
    }

    /**
     * Root is granted when su runs a command and exits with 0 (the user allowed it).
     */
    private static boolean requestRoot(PackageEntry entry) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[] {
                    com.baidu.androidstore.utils.RootChecker.getSuPath(), "-c", "id"
            });
            int exit = process.waitFor();
            if (exit != 0) {
                entry.packageName = "exitValue=" + exit;
            }
            return exit == 0;
        } catch (IOException e) {
            entry.packageName = "exception=" + e;
            return false;
        } catch (InterruptedException e) {
            entry.packageName = "exception=" + e;
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
