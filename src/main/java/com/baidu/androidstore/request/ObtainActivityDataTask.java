/*
 * Loads one activity or special page with a GET request and fills both the passed-in ActivityOv
 * and lists of apps and images. The activity's id goes into the URL in onSetup, and parseResult
 * then writes name, cover, layout and counts back onto that same object. listType chooses both the
 * endpoint and whether apps are parsed as a flat list (parseAppList) or as grouped rows
 * (parseAppGroups). The four manager singletons taken in the constructor are passed to
 * ObtainDataUtils.fillAppStatusFrom for each app. Callers read the results through the getters
 * afterwards; any section missing from the reply stays null.
 */
package com.baidu.androidstore.request;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.appmanager.AppDownloadManager;
import com.baidu.androidstore.appmanager.AppInstallManager;
import com.baidu.androidstore.appmanager.AppManager;
import com.baidu.androidstore.appmanager.AppStateManager;
import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.model.ActivityOv;
import com.baidu.androidstore.model.AppInfoGroupOv;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.model.ImageOv;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObtainActivityDataTask extends JsonHttpTask {

	/**
	 * A value of 1 selects the activity endpoint and flat parsing; any other value selects the
	 * special endpoint and grouped parsing.
	 */
	private final int listType;

	/**
	 * Replaced with a new list each time apps are parsed, and null until an app_list with entries
	 * arrives.
	 */
	private List<AppInfoOv> appInfos;

	private List<ImageOv> images;

	/**
	 * Created lazily on the first app_list and reused afterwards, so paging values carry over
	 * between parses on the same task.
	 */
	private PagingConfig appListInfo;

	private final ActivityOv activity;

	private final AppStateManager appManager;

	private final AppDownloadManager downloadManager;

	private final AppManager appUpdater;

	private final AppInstallManager installManager;

	private final String activityPath = "/Applist/GetActivity";

	private final String specialPath = "/Applist/GetSpecial";

	public ObtainActivityDataTask(Context context, ActivityOv item, int listType) {
		super(context);
		activity = item;
		this.listType = listType;
		appManager = AppStateManager.getInstance(context);
		downloadManager = AppDownloadManager.getInstance(context);
		appUpdater = AppManager.getInstance(context);
		installManager = AppInstallManager.getInstance(context);
	}

	public List<AppInfoOv> getAppInfos() {
		return appInfos;
	}

	public List<ImageOv> getImages() {
		return images;
	}

	public PagingConfig getAppListInfo() {
		return appListInfo;
	}

	@Override
	protected void onSetup() {
		setMethod(HttpMethod.METHOD_GET);
		addHeader("Accept-Encoding", "gzip");

		ObtainDataUtils.addCommonHeaders(getContext(), this);

		StringBuffer url;

		// list type 1 is a plain activity list, any other type a grouped special
		if (listType == 1) {
			url = new StringBuffer(AppConfig.androidAppUrl + activityPath);
		} else {
			url = new StringBuffer(AppConfig.androidAppUrl + specialPath);
		}

		url.append('?');

		url.append("_branch=" + LocaleManager.getCountryCode(getContext()));

		// The activity_id parameter is left out when the id is null or empty.
		String activityId = activity.getActivityId();

		if (!TextUtils.isEmpty(activityId)) {
			url.append("&");
			url.append("activity_id=" + activityId);
		}

		// The global page index is sent as picsize only when it is positive; zero or below leaves
		// the parameter out.
		if (AppConfig.pageIndex > 0) {
			url.append('&');
			url.append("picsize=" + AppConfig.pageIndex);
		}

		setUrl(url.toString());
	}

	@Override
	protected boolean parseResult(String data, boolean compressed) {
		boolean parsed = false;
		// A null or empty body counts as failure, and the activity is left unchanged.
		if (TextUtils.isEmpty(data)) {
			return parsed;
		}

		Logger.debug("ObtainActivityDataTask", data);

		try {
			JSONObject json = new JSONObject(data);
			int retCode = json.getInt("retCode");

			if (0 == retCode) {
				JSONObject activityInfo = json.optJSONObject("data");
				if (activityInfo != null) {
					activity.setName(activityInfo.optString("name"));
					activity.setDisplayType(activityInfo.optInt("status"));
					activity.setDescription(activityInfo.optString("desc"));
					// A reply without is_show_banner falls back to layout 1.
					activity.setLayout(activityInfo.optInt("is_show_banner", 1));
					JSONObject activityCover = activityInfo
							.optJSONObject("banner");

					if (activityCover != null) {
						// getJSONArray throws when the banner lacks "data". The catch below then
						// makes the whole parse false, but the fields already set on the activity
						// keep their new values.
						JSONArray cover = activityCover.getJSONArray("data");
						if (cover != null && cover.length() > 0) {
							// The cover is taken from the first banner entry, preferring img3,
							// then img2, then img.
							if (cover.getJSONObject(0).has("img3")) {
								activity.setCover(cover.getJSONObject(0)
										.optString("img3"));
							} else if (cover.getJSONObject(0).has("img2")) {
								activity.setCover(cover.getJSONObject(0)
										.optString("img2"));
							} else {
								activity.setCover(cover.getJSONObject(0)
										.optString("img"));
							}
						}
					}

					JSONObject appListObject = activityInfo
							.optJSONObject("app_list");

					if (appListObject != null) {
						if (appListInfo == null) {
							appListInfo = new PagingConfig();
						}

						appListInfo.setManualPos(appListObject.optInt("manual_pos"));
						appListInfo.setDefaultPos(appListObject.optInt("default_pos"));
						appListInfo.setHasMore(appListObject.optBoolean("hasmore"));

						// The share style is taken from the app_list "id" field.
						activity.setShareStyle(appListObject.optInt("id"));

						// A missing "data" array throws here and fails the whole parse.
						JSONArray apps = appListObject.getJSONArray("data");

						// Both flags default to 1 when absent, so a group name and a download-all
						// footer are shown unless the server turns them off.
						int isMultipleSpecial = appListObject.optInt(
								"is_multiple_special", 1);
						int isDownloadAll = appListObject.optInt(
								"is_download_all", 1);

						if (apps != null && apps.length() > 0) {
							if (listType == 1) {
								parsed = parseAppList(apps);
							} else {
								parsed = parseAppGroups(apps,
										isMultipleSpecial, isDownloadAll);
							}

						}
					}
					JSONObject imageObject = activityInfo
							.optJSONObject("img_list");
					if (imageObject != null) {
						// The like count is read from the img_list "id" field.
						activity.setLikeCount(imageObject.optInt("id"));
						JSONArray imageArray = imageObject.getJSONArray("data");
						if (imageArray != null && imageArray.length() > 0) {
							// This overwrites the result of app parsing. When images are present
							// the method returns true even if no app survived. A missing img_list
							// "data" array throws and turns an earlier success into false.
							parsed = parseImages(imageArray);
						}
					}
				}
			}

		} catch (JSONException e) {
			// Lists and activity fields filled before the exception are kept even though false is
			// returned.
			e.printStackTrace();
			Logger.debug("ObtainActivityDataTask", "parseResult - Exception", e);
			parsed = false;
		}

		return parsed;
	}

	/**
	 * Builds a fresh appInfos list. Entries that are incompatible, or that applyGooglePlayJson
	 * rejects, are skipped, and each remaining entry is copied field by field. Returns true only
	 * if at least one app was kept.
	 */
	private boolean parseAppList(JSONArray json) {
		boolean parsed = false;
		int nLength = json.length();
		appInfos = new ArrayList<AppInfoOv>();
		for (int i = 0; i < nLength; i++) {
			JSONObject itemObj = json.optJSONObject(i);
			if (ObtainDataUtils.isIncompatibleJson(itemObj)) {
				continue;
			}
			AppInfoOv item = new AppInfoOv();
			boolean ok = ObtainDataUtils.applyGooglePlayJson(item, itemObj,
					true);

			if (!ok) {
				continue;
			}

			item.setPackageName(itemObj.optString("package"));
			item.setVersionCode(itemObj.optInt("versioncode"));
			item.setDocId(itemObj.optString("docid"));
			item.setPackageId(itemObj.optString("packageid"));
			item.setSignMd5(itemObj.optString("signmd5"));
			item.setApkMd5(itemObj.optString("apkmd5"));
			item.setMinSdk(itemObj.optInt("minsdk"));
			item.setName(itemObj.optString("sname"));
			item.setVersionName(itemObj.optString("versionname"));
			item.setSize(itemObj.optLong("size"));
			item.setIcon(itemObj.optString("icon"));
			item.setDownloadInner(itemObj.optString("download_inner"));
			item.setAllDownload(itemObj.optInt("all_download"));
			item.setScore(itemObj.optInt("score"));
			item.setBrief(itemObj.optString("desc"));
			// The flags come from the offer id and offer source together.
			item.setFlags(AppInfoOv.resolveOfferType(itemObj.optString("offer_id"),
					itemObj.optString("offer_source")));
			// Only the value 1 in isChannel marks the app as a channel app.
			item.setChannel(itemObj.optInt("isChannel") == 1);
			item.setDownloadLimitId(itemObj.optInt("download_limit_id"));

			ObtainDataUtils.fillAppStatusFrom(appManager, downloadManager,
					appUpdater, installManager, item);

			appInfos.add(item);
		}
		if (appInfos.size() > 0) {
			parsed = true;
		}
		return parsed;
	}

	/**
	 * Flattens groups into one list of rows told apart by total: 1 is a group header, 0 an app and
	 * 3 a download-all footer. For example, two groups of 3 and 2 accepted apps with isDownloadAll
	 * 1 give H,A,A,A,F,H,A,A,F, which is 9 rows.
	 */
	@SuppressLint("DefaultLocale")
	private boolean parseAppGroups(JSONArray contents, int isSpecial,
			int isDownloadAll) throws JSONException {
		int len = contents.length();
		appInfos = new ArrayList<AppInfoOv>();
		for (int groupPosition = 0; groupPosition < len; groupPosition++) {
			// getJSONObject throws for a non-object entry, which aborts the whole parse. The null
			// check below never fires for that reason.
			JSONObject group = contents.getJSONObject(groupPosition);
			if (group == null)
				continue;
			// A group without a "data" key throws; only an empty array is skipped quietly.
			JSONArray apps = group.getJSONArray("data");
			if (apps == null || apps.length() <= 0)
				continue;
			int lenght = apps.length();
			int listID = group.optInt("list_id");
			int nGroupAttr = group.optInt("attr");
			// header row of the group
			AppInfoGroupOv groupItem = new AppInfoGroupOv();
			// The header stores the list id in offset, the group index in start and the raw app
			// count, including apps skipped later, in limit.
			groupItem.setTotal(1);
			// The group name is set only when the server marks the list as a multiple special.
			if (isSpecial == 1) {
				groupItem.setGroupName(group.optString("list_name"));
			}
			groupItem.setOffset(listID);
			groupItem.setStart(groupPosition);
			groupItem.setGroupType(nGroupAttr);
			groupItem.setLimit(lenght);
			appInfos.add(groupItem);
			Logger.debug("ObtainActivityDataTask", "list_name:"
					+ groupItem.getGroupName() + " lenght:" + apps.length());
			// Counts only the apps actually added, for the footer.
			int nDownloadAll = 0;
			for (int itemPosition = 0; itemPosition < lenght; itemPosition++) {
				JSONObject itemObj = apps.optJSONObject(itemPosition);
				if (ObtainDataUtils.isIncompatibleJson(itemObj)) {
					continue;
				}
				AppInfoGroupOv item = new AppInfoGroupOv();

				if (ObtainDataUtils.applyGooglePlayJson(item, itemObj, true)) {
					item.setTotal(0);
					item.setGroupType(nGroupAttr);
					// end holds the index in the raw array, so skipped entries leave gaps, for
					// example 0, 2, 3.
					item.setEnd(itemPosition);
					item.setOffset(listID);
					item.setPackageName(itemObj.optString("package"));
					item.setVersionCode(itemObj.optInt("versioncode"));
					item.setDocId(itemObj.optString("docid"));
					item.setPackageId(itemObj.optString("packageid"));
					item.setSignMd5(itemObj.optString("signmd5"));
					item.setApkMd5(itemObj.optString("apkmd5"));
					item.setMinSdk(itemObj.optInt("minsdk"));
					item.setName(itemObj.optString("sname"));
					item.setVersionName(itemObj.optString("versionname"));
					item.setSize(itemObj.optLong("size"));
					item.setIcon(itemObj.optString("icon"));
					item.setDownloadInner(itemObj.optString("download_inner"));
					item.setAllDownload(itemObj.optInt("all_download"));
					item.setScore(itemObj.optInt("score"));
					item.setBrief(itemObj.optString("desc"));
					item.setChannel(itemObj.optInt("isChannel") == 1);
					item.setJumpUrl(itemObj.optString("jurl"));
					item.setOfferId(itemObj.optString("offer_id"));
					item.setFlags(AppInfoOv.resolveOfferType(itemObj.optString("offer_id"),
							itemObj.optString("offer_source")));
					item.setImpressionUrl(itemObj.optString("impression_url"));
					item.setRules(itemObj.optString("rules"));

					item.setRtype(itemObj.optInt("rtype"));

					item.setDownloadLimitId(itemObj.optInt("download_limit_id"));

					item.setImpressUrl(itemObj.optString("impress_u"));
					item.setClickUrl(itemObj.optString("click_u"));
					item.setInstallUrl(itemObj.optString("install_u"));
					item.setActiveUrl(itemObj.optString("active_u"));
					item.setDownloadUrl(itemObj.optString("download_u"));

					ObtainDataUtils.fillAppStatusFrom(appManager,
							downloadManager, appUpdater, installManager,
							item);
					appInfos.add(item);
					nDownloadAll++;
				}
			}
			// footer row offering to download the whole group
			if (isDownloadAll == 1) {
				AppInfoGroupOv groupItemDown = new AppInfoGroupOv();
				// The footer counts accepted apps, so it can differ from the header. Five raw apps
				// with one incompatible give a header limit of 5 and a footer limit of 4.
				groupItemDown.setLimit(nDownloadAll);
				groupItemDown.setTotal(3);
				appInfos.add(groupItemDown);
			}
		}
		// Returns true as soon as any header row was added, even if no app in any group was
		// accepted.
		if (appInfos.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Builds a fresh images list. getJSONObject throws on a non-object entry, which fails the
	 * whole parseResult.
	 */
	private boolean parseImages(JSONArray json) throws JSONException {
		boolean parsed = false;
		int nLength = json.length();
		images = new ArrayList<ImageOv>();
		for (int i = 0; i < nLength; i++) {
			JSONObject itemObj = json.getJSONObject(i);
			ImageOv item = new ImageOv();
			// The full URL comes from "img" and the thumbnail from "originImg".
			item.setUrl(itemObj.optString("img"));
			item.setThumbnailUrl(itemObj.optString("originImg"));
			images.add(item);
		}
		if (images.size() > 0) {
			parsed = true;
		}
		return parsed;
	}
}
