/*
 * Describes one available store build. parseUpgradeFile fills the file, feature-text, notification
 * and matching patch fields from a downloaded XML file, UpgradeController attaches extInfo and
 * forceInfos from its later queries, and the getters read them. Most text getters look up extInfo
 * by the current locale code, then by "en_US". When neither lookup finds anything, they fall back
 * to the fields parsed from the XML or to a resource string. The ready flag tracks whether the
 * patch named by patchMd5 is available, and toAppInfo and toAppItem turn the object into the
 * store's download models.
 */
package com.baidu.androidstore.upgrade;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.SparseArray;

import com.baidu.androidstore.R;
import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.appmanager.AppDownloadManager;
import com.baidu.androidstore.appmanager.AppDownloadTask;
import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.appmanager.AppTag;
import com.baidu.androidstore.appmanager.AppUpdateInfo;
import com.baidu.androidstore.appmanager.PatchInfo;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.user.model.TaskStatus;
import com.baidu.androidstore.user.model.UserTaskInfo;
import com.baidu.androidstore.utils.format.SizeFormatter;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.NetworkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class UpgradeFileInfo extends UpgradeInfo {

	public String fileName;
	public String fileMd5;
	public int versionCode;
	public long fileSize;
	public long time;
	public String docId;
	/**
	 * Keys are Branch attribute values from Features elements, or "legacy" for bare Feature
	 * elements; getFeatures matches these keys against the locale code.
	 */
	public HashMap<String, List<String>> features;
	public boolean needNotification;
	public String notificationTitle;
	public String notificationContent;
	
	public String patchName;
	public String patchMd5;
	public long patchSize;
	// whether the patch with patchMd5 has been reported ready
	public boolean ready = false;
	public UpgradeExtInfo extInfo;
	/**
	 * Keyed by force type and read through getForceInfo.
	 */
	public SparseArray<UpgradeForceInfo> forceInfos;
	
	/**
	 * Patch attributes come only from Patch elements whose PackageMd5 equals packageMd5, and a
	 * later match overwrites an earlier one; an empty packageMd5 leaves the patch fields unset.
	 * Any exception is logged and the partly filled object is returned, never null.
	 */
	public static UpgradeFileInfo parseUpgradeFile(File file, String packageMd5) {
		UpgradeFileInfo info = new UpgradeFileInfo();
		info.features = new HashMap<String, List<String>>();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);

			// Get a parser
			XmlPullParserFactory factory = XmlPullParserFactory
					.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(fis, "UTF-8");

			// The returned event is discarded and the loop advances with next(), so the first
			// event handled is the one after the start of the document.
			parser.getEventType();

			int eventType;
			String lng = "";
			boolean isFeature = false;
			while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG
						&& "File".equals(parser.getName())) {
					info.fileName = parser.getAttributeValue(null, "Name");
					info.fileMd5 = parser.getAttributeValue(null, "Md5");
					info.fileSize = parseNumber(parser.getAttributeValue(null, "Size"));
					info.time = parseNumber(parser.getAttributeValue(null, "Time"));
					String vc = parser.getAttributeValue(null, "VersionCode");
					// A missing VersionCode gives 1, while non-numeric text throws into the catch
					// below and ends the parse with the fields read so far.
					info.versionCode = vc != null ? Integer.parseInt(vc) : 1;
					String docId = parser.getAttributeValue(null, "DocId");
					if (docId == null) {
						// Same fixed fallback id as getPackageId.
						docId = "4294148983";
					}
					info.docId = docId;
					String nfnSwitch = parser.getAttributeValue(null, "NeedNotification");
					info.needNotification = "true".equalsIgnoreCase(nfnSwitch);
				} else if (eventType == XmlPullParser.START_TAG
						&& "Feature".equals(parser.getName())) {
					// Every bare Feature element, however many there are, collects into one list
					// under the "legacy" key.
					List<String> featureList = info.features.get("legacy");
					if (featureList == null) {
						featureList = new ArrayList<String>();
						info.features.put("legacy", featureList);
					}
					String featureList2 = parser.nextText();
					featureList.add(featureList2);
				} else if (eventType == XmlPullParser.START_TAG
						&& "NtfTitle".equals(parser.getName())) {
					info.notificationTitle = parser.nextText();
				} else if (eventType == XmlPullParser.START_TAG
						&& "NtfContent".equals(parser.getName())) {
					info.notificationContent = parser.nextText();
				} else if (eventType == XmlPullParser.START_TAG
						&& "Features".equals(parser.getName())) {
					// Only a Features element with a Branch attribute turns on Item collection;
					// without one, its Items are skipped.
					String l = parser.getAttributeValue(null, "Branch");
					if (l != null) {
						lng = l;
						List<String> featureList2 = info.features.get(lng);
						if (featureList2 == null) {
							featureList2 = new ArrayList<String>();
							info.features.put(lng, featureList2);
						}
						isFeature = true;
					} else {
						lng = "";
						isFeature = false;
					}
				} else if (eventType == XmlPullParser.START_TAG && isFeature
						&& "Item".equals(parser.getName())) {
					// Never null here, because isFeature becomes true only after the list for lng
					// has been put in the map.
					List<String> featureList = info.features.get(lng);
					String featureList2 = parser.nextText();
					featureList.add(featureList2);
				} else if (eventType == XmlPullParser.START_TAG
						&& "Patch".equals(parser.getName())) {
					String pm = parser.getAttributeValue(null, "PackageMd5");
					if(!TextUtils.isEmpty(packageMd5) && TextUtils.equals(packageMd5, pm)){
						info.patchName = parser.getAttributeValue(null, "Name");
						info.patchMd5 = parser.getAttributeValue(null, "Md5");
						info.patchSize = parseNumber(parser.getAttributeValue(null, "Size"));
					}
				} else if (eventType == XmlPullParser.END_TAG && isFeature
						&& "Features".equals(parser.getName())) {
					// Resetting here keeps Items outside a Features element from joining the last
					// branch.
					lng = "";
					isFeature = false;
				}
			}

			// Close the input stream
			fis.close();
		} catch (Exception ex) {
			Log.e("UpgradeFileInfo",
					"Error while trying to parse UpgradeInfo xml.", ex);
		} finally {
			// Covers the path where an exception skipped the close above.
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception ex) {
				}
			}
		}
		return info;
	}

	/**
	 * With bonusPoint 0 or less only the prefix is returned. Otherwise a "coins" text is covered
	 * by the coin drawable, 1.33 times wider than tall (30 px tall gives (int)39.9 = 39 px wide),
	 * followed by "+N" in the bonus color and size.
	 */
	private CharSequence buildBonusText(Context context, String prefix, int bonusPoint) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append(prefix);
		if (bonusPoint > 0) {
			Resources res = context.getResources();
			SpannableString sp1 = new SpannableString("coins");
			Drawable drawableCoins = res.getDrawable(R.drawable.coins);
			int imageSize = context.getResources().getDimensionPixelSize(R.dimen.upgrade_dialog_coins_size);
			drawableCoins.setBounds(0, 0, (int)(imageSize * 1.33f), imageSize);
			ImageSpan imageSpan = new ImageSpan(drawableCoins, DynamicDrawableSpan.ALIGN_BOTTOM);
			sp1.setSpan(imageSpan, 0, sp1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.append(sp1);

			String prefix2 = "+" + bonusPoint;
			int len2 = prefix2.length();
			SpannableString sp2 = new SpannableString(prefix2);
			int colorBonusPoint = res.getColor(R.color.upgrade_dialog_bonus_point);
			int sizeBonusPoint = res.getDimensionPixelSize(R.dimen.upgrade_dialog_bonus_point_size);
			sp2.setSpan(new ForegroundColorSpan(colorBonusPoint), 0, len2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp2.setSpan(new AbsoluteSizeSpan(sizeBonusPoint), 0, len2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.append(sp2);
		}
		return ssb;
	}

	/**
	 * Examples: "0x1A" gives 26, "1024" gives 1024, "ff" fails as decimal and gives 255 as hex,
	 * and null or text that parses as neither gives 0.
	 */
	private static long parseNumber(String value) {
		if (value != null) {
			if (value.startsWith("0x")) {
				return Long.parseLong(value.substring(2), 16);//has to check here, otherwise exceptions are thrown
			}
			try {
				return Long.parseLong(value);
			} catch (Exception ex) {
				try {
					return Long.parseLong(value, 16);
				} catch (Exception ex1) {
					ex1.printStackTrace();
				}
			}
		}

		return 0;
	}
	
	private String getPatchUrl(){
		return this.url + "/" + this.patchName;
	}

	/**
	 * Null when no force data was attached or none exists for this type.
	 */
	public UpgradeForceInfo getForceInfo(int type) {
		UpgradeForceInfo info = null;
		if (forceInfos != null) {
			info = forceInfos.get(type);
		}
		return info;
	}

	public String getFileUrl() {
		return this.url + "/" + this.fileName;
	}

	/**
	 * Prefers extInfo's dialog features for the locale, then for "en_US", each item rendered from
	 * HTML; an empty or missing list falls through. Next the parsed map is tried by locale code,
	 * then "legacy", then whichever entry the HashMap yields first. Null when both sources are
	 * empty.
	 */
	public List<? extends CharSequence> getFeatures(Context context) {
		List<? extends CharSequence> retList = null;
		if (extInfo != null && extInfo.dialogInfos != null) {
			String lng = LocaleManager.getLocaleCode(context);
			com.baidu.androidstore.ui.updatedialog.UpgradeInfo dlgInfo = extInfo.dialogInfos.get(lng);
			if (dlgInfo == null) {
				dlgInfo = extInfo.dialogInfos.get("en_US");
			}
			if (dlgInfo != null) {
				List<String> features = dlgInfo.features;
				if (features != null && features.size() > 0) {
					int size = features.size();
					List<Spanned> betterFeatures = new ArrayList<Spanned>(size);
					for (int i = 0; i < size; i++) {
						Spanned sp = Html.fromHtml(features.get(i));
						betterFeatures.add(sp);
					}
					return betterFeatures;
				}
			}
		}
		if (this.features != null && this.features.size() != 0) {
			String lng = LocaleManager.getLocaleCode(context);
			Logger.d("UpgradeFileInfo", "getFeatures lng:" + lng);
			if (this.features.containsKey(lng)) {
				Logger.d("UpgradeFileInfo", "featuresMap contain lng:" + lng);
				retList = this.features.get(lng);
			} else if (this.features.containsKey("legacy")) {
				Logger.d("UpgradeFileInfo", "use legacy features list");
				retList = this.features.get("legacy");
			} else {
				Map.Entry<String, List<String>> entry = this.features.entrySet().iterator().next();
				Logger.d("UpgradeFileInfo", "use first language features lng:" + entry.getKey());
				retList = entry.getValue();
			}
		}
		return retList;
	}

	/**
	 * Copies url, version, needUpdate and signature only; size and md5 keep their defaults.
	 */
	public void copyFrom(UpgradeInfo upgradeInfo) {
		this.url = upgradeInfo.url;
		this.version = upgradeInfo.version;
		this.needUpdate = upgradeInfo.needUpdate;
		this.signature = upgradeInfo.signature;
	}

	public boolean isPatchReady(String patchMd5) {
		return TextUtils.equals(patchMd5, this.patchMd5) && ready;
	}
	
	/**
	 * ready can only go from false to true, and only when the md5 matches. Example: ready false
	 * with a matching md5 and ready true returns true; repeating the call returns false because
	 * nothing changed.
	 */
	public boolean updatePatchReady(String patchMd5, boolean ready){
		boolean diff = false;
		boolean old = this.ready;
		if(TextUtils.equals(this.patchMd5, patchMd5)){
			this.ready |= ready;
		}
		if(old != this.ready){
			diff = true;
		}
		return diff;
	}

	/**
	 * An extInfo entry with an empty title, or HTML that throws, falls back to notificationTitle
	 * from the XML.
	 */
	public CharSequence getNotificationTitle(Context context) {
		CharSequence retTitle = null;
		if (extInfo != null && extInfo.notificationInfos != null) {
			String lng = LocaleManager.getLocaleCode(context);
			UpgradeExtInfo.NotificationInfo notificationInfo = extInfo.notificationInfos.get(lng);
			if (notificationInfo == null) {
				notificationInfo = extInfo.notificationInfos.get("en_US");
			}
			if (notificationInfo != null) {
				String title = notificationInfo.title;
				if (!TextUtils.isEmpty(title)) {
					try {
						retTitle = Html.fromHtml(title);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		//legacy version
		if (retTitle == null) {
			retTitle = notificationTitle;
		}
		return retTitle;
	}

	/**
	 * A non-empty extInfo.packageId wins over the fixed default.
	 */
	public String getPackageId() {
		String docId = "4294148983";
		if (extInfo != null && !TextUtils.isEmpty(extInfo.packageId)) {
			docId = extInfo.packageId;
		}
		return docId;
	}

	public int getSilentAllowNetType() {
		// Default mask 1 matches the mask isSilentAllowed uses when extInfo is missing.
		int allowNetType = 1;
		if (extInfo != null) {
			allowNetType = extInfo.silentAllowNetType;
		}
		return allowNetType;
	}

	public CharSequence getNotificationContent(Context context) {
		CharSequence retContent = null;
		if (extInfo != null && extInfo.notificationInfos != null) {
			String lng = LocaleManager.getLocaleCode(context);
			UpgradeExtInfo.NotificationInfo notificationInfo = extInfo.notificationInfos.get(lng);
			if (notificationInfo == null) {
				notificationInfo = extInfo.notificationInfos.get("en_US");
			}
			if (notificationInfo != null) {
				String content = notificationInfo.content;
				if (!TextUtils.isEmpty(content)) {
					try {
						retContent = Html.fromHtml(content);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		//legacy version
		if (retContent == null) {
			retContent = notificationContent;
		}
		return retContent;
	}

	/**
	 * Unlike the title and content getters there is no XML fallback, so this returns null when
	 * extInfo has nothing.
	 */
	public CharSequence getNotificationBigContent(Context context) {
		CharSequence retContent = null;
		if (extInfo != null && extInfo.notificationInfos != null) {
			String lng = LocaleManager.getLocaleCode(context);
			UpgradeExtInfo.NotificationInfo notificationInfo = extInfo.notificationInfos.get(lng);
			if (notificationInfo == null) {
				notificationInfo = extInfo.notificationInfos.get("en_US");
			}
			if (notificationInfo != null) {
				String content = notificationInfo.bigContent;
				if (!TextUtils.isEmpty(content)) {
					try {
						retContent = Html.fromHtml(content);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		return retContent;
	}
	
	/**
	 * parseUpgradeFile sets none of version, needUpdate or signature, so a freshly parsed object
	 * stays invalid until those are filled in, for example by copyFrom.
	 */
	public boolean isValid() {
		return !TextUtils.isEmpty(version) && versionCode != 0
				&& needUpdate != UpgradeInfo.UPDATE_TYPE_NONE
				&& !TextUtils.isEmpty(signature);
	}

	/**
	 * Uses the dialog info's description; empty text becomes null and there is no default.
	 */
	public String getDialogTitle(Context context) {
		String title = null;
		if (extInfo != null && extInfo.dialogInfos != null) {
			String lng = LocaleManager.getLocaleCode(context);
			com.baidu.androidstore.ui.updatedialog.UpgradeInfo dlgInfo = extInfo.dialogInfos.get(lng);
			if (dlgInfo == null) {
				dlgInfo = extInfo.dialogInfos.get("en_US");
			}
			if (dlgInfo != null) {
				title = dlgInfo.description;
				if (TextUtils.isEmpty(title)) {
					title = null;
				}
			}
		}
		return title;
	}

	public boolean isReady() {
		return ready;
	}

	public long getLaterInterval(Context context) {
		// 86400000 ms is one day; a positive extInfo.laterInterval replaces it.
		long interval = 86400000L;
		if (extInfo != null) {
			if (extInfo.laterInterval > 0) {
				interval = extInfo.laterInterval;
			}
		}
		return interval;
	}

	/**
	 * Doc id and package id both come from getPackageId; a patch tag with the patch url, md5 and
	 * size is attached only when patchName and patchMd5 are both set.
	 */
	public AppInfoOv toAppInfo() {
		Context context = StoreApplication.getAppContext();
		AppInfoOv app = new AppInfoOv();
		app.setPackageName(context.getPackageName());
		app.setName(context.getString(R.string.app_name));
		app.setVersionCode(this.versionCode);
		app.setVersionName(this.version);
		app.setDownloadInner(this.getFileUrl());
		app.setDocId(this.getPackageId());
		app.setPackageId(getPackageId());
		app.setSize(this.fileSize);
		app.setApkMd5(this.fileMd5);
		if (!TextUtils.isEmpty(this.patchName) && !TextUtils.isEmpty(this.patchMd5)) {
			app.setApkMd5(this.fileMd5);
			AppTag patchTag = new AppTag();
			patchTag.setUrl(this.getPatchUrl());
			patchTag.setMd5(this.patchMd5);
			patchTag.setSize(this.patchSize);
			app.setDownloadListener(patchTag);
		}
		return app;
	}

	public AppUpdateInfo toAppItem() {
		Context context = StoreApplication.getAppContext();
		AppUpdateInfo appItem = new AppUpdateInfo();
		appItem.setAppId(getPackageId());
		appItem.setPackageName(context.getPackageName());
		appItem.setNewVersionCode(this.versionCode);
		appItem.setNewVersionName(this.version);
		appItem.setSize(this.fileSize);
		appItem.setSizeText(SizeFormatter.format(this.fileSize));
		appItem.iconUrl = "pkg://" + context.getPackageName();
		appItem.setUri(this.getFileUrl());
		appItem.setApkMd5(this.fileMd5);

		// Replaces the package id with a key built from package name and version code, while the
		// doc id keeps getPackageId.
		appItem.setPackageId(AppManagerUtils.buildPackageKey(appItem.getPackageName(), appItem.getNewVersionCode()));
		// Feature lines are joined with <br>, e.g. ["A", "B"] becomes "A<br>B"; HTML-rendered
		// items are appended as plain characters.
		List<? extends CharSequence> features = this.getFeatures(context);
		if (features != null) {
			StringBuilder sb = new StringBuilder();
			for (CharSequence f : features) {
				if (sb.length() > 0) {
					sb.append("<br>");
				}
				sb.append(f);
			}
			appItem.setWhatsNew(sb.toString());
		}
		appItem.setImportUpdateFlag(1);

		if (!TextUtils.isEmpty(this.patchName) && !TextUtils.isEmpty(this.patchMd5)) {
			PatchInfo patchInfo = new PatchInfo();
			patchInfo.setSourceMd5(UpgradeManager.getInstance(context).getApkMd5());
			patchInfo.setDiffDownloadUrl(this.getPatchUrl());
			patchInfo.setDiffMd5(this.patchMd5);
			patchInfo.setDiffSize(this.patchSize);
			// The saving is clamped at 0: a 10,000,000 byte file with a 3,000,000 byte patch gives
			// 7,000,000, and a patch larger than the file gives 0.
			long diff = this.fileSize - this.patchSize;
			patchInfo.setReduceSize(diff > 0 ? diff : 0);
			patchInfo.setReady(this.ready);
			appItem.setPatchInfo(patchInfo);
			appItem.setApkMd5(this.fileMd5);
		}
		
		// mark as installed when a finished download task is already done
		AppDownloadManager appDlMgr = AppDownloadManager.getInstance(context);
		AppDownloadTask finishedTask = appDlMgr.getFinishedTask(appItem.getPackageIdKey());
		if (finishedTask != null) {
			if (finishedTask.isDownloadComplete()) {
				appItem.setStatus(2);
			}
		}
		
		return appItem;
	}
	
	/**
	 * An extInfo entry for the locale or "en_US" counts even when its texts are empty; otherwise
	 * the XML NeedNotification flag decides.
	 */
	public boolean hasNotification(Context context) {
		boolean hasExtNotification = false;
		if (extInfo != null && extInfo.notificationInfos != null) {
			String lng = LocaleManager.getLocaleCode(context);
			UpgradeExtInfo.NotificationInfo notificationInfo = extInfo.notificationInfos.get(lng);
			if (notificationInfo == null) {
				notificationInfo = extInfo.notificationInfos.get("en_US");
			}
			if (notificationInfo != null) {
				hasExtNotification = true;
			}
		}
		return hasExtNotification || needNotification;
	}

	/**
	 * The dialog info's downloadUrl field supplies the text; empty or missing text falls back to
	 * the dialog_button_later string.
	 */
	public CharSequence getLaterButtonText(Context context) {
		CharSequence  buttonText = null;
		if (extInfo != null && extInfo.dialogInfos != null) {
			String lng = LocaleManager.getLocaleCode(context);
			com.baidu.androidstore.ui.updatedialog.UpgradeInfo dlgInfo = extInfo.dialogInfos.get(lng);
			if (dlgInfo == null) {
				dlgInfo = extInfo.dialogInfos.get("en_US");
			}
			if (dlgInfo != null) {
				buttonText = dlgInfo.downloadUrl;
				if (TextUtils.isEmpty(buttonText)) {
					buttonText = null;
				}
			}
		}
		if (buttonText == null) {
			buttonText = context.getString(R.string.dialog_button_later);
		}
		return buttonText;
	}

	/**
	 * A non-empty iconUrl in the dialog info becomes the prefix, with sizeBytes as the bonus, and
	 * the rest is skipped. Otherwise the bonus is the points of user task 2 unless it is
	 * completed, and the prefix is the install-now text when UpgradeManager reports an installed
	 * app, else update-now.
	 */
	public CharSequence getUpdateButtonText(Context context) {
		String buttonPrefix = "";
		int bonusPoint = 0;
		if (extInfo != null && extInfo.dialogInfos != null) {
			String lng = LocaleManager.getLocaleCode(context);
			com.baidu.androidstore.ui.updatedialog.UpgradeInfo dlgInfo = extInfo.dialogInfos.get(lng);
			if (dlgInfo == null) {
				dlgInfo = extInfo.dialogInfos.get("en_US");
			}
			if (dlgInfo != null && !TextUtils.isEmpty(dlgInfo.iconUrl)) {
				return buildBonusText(context, dlgInfo.iconUrl, dlgInfo.sizeBytes);
			}
		}
		UserTaskInfo task = UserManager.getInstance().getTask(2);
		if (task != null && task.getStatus() != TaskStatus.COMPLETED) {
			bonusPoint = task.getPoints();
		}

		UpgradeManager mgr = UpgradeManager.getInstance(context);
		if (mgr.hasInstalledApp()) {
			buttonPrefix = context.getString(R.string.dialog_button_install_now);
		} else {
			buttonPrefix = context.getString(R.string.dialog_button_update_now);
		}

		return bonusPoint > 0 ? buildBonusText(context, buttonPrefix, bonusPoint) : buttonPrefix;
	}

	public boolean isSkipVersionHidden(Context context) {
		//如果扩展字段为空，会显示跳过版本按钮
		return extInfo != null ? extInfo.hideSkipVersion : false;
	}

	/**
	 * Tests the current network's flag against the allowed mask. Example: flag 2 with mask 3 gives
	 * 2 & 3 = 2, allowed; flag 2 with the default mask 1 gives 0, not allowed.
	 */
	public boolean isSilentAllowed(Context context) {
		int netTypeMask = NetworkUtils.toNetTypeFlag(NetworkUtils.getNetworkType(context));
		boolean result = false;
		if (extInfo != null) {
			result = (netTypeMask & extInfo.silentAllowNetType) != 0;
		} else {
			result = (netTypeMask & 1) != 0;
		}
		return result;
	}

}
