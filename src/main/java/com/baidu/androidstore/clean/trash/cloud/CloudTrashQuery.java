/*
 * Builds the JSON bodies that CloudPathSync posts and turns the encrypted replies into
 * CloudTrashInfo lists. The request builders either take a batch from RecordQueue or receive
 * batches from TextRecordQueue. Each path segment is encrypted with a fixed public key through
 * RsaEncryptor. Replies are decrypted with a key from CryptoKeyProvider and read as a JSON array
 * of item objects. The builders return null to signal that nothing is left to send, which ends the
 * request loops in CloudPathSync.
 */
package com.baidu.androidstore.clean.trash.cloud;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.clean.scan.hash.CipherUtils;
import com.baidu.androidstore.clean.cache.CloudPkgInfo;
import com.baidu.androidstore.clean.cache.CloudTrashInfo;
import com.baidu.androidstore.clean.scan.cache.stats.queue.RecordQueue;
import com.baidu.androidstore.clean.scan.cache.stats.queue.TextRecord;
import com.baidu.androidstore.clean.scan.cache.stats.queue.TimeRecord;
import com.baidu.androidstore.clean.locale.LanguageCompat;
import com.baidu.androidstore.clean.net.DxLog;
import com.baidu.androidstore.clean.net.RsaEncryptor;
import com.baidu.androidstore.clean.stat.CryptoKeyProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudTrashQuery {
    /**
     * Public key used for every segment encrypted in buildPathRequestJson.
     */
    private static final String PUBLIC_KEY = "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAIx+PDV03lrb3J0Jc8Oo9c9GjtND/dJSVyFKqIzCevjbtz8oyBgdLqkgGC+wGtaX2BkwPImlP0oA9Dfl6Zzu5e8CAwEAAQ==";

    /**
     * Takes one batch from RecordQueue and writes each record as {"id": startTime, "utime":
     * endTime}. Returns null when the batch is null or empty, which is the stop signal for
     * syncCloudPaths. A record whose put fails is left out of the array.
     */
    public static String buildIdTimeJson() {
        String s = null;
        List<TimeRecord> records = RecordQueue.getInstance().takeBatch();
        if (records != null && records.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (TimeRecord record : records) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("id", record.startTime);
                    jsonObject.put("utime", record.endTime);
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            s = jsonArray.toString();
        }
        return s;
    }

    /**
     * Null passes through as null; otherwise the decrypted characters become the string that
     * parseItems reads as JSON.
     */
    private static String decrypt(String s) {
        if (s == null) {
            return null;
        }
        char[] ret = CipherUtils.decrypt(s, CryptoKeyProvider.getKey(StoreApplication.getAppContext()));
        return new String(ret);
    }


    /**
     * Produces {"version": shadowVersion, "utime": utime}. A JSONException is only printed, so the
     * result may lack a key.
     */
    public static String buildVersionJson(String shadowVersion, long utime) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("version", shadowVersion);
            jsonObject.put("utime", utime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * records carry up to three segments, and longRecords carry up to two that sit under
     * android/data. Both lists must be non-null, and the method returns null only when both are
     * empty. The result is a JSON array of one-key objects: each key is an encrypted parent and
     * each value is an array of encrypted child segments, all joined with '|'.
     */
    public static String buildPathRequestJson(List<TextRecord> records, List<TextRecord> longRecords) {
        if (records.size() == 0 && longRecords.size() == 0) {
            return null;
        }
        JSONArray jsonArray = new JSONArray();

        // defined for long path
        if (longRecords.size() > 0) {
            String appkey = RsaEncryptor.encrypt("android", PUBLIC_KEY);
            String appsec = RsaEncryptor.encrypt("data", PUBLIC_KEY);
            org.json.JSONObject jsonObject = new org.json.JSONObject();
            String key = "|" + appkey + "|" + appsec;
            org.json.JSONArray array = new org.json.JSONArray();
            try {
                for (TextRecord record : longRecords) {
                    String encryptedFirst = RsaEncryptor.encrypt(record.firstValue, PUBLIC_KEY);
                    String encryptedSecond = null;
                    if (record.firstValue != null && record.secondValue != null) {
                        encryptedSecond = RsaEncryptor.encrypt(record.secondValue, PUBLIC_KEY);
                        array.put("|" + encryptedFirst + "|" + encryptedSecond);
                    } else if (record.firstValue != null) {
                        array.put("|" + encryptedFirst);
                    }
                }
                jsonObject.put(key, array);
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // defined for short path
        HashMap<String, List<String>> map = new HashMap<String, List<String>>();
        for (TextRecord record : records) {
            if (record.firstValue == null) {
                continue;
            }
            String key = "|" + RsaEncryptor.encrypt(record.firstValue, PUBLIC_KEY);
            List<String> list = map.get(key);
            if (list == null) {
                list = new ArrayList<String>();
            }
            String second = null;
            String third = null;
            // Three segments give "|enc(second)|enc(third)" and a second segment alone gives
            // "|enc(second)". A record with only a first segment still creates its key, possibly
            // with an empty array, and a third segment without a second is dropped.
            if (record.thirdValue != null && record.secondValue != null) {
                second = RsaEncryptor.encrypt(record.secondValue, PUBLIC_KEY);
                third = RsaEncryptor.encrypt(record.thirdValue, PUBLIC_KEY);
                list.add("|" + second + "|" + third);
            } else if (record.secondValue != null) {
                second = RsaEncryptor.encrypt(record.secondValue, PUBLIC_KEY);
                list.add("|" + second);
            }
            if (LogConfig.enabled) {
                DxLog.debug("TrashQueryCloud", "请求路径=/" + record.firstValue + "/" + record.secondValue + "/"
                        + record.thirdValue + ",加密后的路径 = |" + key + "|" + second + "|" + third);
            }
            map.put(key, list);
        }
        Set<Map.Entry<String, List<String>>> set = map.entrySet();
        for (Map.Entry<String, List<String>> me : set) {
            String key = me.getKey();
            org.json.JSONObject jsonObject = new org.json.JSONObject();
            org.json.JSONArray array = new org.json.JSONArray();
            for (String str : me.getValue()) {
                array.put(str);
            }
            try {
                jsonObject.put(key, array);
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Removes every backslash from the serialized text, so escapes that org.json writes, such
        // as \/ for a slash, become the bare character.
        return jsonArray.toString().replace("\\", "");
    }

    /**
     * Decrypts the body and then parses it; the result is null when the body is null or is not a
     * valid item array.
     */
    public static List<CloudTrashInfo> parseResponse(String encryptString, String language) {
        String decryptString = decrypt(encryptString);
        if (LogConfig.enabled) {
            DxLog.debug("TrashQueryCloud", "数据解密 ：" + decryptString);
        }
        return parseItems(decryptString, language);
    }

    private static List<CloudTrashInfo> parseItems(String itemsData, String language) {
        if (itemsData == null) {
            return null;
        }
        List<CloudTrashInfo> uninstallList = new ArrayList<CloudTrashInfo>();
        try {
            // Any exception, including a malformed array or a non-object element, drops the whole
            // reply: null is returned even if some items were already parsed.
            JSONArray jsonArray = new JSONArray(itemsData);
            int size = jsonArray.length();
            for (int i = 0; i < size; ++i) {
                JSONObject jobj = jsonArray.getJSONObject(i);
                CloudTrashInfo info = new CloudTrashInfo();
                info.id = jobj.optString("id");
                info.type = jobj.optInt("type");
                if (info.type == 1) {
                    uninstallList.add(info);
                    continue; // type 1 carries no further fields
                }
                info.desc = jobj.optString("desc");
                // The numeric "desc_id" field is stored in fileSize. flags holds the id of the
                // request language, not a value taken from the reply.
                info.fileSize = jobj.optLong("desc_id");
                info.name = jobj.optString("local_desc");
                info.flags = LanguageCompat.getLanguageId(language);
                info.updateTime = jobj.optLong("utime");

                info.instDesc = jobj.optString("inst_desc");
                info.instSuggestion = jobj.optInt("inst_sugg");

                // lid defaults to 1 when absent; the other opt calls fall back to "" or 0.
                info.listId = jobj.optInt("lid", 1);
                info.path = jobj.optString("path");
                info.uninDesc = jobj.optString("unin_desc");
                info.uninSuggestion = jobj.optInt("unin_sugg");

                // parse the package name list
                JSONArray pkgArray = jobj.optJSONArray("apps");
                if (pkgArray != null && pkgArray.length() > 0) {
                    for (int index = 0; index < pkgArray.length(); ++index) {
                        JSONObject pkgObj = pkgArray.getJSONObject(index);
                        // Each app object's "name" goes to pkg and its "pkg" goes to version.
                        String pkgName = pkgObj.optString("name");
                        String pkgVer = pkgObj.optString("pkg");
                        CloudPkgInfo pkgInfo = info.newPkgInfo();
                        pkgInfo.version = pkgVer;
                        pkgInfo.pkg = pkgName;
                        info.pkgInfos.add(pkgInfo);
                    }
                }
                uninstallList.add(info);
            }
        } catch (Exception e) {
            // if an exception is occurred during the json parsing, it is not needed to refresh the local database.
            return null;
        }
        if (LogConfig.enabled) {
            int idx = 1;
            for (CloudTrashInfo info : uninstallList) {
                DxLog.debug("TrashQueryCloud", "解析出来的数据 ，第" + idx + "条 ，内容：" + info.toString());
                idx++;
            }
        }
        return uninstallList;
    }
}
