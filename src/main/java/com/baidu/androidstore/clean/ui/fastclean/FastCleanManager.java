/*
 * Keeps two self-rearming alarm chains for the cleaner: one checks free internal storage, and the
 * other runs a trash scan. Either chain can post a notification that opens FastCleanActivity. init
 * stores the application context and arms both chains. setAlarm registers the single
 * StorageCheckReceiver before arming, and that receiver calls back into this singleton to run a
 * check and then arm the next alarm. The trash chain continues asynchronously: TrashScanRunnable
 * starts a scan with scanListener, whose end callback posts ScanFinishRunnable to the main thread,
 * and that compares the trash size with a 400 MB threshold. Next-run times are persisted in
 * AppConfig.
 */
package com.baidu.androidstore.clean.ui.fastclean;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.baidu.androidstore.R;
import com.baidu.androidstore.clean.stat.TaskExecutor;
import com.baidu.androidstore.clean.cache.TrashCallback;
import com.baidu.androidstore.clean.cache.TrashManager;
import com.baidu.androidstore.clean.cache.TrashScanHandler;
import com.baidu.androidstore.appmanager.AppInstallManager;
import com.baidu.androidstore.appmanager.InstalledAppInfo;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.g.alarm.AlarmHelper;
import com.baidu.androidstore.g.alarm.AlarmIntents;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.statistics.appuse.AppUseManager;
import com.baidu.androidstore.ui.notification.NotificationHelper;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.user.model.UserTaskInfo;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.StorageUtil;
import com.baidu.androidstore.utils.format.SizeFormatter;
import com.baidu.androidstore.utils.locale.StringFormatter;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

public class FastCleanManager {
    /**
     * Package-visible, so the receiver, the listener and the runnables log under the same tag.
     */
    static final String TAG = FastCleanManager.class.getSimpleName();

    /**
     * Application context, set only by init. checkIfShowTrashNotification, showTrashNotification
     * and TrashScanRunnable all read it, so init must run before any trash scan.
     */
    Context context;
    /**
     * One receiver serves both alarm actions; it is built with this instance so its callbacks
     * reach the singleton.
     */
    BroadcastReceiver receiver = new StorageCheckReceiver(this);
    /**
     * Context the receiver was last registered on. setAlarm compares it by reference, so
     * registration happens once per application context.
     */
    private Context receiverContext = null;

    /**
     * Threshold in whole percent, starting at 10. isStorageNotEnough uses it, and the storage
     * notification title shows it.
     */
    private int notifyPercent = 10;

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile FastCleanManager instance = null;

    private FastCleanManager() {
    }

