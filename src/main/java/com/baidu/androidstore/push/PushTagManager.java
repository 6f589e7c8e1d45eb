/*
 * Keeps the push service's tags in step with the tags the store's server assigns to this device.
 * queryTags runs ExtPushTagsTask, and on success the fetched list is compared with tagMap. tagMap
 * maps each tag's key, the text before its first underscore, to the full tag. syncTags then sets
 * new tags, deletes replaced ones and saves the list. Saved tags live in AppConfig as one string
 * joined by "|", which the constructor reads back into tagMap. Tags starting with version_,
 * channel_ or country_ count as system tags and are never stored or synced here.
 */
package com.baidu.androidstore.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushManager;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 消息推送标签管理者
 * 
 */
public class PushTagManager implements TaskCallback {
	/** The push service's key (a placeholder: the push service is not rebuilt). */
	private static final String API_KEY = "YOUR_PUSH_API_KEY";
	/** Wait before a failed bind is tried again. */
	private static final long RETRY_DELAY = 60 * 1000L;
	private static PushTagManager instance;

	private Context context;
	// 标签key到完整标签的映射，例如music -> music_add
	private HashMap<String, String> tagMap;
	/**
	 * onSuccess reads tags from this field, not by taskId, so it uses whichever task queryTags
	 * started last.
	 */
	private ExtPushTagsTask tagsTask;
	/**
	 * Set by the latest queryTags call; when true, tags are synced even if none changed.
	 */
	private boolean forceSync;

	public PushTagManager(Context context) {
		this.context = context;
		tagMap = new HashMap<String, String>();
		// Rebuilds tagMap from the saved string, e.g. music_add becomes music -> music_add.
		for (String tag : loadSavedTags()) {
			tagMap.put(extractTagKey(tag), tag);
		}
	}

