/*
 * Base tab description holding an id, name, content type, fragment class name, sort index,
 * visibility, selected index and an arguments Bundle, sent between components as a Parcelable.
 * Subclasses call the Parcel constructor first and super.writeToParcel first, then append their
 * own fields. This class's seven-field order is therefore a prefix every subclass relies on. The
 * arguments Bundle is not written to the parcel and comes back null.
 */
package com.baidu.androidstore.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class TabInfoOv implements Parcelable {
    private int tabId; // listId
    private String name;
    private int contentType; // 页面的内容类型
    private String fragmentClassName;
    /**
     * Starts at -1 and has no setter here, so only the Parcel constructor changes it; contentType
     * and visibility are set the same way.
     */
    private int sortIndex = -1;
    private int visibility;
    private int selectedIndex = 0;
    private Bundle mArguments;

    public TabInfoOv() {
    }

    public TabInfoOv(Parcel src) {
        tabId = src.readInt();
        name = src.readString();
        contentType = src.readInt();
        visibility = src.readInt();
        selectedIndex = src.readInt();
        sortIndex = src.readInt();
        // The class name travels through writeSerializable and readSerializable rather than
        // writeString, and is cast back to String. The matching write is the last one in
        // writeToParcel.
        fragmentClassName = (String) src.readSerializable();
    }

    /**
     * Public and named CREATOR. Subclasses use their own creator.
     */
    public static final Parcelable.Creator<TabInfoOv> CREATOR = new Creator<TabInfoOv>() {

        @Override
        public TabInfoOv createFromParcel(Parcel source) {
            return createItem(source);
        }

        public TabInfoOv createItem(Parcel src) {
            return new TabInfoOv(src);
        }

        @Override
        public TabInfoOv[] newArray(int i) {
            return createArray(i);
        }

        public TabInfoOv[] createArray(int i) {
            return new TabInfoOv[i];
        }
    };

    public String getFragmentClassName() {
        return fragmentClassName;
    }

    public void setFragmentClassName(String fragmentKey) {
        this.fragmentClassName = fragmentKey;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getTabId() {
        return tabId;
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Bundle getArguments() {
        return mArguments;
    }

    public void setArguments(Bundle arguments) {
        this.mArguments = arguments;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(tabId);
        dest.writeString(name);
        dest.writeInt(contentType);
        dest.writeInt(visibility);
        dest.writeInt(selectedIndex);
        dest.writeInt(sortIndex);
        dest.writeSerializable(fragmentClassName);

    }

}
