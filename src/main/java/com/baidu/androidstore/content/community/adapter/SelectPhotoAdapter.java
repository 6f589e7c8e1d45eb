/*
 * Feeds a photo picker grid from a MediaStore cursor that MediaStoreUtils.queryRecentImages opens
 * in the constructor. Each position becomes an ImageInfo cached by file path, so a photo yields
 * the same object on every scroll and its checked flag persists. A cell shows the image, a GIF
 * badge and a checkbox whose tag is that ImageInfo, so the check listener can tell which photo
 * changed. If setSelected supplied a list, it decides each cell's checked flag on every bind.
 */
package com.baidu.androidstore.content.community.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.content.community.ImageInfo;
import com.baidu.androidstore.content.community.MediaStoreUtils;
import com.baidu.androidstore.content.community.ui.CommunityBaseActivity;
import com.nostra13.universalimageloader.view.RecyclingImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectPhotoAdapter extends BaseAdapter {
    private static final String TAG = SelectPhotoAdapter.class.getSimpleName();
    private Cursor cursor;
    private List<ImageInfo> selected;
    private Context context;
    private LayoutInflater inflater;
    private CompoundButton.OnCheckedChangeListener checkListener;
    private View.OnClickListener clickListener;
    /**
     * Keyed by file path and never cleared, so repeated requests for a path return the same
     * ImageInfo for as long as the adapter lives.
     */
    private Map<String, ImageInfo> cache;
    private int itemSize;

    public SelectPhotoAdapter(Context context, CompoundButton.OnCheckedChangeListener listener, int itemSize,
                              View.OnClickListener iconListener) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.checkListener = listener;
        this.clickListener = iconListener;
        if (itemSize > 0) {
            this.itemSize = itemSize;
        } else {
            this.itemSize = AbsListView.LayoutParams.WRAP_CONTENT;
        }
        this.cache = new HashMap<String, ImageInfo>();
        reloadCursor();
    }

    /**
     * Closes any previous cursor before the new query so it is not left open.
     */
    private void reloadCursor() {
        closeCursor();
        cursor = MediaStoreUtils.queryRecentImages(context, 300);
    }

    private void closeCursor() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    /**
     * Returns null when there is no cursor, moveToPosition fails for an out-of-range position, or
     * the DATA column is absent; otherwise maps the file path in the DATA column to its cached
     * ImageInfo.
     */
    public ImageInfo getImage(int position) {
        int titleColumnIndex;
        if (cursor != null && cursor.moveToPosition(position)
                && (titleColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA)) >= 0) {
            String path = cursor.getString(titleColumnIndex);
            ImageInfo info = cache.get(path);
            if (info == null) {
                info = new ImageInfo(path);
                cache.put(path, info);
            }
            return info;
        }
        return null;
    }

    /**
     * Reads every cursor row, giving getCount entries in cursor order, with null for any row
     * getImage cannot read.
     */
    public ArrayList<ImageInfo> getImages() {
        ArrayList<ImageInfo> entities = new ArrayList<ImageInfo>();
        for (int i = 0; i < getCount(); i++) {
            entities.add(getImage(i));
        }
        return entities;
    }

    public void setSelected(List<ImageInfo> selected) {
        this.selected = selected;
    }

    @Override
    public int getCount() {
        // A null cursor counts as an empty grid.
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        return getImage(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectPhotoHolder holder;
        if (convertView == null) {
            holder = new SelectPhotoHolder(this);
            convertView = inflater.inflate(R.layout.gridview_item_select_photo, null);
            // Inflating without a parent normally leaves layout params null, so new square params
            // are made; otherwise the existing ones are resized to itemSize.
            AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
            if (params == null) {
                params = new AbsListView.LayoutParams(itemSize, itemSize);
            } else {
                params.height = itemSize;
                params.width = itemSize;
            }
            convertView.setLayoutParams(params);
            holder.image = (RecyclingImageView) convertView.findViewById(R.id.image);
            holder.gifIcon = (ImageView) convertView.findViewById(R.id.icon_gif);
            // Attached once when the cell is created, since a recycled cell keeps its listener.
            if (clickListener != null) {
                convertView.setOnClickListener(clickListener);
            }
        } else {
            holder = (SelectPhotoHolder) convertView.getTag();
        }
        holder.info = getImage(position);
        holder.image.setImageUrl(holder.info.getUri(), CommunityBaseActivity.getUnseeOptions());

        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
        // The tag carries the ImageInfo so the shared check listener knows which photo was
        // toggled.
        checkBox.setTag(holder.info);
        if (checkListener != null) {
            // Because the listener is set before setChecked below, binding a reused cell whose
            // checked state differs also calls the listener with this cell's ImageInfo.
            checkBox.setOnCheckedChangeListener(checkListener);
        }

        // The checked flag follows the selection list when one exists; the checkbox always
        // follows the checked flag.
        if (selected != null) {
            holder.info.setChecked(selected.contains(holder.info));
        }
        checkBox.setChecked(holder.info.getChecked());
        // Stored so code reading the cell's tag knows which grid position it shows.
        holder.position = position;
        holder.gifIcon.setVisibility(holder.info.getGif() ? View.VISIBLE : View.GONE);
        convertView.setTag(holder);
        return convertView;
    }
}
