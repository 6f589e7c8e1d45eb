package com.baidu.androidstore.content.community;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.androidstore.content.community.data.SingleFeedInfo;
import com.baidu.androidstore.utils.Logger;
import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageInfo implements Parcelable {

    private final static String TAG = ImageInfo.class.getSimpleName();

    String filePath, uri, title;

    int width, height;

    long size;

    boolean selected, checked, gif;

    Parcelable extra;

    public ImageInfo() {

    }

    public ImageInfo(File file) {
        loadFile(file);
    }

    public ImageInfo(String path) {
        Logger.log(TAG, "path : " + path);
        if (!TextUtils.isEmpty(path)) {
            // When Scheme.ofUri gives anything but UNKNOWN, the string is kept as the uri unchanged and no
            // file is touched. Otherwise it is read as a local path, and a missing file leaves
            // every field unset.
            if (Scheme.ofUri(path) != Scheme.UNKNOWN) {
                uri = path;
            } else {
                loadFile(new File(path));
            }
        }
    }

    public static final String toFileUri(String path) {
        if (!TextUtils.isEmpty(path) && path.startsWith("/")) return "file://" + path;
        return path;
    }

    /**
     * Returns null, not an empty list, when the feed has no picture urls. A pic type of 1 marks
     * the matching url as GIF and any other value clears the flag. Urls past the end of the types
     * list keep whatever flag the constructor set.
     */
    public static List<ImageInfo> fromFeedInfo(SingleFeedInfo info) {
        List<String> paths = info.getPicUrls();
        List<Integer> types = info.getPicTypes();
        List<ImageInfo> original = null;
        if (paths != null && paths.size() != 0) {
            original = new ArrayList<ImageInfo>();
            for (int i = 0; i < paths.size(); i++) {
                ImageInfo image = new ImageInfo(paths.get(i));
                if (types != null && i < types.size()) {
                    image.setGif(types.get(i) == 1 ? true : false);
                }
                original.add(image);
            }
        }
        return original;
    }

    /**
     * A null or empty list gives null. Each string goes through the String constructor, so a
     * missing local file still yields an entry, with no path or uri.
     */
    public static List<ImageInfo> fromPaths(List<String> path) {
        List<ImageInfo> original = null;
        if (path != null && path.size() != 0) {
            original = new ArrayList<ImageInfo>();
            for (String paths : path) {
                original.add(new ImageInfo(paths));
            }
        }
        return original;
    }

    /**
     * The GIF flag is read from the file header through BitmapUtils. A missing file is only
     * logged.
     */
    private void loadFile(File file) {
        if (file != null && file.exists()) {
            this.filePath = file.getAbsolutePath();
            this.uri = "file://" + this.filePath;
            this.gif = BitmapUtils.isGifFile(this.filePath);
        } else {
            Logger.log(TAG, "file not exists");
        }
    }

    public String getFilePath() {
        return filePath;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public long getSize() {
        return this.size;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setGif(boolean gif) {
        this.gif = gif;
    }

    public boolean getChecked() {
        return checked;
    }

    public String getUri() {
        return this.uri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean getGif() {
        return this.gif;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o != null && o instanceof ImageInfo) {
            ImageInfo info = (ImageInfo) o;
            // Equality is by file path only. An info built from a remote uri has no path, so it
            // matches only itself.
            if (this.filePath != null && info.filePath != null) {
                return this.filePath.equals(info.filePath);
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals: infos with a path hash by it, and the others fall back to
        // identity, just as they equal only themselves.
        return this.filePath != null ? this.filePath.hashCode() : super.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(size);
        dest.writeInt(selected ? 1 : 0);
        dest.writeInt(checked ? 1 : 0);
        dest.writeString(uri);
        dest.writeInt(gif ? 1 : 0);
        dest.writeString(title);
        dest.writeParcelable(extra, 0);
    }

    public static final Parcelable.Creator<ImageInfo> CREATOR = new Parcelable.Creator<ImageInfo>() {

        @Override
        public ImageInfo createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        private ImageInfo readFromParcel(Parcel source) {
            ImageInfo info = new ImageInfo();
            info.filePath = source.readString();
            info.width = source.readInt();
            info.height = source.readInt();
            info.size = source.readLong();
            // Booleans are rebuilt from the ints written as 1 or 0, and extra is read with this
            // class's loader.
            info.selected = source.readInt() == 1;
            info.checked = source.readInt() == 1;
            info.uri = source.readString();
            info.gif = source.readInt() == 1;
            info.title = source.readString();
            info.extra = source.readParcelable(ImageInfo.class.getClassLoader());
            return info;
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return newImageInfoArray(size);
        }

        private ImageInfo[] newImageInfoArray(int size) {
            return new ImageInfo[size];
        }
    };
}
