/*
 * Backs a sectioned list of installed apps. setApps splits the rows into a user-app section and a
 * system-app section, and getItemView draws a styled header, with the section's row count, only on
 * each section's first row. The first section's header can show three sort options; clicking one
 * updates sortMode and reports an action to the app manager. A SectionGroupIndexer maps positions
 * to sections for both the row headers and the pinned header, which onScroll refreshes through the
 * list view. Selection lives in a map keyed by package name, kept in step with each item's checked
 * flag.
 */
package com.baidu.androidstore.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.InstalledAppInfo;
import com.baidu.androidstore.ui.SectionGroup;
import com.baidu.androidstore.ui.SectionGroupIndexer;
import com.baidu.androidstore.utils.RootChecker;
import com.baidu.androidstore.widget.ActionMoreItemView;
import com.baidu.androidstore.widget.PinnedHeaderAdapter;
import com.baidu.androidstore.widget.PinnedSectionListView2;

import java.util.ArrayList;
import java.util.HashMap;

public class InstalledAppsAdapter extends BaseAppAdapter implements AbsListView.OnScrollListener,
        PinnedHeaderAdapter {
    /**
     * Replaced with a new instance on every setApps call, which also invalidates the pinned-header
     * cache below through the identity check.
     */
    private SectionGroupIndexer sections;
    /**
     * lastIndexer and lastSection cache what configurePinnedHeader last drew, so the header is
     * rebound only when the section or the indexer changes.
     */
    private SectionIndexer lastIndexer;
    private int lastHeaderPos = -1;
    private int lastSection = -1;
    /**
     * Sort option: 2 and 3 select the frequency and size options, and any other value highlights
     * the default option.
     */
    int sortMode;

    private final ArrayList<InstalledAppInfo> apps;
    private final String myAppsTitle, systemAppsTitle, systemAppSummary;
    final HashMap<String, InstalledAppInfo> selectedApps;
    /**
     * Number of rows from the top list; these rows come first in apps, so isEnabled treats
     * positions below this count as enabled.
     */
    private int topCount;
    /**
     * Highest position getItemView has been asked for so far.
     */
    private int maxPosition;
    final boolean rooted;

    public InstalledAppsAdapter(Context context, ListView listView, AppListCallback appManager,
                                ItemChangeListener listener,
                                int sortType) {
        super(context, listView, appManager);
        sortMode = sortType;
        itemListener = listener;
        apps = new ArrayList<InstalledAppInfo>();
        selectedApps = new HashMap<String, InstalledAppInfo>();
        // Until setApps runs, the indexer holds one default group counted as one row, so section
        // lookups have data to work on.
        sections = new SectionGroupIndexer(new SectionGroup[] {new SectionGroup()},
                new int[] {
                    1
                });
        myAppsTitle = context.getString(R.string.str_my_apps);
        systemAppsTitle = context.getString(R.string.str_system_apps);
        // The system-section summary text depends on whether root is granted; the same check is
        // stored in rooted for selectAll.
        if (RootChecker.isRootGranted(this.context)) {
            systemAppSummary = context.getString(R.string.str_system_app_summary_rooted);

        } else {
            systemAppSummary = context.getString(R.string.str_system_app_summary_unrooted);
        }
        rooted = RootChecker.isRootGranted(this.context);
    }

    /**
     * Appends the count text to the title and styles it with the secondary colour and size.
     * Because size begins with a space, the span starts one character past the title: "My apps"
     * plus " (12)" gives "My apps (12)", styled from index 8 to 12, which is "(12)".
     */
    private SpannableString buildHeaderTitle(String headerTitle, String size) {
        int separatorPos = headerTitle.length() + 1;
        String title = headerTitle + size;
        Resources resources = context.getResources();
        SpannableString spannedTitle = new SpannableString(title);
        int titleLength = title.length();
        int color = resources.getColor(R.color.color_header_secondary_text);
        int textSize = resources.getDimensionPixelSize(R.dimen.dimen_header_secondary_text);
        spannedTitle.setSpan(new ForegroundColorSpan(color), separatorPos, titleLength,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannedTitle.setSpan(new AbsoluteSizeSpan(textSize), separatorPos, titleLength,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannedTitle;
    }

    /**
     * Records the new sort mode, returns the previously highlighted option to black on the normal
     * background, and highlights the new one in orange.
     */
    private void selectRankOption(int option, TextView textView, TextView oldTextView) {
        sortMode = option;
        if (oldTextView != null) {
            oldTextView.setTextColor(Color.BLACK);
            oldTextView.setBackgroundResource(R.drawable.rank_normal);
        }
        textView.setTextColor(context.getResources().getColor(R.color.color_orange_text_color));
        textView.setBackgroundResource(R.drawable.rank_selected);
    }

    /**
     * For a type-1 header, inflates the sort-option stub the first time a holder needs it and
     * wires the three options; otherwise it only hides the stub's layout. The click listeners are
     * made once per holder, so they report the position and info from the bind that inflated the
     * stub.
     */
    private void bindRankHeader(int headerType, final AppItemViewHolder holder, final int position,
            final InstalledAppInfo info) {
        if (headerType == 1)
        {
            if (holder.contentLayout == null)
            {
                holder.contentLayout = (LinearLayout) holder.rankedByStub.inflate();
                holder.subtitleView = (TextView) holder.contentLayout
                        .findViewById(R.id.tv_rank_by_default);
                holder.subtitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clicking the option that is already active does nothing; otherwise it
                        // reports action 14, 15 or 16 for sort modes 1, 2 and 3.
                        if (sortMode != 1) {
                            selectRankOption(1, holder.subtitleView, holder.extraView);
                            holder.extraView = holder.subtitleView;
                            appManager.onItemAction(holder.itemView, position,
                                    14,
                                    info);
                        }
                    }
                });
                holder.infoView = (TextView) holder.contentLayout
                        .findViewById(R.id.tv_rank_by_frequency);
                holder.infoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (sortMode != 2) {
                            selectRankOption(2, holder.infoView, holder.extraView);
                            holder.extraView = holder.infoView;
                            appManager.onItemAction(holder.itemView, position,
                                    15,
                                    info);
                        }
                    }
                });
                holder.summaryView = (TextView) holder.contentLayout
                        .findViewById(R.id.tv_rank_by_size);
                holder.summaryView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (sortMode != 3) {
                            selectRankOption(3, holder.summaryView, holder.extraView);
                            holder.extraView = holder.summaryView;
                            appManager.onItemAction(holder.itemView, position,
                                    16,
                                    info);
                        }
                    }
                });
            } else {
                holder.contentLayout.setVisibility(View.VISIBLE);
            }
            // extraView holds the highlighted option; it is reset before a new one is chosen from
            // sortMode so that only one stays highlighted.
            if (holder.extraView != null) {
                holder.extraView.setTextColor(Color.BLACK);
                holder.extraView.setBackgroundResource(R.drawable.rank_normal);
            }
            switch (sortMode) {
                case 2:
                    holder.extraView = holder.infoView;
                    break;
                case 3:
                    holder.extraView = holder.summaryView;
                    break;
                default:
                    holder.extraView = holder.subtitleView;
                    break;
            }
            holder.extraView.setTextColor(
                    context.getResources().getColor(R.color.color_orange_text_color));
            holder.extraView.setBackgroundResource(R.drawable.rank_selected);
        } else if (holder.contentLayout != null) {
            holder.contentLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, boolean hasDivider) {
        AppItemViewHolder holder;
        // Tracks the furthest row drawn, exposed through getMaxPosition.
        if (maxPosition < position) {
            maxPosition = position;
        }
        InstalledAppInfo info = apps.get(position);
        // A recycled view with no holder tag is treated like a missing view and inflated again.
        Object tag = convertView != null ? convertView.getTag() : null;
        if (tag != null) {
            holder = (AppItemViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.listview_action_more_item_view, parent, false);
            ActionMoreItemView itemView = (ActionMoreItemView) convertView;
            itemView.inflateLayout(R.layout.listview_install_item);
            holder = new AppItemViewHolder(this, convertView);
            convertView.setTag(holder);
        }
        int sectionPosition = sections.getSectionForPosition(position);
        // The header is drawn only when this row is the first position of its section; other rows
        // hide the title, summary and sort options that a recycled view may still show.
        if (sections.getPositionForSection(sectionPosition) == position) {
            String sectionTitle = sections.getTitle(sectionPosition);
            String sectionSummary = sections.getSummary(sectionPosition);
            String size = new StringBuilder().append(" (").append(sections.getCounts()[sectionPosition])
                    .append(")")
                    .toString();
            int headerType = sections.getType(sectionPosition);
            holder.groupTitle.setVisibility(View.VISIBLE);
            holder.groupTitle.setText(buildHeaderTitle(sectionTitle, size));
            if (TextUtils.isEmpty(sectionSummary)) {
                holder.groupSummary.setVisibility(View.GONE);
            } else {
                holder.groupSummary.setVisibility(View.VISIBLE);
                holder.groupSummary.setText(sectionSummary);
            }
            bindRankHeader(headerType, holder, position, info);
        } else {
            holder.groupTitle.setVisibility(View.GONE);
            holder.groupSummary.setVisibility(View.GONE);
            if (holder.contentLayout != null) {
                holder.contentLayout.setVisibility(View.GONE);
            }
        }
        holder.bindData(info, position, hasDivider);
        // Tags the view with its app under a separate key, so the holder tag stays in place.
        convertView.setTag(R.id.app_main_item_view, info);
        return convertView;
    }

    public HashMap<String, InstalledAppInfo> getSelectedApps() {
        return selectedApps;
    }

    public void setSortMode(int i) {
        sortMode = i;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        // Converts the list position to an adapter position by subtracting the list's header
        // views.
        int sectionPosition = position - listView.getHeaderViewsCount();
        int section = sections.getSectionForPosition(sectionPosition);

        // Comparing the indexer by identity forces a rebind after setApps, even if the section
        // index is unchanged.
        if (lastIndexer != sections || lastSection != section) {
            lastIndexer = sections;
            lastSection = section;
            String titleString = sections.getTitle(section);
            String size = " (" + sections.getCounts()[section] + ")";
            int mode = sections.getType(section);

            TextView textView = (TextView) header.findViewById(R.id.install_group_title);
            TextView descriptionView = (TextView) header.findViewById(R.id.install_group_summary);
            textView.setText(buildHeaderTitle(titleString, size));
            descriptionView.setText(sections.getSummary(section));
            LinearLayout ll = (LinearLayout) header.findViewById(R.id.ll_install_ranked_by);
            // In section type 1 the sort-option row replaces the summary; in other types the
            // summary is shown. The layout may be absent from the header view, in which case
            // visibility is left as it is.
            if (ll != null) {
                if (mode == 1)
                {
                    ll.setVisibility(View.VISIBLE);
                    descriptionView.setVisibility(View.GONE);
                }
                else {
                    ll.setVisibility(View.GONE);
                    descriptionView.setVisibility(View.VISIBLE);

                }
            }

        }
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only the user-app rows, which come first, are enabled; system-app rows are not enabled.
     */
    @Override
    public boolean isEnabled(int position) {
        return position < topCount;
    }

    /**
     * Looks up the entry by package name and unchecks the stored instance, which need not be the
     * same object as info. Unknown packages are ignored.
     */
    public void deselectApp(InstalledAppInfo info) {
        String packageName = info.packageName;
        InstalledAppInfo selected = selectedApps.get(info.packageName);
        if (selected != null) {
            selectedApps.remove(packageName);
            selected.setChecked(false);
        }
    }

    /**
     * Builds the sections before filling apps, in the same top-then-bottom order. For example, 5
     * user apps and 3 system apps give sections of 5 and 3 rows over 8 positions. An empty list
     * adds no section. The selection map is left as it is.
     */
    public void setApps(ArrayList<InstalledAppInfo> topList,
                        ArrayList<InstalledAppInfo> bottomList) {
        sections = new SectionGroupIndexer();
        topCount = topList.size();
        if (topList.size() > 0) {
            sections.addSection(new SectionGroup(myAppsTitle, null,
                    1),
                    topList.size());
        }
        if (bottomList.size() > 0) {
            sections.addSection(new SectionGroup(systemAppsTitle, systemAppSummary,
                    2), bottomList.size());
        }
        sections.buildIndex();
        apps.clear();
        apps.addAll(topList);
        apps.addAll(bottomList);
    }

    public int getMaxPosition() {
        return maxPosition;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Only a PinnedSectionListView2 can redraw the pinned header; other list views are
        // ignored.
        if (view instanceof PinnedSectionListView2) {
            ((PinnedSectionListView2) view).updatePinnedHeader(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Returns 0 for positions inside the list's own headers, 2 for the last row before the next
     * section starts, and 1 otherwise. With sections of 5 and 3 rows, position 4 is one before the
     * next section's start of 5 and gives 2, while position 2 gives 1.
     */
    @Override
    public int getPinnedHeaderState(int position) {
        position -= listView.getHeaderViewsCount();
        int res;
        if (position < 0
                || (lastHeaderPos != -1
                && lastHeaderPos == position)) {
            res = 0;
        } else {
            lastHeaderPos = -1;
            int section = sections.getSectionForPosition(position);
            int nextSectionPosition = sections.getPositionForSection(section + 1);
            // A next-section position of -1 is treated as having no following section, so the
            // pinned header is not pushed.
            if (nextSectionPosition != -1
                    && position == nextSectionPosition - 1) {
                res = 2;
            } else {
                res = 1;
            }
        }
        return res;
    }

    /**
     * Checks every app and adds it to the map, except system apps when root is not granted. Apps
     * with the same package name share one map entry, and the last one added wins.
     */
    public void selectAll() {
        for (InstalledAppInfo info : apps)
        {
            if (info.isSystemApp() && !rooted) {
                continue;
            }
            info.setChecked(true);
            selectedApps.put(info.packageName, info);
        }
    }

    /**
     * Unchecks each selected item before the map is cleared, because the checked flag on each item
     * is kept separately from the map.
     */
    public void clearSelection() {
        for (InstalledAppInfo info : selectedApps.values()) {
            info.setChecked(false);
        }
        selectedApps.clear();

    }
}
