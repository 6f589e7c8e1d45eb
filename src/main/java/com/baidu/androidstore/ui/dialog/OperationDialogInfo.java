/*
 * Holds one operation dialog parsed from server JSON and supplies its locale-dependent content.
 * parse fills the fields and a map from language code to UpgradeInfo whose fields are reused for
 * dialog strings; most getters pick the entry for the current locale, fall back to en_US, and use
 * app resources when nothing fits. OperationDialogHelper reads the throttling fields and
 * isNetworkAllowed, and OperationDialogManager keeps only types accepted by isSupportedType.
 */
package com.baidu.androidstore.ui.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.baidu.androidstore.R;
import com.baidu.androidstore.ui.updatedialog.UpgradeInfo;
import com.baidu.androidstore.ui.jump.IntentValidator;
import com.baidu.androidstore.ui.jump.JumpInfo;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.user.model.TaskStatus;
import com.baidu.androidstore.user.model.UserTaskInfo;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.NetworkUtils;
import com.baidu.json.JsonArray;
import com.baidu.json.JsonObject;
import com.nostra13.universalimageloader.core.DisplayOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class OperationDialogInfo {

    /**
     * The type of this operation dialog
     */
    public int type;

    /**
     * The id of this operation description's list
     */
    public String listId;

    /**
     * The id of the task related to this description
     */
    public String taskId;

    /**
     * The type of the task
     */
    public int taskType;

    /**
     * The later interval
     */
    public long laterInterval;

    /**
     * True only when the JSON field noncancel equals 1.
     */
    public boolean noncancel;

    /**
     * True only when the JSON field only_ps_bt equals 1.
     */
    public boolean onlyPsBt;

    /**
     * The allowable of network types; 63 allows all of them.
     */
    public int allowNetTypes = 63;

    /**
     * Read from limit_count with a default of -1; shouldShow compares it with the stored show
     * count.
     */
    public int limitCount = -1;

    /**
     * Maps the language code to a localized text
     */
    public Map<String, UpgradeInfo> localizedTexts;

    /**
     * parse sets it only for types 2, 5 and 6, and only to a JumpInfo; otherwise it stays null.
     */
    public Object data;

    public boolean showable;

    public long timestamp;

    /**
     * Parse a operation description from JSON
     */
    public static OperationDialogInfo parse(JsonObject json) {
        OperationDialogInfo info = new OperationDialogInfo();

        info.type = json.getIntValue("type");
        info.listId = json.getStringValue("listId");
        info.taskId = json.getStringValue("taskId");
        info.taskType = json.getIntValue("taskType");
        info.laterInterval = json.getLongValue("later_interval");
        info.noncancel = (json.getIntValue("noncancel") == 1);
        info.onlyPsBt = (json.getIntValue("only_ps_bt") == 1);

        String netTypes = json.getStringValue("allow_net_type");
        info.allowNetTypes = NetworkUtils.parseNetTypes(netTypes, 63);

        // Null when the JSON has no dialog array, which makes shouldShow reject the dialog and the
        // getters fall back to defaults.
        info.localizedTexts = parseLocalizedTexts(json.getArray("dialog"));

        switch (info.type) {
            case 2:
            case 5:
            case 6:
                // parse the jump data if present
                JsonObject dataJson = json.getObjectValue("data");
                if (dataJson != null) {
                    JumpInfo jumpInfo = new JumpInfo();
                    jumpInfo.readFromRequest(dataJson);
                    // if jump destination is invalid,
                    // then do not set this jump info into result
                    if (IntentValidator.canJump(jumpInfo)) {
                        // When canJump returns true the JumpInfo is dropped and data stays null;
                        // only a JumpInfo for which canJump is false is kept.
                        break;
                    }
                    info.data = jumpInfo;
                }
                break;
        }

        info.limitCount = json.getInt("limit_count", -1);

        return info;
    }

    /**
     * @return null if the langArray is null; otherwise, return the localized text map
     */
    public static Map<String, UpgradeInfo> parseLocalizedTexts(JsonArray langArray) {
        // Each array element becomes one UpgradeInfo keyed by its lang value; a later element with
        // the same lang replaces an earlier one.
        if (langArray != null) {
            Map<String, UpgradeInfo> localizedTexts = new HashMap<>();

            final int totalLang = langArray.length();
            for (int i = 0; i < totalLang; i++) {
                UpgradeInfo info = new UpgradeInfo();
                final JsonObject jsonObject = langArray.getObject(i);

                info.name = jsonObject.getStringValue("lang");
                // UpgradeInfo fields are reused: description holds the normalized image URL,
                // downloadUrl the later-button text, iconUrl the OK-button text and sizeBytes the
                // bonus points; the getters below read them with these meanings.
                info.description = jsonObject.getStringValue("img");
                info.description = DeviceUtils.normalizeUrl(info.description);

                final JsonArray featureArray = jsonObject.getArray("features");
                if (featureArray != null) {
                    int totalFeatures = featureArray.length();
                    List<String> featureList = new ArrayList<>();
                    for (int j = 0; j < totalFeatures; j++) {
                        String featureText = featureArray.getString(j);
                        // Empty feature strings are skipped, so the list can be shorter than the
                        // array.
                        if (!TextUtils.isEmpty(featureText)) {
                            featureList.add(featureText);
                        }
                    }
                    info.features = featureList;
                }

                info.downloadUrl = jsonObject.getStringValue("ng_bt_text");
                info.iconUrl = jsonObject.getStringValue("ps_bt_text");
                info.sizeBytes = jsonObject.getIntValue("bonus_point");

                localizedTexts.put(info.name, info);
            }
            return localizedTexts;
        }

        return null;
    }

    /**
     * OperationDialogManager.setDialogs keeps only the entries accepted here; null gives false.
     */
    public static boolean isSupportedType(OperationDialogInfo info) {
        if (info == null) {
            return false;
        }

        switch (info.type) {
            case 2:
            case 5:
            case 6:
            case 7:
                return true;
        }

        return false;
    }

    /**
     * Exact locale match only, unlike the getters below that fall back to en_US; null when there
     * is no map or no entry.
     */
    public UpgradeInfo getLocalizedText(Context context) {
        UpgradeInfo upgradeInfo = null;

        if (localizedTexts != null) {
            final String languageCode = LocaleManager.getLocaleCode(context);
            upgradeInfo = localizedTexts.get(languageCode);
        }

        return upgradeInfo;
    }

    public boolean hasLocalizedText(Context context) {
        if (localizedTexts != null) {
            final String languageCode = LocaleManager.getLocaleCode(context);
            UpgradeInfo upgradeInfo = localizedTexts.get(languageCode);
            if (upgradeInfo == null) {
                upgradeInfo = localizedTexts.get("en_US");
            }

            if (upgradeInfo != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the entry's ng_bt_text, stored in downloadUrl, when non-empty, otherwise the app's
     * default later label.
     */
    public CharSequence getLaterButtonText(Context context) {
        if (localizedTexts != null) {
            final String languageCode = LocaleManager.getLocaleCode(context);
            UpgradeInfo upgradeInfo = localizedTexts.get(languageCode);
            if (upgradeInfo == null) {
                upgradeInfo = localizedTexts.get("en_US");
            }

            if (upgradeInfo != null && !TextUtils.isEmpty(upgradeInfo.downloadUrl)) {
                return upgradeInfo.downloadUrl;
            }
        }
        return context.getString(R.string.dialog_button_later);
    }

    /**
     * Three outcomes in order: the localized ps_bt_text with its bonus points; else, if the user
     * task of taskType is not completed and worth points, the do-it label with those points; else
     * the plain OK label. Example: no text and an open task worth 20 give the do-it label, a coin
     * image and +20.
     */
    public CharSequence getOkButtonText(Context context) {
        if (localizedTexts != null) {
            final String languageCode = LocaleManager.getLocaleCode(context);
            UpgradeInfo upgradeInfo = localizedTexts.get(languageCode);
            if (upgradeInfo == null) {
                upgradeInfo = localizedTexts.get("en_US");
            }

            if (upgradeInfo != null && !TextUtils.isEmpty(upgradeInfo.iconUrl)) {
                return buildBonusText(context, upgradeInfo.iconUrl, upgradeInfo.sizeBytes);
            }
        }

        // from the task
        UserTaskInfo taskInfo = UserManager.getInstance()
                .getTask(taskType);
        int refPoint = 0;
        // A completed or missing task contributes no points, so the button falls back to the OK
        // label.
        if (taskInfo != null && taskInfo.getStatus() != TaskStatus.COMPLETED) {
            refPoint = taskInfo.getPoints();
        }

        String buttonText;
        CharSequence resultText;
        if (refPoint > 0) {
            buttonText = context.getString(R.string.do_it_txt);
            resultText = buildBonusText(context, buttonText, refPoint);
        } else {
            buttonText = context.getString(R.string.common_ok);
            resultText = buttonText;
        }
        return resultText;
    }

    /**
     * Appends the text, then, only when refPoint is positive, a coin image and a colored, resized
     * +refPoint; otherwise the text comes back unstyled.
     */
    private CharSequence buildBonusText(Context context, String iconUrl, int refPoint) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(iconUrl);

        if (refPoint > 0) {
            final Resources resources = context.getResources();
            final int pointTextLength;
            final String pointText;

            // the coins image
            SpannableString coinsImage = new SpannableString("coins");
            Drawable coinsDrawable = resources.getDrawable(R.drawable.coins);
            final int coinsSize = context
                    .getResources()
                    .getDimensionPixelSize(R.dimen.upgrade_dialog_coins_size);
            // Width is 1.33 times height: a coinsSize of 30 px gives bounds 39 by 30, as 39.9 is
            // truncated.
            coinsDrawable.setBounds(0,
                    0,
                    (int) (coinsSize * 1.33f),
                    coinsSize);
            ImageSpan coinsSpan = new ImageSpan(coinsDrawable, ImageSpan.ALIGN_BOTTOM);
            coinsImage.setSpan(coinsSpan, 0, coinsImage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(coinsImage);

            // For refPoint 50 this is +50, and both spans cover its three characters.
            pointText = "+" + refPoint;
            pointTextLength = pointText.length();

            SpannableString pointTextSpan = new SpannableString(pointText);
            final int color = resources.getColor(R.color.upgrade_dialog_bonus_point);
            final int textSize = resources.getDimensionPixelSize(R.dimen.upgrade_dialog_bonus_point_size);
            pointTextSpan.setSpan(new ForegroundColorSpan(color), 0, pointTextLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            pointTextSpan.setSpan(new AbsoluteSizeSpan(textSize), 0, pointTextLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder.append(pointTextSpan);
        }

        return builder;
    }

    public boolean isNetworkAllowed(Context context) {
        // allow all network types
        if (allowNetTypes == 63) {
            return true;
        }

        final int networkType = NetworkUtils.toNetTypeFlag(
                NetworkUtils.getNetworkType(context));
        // The current network's flag is tested against the mask: with allowNetTypes 3 and a flag
        // of 2, 2 & 3 is 2, so it is allowed; a flag sharing no bit with the mask is refused.
        if ((networkType & allowNetTypes) != 0) {
            return true;
        }

        return false;
    }


    /**
     * Returns the normalized img URL of the locale or en_US entry, or null when neither has one.
     */
    public String getImageUrl(Context context) {
        if (localizedTexts != null) {
            final String languageCode = LocaleManager.getLocaleCode(context);
            UpgradeInfo upgradeInfo = localizedTexts.get(languageCode);
            if (upgradeInfo == null) {
                upgradeInfo = localizedTexts.get("en_US");
            }

            if (upgradeInfo != null && !TextUtils.isEmpty(upgradeInfo.description)) {
                return upgradeInfo.description;
            }
        }
        return null;
    }

    /**
     * Each feature is parsed as HTML into styled text; the result is null, not an empty list, when
     * there are no features.
     */
    public List<? extends CharSequence> getFeatures(Context context) {
        if (localizedTexts != null) {
            final String languageCode = LocaleManager.getLocaleCode(context);
            UpgradeInfo upgradeInfo = localizedTexts.get(languageCode);
            if (upgradeInfo == null) {
                upgradeInfo = localizedTexts.get("en_US");
            }

            if (upgradeInfo != null && upgradeInfo.features != null && upgradeInfo.features.size() > 0) {
                List<CharSequence> result = new ArrayList<>(upgradeInfo.features.size());
                for (String feature : upgradeInfo.features) {
                    CharSequence text = Html.fromHtml(feature);
                    result.add(text);
                }
                return result;
            }
        }

        return null;
    }

    /**
     * Requests the image through ImageLoader with no listener; nothing happens without an image
     * URL.
     */
    public void preloadImage(Context context) {
        String imageUrl = getImageUrl(context);
        if (!TextUtils.isEmpty(imageUrl)) {
            DisplayOptions options = DisplayOptions.builder();
            ImageLoader.getInstance().loadImage(imageUrl, options.toImageOptions(), null);
        }
    }
}
