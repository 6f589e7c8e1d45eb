/*
 * Backs a pinned-header list of installed apps grouped into sections, mapping each flat row
 * position through an AppGroupList. A row shows an app's name, version and size, an action button
 * chosen by its move state, and the group title on the first row of a titled group. Tapping the
 * action area opens that app's system settings and then notifies the listener. Scroll events
 * update the pinned header, whose state and text come from the group containing the given
 * position.
 */
package com.baidu.androidstore.clean.ui;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.appmanager.InstalledAppInfo;
import com.baidu.androidstore.widget.PinnedHeaderAdapter;
import com.baidu.androidstore.widget.PinnedSectionListView2;

import java.util.List;

public class MoveAppAdapter extends BaseAdapter implements AbsListView.OnScrollListener,
        PinnedHeaderAdapter {

    /**
     * Rows come from here; addGroup appends without notifying, so callers must call
     * notifyDataSetChanged themselves.
     */
    private AppGroupList groups = new AppGroupList();
    Context context;
    OnAppClickListener listener;
    /**
     * One instance is shared by all rows. The app is read from the action layout's tag, which
     * bindView sets.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InstalledAppInfo info = (InstalledAppInfo) v.getTag();
            AppManagerUtils.openAppSettings(context, info.getPackageName());
            if (listener != null) {
                listener.onAppClicked(info);
            }
        }
    };

    public MoveAppAdapter(Context context) {
        this.context = context;
    }

    /**
     * Applies the secondary header color and size from index title.length()+1 to the end. With
     * title Apps and summary \r\n12 items, the span starts at index 5, the \n, so Apps and the \r
     * keep the default style.
     */
    private SpannableString buildTitleSpan(String title, String summary) {
        int titleEnd = title.length() + 1;
        String text = title + summary;
        Resources resources = context.getResources();
        SpannableString subTitleSpanString = new SpannableString(text);
        int textLength = text.length();
        int secondTextColor = resources
                .getColor(R.color.color_header_secondary_text);
        int secondTextSize = resources
                .getDimensionPixelSize(R.dimen.dimen_header_secondary_text);
        subTitleSpanString.setSpan(new ForegroundColorSpan(secondTextColor),
                titleEnd, textLength, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        subTitleSpanString.setSpan(new AbsoluteSizeSpan(secondTextSize),
                titleEnd, textLength, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        return subTitleSpanString;
    }

    /**
     * Without a summary, returns the plain title; otherwise the title and the styled summary on
     * separate lines.
     */
    private CharSequence getGroupTitle(AppGroup group) {
        if (TextUtils.isEmpty(group.summary)) {
            return group.title;
        }
        return buildTitleSpan(group.title, "\r\n" + group.summary);
    }

    public InstalledAppInfo getApp(int position) {
        InstalledAppInfo app = groups.getApp(position);
        if (app == null)
            return null;
        return app;
    }

    public void clear() {
        groups.clear();
        notifyDataSetChanged();
    }

    @Override
    public void configurePinnedHeader(View headerView, int position, int alpha) {
        // position must fall inside a group, because the group found here is used without a null
        // check.
        AppGroup group = groups.findGroup(position);
        String s = group.title;
        TextView titleView = (TextView) headerView
                .findViewById(R.id.install_group_title);
        titleView.setText(getGroupTitle(group));
    }

    /**
     * position must fall inside a group, since both the app and its group are used without null
     * checks.
     */
    public void bindView(AppViewHolder holder, int position) {
        InstalledAppInfo app = getApp(position);

        holder.name.setText(app.name);
        holder.version.setText(app.versionName);
        holder.size.setText(app.sizeText);

        // move state 3 means the app cannot be moved
        if (app.getMoveState() == 3
                || app.isSystemApp()) {
            holder.actionLayout.setVisibility(View.GONE);
        } else if (app.getMoveState() == 2) {
            holder.actionLayout.setVisibility(View.VISIBLE);
            holder.actionButton.setImageResource(R.drawable.btn_move_right);
        } else if (app.getMoveState() == 1) {
            holder.actionLayout.setVisibility(View.VISIBLE);
            holder.actionButton.setImageResource(R.drawable.btn_move_left);
        }

        holder.actionLayout.setTag(app);
        if (!TextUtils.isEmpty(app.iconUrl)) {
            holder.icon.setPackageIcon(app.iconUrl);
        }
        // Example: for a titled group starting at position 4, row 4 shows the title and rows 5
        // onward hide it.
        AppGroup group = groups.findGroup(position);
        if (TextUtils.isEmpty(group.title)) {
            holder.groupTitle.setVisibility(View.GONE);
        } else {
            int appPos = groups.getOffsetInGroup(position);
            if (appPos > 0) {
                holder.groupTitle.setVisibility(View.GONE);
            } else {
                holder.groupTitle.setVisibility(View.VISIBLE);
                holder.groupTitle.setText(getGroupTitle(group));
            }
        }
    }

    public void setListener(OnAppClickListener listener) {
        this.listener = listener;
    }

    public void addGroup(String title, String summary, List<InstalledAppInfo> apps) {
        groups.addGroup(title, summary, apps);
    }

    // 0: no header, 1: header visible, 2: header pushed up by the next group
    @Override
    public int getPinnedHeaderState(int position) {
        // A group's last row returns 2 because position+1 belongs to another group, while the
        // list's final row returns 1 because position+1 is in no group. With groups at 0 to 2 and
        // 3 to 5, position 2 gives 2 and position 5 gives 1.
        AppGroup g = groups.findGroup(position);
        if (g == null || TextUtils.isEmpty(g.title)) {
            return 0;
        } else {
            AppGroup g2 = groups.findGroup(position + 1);
            if (g == g2 || g2 == null) {
                return 1;
            } else {
                return 2;
            }
        }
    }

    @Override
    public int getCount() {
        return groups.getCount();
    }

    @Override
    public Object getItem(int position) {
        return getApp(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only new rows are inflated and wired; recycled rows reuse the holder stored in the tag
        // and keep the shared click listener.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.listview_move_app_item, null);

            AppViewHolder holder = new AppViewHolder(convertView);
            convertView.setTag(holder);
            holder.actionLayout.setOnClickListener(clickListener);
        }
        AppViewHolder holder = (AppViewHolder) convertView.getTag();
        bindView(holder, position);

        return convertView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // The fragment registers this adapter as the list's scroll listener, and this forwards the
        // first visible position so the pinned header follows the group at the top.
        if (view != null && view instanceof PinnedSectionListView2) {
            ((PinnedSectionListView2) view).updatePinnedHeader(firstVisibleItem);
        }
    }
}
