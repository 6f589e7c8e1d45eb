package com.baidu.androidstore.community;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.androidstore.community.data.SingleFeedInfo;
import com.baidu.androidstore.utils.Logger;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageInfo implements Parcelable {

	private static final String TAG = ImageInfo.class.getSimpleName();

	/**
	 * Set only for a file that exists or when restored from a parcel. Remote images keep this null
	 * and set url instead.
	 */
	String path;
	String url;
	int width;
	int height;
	long fileSize;
	boolean selected;
	boolean original;
	boolean gif;

	public ImageInfo() {

	}

	public ImageInfo(File file) {
		loadFile(file);
	}

	/**
	 * A null or empty string leaves every field at its default. For example, "/sdcard/a.jpg" has
	 * no recognised scheme, so it goes through loadFile.
	 */
	public ImageInfo(String imageFilePathOrUrl) {
		Logger.log(TAG, "path : " + imageFilePathOrUrl);
		if (!TextUtils.isEmpty(imageFilePathOrUrl)) {
			Scheme scheme = Scheme.ofUri(imageFilePathOrUrl);
			if (scheme == Scheme.UNKNOWN) {
				// raw image path
				File file = new File(imageFilePathOrUrl);
				loadFile(file);
			} else {
				// image url
				this.url = imageFilePathOrUrl;
			}

		}
	}

	private void loadFile(File file) {
		// For a missing file, path and url stay null, so the object carries no location at all.
		if (file == null || !file.exists()) {
			Logger.log(TAG, "file not exists");
			return;
		}
		this.path = file.getAbsolutePath();
		this.url = "file://" + path;
		this.gif = ImageTypeUtils.isGif(path);
	}

	public String getPath() {
		return path;
	}

	public String getUrl() {
		return url;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setOriginal(boolean original) {
		this.original = original;
	}

	public boolean getOriginal() {
		return original;
	}

	public void setGif(boolean gif) {
		this.gif = gif;
	}

	public boolean getGif() {
		return gif;
	}

	public static final String toFileUrl(String path) {
		if (!TextUtils.isEmpty(path) && path.startsWith("/")) {
			return "file://" + path;
		}
		return path;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o != null && o instanceof ImageInfo) {
			ImageInfo c = (ImageInfo) o;
			// Infos without a path compare equal only to themselves.
			if (this.path != null && c.path != null) {
				return this.path.equals(c.path);
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// This stays consistent with equals: equal paths give equal hashes, and a null path falls
		// back to the identity hash.
		if (path != null) {
			return path.hashCode();
		}
		return super.hashCode();
	}

	public static List<ImageInfo> fromPaths(List<String> paths) {
		// Returns null rather than an empty list when there are no paths.
		if (paths == null || paths.size() == 0) {
			return null;
		}
		List<ImageInfo> list = new ArrayList<ImageInfo>();
		for (String p : paths) {
			list.add(new ImageInfo(p));
		}
		return list;
	}

	public static List<ImageInfo> fromFeed(SingleFeedInfo feed) {
		// A null feed throws NullPointerException here.
		List<String> paths = feed.getImageUrls();
		List<Integer> gifs = feed.getGifFlags();
		if (paths == null || paths.size() == 0) {
			return null;
		}
		List<ImageInfo> list = new ArrayList<ImageInfo>();
		for (int i = 0; i < paths.size(); i++) {
			ImageInfo info = new ImageInfo(paths.get(i));
			if (gifs != null) {
				// Flags match images by index, and a flag of 1 marks a GIF. Images past the end of
				// the flag list keep the constructor's value, which is false for URLs.
				if (i < gifs.size()) {
					info.setGif(gifs.get(i) == 1);
				}
			}
			list.add(info);
		}
		return list;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in the exact order that CREATOR reads them, so the two must change
		// together.
		dest.writeString(path);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeLong(fileSize);
		dest.writeInt(selected ? 1 : 0);
		dest.writeInt(original ? 1 : 0);
		dest.writeString(url);
		dest.writeInt(gif ? 1 : 0);
	}

	public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
		@Override
		public ImageInfo createFromParcel(Parcel source) {
			ImageInfo info = new ImageInfo();
			info.path = source.readString();
			info.width = source.readInt();
			info.height = source.readInt();
			info.fileSize = source.readLong();
			info.selected = source.readInt() == 1;
			info.original = source.readInt() == 1;
			info.url = source.readString();
			info.gif = source.readInt() == 1;
			return info;
		}

		@Override
		public ImageInfo[] newArray(int size) {
			return new ImageInfo[size];
		}
	};
}
