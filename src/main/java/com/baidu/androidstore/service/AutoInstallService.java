/*
 * Presses the system package installer's buttons from accessibility events. While
 * pendingPackageCount is above zero, each event from one of the known installer packages searches
 * the active window for the button labels in order and clicks the first enabled, clickable match.
 * pendingPackageCount is public static state that addPackage lowers and this class never raises;
 * at zero every event is ignored. start opens the accessibility settings and turns the feature
 * switch back on, and isServiceEnabled reads the system's list of enabled services to see whether
 * this one is on.
 */
package com.baidu.androidstore.service;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.List;

/**
 * Accessibility service that presses the package installer's buttons for installs the store
 * opened (pendingPackageCount of them), so the user does not have to.
 */
public class AutoInstallService extends AccessibilityService {

    /** Installer screens the store opened whose package has not arrived yet. */
    public static int pendingPackageCount = 0;

    /**
     * Package names whose events are acted on; events from any other package are ignored.
     */
    private static final String[] INSTALLERS = {
            "com.android.packageinstaller", "com.google.android.packageinstaller"
    };

    /**
     * Labels are tried in this order on each event. The match ignores case but needs the whole
     * text, so a button reading "Install now" is not clicked.
     */
    private static final String[] BUTTONS = {"Install", "Next", "Done"};

    /**
     * Opens the accessibility settings, where the user switches the service on.
     */
    public static void start(Context context, boolean newTask) {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ServiceHelper.autoInstallEnabled = true;
        context.startActivity(intent);
    }

    /**
     * A package arrived: one installer screen less to wait for.
     */
    public static void addPackage(Context context, String packageName) {
        // The count never drops below zero, and a null or empty package name is not counted as an
        // arrival.
        if (pendingPackageCount > 0 && !TextUtils.isEmpty(packageName)) {
            pendingPackageCount--;
        }
    }

    public static boolean isServiceEnabled(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(enabled)) {
            return false;
        }
        ComponentName self = new ComponentName(context, AutoInstallService.class);
        // The setting is a colon-separated list of flattened component names. Comparing
        // ComponentName objects rather than strings also accepts the short "package/.Class" form.
        for (String name : enabled.split(":")) {
            ComponentName component = ComponentName.unflattenFromString(name);
            if (self.equals(component)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (pendingPackageCount <= 0 || !ServiceHelper.isFeatureEnabled() || event == null
                || !isInstaller(event.getPackageName())) {
            return;
        }
        // When no window content is available the event is dropped, and a later event tries again.
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root == null) {
            return;
        }
        for (String text : BUTTONS) {
            List<AccessibilityNodeInfo> nodes = root.findAccessibilityNodeInfosByText(text);
            if (nodes == null) {
                continue;
            }
            for (AccessibilityNodeInfo node : nodes) {
                if (node.isEnabled() && node.isClickable()
                        && text.equalsIgnoreCase(String.valueOf(node.getText()))) {
                    node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                    // At most one click per event, so a flow of several screens is driven one
                    // event at a time.
                    return;
                }
            }
        }
    }

    private static boolean isInstaller(CharSequence packageName) {
        for (String installer : INSTALLERS) {
            if (TextUtils.equals(installer, packageName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onInterrupt() {
    }
}
