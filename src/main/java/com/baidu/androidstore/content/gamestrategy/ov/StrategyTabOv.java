/*
 * Parses one tab of strategy cards from JSON: a required title, an optional count, name and group
 * name, and a data array parsed into StrategyBaseCardOv cards. Instances are Parcelable through
 * the inherited HorizontalTabInfoOv format, with CREATOR calling the Parcel constructor.
 */
package com.baidu.androidstore.content.gamestrategy.ov;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.androidstore.model.HorizontalTabInfoOv;
import com.baidu.json.ElementCallback;
import com.baidu.json.JsonException;
import com.baidu.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class StrategyTabOv extends HorizontalTabInfoOv {

    public static final Parcelable.Creator<StrategyTabOv> CREATOR =
            new Parcelable.Creator<StrategyTabOv>() {

                @Override
                public StrategyTabOv createFromParcel(Parcel source) {
                    return new StrategyTabOv(source);
                }

                @Override
                public StrategyTabOv[] newArray(int size) {
                    return new StrategyTabOv[size];
                }
            };

    private String title;
    private int count;
    private String name2;
    private String groupName;

    List<StrategyBaseCardOv> cards = new ArrayList<>();

    public StrategyTabOv() {

    }

    StrategyTabOv(Parcel source) {
        // Only the superclass reads from the Parcel; no field of this class is read here.
        super(source);
    }

    public static StrategyTabOv parse(JsonObject obj) throws JsonException {
        // A null input yields null rather than an exception, and callers such as
        // AppAccessoryRequest skip a null tab.
        if (obj == null) {
            return null;
        }
        final StrategyTabOv t = new StrategyTabOv();
        // A missing title throws and abandons the whole tab; the other keys are read leniently.
        t.title = obj.getStringOrThrow("title");
        t.count = obj.getIntValue("count");
        t.name2 = obj.getStringValue("name");
        t.groupName = obj.getStringValue("group_name");
        obj.forEachArray("data", new ElementCallback<JsonObject>() {
            @Override
            public void onElement(JsonObject item, int index, int count) throws JsonException {
                StrategyBaseCardOv card = new StrategyBaseCardOv();
                // parseFrom can throw here, for example on an unknown accessory type.
                card.parseFrom(item);
                t.cards.add(card);
            }

            @Override
            public void onError(JsonException err, int index, int total) {
                // Errors are only printed; the tab is still returned with whatever cards were
                // added.
                err.printStackTrace();
            }
        });
        return t;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName2() {
        return name2;
    }

    public List<StrategyBaseCardOv> getCards() {
        return cards;
    }

    public String getGroupName() {
        return groupName;
    }
}
