/*
 * Backs the hot category list, where each row shows a category's icon and name plus two featured
 * apps, each with a name, icon, size and download control. getView inflates a row or reuses one
 * holding a HotCategoryHolder, bindCategory fills the category part, and bindAppItem fills each
 * app slot. One shared click listener is set on the category area, both app areas and the download
 * containers. Each of those views is tagged with its category or app object, so the listener can
 * tell from getTag what was clicked. getCount returns 0 while categories is null, but getView
 * needs inflater and categories to be set.
 */
package com.baidu.androidstore.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baidu.androidstore.R;
import com.baidu.androidstore.model.AppCategoryOv;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.utils.format.SizeFormatter;

import java.util.List;

/**
 * listview adapter for Hot Category list page.
 */
public class HotCategoryAdapter extends BaseAdapter {

    private List<AppCategoryOv> categories;
    private LayoutInflater inflater;
    private View.OnClickListener clickListener;

    private void bindCategory(AppCategoryOv category, HotCategoryHolder holder) {
        // Load icon ,setup title and bind to click listener
        holder.iconView.setImageUrl(category.getIconUrl());
        holder.categoryLayout.setOnClickListener(clickListener);
        // The category object is what a click on the category area hands back through getTag.
        holder.categoryLayout.setTag(category);
        String name = category.getName();
        if (!TextUtils.isEmpty(name)) {
            holder.nameView.setText(name);
            holder.nameView.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so a missing name takes up no space in the row.
            holder.nameView.setVisibility(View.GONE);
        }
        // bind first app data
        AppInfoOv firstApp = category.getFirstApp();
        holder.appLayout1.setOnClickListener(clickListener);
        // The app object becomes the tag for clicks on the whole app area. A null app fails in
        // bindAppItem, which reads it without a check.
        holder.appLayout1.setTag(firstApp);
        bindAppItem(holder.appHolder1, firstApp);

        // bind second app data
        AppInfoOv secondApp = category.getSecondApp();
        holder.appLayout2.setOnClickListener(clickListener);
        holder.appLayout2.setTag(secondApp);
        bindAppItem(holder.appHolder2, secondApp);
    }

    private void bindAppItem(AppGridViewHolder holder, AppInfoOv app) {
        holder.nameText.setText(app.getName());
        // Only an app with a non-empty getDownloadInner value gets a working download button. Its
        // rank is set to -1 before UiUtils2 updates the button and progress bar.
        if (!TextUtils.isEmpty(app.getDownloadInner())) {
            app.setRank(-1);
            UiUtils2.updateDownloadButton(app, holder.installButton,
                    holder.progressBar);
            holder.downloadContainer.setOnClickListener(clickListener);
            // The container holds two tags, the value 0 under the btn_app_install key and the app
            // as its plain tag, so the shared listener can read both.
            holder.downloadContainer.setTag(
                    R.id.btn_app_install, 0);
            holder.downloadContainer.setTag(app);
        } else {
            // This branch only makes the container unclickable. A listener and tags left by an
            // earlier bind on a recycled row remain set.
            holder.downloadContainer.setClickable(false);
        }
        String url = app.getIcon();
        if (!TextUtils.isEmpty(url)) {
            holder.icon.setImageUrl(url);
        } else {
            // An empty string is passed instead of skipping the call, so a recycled cell gets its
            // image url reset as well.
            holder.icon.setImageUrl("");
        }
        String sizeText = SizeFormatter.format(app.getSize());
        holder.sizeText.setText(sizeText);
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public Object getItem(int position) {
        // Null and bounds checks make getItem return null instead of throwing. getView indexes the
        // list without such checks.
        if (categories == null || position < 0 || position >= categories.size()) {
            return null;
        }
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        HotCategoryHolder holder;
        if (rowView == null) {
            rowView = inflater.inflate(
                    R.layout.listview_hot_category_item_view,
                    parent, false);
            holder = new HotCategoryHolder(this, rowView);
            rowView.setTag(holder);
        } else {
            holder = (HotCategoryHolder) rowView.getTag();
        }
        // No bounds check here: the list must contain this position.
        AppCategoryOv category = categories.get(position);
        bindCategory(category, holder);
        return rowView;
    }

}