    public static FastCleanManager getInstance() {
        if (instance == null) {
            synchronized (FastCleanManager.class) {
                if (instance == null) {
                    instance = new FastCleanManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the application context rather than the one passed in. Either arming call below also
     * registers the receiver through setAlarm.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        checkInternalStoragePeriod(context);//定时检查存储空间
        scheduleTrashScan(context);//定时检查垃圾
    }

    /**
     * 设置报警的阈值
     *
     * @param notifyValue 该值是一个0到100的整数，存储空间剩余的比例低于该值就会弹出提示
     */
    public void setNotifyPercent(int notifyValue) {
        // Not range-checked: isStorageNotEnough uses the value exactly as given.
        this.notifyPercent = notifyValue;
    }

    /**
     * @return 当前设备的存储空间剩余比例是否低于某值
     */
    public boolean isSpaceLeftBelow(int leftPercent) {
        float avai = StorageUtil.getDataAvailable();
        float total = StorageUtil.getDataTotalBytes();
        // The free share is truncated to whole percent. For example, 9.9% becomes 9, so with
        // leftPercent 10 the result is true; 10.5% becomes 10, which gives false.
        int percent = (int) (avai / total * 100);
        Logger.debug(TAG, "space avai:" + avai + " total:" + total + " leftPercent:" + percent + " notifyValue:" + notifyPercent);
        return (percent < leftPercent);
    }

    /**
     * 得到当前的报警值,百分比的整数值
     */
    public int getNotifyPercent() {
        return notifyPercent;
    }


    /**
     * 当前存储剩余比例是否低于预设的比例，默认为10%
     */
    public boolean isStorageNotEnough() {
        float avai = StorageUtil.getDataAvailable();
        float total = StorageUtil.getDataTotalBytes();
        int percent = (int) (avai / total * 100);
        Logger.debug(TAG, "space avai:" + avai + " total:" + total + " leftPercent:" + percent + " notifyValue:" + notifyPercent);
        // Same calculation as isSpaceLeftBelow, but compared with notifyPercent instead of a
        // parameter.
        return (percent < notifyPercent);
    }


    public void checkInternalStoragePeriod(Context context) {
        // A stored time above zero is armed as is, even if it is already in the past. Only
        // scheduleInternalStorageCheck writes this value, so every init before the first check
        // fires takes the 20-second branch.
        long lastPeriod = AppConfig.getInstance(context).getNextCheckInternalStorage();
        Logger.debug(FastCleanManager.TAG, "checkInternalStoragePeriod lastCheck:" + lastPeriod);
        if (lastPeriod > 0) {
            setAlarm(context, lastPeriod, "check_internal_storage_action");
        } else {
            Logger.debug(FastCleanManager.TAG, "firstCheck");
            // 20秒后启动第一次检查
            setAlarm(context, System.currentTimeMillis()
                    + (20 * 1000), "check_internal_storage_action");
        }
    }

    /**
     * 根据当前时间，和要求的时间，计算出剩余的时间，用于下一个check点
     */
    private long getNextInternalCheckDuration() {

        // 明天凌晨0点
        Date date = new Date(System.currentTimeMillis());
        // Worked example: at 15:20, hous is 9, and 9 h reaches 00:20 tomorrow; adding 35 h (24 +
        // 10 + 1) lands at 11:20 the day after tomorrow. Minutes are never subtracted, so the
        // target keeps the current minutes. At hour 0, hous is 24, which gives the same
        // day-after-tomorrow result.
        int hous = 24 - date.getHours();
        long intervalToMidNight = hous * 3600 * 1000l;
        long intervalTo11 = (24 * 3600 + 10 * 3600 + 60 * 60) * 1000l;//后天上午11点的毫秒数
        long nextInterval = intervalToMidNight + intervalTo11;
        Logger.debug(FastCleanManager.TAG, "getNextCheckTrashDuration, 明天凌晨0点到后天早上11点需要:" + intervalTo11
                + " 当前时间到明天凌晨需要:" + intervalToMidNight + " 总共:" + nextInterval + " 当前Hour:" + date.getHours());
        return nextInterval;
    }

    public UnusedAppSize getNotUsedAppSize(Context ctx) {
        // 检查仅仅安装了多少天
        int recordDays = AppUseManager.getInstance(ctx).getDaysSinceStart();
        Logger.debug(TAG, "getNotUsedAppSize recordDays:" + recordDays + " Required days:7");
        UnusedAppSize unusedSize = new UnusedAppSize();
        boolean supportSD = isDeviceSupportMoveAppToSD(ctx);
        // 安装天数不足且不支持移动到SD卡时，不统计
        if (recordDays < 7 && !supportSD) {
            return unusedSize;
        }
        // 获取所有已经安装三方应用
        AppInstallManager AppInstallMgr = AppInstallManager.getInstance(ctx);
        ConcurrentHashMap<String, InstalledAppInfo> apps = AppInstallMgr.getUserApps();
        // With no user apps, both sums stay 0.
        if (apps == null || apps.size() <= 0) {
            return unusedSize;
        }

        for (InstalledAppInfo app : apps.values()) {
            // 安装的天数大于预设的天数,就检查app是否最近没有使用过，未使用的话，就计算进去

            if (recordDays >= 7) {
                // Only non-system apps whose launch count for the 7 passed is 0 add their size to
                // totalUnusedSize.
                int launchConut = AppUseManager.getInstance(ctx).getLaunchCount(app.getPackageName(),
                        7);
                if (launchConut == 0 && app.isSystemApp() == false) {//没人启动过这个app，就是未使用，并且不属于系统APP
                    long size = app.getSize();
                    unusedSize.totalUnusedSize += size;
                    Logger.debug(TAG, app.getName() + " size:" + size + " launched 0 times total size:"
                            + unusedSize.totalUnusedSize);
                }
            }
            // 检查可以移动到SD卡的app
            if (supportSD) {
                // Movable apps are picked by move state 2 with no system-app check, so one app can
                // add to both sums. For example, with recordDays 3 and SD support, only
                // movableSize grows.
                if (app.getMoveState() == 2) {
                    long size = app.getSize();
                    unusedSize.movableSize += size;
                    Logger.debug(TAG, app.getName() + " size:" + size + " can move total size:" + unusedSize.movableSize);
                }
            }
        }
        return unusedSize;
    }


    /**
     * 显示存储空间不足的提示消息
     */
    final void showStorageNotEnoughNotification(Context context) {

        // Nothing is shown while the app is in the foreground or its notifications are blocked,
        // but the receiver still arms the next check either way.
        boolean isAppForeground = DeviceUtils.isAppInForeground(context);
        if (isAppForeground) {
            Logger.debug(TAG, "app is foreground, dont show notification");
        } else {
            if (DeviceUtils.isNotificationBlocked(context)) {
                return;
            }
            // getInstance() returns this same object, so the threshold used here is this
            // instance's notifyPercent.
            boolean isLowUser = getInstance().isStorageNotEnough();
            if (!isLowUser) {
                Logger.debug(TAG, "storage is enough, dont show notification");
            } else {
                //显示工作台的垃圾清理任务
                setCleanTrashTaskVisible(true);
                // The title ends with the threshold, for example " 10%." with the default value.
                String title = context.getString(R.string.trash_clean_list_item_tip)
                        + " " + getNotifyPercent() + "%.";
                String content = context.getString(R.string.trash_clean_list_item_sub_tip);
                Intent intent = new Intent(context, FastCleanActivity.class);
                intent.putExtra("from", "from_storage_not_enough_noti");
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // Passes the same id, 323132, as showTrashNotification.
                NotificationHelper.showBasicPushNotification(context, 323132, title, content, null, null, contentIntent, null);
                Logger.debug(TAG, "show storage not enough notification");
                ActionDataManager.putInt(context, 82331295);
            }
        }
    }

    /**
     * 开始扫描垃圾
     */
    private void startTrashScan() {
        // Hands the scan setup to TaskExecutor; the result comes back later through scanListener's
        // onEnd.
        TaskExecutor.execute(new TrashScanRunnable(this));
    }

    /**
     * Callback given to every scan that TrashScanRunnable starts; its onEnd leads to
     * checkIfShowTrashNotification.
     */
    TrashCallback scanListener = new TrashScanListener(this);

    final void scheduleInternalStorageCheck(Context context) {
        // Persisted before arming, so a later init re-arms this same time instead of the 20-second
        // first check.
        long nextTime = System.currentTimeMillis() + getNextInternalCheckDuration();
        AppConfig.getInstance(context).setNextCheckInternalStorage(nextTime);// 下次检查时间
        setAlarm(context, nextTime, "check_internal_storage_action");
    }

    /**
     * 当前垃圾文件是否超过400M 提示用户
     */
    final void checkIfShowTrashNotification() {
        // Stays 0 when TrashManager holds no scan result, so in that case no notification follows.
        long droplyTrashSize = 0;
        TrashManager tm = TrashManager.getInstance(context);
        TrashScanHandler result = tm.getScanResult();
        if (result != null) {
            droplyTrashSize = result.getTrashManager().getSize(false);
        }
        Logger.debug(TAG, "checkIfShowTrashNotification trashSize = " + droplyTrashSize);
        // 400 * 1024 * 1024 is 419,430,400 bytes and fits in an int. For example, 500 MB of trash
        // passes the check and 300 MB does not.
        if (droplyTrashSize > (400 * 1024 * 1024)) {
            setCleanTrashTaskVisible(true);
            showTrashNotification(droplyTrashSize);
        }
    }

    private void showTrashNotification(final long trashSize) {
        Logger.debug(TAG, "showTrashNotification trashSize = " + trashSize);
        // context is set only by init, so this guard covers calls made before it.
        if (context == null) {
            Logger.debug(TAG, "showTrashNotification error context is null ");
            return;
        }
        if (DeviceUtils.isNotificationBlocked(context)) {
            return;
        }
        String size = SizeFormatter.format(trashSize);
        String title = context.getString(R.string.trash_clean_trash_tip_title);
        title = StringFormatter.format(title, size);
        String content = context.getString(R.string.trash_clean_trash_tip_content);
        Intent intent = new Intent(context, FastCleanActivity.class);
        intent.putExtra("from", "from_too_much_trash_noti");
        // Request code 0 and an Intent that differs only in extras match the storage
        // notification's PendingIntent. Because extras are not part of that match,
        // FLAG_UPDATE_CURRENT leaves the "from" extra of whichever notification was built last.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationHelper.showBasicPushNotification(context, 323132
                , title, content, null, null, contentIntent, null);
        Logger.debug(TAG, "show trash more than 400M");
        ActionDataManager.putInt(context, 82331299);
    }

    private void scheduleTrashScan(Context context) {
        // 读取下次扫描的时间,默认是0
        long lastPeriod = AppConfig.getInstance(context).getTrashNextScanTime();
        Logger.debug(FastCleanManager.TAG, "checkTrashScanPeriod lastCheck:" + lastPeriod);
        // As with the storage check, a stored time is armed as is; only scheduleTrashNextCheck
        // writes it.
        if (lastPeriod > 0) {
            // 下次启动的时间为
            setAlarm(context, lastPeriod, "trash_scan_action");
        } else {
            Logger.debug(FastCleanManager.TAG, "checkTrashScanPeriod firstCheck");
            //如果第一次，设置为当前的时间1分钟后开始
            setAlarm(context, System.currentTimeMillis() + 60 * 1000L,
                    "trash_scan_action");
        }

    }

    private long getNextTrashCheckDuration() {
        // 明天凌晨0点
        Date date = new Date(System.currentTimeMillis());
        // Worked example: at 15:20, hours is 9, which reaches 00:20 tomorrow. Adding 155 h (6 days
        // + 11 h) lands at 11:20 on the seventh day after today, keeping the current minutes.
        int hours = 24 - date.getHours();
        long intervalToMidNight = hours * 3600 * 1000l;
        long intervalTo11 = (6 * 24 * 3600 + 10 * 3600 + 60 * 60) * 1000l;//第七天上午11点的毫秒数
        long nextInterval = intervalToMidNight + intervalTo11;
        Logger.debug(FastCleanManager.TAG, "getNextCheckTrashDuration, 明天凌晨0点到第7天早上11点需要:" + (6 * 24 * 3600 + 10 * 3600 + 60 * 60) * 1000l
                + " 当前时间到明天凌晨需要:" + intervalToMidNight + " 总共:" + nextInterval + " 当前Hour:" + date.getHours());
        return nextInterval;
    }

    /**
     * 触发垃圾检查提示
     */
    final void checkTrashToShowTips(Context context) {
        // 扫描垃圾，检测是否大于400M
        Logger.debug(TAG, "checkTrashToShowTips");
        // The foreground test comes before scanning, so in the foreground no scan runs at all; the
        // receiver still arms the next check.
        if (DeviceUtils.isAppInForeground(context)) {
            Logger.debug(TAG, "app is foreground, don't show notification");
        } else {
            startTrashScan();
            // 扫描结束后，在 TrashScanListener 的回调函数onEnd里触发 checkIfShowTrashNotification 进行下一步的判断;
            // checkIfShowTrashNotification 根据结果判断是否需要显示提示通知, 并进行日志打点
        }
    }

    /**
     * 安排下次垃圾检查
     */
    final void scheduleTrashNextCheck(Context context) {
        Logger.debug(TAG, "trash scheduleTrashNextCheck");
        // Persisted, so a restart through init re-arms the same weekly time.
        long nextTime = System.currentTimeMillis() + getNextTrashCheckDuration();
        AppConfig.getInstance(context).setTrashNextScanTime(nextTime);
        Logger.debug(TAG, "scheduleTrashNextCheck next time = " + nextTime);
        setAlarm(context, nextTime, "trash_scan_action");
    }

    /**
     * 设置alarm,action指示receiver所执行的动作,nextTime为触发的绝对时间(毫秒)
     */
    private void setAlarm(Context context, long nextTime, String action) {
        Logger.debug(TAG, "setInternalStorageAndTrashScanAlarm time:" + nextTime
                + " duration:" + (nextTime - System.currentTimeMillis()) + " receiver:" + receiver);
        // Registers the receiver once for both actions before arming. The alarm Intent carries only the
        // action and names no component.
        Context appContext = context.getApplicationContext();
        if (receiverContext != appContext) {
            IntentFilter filter = new IntentFilter("check_internal_storage_action");
            filter.addAction("trash_scan_action");
            // RECEIVER_NOT_EXPORTED exists only from TIRAMISU on, so older releases use the
            // two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Only this app's own alarms reach the receiver.
                appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                appContext.registerReceiver(receiver, filter);
            }
            // Recorded only after registering, so a second call with the same context skips
            // registration, and the receiver is not registered twice on it.
            receiverContext = appContext;
        }
        AlarmHelper am = AlarmHelper.create(context);/* find the AlarmManager */
        // Without an alarm helper nothing is armed, and this chain stops until setAlarm is called
        // again.
        if (am == null) {
            Logger.debug(TAG, "cant get alarm manager");
            return;
        }
        // Both actions share request code 0 but still make distinct PendingIntents, because their
        // actions differ. Arming one action again updates that action's existing PendingIntent.
        am.scheduleOnce(
                AlarmManager.RTC_WAKEUP, /* wakeup device */
                nextTime,/* 触发时间 */
                AlarmIntents.getBroadcastIntent(context,
                        0 /* 请求码 */,
                        new Intent(action),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

    }

    /**
     * 工作台添加【垃圾清理】任务
     */
    public static void setCleanTrashTaskVisible(boolean isCleanTrashTaskIsVisible) {
        Logger.debug(FastCleanManager.TAG, "setCleanTrashTaskIsVisible isVisible = " + isCleanTrashTaskIsVisible);
        UserTaskInfo cleanTrashTaskInfo = UserManager.getInstance().getTask(9);
        if (cleanTrashTaskInfo == null) {
            // A missing task 9 is only logged, and visibility stays unchanged.
            Logger.debug(FastCleanManager.TAG, "get User Task Info is null");
        } else {
            cleanTrashTaskInfo.setVisible(isCleanTrashTaskIsVisible);
        }
    }

    public static boolean isDeviceSupportMoveAppToSD(Context ctx) {
        boolean supportSD = false;
        // ICS及以上不支持；否则必须存在外部存储器才行
        if (DeviceUtils.hasIceCreamSandwich()) {
            Logger.debug(TAG, "isDeviceSupportMoveAppToSD hasIceCreamSandwich");
        } else {
            String[] ve = StorageUtil.getStoragePaths(ctx);
            // A null or empty path list still counts as support when external storage is mounted.
            if (ve == null || ve.length == 0) {
                supportSD = false;
                Logger.debug(TAG, "isDeviceSupportMoveAppToSD no external sdcard");
                if (StorageUtil.isExternalMounted()) {
                    supportSD = true;
                    Logger.debug(TAG, "no external sdcard path but have externalMemoryhAvailable");
                }
            } else {
                supportSD = true;
                Logger.debug(TAG, "isDeviceSupportMoveAppToSD true");
            }
        }
        return supportSD;
    }
}
