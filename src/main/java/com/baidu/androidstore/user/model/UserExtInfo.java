/*
 * Holds a user's extended profile (nickname, gender, birthday, profession, interests and
 * addresses) and moves it between server JSON, request JSON and Android parcels. parseFromJson
 * fills the fields from a response, and appendToJson writes them back under the same keys.
 * appendRequestJson writes a variant with addresses under addr_info and interests as a
 * comma-separated id string. copyFrom and mergeFrom combine two instances; mergeFrom fills only
 * fields that are still unset here. The nested AddrInfo, InterestInfo and UserExtInfoErrorInfo are
 * parcelable value types for the address list, the interest list and a server error number with an
 * invalid word.
 */
package com.baidu.androidstore.user.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.androidstore.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserExtInfo extends BaseInfo {

    /**
     * This class never writes it to JSON or parcels; it is only set and read through its
     * accessors.
     */
    private UserExtInfoErrorInfo errorInfo;
    private AddrInfo[] addrInfos;
    private String nickname;
    /**
     * Zero counts as unset in mergeFrom, as it does for profession.
     */
    private int gender;
    private String birthday;

    private InterestInfo[] interests;

    private int profession;

    public void setGender(int gender) {
        this.gender = gender;
    }

    /**
     * Takes only the address array and the nickname from another UserExtInfo. The array reference
     * is shared rather than copied, so later edits to its elements show in both objects. A null
     * argument or another kind of BaseInfo is ignored.
     */
    public void copyFrom(BaseInfo baseInfo) {
        if (baseInfo != null && baseInfo instanceof UserExtInfo) {
            UserExtInfo userExtInfo = (UserExtInfo) baseInfo;
            this.addrInfos = userExtInfo.addrInfos;
            this.nickname = userExtInfo.getNickname();
        }
    }

    public void setErrorInfo(UserExtInfoErrorInfo errorInfo) {
        this.errorInfo = errorInfo;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setInterests(InterestInfo[] interests) {
        this.interests = interests;
    }

    public void setProfession(int profession) {
        this.profession = profession;
    }

    /**
     * Fills each field that is still unset here from the other instance, treating an empty string,
     * a null or empty interest array, or zero as unset. For example, gender 0 here and 2 there
     * gives 2, while gender 1 here stays 1. Null and other kinds of BaseInfo are ignored.
     */
    public void mergeFrom(BaseInfo baseInfo) {
        if (baseInfo != null && baseInfo instanceof UserExtInfo) {
            UserExtInfo userExtInfo = (UserExtInfo) baseInfo;
            if (TextUtils.isEmpty(getBirthday())) {
                setBirthday(userExtInfo.getBirthday());
            }
            if (interests == null || interests.length <= 0) {
                setInterests(userExtInfo.getInterests());
            }
            if (getProfession() == 0) {
                setProfession(userExtInfo.getProfession());
            }
            if (getGender() == 0) {
                setGender(userExtInfo.getGender());
            }
            if (TextUtils.isEmpty(getNickname())) {
                setNickname(userExtInfo.getNickname());
            }
            if (getAddrInfos() == null) {
                // This runs only when this object has no address array at all. The other
                // instance's first address is copied field by field into a new first slot here,
                // and a first slot is created on the other instance too if it had none.
                getOrCreateFirstAddrInfo().copyFrom(userExtInfo.getOrCreateFirstAddrInfo());
            }
        }
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    @Override
    public void appendToJson(JSONObject json) throws JSONException {
        Logger.log("UserExtInfo", "appendToJson:");
        if (json != null) {
            JSONArray addrArrany = new JSONArray();
            if (addrInfos != null && addrInfos.length > 0) {
                for (AddrInfo addrInfo : addrInfos) {
                    if (addrInfo != null) {
                        JSONObject addrInfoJson = new JSONObject();
                        addrInfo.appendToJson(addrInfoJson);
                        addrArrany.put(addrInfoJson);
                    }
                }
            }
            JSONArray interestArray = new JSONArray();
            if (interests != null && interests.length > 0) {
                for (InterestInfo interestInfo : interests) {
                    if (interestInfo != null) {
                        JSONObject interestInfoJson = new JSONObject();
                        interestInfo.appendToJson(interestInfoJson);
                        interestArray.put(interestInfoJson);
                    }
                }
            }
            json.put("ext", addrArrany);
            json.put("interests", interestArray);
            // The getters turn a null nickname and the all-zero birthday into "". A null birthday
            // leaves the key out, since JSONObject.put with null removes the name.
            json.put("nickname", getNickname());
            json.put("birthday", getBirthday());
            json.put("profession", getProfession());
            json.put("gender", getGender());
            Logger.log("UserExtInfo", "appendToJson:" + json);
        }
    }

    /**
     * Reads the form appendToJson writes. Missing scalar keys become "" or 0 through optString and
     * optInt. The address and interest arrays are replaced only when the key holds a non-empty
     * array; otherwise the current arrays are kept. A missing addr_id or id, or an element that is
     * not an object, throws JSONException. Because the new array is assigned before its loop, such
     * a failure leaves it in place with nulls from the failing index on.
     */
    public void parseFromJson(JSONObject json) throws JSONException {
        Logger.log("UserExtInfo", "parseFromJson:" + json);
        if (json != null) {
            this.nickname = json.optString("nickname");
            this.birthday = json.optString("birthday");
            this.profession = json.optInt("profession");
            this.gender = json.optInt("gender");
            JSONArray addrArrany = json.optJSONArray("ext");
            if (addrArrany != null && addrArrany.length() > 0) {
                Logger.log("UserExtInfo", "parse UserExtInfo len:" + addrArrany.length());
                addrInfos = new AddrInfo[addrArrany.length()];
                for (int i = 0; i < addrArrany.length(); i++) {
                    AddrInfo info = new AddrInfo();
                    info.parseFromJson(addrArrany.getJSONObject(i));
                    addrInfos[i] = info;
                    Logger.log("UserExtInfo", "parsed:" + i + " addrId:" + info.addrId + " addr:" + info.address);
                }
            }
            JSONArray interestArray = json.optJSONArray("interests");
            if (interestArray != null && interestArray.length() > 0) {
                Logger.log("UserExtInfo", "parse interest len = " + interestArray.length());
                interests = new InterestInfo[interestArray.length()];
                for (int i = 0; i < interestArray.length(); i++) {
                    InterestInfo info = new InterestInfo();
                    info.parseFromJson(interestArray.getJSONObject(i));
                    interests[i] = info;
                    Logger.log("UserExtInfo", "parsed:" + i + " interest id = " + info.id + " interest name =:" + info.name);
                }
            }
        }
    }

    /**
     * Builds the request form: addresses go under addr_info rather than ext, and interests are
     * reduced to the string from getInterestIds instead of an array of objects.
     */
    public void appendRequestJson(JSONObject json) throws JSONException {
        Logger.log("UserExtInfo", "appendRequestJson:");
        if (json != null) {
            JSONArray addrArrany = new JSONArray();
            if (addrInfos != null && addrInfos.length > 0) {
                for (AddrInfo addrInfo : addrInfos) {
                    if (addrInfo != null) {
                        JSONObject addrInfoJson = new JSONObject();
                        addrInfo.appendToJson(addrInfoJson);
                        addrArrany.put(addrInfoJson);
                    }
                }
            }
            json.put("addr_info", addrArrany);
            json.put("interests", getInterestIds());
            json.put("nickname", getNickname());
            json.put("birthday", getBirthday());
            json.put("profession", getProfession());
            json.put("gender", getGender());
            Logger.log("UserExtInfo", "appendRequestJson:" + json);
        }
    }

    public AddrInfo[] getAddrInfos() {
        return addrInfos;
    }

    public String getNickname() {
        // Never returns null, so callers and the JSON and parcel writers get "" for an unset
        // nickname.
        return nickname == null ? "" : nickname;
    }

    public String getBirthday() {
        // The all-zero date counts as no birthday, and the field itself is cleared to "", so later
        // reads also see "". A null birthday is returned as is.
        if (!TextUtils.isEmpty(birthday) && birthday.equals("0000-00-00")) {
            return birthday = "";
        }
        return birthday;
    }

    public InterestInfo[] getInterests() {
        return interests;
    }

    /**
     * Joins the interest ids in array order with commas; for example, ids 3 and 7 give "3,7". Null
     * entries add no id, and a null or empty array gives "".
     */
    public String getInterestIds() {
        String id = "";
        if (interests != null && interests.length > 0) {
            for (int i = 0; i < interests.length; i++) {
                if (interests[i] != null) {
                    id += interests[i].getId();
                    if (i < (interests.length - 1))
                        id += ",";
                }
            }
        }
        return id;
    }

    /**
     * Same walk as getInterestIds, but joins names with single spaces; an unset name contributes
     * "".
     */
    public String getInterestNames() {
        String names = "";
        if (interests != null && interests.length > 0) {
            for (int i = 0; i < interests.length; i++) {
                if (interests[i] != null) {
                    names += interests[i].getName();
                    if (i < (interests.length - 1))
                        names += " ";
                }
            }
        }
        return names;
    }

    public int getGender() {
        return gender;
    }

    public int getProfession() {
        return profession;
    }

    public UserExtInfoErrorInfo getErrorInfo() {
        return errorInfo;
    }

    /**
     * Returns the first address, creating it when the array is null or its first slot is null. A
     * null array is first replaced by a one-element array.
     */
    public AddrInfo getOrCreateFirstAddrInfo() {
        if (this.addrInfos == null || this.addrInfos.length == 0 || addrInfos[0] == null) {
            AddrInfo addrInfo = new AddrInfo();
            if (this.addrInfos == null) {
                this.addrInfos = new AddrInfo[1];
            }
            this.addrInfos[0] = addrInfo;
        }
        return addrInfos[0];
    }

    /**
     * Writes the base name and status, then the address array, interest array, nickname, gender,
     * birthday and profession. The Parcel constructor reads them back in exactly this order.
     */
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelableArray(this.addrInfos, 0);
        dest.writeParcelableArray(this.interests, 1);
        dest.writeString(getNickname());
        dest.writeInt(getGender());
        dest.writeString(getBirthday());
        dest.writeInt(getProfession());
    }

    /**
     * Each instance is rebuilt through the Parcel constructor, which lets BaseInfo read name and
     * status before the fields here.
     */
    public static final Parcelable.Creator<UserExtInfo> CREATOR = new Creator<UserExtInfo>() {

        @Override
        public UserExtInfo createFromParcel(Parcel in) {
            return new UserExtInfo(in);
        }

        @Override
        public UserExtInfo[] newArray(int size) {
            return new UserExtInfo[size];
        }
    };

    public UserExtInfo() {
    }

    public UserExtInfo(Parcel in) {
        super(in);
        // The nested types' class loader is passed so their CREATOR fields can be found when the
        // array is read.
        Parcelable[] parcelables = in
                .readParcelableArray(AddrInfo.class.getClassLoader());
        // Only AddrInfo elements are kept, packed from index 0. A null or empty parcelled array
        // leaves addrInfos null.
        if (parcelables != null && parcelables.length > 0) {
            this.addrInfos = new AddrInfo[parcelables.length];
            int index = 0;
            for (int i = 0; i < parcelables.length; i++) {
                Parcelable p = parcelables[i];
                if (p instanceof AddrInfo) {
                    Logger.log("UserExtInfo", "p:" + p);
                    this.addrInfos[index] = (AddrInfo) p;
                    index++;
                }
            }
        }
        Parcelable[] interestParcelables = in
                .readParcelableArray(InterestInfo.class.getClassLoader());
        // Same packing as for addresses, keeping only InterestInfo elements.
        if (interestParcelables != null && interestParcelables.length > 0) {
            this.interests = new InterestInfo[interestParcelables.length];
            int index = 0;
            for (int i = 0; i < interestParcelables.length; i++) {
                Parcelable p = interestParcelables[i];
                if (p instanceof InterestInfo) {
                    Logger.log("UserExtInfo", "interest p: " + p);
                    this.interests[index] = (InterestInfo) p;
                    index++;
                }
            }
        }
        this.nickname = in.readString();
        this.gender = in.readInt();
        this.birthday = in.readString();
        this.profession = in.readInt();
    }

    public UserExtInfo(String name) {
        super(name);
    }

    /**
     * One address record whose JSON keys use snake_case. addrId and address are package-visible
     * and read directly by the outer class's logging.
     */
    public static class AddrInfo implements Parcelable {

        String addrId;
        private String receiver;
        private String email;

        String address;
        private String phone;
        private String postcode;

        public String getAddrId() {
            return addrId;
        }

        /**
         * Copies all six fields from another address; the argument must not be null.
         */
        public void copyFrom(AddrInfo addrInfo) {
            this.addrId = addrInfo.getAddrId();
            this.receiver = addrInfo.getReceiver();
            this.email = addrInfo.getEmail();
            this.address = addrInfo.getAddress();
            this.phone = addrInfo.getPhone();
            this.postcode = addrInfo.postcode;
        }

        public void setAddrId(String addrId) {
            this.addrId = addrId;
        }

        /**
         * addr_id is required, and its absence throws JSONException; the other fields default to
         * "" through optString. A null json leaves the object unchanged.
         */
        public void parseFromJson(JSONObject json) throws JSONException {
            if (json != null) {
                Logger.log("UserExtInfo", "AddrInfo parseFromJson:" + json);
                this.addrId = json.getString("addr_id");
                this.receiver = json.optString("receiver");
                this.email = json.optString("email");
                this.address = json.optString("address");
                this.phone = json.optString("phone");
                this.postcode = json.optString("postcode");
            }
        }

        public String getReceiver() {
            return receiver;
        }

        public void setReceiver(String receiver) {
            this.receiver = receiver;
        }

        /**
         * Null fields are left out, since JSONObject.put with a null value removes the key.
         */
        public void appendToJson(JSONObject json) throws JSONException {
            if (json != null) {
                json.put("addr_id", this.addrId);
                json.put("receiver", this.receiver);
                json.put("email", this.email);
                json.put("address", this.address);
                json.put("phone", this.phone);
                json.put("postcode", this.postcode);
                Logger.log("UserExtInfo", "AddrInfo appendToJson:" + this.address + " addr_id:" + addrId);
            }
        }

        public String getEmail() {
            return this.email;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getAddress() {
            return this.address;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public int describeContents() {
            return 0;
        }

        public String getPhone() {
            return this.phone;
        }

        public void setPostcode(String postcode) {
            this.postcode = postcode;
        }

        public String getPostcode() {
            return this.postcode;
        }

        /**
         * The field order here must match the Parcel constructor below.
         */
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.addrId);
            dest.writeString(this.receiver);
            dest.writeString(this.email);
            dest.writeString(this.address);
            dest.writeString(this.phone);
            dest.writeString(this.postcode);
        }

        public AddrInfo() {
        }

        public AddrInfo(Parcel in) {
            this.addrId = in.readString();
            this.receiver = in.readString();
            this.email = in.readString();
            this.address = in.readString();
            this.phone = in.readString();
            this.postcode = in.readString();
        }

        public static final Parcelable.Creator<AddrInfo> CREATOR =
                new Creator<AddrInfo>() {
                    @Override
                    public AddrInfo createFromParcel(Parcel source) {
                        return new AddrInfo(source);
                    }

                    @Override
                    public AddrInfo[] newArray(int size) {
                        return new AddrInfo[size];
                    }
                };
    }

    /**
     * An interest with an id and a name. Both fields are package-visible and read directly when
     * the outer class logs parsed entries.
     */
    public static class InterestInfo implements Parcelable {
        String id;
        String name;

        public InterestInfo() {
        }

        public InterestInfo(Parcel in) {
            id = in.readString();
            name = in.readString();
        }

        public String getId() {
            // Returning "" rather than null keeps string concatenation in getInterestIds from
            // appending the text "null".
            return TextUtils.isEmpty(id) ? "" : id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void parseFromJson(JSONObject json) throws JSONException {
            if (json != null) {
                Logger.log("UserExtInfo", "InterestInfo parseFromJson:" + json);
                // id is required, and its absence throws JSONException; name defaults to "".
                id = json.getString("id");
                name = json.optString("name");
            }
        }

        public String getName() {
            return TextUtils.isEmpty(name) ? "" : name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void appendToJson(JSONObject json) throws JSONException {
            if (json != null) {
                json.put("id", id);
                json.put("name", name);
                Logger.log("UserExtInfo", "InterestInfo appendToJson:" + name + " interestID:" + id);
            }
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
        }

        public static final Parcelable.Creator<InterestInfo> CREATOR = new Parcelable.Creator<InterestInfo>() {

            public InterestInfo createFromParcel(Parcel source) {
                return new InterestInfo(source);
            }

            public InterestInfo[] newArray(int size) {
                return new InterestInfo[size];
            }
        };
    }

    /**
     * Error details read from server JSON: an error number and an invalid word, both carried
     * through parcels in that order.
     */
    public static class UserExtInfoErrorInfo implements
            Parcelable {
        private int errNo;
        private String invalidWord;

        public UserExtInfoErrorInfo() {
        }

        public UserExtInfoErrorInfo(Parcel in) {
            errNo = in.readInt();
            invalidWord = in.readString();
        }

        public int getErrNo() {
            return errNo;
        }

        public void parseErrNo(JSONObject json) {
            // Defaults to -1 when err_no is missing or not numeric. json must not be null.
            errNo = json.optInt("err_no", -1);
        }

        public String getInvalidWord() {
            return invalidWord;
        }

        public void parseInvalidWord(JSONObject json) {
            // A missing invalid_word key gives "".
            invalidWord = json.optString("invalid_word");
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(errNo);
            dest.writeString(invalidWord);
        }

        public static final Parcelable.Creator<UserExtInfoErrorInfo> CREATOR = new Parcelable.Creator<UserExtInfoErrorInfo>() {

            public UserExtInfoErrorInfo createFromParcel(Parcel source) {
                return new UserExtInfoErrorInfo(source);
            }

            public UserExtInfoErrorInfo[] newArray(int size) {
                return new UserExtInfoErrorInfo[size];
            }
        };
    }

}
