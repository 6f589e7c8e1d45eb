/*
 * Single operation entry, with image, serial, name, action type and params, parsed from the first
 * object of a JSON array and passed around as a Parcelable. newParser wraps an array parser in
 * JsonResultParser to give a ResultParser over String input. The array parser builds the entry
 * through updateFrom and reads its package-visible actionType and params directly. The parcel
 * constructor and writeToParcel use the order imageUrl, serial, actionType, name, params.
 */
package com.baidu.androidstore.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.androidstore.net.request2.Response;
import com.baidu.androidstore.net.request2.ResultParser;
import com.baidu.androidstore.net.parse.JsonResultParser;
import com.baidu.androidstore.ui.jump.IntentValidator;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.json.JsonArray;
import com.baidu.json.JsonObject;

public class OperationEntryInfoOv implements Parcelable {
    private String imageUrl;
    private String serial;
    int actionType;
    /**
     * Starts as "", but updateFrom and the parcel constructor both overwrite it.
     */
    private String name = "";
    String params;

    public static final Parcelable.Creator<OperationEntryInfoOv> CREATOR =
            new Parcelable.Creator<OperationEntryInfoOv>() {
                @Override
                public OperationEntryInfoOv createFromParcel(Parcel source) {
                    return createItem(source);
                }

                @Override
                public OperationEntryInfoOv[] newArray(int size) {
                    return createArray(size);
                }

                public OperationEntryInfoOv createItem(Parcel src) {
                    return new OperationEntryInfoOv(src);
                }

                public OperationEntryInfoOv[] createArray(int size) {
                    return new OperationEntryInfoOv[size];
                }
            };

    public OperationEntryInfoOv() {
    }

    protected OperationEntryInfoOv(Parcel src) {
        imageUrl = src.readString();
        serial = src.readString();
        actionType = src.readInt();
        name = src.readString();
        params = src.readString();
    }

    public static ResultParser<String, ?> newParser() {
        return new JsonResultParser<>(new ResultParser<JsonArray, OperationEntryInfoOv>() {
            @Override
            public OperationEntryInfoOv parse(JsonArray jsonArray, Response response) {
                // A null or empty array, or a null first element, makes the parser return null.
                // Elements after index 0 are never read.
                if (jsonArray!=null && jsonArray.length()>0) {

                    JsonObject jsonObject = jsonArray.getObject(0);
                    if (jsonObject != null) {
                        OperationEntryInfoOv info = new OperationEntryInfoOv();
                        info.updateFrom(jsonObject);

                        int actionType = info.actionType;
                        String params = info.params;
                        if (!IntentValidator.canJumpByType(actionType, params)) {
                            return info;
                        }
                    }
                }
                return null;
            }
        });
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void updateFrom(JsonObject jsonObject) {
        // actionType is first taken from type, then replaced by action when that is non-zero. Type
        // 3 with action 0 stays 3; type 3 with action 7 becomes 7.
        actionType = jsonObject.getIntValue("type");
        // The image URL is normalized as it is read.
        imageUrl = DeviceUtils.normalizeUrl(jsonObject.getStringValue("img"));
        params = jsonObject.getStringValue("params");
        serial = jsonObject.getStringValue("serial");
        name = jsonObject.getStringValue("name");

        int action = jsonObject.getIntValue("action");
        if (action != 0) {
            actionType = action;
        }
    }

    public String getName() {
        return name;
    }

    public String getSerial() {
        return serial;
    }

    public int getActionType() {
        return actionType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getParams() {
        return params;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
        dest.writeString(serial);
        dest.writeInt(actionType);
        dest.writeString(name);
        dest.writeString(params);
    }
}
