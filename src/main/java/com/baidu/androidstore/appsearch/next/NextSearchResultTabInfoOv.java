/*
 * Describes one search-result tab, built either from a server JSON object or from a Parcel, on top
 * of the base tab data in TabInfoOv. The tab type decides which fragment class name is stored,
 * through getFragmentClassName. writeToParcel first writes the base class's fields and then this
 * class's five fields. The Parcel constructor reads them back in that same order, so the two
 * methods must change together.
 */
package com.baidu.androidstore.appsearch.next;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.androidstore.model.TabInfoOv;

import org.json.JSONException;
import org.json.JSONObject;

public class NextSearchResultTabInfoOv extends TabInfoOv {
	/**
	 * Starts as true, but the JSON constructor overwrites it. There a missing "visible" key gives
	 * optInt 0, so the tab ends up hidden.
	 */
	private boolean visible = true;
	private int type;
	/**
	 * The JSON constructor never sets this, so it stays 0 unless the setter or the Parcel
	 * constructor fills it.
	 */
	private int fragmentType;
	private String contentUrl;
	private boolean hasDownloadRelated = false;

	public NextSearchResultTabInfoOv() {
		super();
	}

	/**
	 * Only "type" and "name" are required, because getInt and getString throw JSONException when
	 * the key is absent. Every other key uses an opt call, which yields 0 or an empty string
	 * instead.
	 */
	public NextSearchResultTabInfoOv(JSONObject json) throws JSONException {
		int type = json.getInt("type");
		setType(type);
		// The fragment class follows from the type: for example, 2003 stores the name of
		// GameResultTabFragment.
		setFragmentClassName(getFragmentClassName(type));

		String name = json.getString("name");
		setName(name);

		int categoryId = json.optInt("listId");
		setCategoryId(categoryId);

		String contentUrl = json.optString("contentUrl");
		setContentUrl(contentUrl);

		int newMessageNum = json.optInt("remind");
		setNewMessageNum(newMessageNum);

		int visible = json.optInt("visible");
		setVisible(visible == 1);

		int hasDownloadRelated = json.optInt("hasDownloadRelated");
		setHasDownloadRelated(hasDownloadRelated == 1);
	}

	public NextSearchResultTabInfoOv(Parcel source) {
		// The superclass fields come first in the parcel, so they must be read before this class's
		// fields.
		super(source);
		type = source.readInt();
		visible = source.readInt() == 1;
		fragmentType = source.readInt();
		contentUrl = source.readString();
		hasDownloadRelated = source.readInt() == 1;
	}

	// tab types 2001 to 2004 are the search result tabs
	public static boolean isSearchTab(int type) {
		return type >= 2001
				&& type <= 2004;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean getVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public int getFragmentType() {
		return fragmentType;
	}

	public void setFragmentType(int fragmentType) {
		this.fragmentType = fragmentType;
	}

	public boolean getHasDownloadRelated() {
		return hasDownloadRelated;
	}

	public void setHasDownloadRelated(boolean hasDownloadRelated) {
		this.hasDownloadRelated = hasDownloadRelated;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(type);
		dest.writeInt(visible ? 1 : 0);
		dest.writeInt(fragmentType);
		dest.writeString(contentUrl);
		dest.writeInt(hasDownloadRelated ? 1 : 0);
	}

	/**
	 * Types 2001, 2002 and any unknown type all map to AppResultTabFragment. The result is the
	 * fully qualified class name from Class.getName, not the Class object itself.
	 */
	public String getFragmentClassName(int type) {
		Class<?> cls;
		switch (type) {
		case 2001:
			cls = AppResultTabFragment.class;
			break;
		case 2002:
			cls = AppResultTabFragment.class;
			break;
		case 2003:
			cls = GameResultTabFragment.class;
			break;
		case 2004:
			cls = WebResultTabFragment.class;
			break;
		default:
			cls = AppResultTabFragment.class;
			break;
		}
		return cls.getName();
	}

	/**
	 * Android's Parcelable mechanism uses this public static CREATOR to rebuild instances and
	 * arrays on the receiving side.
	 */
	public static final Parcelable.Creator<NextSearchResultTabInfoOv> CREATOR = new Parcelable.Creator<NextSearchResultTabInfoOv>() {
		@Override
		public NextSearchResultTabInfoOv createFromParcel(Parcel source) {
			return new NextSearchResultTabInfoOv(source);
		}

		@Override
		public NextSearchResultTabInfoOv[] newArray(int size) {
			return new NextSearchResultTabInfoOv[size];
		}
	};
}
