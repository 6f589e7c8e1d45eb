/*
 * Builds the grid of daily sign-in entries from a JSON object with a points array and a rule
 * array. The points array's length marks how many leading entries count as signed, and the rule
 * array gives per-entry values. parseJson fills signInInfos for getSignInInfos and keeps the raw
 * object for toJson. copyFrom makes two lists share the same collections instead of copying
 * entries.
 */
package com.baidu.androidstore.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.androidstore.utils.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户签到信息。
 *
 */
public class UserSignInList extends BaseInfo {
    private ArrayList<UserSignInInfo> signInInfos;
    /**
     * Raw response kept for toJson; appendToJson adds nothing of it.
     */
    private JSONObject signInJson;

    public static final Parcelable.Creator<UserSignInList> CREATOR =
            new Parcelable.Creator<UserSignInList>() {
                @Override
                public UserSignInList createFromParcel(Parcel in) {
                    return new UserSignInList(in);
                }

                @Override
                public UserSignInList[] newArray(int size) {
                    return new UserSignInList[size];
                }
            };

    public UserSignInList() {
        // Capacity hint only; the list stays empty until parseJson replaces it.
        signInInfos = new ArrayList<UserSignInInfo>(25);
    }

    /**
     * Restores only base fields, so signInInfos and signInJson stay null, in step with
     * writeToParcel, which writes only the base.
     */
    public UserSignInList(Parcel in) {
        super(in);
    }

    public UserSignInList(String userName) {
        super(userName);
        signInInfos = new ArrayList<UserSignInInfo>(25);
    }

    /**
     * Ignores null and any BaseInfo that is not a UserSignInList; on a match both objects then
     * share the same list and JSON object.
     */
    public void copyFrom(BaseInfo baseInfo) {
        if (baseInfo == null) return;
        if (baseInfo instanceof UserSignInList) {
            final UserSignInList other = (UserSignInList) baseInfo;
            this.signInInfos = other.signInInfos;
            this.signInJson = other.signInJson;
        }
    }

    /**
     * 解析用户签到积分json
     */
    public void parseJson(JSONObject json) throws JSONException {
        this.signInJson = json;

        // Both keys are required: getJSONArray throws if either is missing, after signInJson has
        // already been replaced.
        final JSONArray pointsArray = json.getJSONArray("points");
        final JSONArray rulesArray = json.getJSONArray("rule");
        final int pointsCount = pointsArray.length();
        final int rulesCount = rulesArray.length();
        Logger.log("UserSigninList", "pointsCount : " + pointsCount + ", rulesCount : " + rulesCount);
        // If either array is empty, signInInfos keeps its previous value.
        if (pointsCount > 0 && rulesCount > 0) {
            signInInfos = new ArrayList<UserSignInInfo>(pointsCount);
            UserSignInInfo signInInfo = null;
            final int[] rulesPoints = new int[rulesCount];

            // The longer array sets the entry count and supplies the values; on a tie the rule
            // array is used. Example: 3 points and 7 rules give 7 entries valued from the rule
            // array.
            int showCount = pointsCount > rulesCount ? pointsCount : rulesCount; // 显示签到的数量
            final JSONArray showPointsArray = pointsCount > rulesCount ? pointsArray : rulesArray;
            // The count is capped at 100 entries.
            showCount = showCount > 100 ? 100 : showCount;  // 超过100默认显示100
            Logger.log("UserSigninList", "showCount : " + showCount);

            for (int i = 0; i < showCount; i++) {
                signInInfo = new UserSignInInfo(name);
                signInInfo.setPoints(showPointsArray.getInt(i));
                // Entries before pointsCount get status 1 and the rest 0; with 3 points and 7
                // rules, entries 0 to 2 get 1 and 3 to 6 get 0.
                signInInfo.setStatus(i < pointsCount ? 1 : 0);
                signInInfos.add(signInInfo);

                // Copies rule values as the loop goes, so the padding below can read the last rule
                // value.
                if (i < rulesCount) {
                    rulesPoints[i] = rulesArray.getInt(i);
                }
            }

            // Pads the list to a multiple of 5 with status-0 entries worth the last rule value; 7
            // entries leave remainder 2, so 3 are added for 10 in all.
            final int remainder = showCount % 5; // 最后一行多出来的数量
            if (remainder != 0) {
                for (int i = remainder; i < 5; i++) {
                    signInInfo = new UserSignInInfo(name);
                    signInInfo.setPoints(rulesPoints[rulesCount - 1]);
                    signInInfo.setStatus(0);
                    signInInfos.add(signInInfo);
                }
            }
        }
    }

    @Override
    public void appendToJson(JSONObject json) {
        // UnSupport now
    }

    public ArrayList<UserSignInInfo> getSignInInfos() {
        return signInInfos;
    }

    @Override
    public JSONObject toJson() {
        // Returns an empty object before any parse, never null.
        return signInJson == null ? new JSONObject() : signInJson;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // TODO:序列化自己---有必要么？
    }
}