	public static synchronized PushTagManager getInstance(Context context) {
		if (instance == null) {
			instance = new PushTagManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Keeps the ids the push service bound this device under.
	 */
	public void bindPushUser(String appId, String userId, String channelId) {
		AppConfig cfg = AppConfig.getInstance(context);
		cfg.setBindPushAppId(appId);
		cfg.setBindPushUserId(userId);
		cfg.setBindPushChannelId(channelId);
	}

	/**
	 * Fetches the tags the store's push server wants for this device (ExtPushTagsTask). When they
	 * differ from the saved ones (or always, with force) the push service's tags are synced.
	 */
	public void queryTags(boolean force) {
		forceSync = force;
		tagsTask = new ExtPushTagsTask(context);
		tagsTask.setListener(this);
		HttpTaskManager.getInstance().execute(tagsTask);
	}

	@Override
	public void onSuccess(int taskId) {
		// getTags is never null, because the task creates its list and only clears it, so
		// hasTagChanges gets a list even after an empty response.
		List<String> tags = tagsTask.getTags();
		if (forceSync || hasTagChanges(tags)) {
			syncTags(tags);
		}
	}

	@Override
	public void onFailed(int taskId, int errorCode) {
	}

	/**
	 * The bind failed: asks the push service to bind again after RETRY_DELAY.
	 */
	public void scheduleRetry() {
		// Posted on the main looper, so the retry runs on the UI thread wherever this is called
		// from.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				PushManager.startWork(context, 0, API_KEY);
			}
		}, RETRY_DELAY);
	}

	/**
	 * The push service has lost its tags: the saved ones are set again.
	 */
	public void reapplyTags() {
		// Sends the saved list as it is; an empty saved string sends nothing.
		List<String> tags = loadSavedTags();
		if (!tags.isEmpty()) {
			PushManager.setTags(context, tags);
		}
	}

	private List<String> loadSavedTags() {
		String extTags = AppConfig.getInstance(context).getExtPushTags();
		List<String> tags = new ArrayList<String>();
		if (!TextUtils.isEmpty(extTags)) {
			// split takes a regex, so the pipe is escaped; an empty saved string gives an empty
			// list.
			String[] arr = extTags.split("\\|");
			for (String s : arr) {
				tags.add(s);
			}
		}
		return tags;
	}

	/**
	 * 检查这个标签是否是系统级的标签
	 */
	private boolean isSystemTag(String tag) {
		return tag.startsWith("version_")
				|| tag.startsWith("channel_")
				|| tag.startsWith("country_");
	}

	/**
	 * 根据key返回value
	 */
	private String lookupTagValue(String key) {
		return tagMap.get(key);
	}

	/**
	 * 切割key<p>
	 * 例如music_add，切割后的结果为music
	 */
	private String extractTagKey(String tagValue) {
		// The key is the text before the first underscore: music_add gives music and a_b_c gives
		// a, while a tag with no underscore is its own key.
		if (!TextUtils.isEmpty(tagValue)) {
			int index = tagValue.indexOf("_");
			if (index > -1) {
				return tagValue.substring(0, index);
			}
		}
		return tagValue;
	}

	/**
	 * 检查这个标签是否只包含key，例如music_
	 */
	private boolean isKeyOnlyTag(String value) {
		if (!TextUtils.isEmpty(value)) {
			int index = value.indexOf("_");
			if (index > -1) {
				// True only when the first underscore is the last character, e.g. music_;
				// music_add and plain music give false.
				if (index == value.length() - 1) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 根据拉取的结果，更新本地缓存的tag信息和配置文件中保存的信息
	 */
	public void updateTags(List<String> fetchedTags, List<String> deletedTags) {
		// Fetched tags overwrite the entry under their key in tagMap, and this merge keeps
		// key-only tags such as music_, unlike saveTags. A deleted tag removes the entry under its
		// key even if the stored value differs, e.g. deleting music_old removes music ->
		// music_add.
		AppConfig appCfg = AppConfig.getInstance(context);
		boolean hasChanges = false;

		// 更新tagMap
		String tag = null;
		String tagKey = null;
		if (fetchedTags != null) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0, size = fetchedTags.size(); i < size; i++) {
				tag = fetchedTags.get(i);
				if (!TextUtils.isEmpty(tag)) {
					if (!isSystemTag(tag)) {
						tagKey = extractTagKey(tag);
						// 更新tagMap
						tagMap.put(tagKey, tag);
						// 更新扩展Tags值
						if (sb.length() > 0) {
							sb.append("|");
						}
						sb.append(tag);
						hasChanges = true;
					}
				}
			}
		}

		if (deletedTags != null) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0, size = deletedTags.size(); i < size; i++) {
				tag = deletedTags.get(i);
				if (!TextUtils.isEmpty(tag)) {
					if (!isSystemTag(tag)) {
						tagKey = extractTagKey(tag);
						// 更新tagMap
						tagMap.remove(tagKey);
						// 更新扩展Tags值
						if (sb.length() > 0) {
							sb.append("|");
						}
						sb.append(tag);
						hasChanges = true;
					}
				}
			}
		}

		// The saved string is rebuilt from tagMap rather than from the two lists, so it holds the
		// merged state, and the tag order follows HashMap iteration.
		if (hasChanges) {
			StringBuilder sb = new StringBuilder();
			for (String str : tagMap.values()) {
				if (!TextUtils.isEmpty(str)) {
					if (!isSystemTag(str)) {
						if (sb.length() > 0) {
							sb.append("|");
						}
						sb.append(str);
					}
				}
			}
			appCfg.setExtPushTags(sb.toString());
		}
	}

	/**
	 * Returns on the first tag that differs. A key-only tag with no stored value is skipped.
	 * fetchedTags must not be null.
	 */
	public boolean hasTagChanges(List<String> fetchedTags) {
		String tag = null;
		String tagKey = null;
		String tagValue = null;
		// Only tags in the fetched list are checked, so a saved key missing from that list does
		// not count as a change.
		for (int i = 0, size = fetchedTags.size(); i < size; i++) {
			tag = fetchedTags.get(i);
			if (!TextUtils.isEmpty(tag)) {
				if (!isSystemTag(tag)) {
					tagKey = extractTagKey(tag);
					// tagMap里面只要存在不一致的value，就算有变化
					tagValue = lookupTagValue(tagKey);
					// No stored value under this key means a new tag, e.g. fetched music_add with
					// no music entry returns true.
					if (tagValue == null) {
						// 只填写了key, 例如music_，这样的，不需要设置
						if (isKeyOnlyTag(tag)) {
							continue;
						}
						return true;
					} else {
						// The same key with another value counts as a change, e.g. stored
						// music_add against fetched music_del.
						if (!TextUtils.equals(tag, tagValue)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	public void saveTags(List<String> fetchedTags) {
		if (fetchedTags != null) {
			// tagMap is replaced, not merged: keys absent from fetchedTags are dropped, and system
			// and key-only tags are skipped. A null list leaves both tagMap and the saved string
			// unchanged.
			tagMap.clear();
			AppConfig appCfg = AppConfig.getInstance(context);
			StringBuilder sb = new StringBuilder();
			String tag = null;
			String tagKey = null;
			// 更新tagMap
			for (int i = 0, size = fetchedTags.size(); i < size; i++) {
				tag = fetchedTags.get(i);
				if (!TextUtils.isEmpty(tag)) {
					if (isSystemTag(tag)) {
					} else if (isKeyOnlyTag(tag)) {
					} else {
						tagKey = extractTagKey(tag);
						tagMap.put(tagKey, tag);
						// 更新扩展Tags值
						if (sb.length() > 0) {
							sb.append("|");
						}
						sb.append(tag);
					}
				}
			}
			appCfg.setExtPushTags(sb.toString());
		}
	}

	public void syncTags(List<String> fetchedTags) {
		// Each non-system fetched tag whose stored value differs puts the old value in delList and
		// the new tag in setList, unless the new tag is key-only. For example, a stored music ->
		// music_add with a fetched music_ deletes music_add and sets nothing, and saveTags then
		// drops the music key.
		ArrayList<String> setList = new ArrayList<String>();
		ArrayList<String> delList = new ArrayList<String>();
		String tag = null;
		String tagKey = null;
		String tagValue = null;
		// 加载保存的值，把有变化的标签加入setList和delList
		if (fetchedTags != null) {
			// 新的拉取列表
			for (int i = 0, tagSize = fetchedTags.size(); i < tagSize; i++) {
				tag = fetchedTags.get(i);
				if (!TextUtils.isEmpty(tag)) {
					// 过滤系统级别的tag
					if (!isSystemTag(tag)) {
						tagKey = extractTagKey(tag);
						tagValue = lookupTagValue(tagKey);
						if (!TextUtils.equals(tagValue, tag)) {
							if (!TextUtils.isEmpty(tagValue)) {
								// 需要删除原来的tag
								delList.add(tagValue);
							}
							// 只加上key，并且没有标签的，不做处理
							if (!isKeyOnlyTag(tag)) {
								// 添加新的tag
								setList.add(tag);
							}
						}
					}
				}
			}

			// Set and delete calls go to the push service only when their lists are non-empty.
			if (setList.size() > 0) {
				PushManager.setTags(context, setList);
				StringBuilder sb = new StringBuilder();
				for (String st : setList) {
					if (sb.length() > 0) {
						sb.append("|");
					}
					sb.append(st);
				}
			}
			if (delList.size() > 0) {
				PushManager.delTags(context, delList);
				StringBuilder sb = new StringBuilder();
				for (String st : delList) {
					if (sb.length() > 0) {
						sb.append("|");
					}
					sb.append(st);
				}
			}
			// 保存下来
			saveTags(fetchedTags);
		}
	}
}
