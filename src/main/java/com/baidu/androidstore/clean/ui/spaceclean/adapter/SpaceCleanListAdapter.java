/*
 * Lists the trash items chosen for cleaning as flat rows, turning each TrashItem into a
 * SpaceCleanItem on every getView call and handing it to ItemViewHolder. convertItem routes on
 * TrashType to one converter per row style. Each converter stamps a type code that ItemViewHolder
 * reads to pick an icon source: 1 junk, 2 large file, 3 special app, 4 app cache, 5 video or
 * image. Converters either set a ready drawable or leave the icon null with a package name or
 * path, so the holder loads the icon itself. Sizes are formatted to text during conversion.
 */
package com.baidu.androidstore.clean.ui.spaceclean.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baidu.androidstore.R;
import com.baidu.androidstore.clean.cache.GenericTrashItem;
import com.baidu.androidstore.clean.cache.MultiPathTrashItem;
import com.baidu.androidstore.clean.cache.TrashItem;
import com.baidu.androidstore.clean.cache.TrashType;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.format.SizeFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 空间清理已选项列表adapter
 */
public class SpaceCleanListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * May become null through setItems; getCount and getItem then report no rows.
     */
    private List<TrashItem> items = new ArrayList<TrashItem>();

    public SpaceCleanListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The title falls back to the caller-supplied label when the app name is empty. The icon and
     * path stay unset, so ItemViewHolder takes its default branch.
     */
    private SpaceCleanItem convertEmptyFile(TrashItem trashItem, int pic, String path) {
        SpaceCleanItem item = null;
        if (trashItem == null) {
            Logger.log("SpaceCleanListAdapter", "updateEmptyFileInfo");
        } else {
            item = new SpaceCleanItem();
            item.type = 5;
            if (!TextUtils.isEmpty(trashItem.appName)) {
                item.title = trashItem.appName;
            } else {
                item.title = path;
            }
            item.size = SizeFormatter.format(trashItem.size);
        }
        return item;
    }

    /**
     * Large-file rows: a GenericTrashItem's itemType picks an image, music, video or document
     * drawable for codes 1 to 4. Code 5 leaves the icon null so the holder loads it from the
     * package or file path, and any other code, or a non-generic item, gets the unknown drawable.
     */
    private SpaceCleanItem convertBigFile(TrashItem trashItem, String path) {
        SpaceCleanItem item = null;
        if (trashItem == null) {
            Logger.log("SpaceCleanListAdapter", "convertBigfileInfo error trashItem is null");
        } else {
            item = new SpaceCleanItem();
            item.type = 2;
            if (trashItem instanceof GenericTrashItem) {
                int type = ((GenericTrashItem) trashItem).itemType;
                switch (type) {
                    case 1:
                        item.icon = context.getResources().getDrawable(R.drawable.space_clean_image);
                        break;
                    case 2:
                        item.icon = context.getResources().getDrawable(R.drawable.space_clean_music);
                        break;
                    case 3:
                        item.icon = context.getResources().getDrawable(R.drawable.space_clean_video);
                        break;
                    case 4:
                        item.icon = context.getResources().getDrawable(R.drawable.space_clean_document);
                        break;
                    case 5:
                        item.icon = null;
                        break;
                    default:
                        item.icon = context.getResources().getDrawable(R.drawable.space_clean_unknow);
                        break;
                }
            } else {
                item.icon = context.getResources().getDrawable(R.drawable.space_clean_unknow);
            }
            // The title falls back from app name to package name to the file's last path segment,
            // then to the passed label; with only the path "/sdcard/a/b.mp4" set, the title is
            // "b.mp4".
            if (!TextUtils.isEmpty(trashItem.appName)) {
                item.title = trashItem.appName;
            } else if (!TextUtils.isEmpty(trashItem.pkgName)) {
                item.title = trashItem.pkgName;
            } else if (!TextUtils.isEmpty(trashItem.filePath)) {
                item.title = new File(trashItem.filePath).getName();
            } else {
                item.title = path;
            }
            item.size = SizeFormatter.format(trashItem.size);
            item.path = trashItem.filePath;
            item.packageName = trashItem.pkgName;
        }
        return item;
    }

    /**
     * Junk rows show the item's own icon and use its summary as the title; no path or package name
     * is copied, so ItemViewHolder's type 1 branch sets the drawable directly.
     */
    private SpaceCleanItem convertPhoneJunk(TrashItem trashItem) {
        SpaceCleanItem item = null;
        if (trashItem == null) {
            Logger.log("SpaceCleanListAdapter", "convertPhoneJunkInfo error trashItem is null");
        } else {
            item = new SpaceCleanItem();
            item.type = 1;
            item.icon = trashItem.icon;
            item.title = trashItem.summary;
            item.size = SizeFormatter.format(trashItem.size);
        }
        return item;
    }

    private SpaceCleanItem convertAppCache(TrashItem trashItem) {
        SpaceCleanItem item = null;
        if (trashItem == null) {
            Logger.log("SpaceCleanListAdapter", "convertAppCacheInfo error trashItem is null");
        } else {
            item = new SpaceCleanItem();
            item.type = 4;
            // Without a package name there is nothing to load, so a placeholder drawable is set;
            // with one the icon stays null and the holder loads the package icon.
            if (TextUtils.isEmpty(trashItem.pkgName)) {
                item.icon = context.getResources().getDrawable(R.drawable.space_clean_unknow);
            } else {
                item.icon = null;
            }
            // Here the file name wins over the app name, the reverse of the large-file order, and
            // the path is checked only for null.
            if (trashItem.filePath != null) {
                item.title = new File(trashItem.filePath).getName();
            } else if (!TextUtils.isEmpty(trashItem.appName)) {
                item.title = trashItem.appName;
            } else {
                item.title = trashItem.pkgName;
            }
            item.size = SizeFormatter.format(trashItem.size);
            item.path = trashItem.filePath;
            item.packageName = trashItem.pkgName;
        }
        return item;
    }

    /**
     * Special-app rows use the same icon rule as app cache rows; the title is the app name or else
     * the package name, and no path is kept.
     */
    private SpaceCleanItem convertSpecialApp(TrashItem trashItem) {
        SpaceCleanItem item = null;
        if (trashItem == null) {
            Logger.log("SpaceCleanListAdapter", "convertSpecialAppInfo error appTrashItem is null");
        } else {
            item = new SpaceCleanItem();
            item.type = 3;
            if (TextUtils.isEmpty(trashItem.pkgName)) {
                item.icon = context.getResources().getDrawable(R.drawable.space_clean_unknow);
            } else {
                item.icon = null;
            }
            if (!TextUtils.isEmpty(trashItem.appName)) {
                item.title = trashItem.appName;
            } else {
                item.title = trashItem.pkgName;
            }
            item.size = SizeFormatter.format(trashItem.size);
            item.packageName = trashItem.pkgName;
        }
        return item;
    }

    /**
     * Returns null, after logging, for a null item, a null type or a type not listed below;
     * getView still binds the result, and ItemViewHolder then leaves the row unchanged.
     */
    public SpaceCleanItem convertItem(TrashItem trashItem) {
        SpaceCleanItem item = null;
        if (trashItem == null || trashItem.type == null) {
            Logger.log("SpaceCleanListAdapter", "convertItemModel error trashItem is null");
        } else {
            if (trashItem.type == TrashType.APP_CACHE ||
                    trashItem.type == TrashType.APP_MEM ||
                    trashItem.type == TrashType.APK_FILE ||
                    trashItem.type == TrashType.EMPTY_FOLDER ||
                    trashItem.type == TrashType.LOG_FILE ||
                    trashItem.type == TrashType.TEMP_FILE ||
                    trashItem.type == TrashType.THUMBNAIL) {
                item = convertPhoneJunk(trashItem);
            } else if (trashItem.type == TrashType.APP_TRASH_FILE || trashItem.type == TrashType.UNINSTALLED_APP) {
                // A multi-path item with flags 0 is drawn as an app cache row with a package icon
                // and file-name title; any other flags value, or a plain item, is drawn as junk.
                if (trashItem instanceof MultiPathTrashItem) {
                    if (((MultiPathTrashItem) trashItem).flags == 0) {
                        item = convertAppCache(trashItem);
                    } else {
                        item = convertPhoneJunk(trashItem);
                    }
                } else {
                    item = convertPhoneJunk(trashItem);
                }
            } else if (trashItem.type == TrashType.LARGE_FILE) {
                item = convertBigFile(trashItem, context.getResources().getString(R.string.trash_clean_system_child_large_name));
            } else if (trashItem.type == TrashType.SPECIAL_CLEAN) {
                item = convertSpecialApp(trashItem);
            } else if (trashItem.type == TrashType.VIDEO_FILE) {
                item = convertEmptyFile(trashItem, R.drawable.icon_trash_clean_video_gray, context.getResources().getString(R.string.trash_clean_system_child_video_name));
            } else if (trashItem.type == TrashType.IMAGE_FILE) {
                item = convertEmptyFile(trashItem, R.drawable.icon_trash_clean_video_gray, context.getResources().getString(R.string.trash_clean_system_child_image_name));
            } else {
                Logger.log("SpaceCleanListAdapter", "convertItemModel default ");
            }
        }
        return item;
    }

    /**
     * Does not call notifyDataSetChanged, so rows change only when the caller or something else
     * notifies the list.
     */
    public void setItems(List<TrashItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;

        // Conversion runs on every bind and is not cached, so resource lookups and size formatting
        // are repeated as rows scroll.
        TrashItem trashItem = (TrashItem) getItem(position);

        SpaceCleanItem item = convertItem(trashItem);

        if (convertView == null) {
            // Inflating against the parent without attaching lets the row use the parent's layout
            // parameters, while the list itself adds the row.
            convertView = inflater.inflate(R.layout.listview_space_clean_selected_item, parent, false);
            holder = new ItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        holder.bind(item);

        return convertView;
    }
}
