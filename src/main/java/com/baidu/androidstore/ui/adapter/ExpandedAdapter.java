/*
 * Shows apps as ranked, expanded rows using the expanded item layout and an AppBriefViewHolder,
 * which getView casts from the row tag and passes on as an AppViewHolder. Its bindView fills the
 * brief text and a "No." rank header and hides the logo and header button, then runs the shared
 * base binding for everything else. The first row gets the general padding whatever listType is.
 */
package com.baidu.androidstore.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.baidu.androidstore.R;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.utils.DeviceUtils;

import java.util.List;

public class ExpandedAdapter extends BaseAppListAdapter {

    public ExpandedAdapter(Context context, List<AppInfoOv> appList, int listType,
            OnClickListener clickListener) {
        super(context, appList, listType, clickListener);

        Resources res = context.getResources();
        // Replaces the padding the base constructor chose from listType.
        paddingTop = res.getDimensionPixelSize(R.dimen.dimen_padding_general);
    }

    @Override
    protected void bindView(AppInfoOv appInfoOv, AppViewHolder holder, int position) {
        AppBriefViewHolder h = (AppBriefViewHolder) holder;
        if (!DeviceUtils.isLowEndDevice()) {
            h.briefText.setText(appInfoOv.getBrief());
        } else {
            h.briefText.setVisibility(View.GONE);
        }

        // Ranks count down from the list size: with 10 apps, position 0 reads No.10 and position 9
        // reads No.1.
        String headerString = "No." + (getCount() - position);
        Resources res = context.getResources();
        int eLength = headerString.length();
        // Color and text size span the whole header string.
        SpannableString spannable = new SpannableString(headerString);
        int color = res.getColor(R.color.color_textview_text);
        int resId = res.getDimensionPixelSize(R.dimen.dimen_txt_size);
        spannable.setSpan(new ForegroundColorSpan(color), 0, eLength,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan(resId), 0, eLength,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        h.headerText.setText(spannable);

        h.logo.setVisibility(View.GONE);
        h.headerButton.setVisibility(View.GONE);

        super.bindView(appInfoOv, holder, position);
    }

    @Override
    public int getCount() {
        return appList == null ? 0 : appList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        AppBriefViewHolder holder = null;

        // A convertView is reused only when it already carries a holder; otherwise a fresh
        // expanded row is inflated.
        Object tag = convertView != null ? convertView.getTag() : null;
        if (tag != null) {
            view = convertView;
            holder = (AppBriefViewHolder) tag;
        } else {
            view = inflater.inflate(R.layout.listview_app_item_expanded_view, parent,
                    false);
            holder = new AppBriefViewHolder(view);
            view.setTag(holder);
        }

        Object o = appList.get(position);
        // Null or non-AppInfoOv entries leave the row unbound.
        if (o != null && o instanceof AppInfoOv) {
            if (holder != null) {
                AppInfoOv app = (AppInfoOv) o;
                bindView(app, holder, position);
            }
        }

        if (position == 0) {
            view.setPadding(0, paddingTop, 0, 0);
        } else {
            view.setPadding(0, 0, 0, 0);
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        // A single view type, so any recycled row may come back as convertView.
        return 1;
    }

}
