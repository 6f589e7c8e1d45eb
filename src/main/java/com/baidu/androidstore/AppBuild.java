/*
 * Keeps the build type as an index into buildTypes and stores a channel name that switches the
 * type to "Custom". getChannel returns a non-empty custom domain name from config, or else a fixed
 * host. restartApp relaunches MainActivity after a delay and then kills the process.
 */
package com.baidu.androidstore;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.ui.MainActivity;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.utils.UiUtils2;

public class AppBuild {

    public static final String[] buildTypes = {"Release", "Debug", "Mini-Flow",
            "Indonisia", "Custom", "Pre-Release"};
    /**
     * Index into buildTypes, starting at 0 ("Release"); it lives only in this static field, so a
     * new process starts at 0 again.
     */
    private static int buildType = 0;

    /**
     * There is no range check: a type outside 0-5 makes getBuildTypeName throw
     * ArrayIndexOutOfBoundsException.
     */
    public static void setBuildType(final Context context, int type) {
        buildType = type;
    }
    
    /**
     * The "Custom" entry of buildTypes: getChannel answers with this name from then on.
     */
    public static void setChannel(final Context context, final String channelName) {
        AppConfig.getInstance(context).putString("custom_domain_name", channelName);
        buildType = 4;
    }
    
    public static int getBuildType() {
        return buildType;
    }

    public static void restartApp(final Context context) {
        Toast.makeText(context, "必须重启APP，3秒后自动退出",Toast.LENGTH_SHORT).show();
        UiUtils2.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction("com.baidu.androidstore.ACTION_RESTART_ACTIVITY");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                IntentLauncher.startActivityForIntent(context, MainActivity.class, intent);
                // Exits right after asking for the launch, so the activity starts in a new
                // process.
                System.exit(1);
            }
        }, 3000L);
    }

    public static String getBuildTypeName() {
        return buildTypes[buildType];
    }

    public static String getChannel(Context context){
    	AppConfig config = AppConfig.getInstance(context);
    	String customDomainName = config.getCustomDomainName();
    	// TextUtils.isEmpty treats null and "" alike, so both fall back to the host below.
    	if(!TextUtils.isEmpty(customDomainName)){
    	    return customDomainName;
    	}
    	return com.baidu.androidstore.utils.AppConfig.androidAppHost;

    }

    public static boolean isRelease() {
        return buildType == 0;
    }
}
