/*
 * Feeds a ListView with APK files in two groups: installed plus upgradable packages first, then
 * uninstalled ones. Each group is headed by a title row and mirrored by a pinned header view laid
 * over the list. setData must run before rows are requested; it builds the SectionGroupIndexer,
 * sorts the lists and fills the flat items list in that order, which every range computation
 * relies on. getItemView binds rows through AppViewHolder, while getPinnedHeaderState,
 * updatePinnedHeader and showPinnedHeader move, show and rebind the pinned header during
 * scrolling. Selection lives both in each ApkFileInfo.selected flag and in selectedApps, and group
 * checkboxes carry a GroupTitleTag naming their group by a row position.
 */
package com.baidu.androidstore.tools.clean;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.ui.SectionGroup;
import com.baidu.androidstore.ui.SectionGroupIndexer;
import com.baidu.androidstore.ui.adapter.AppListCallback;
import com.baidu.androidstore.ui.adapter.BaseAppAdapter;
import com.baidu.androidstore.ui.adapter.ItemChangeListener;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.widget.ActionMoreItemView;
import com.baidu.androidstore.widget.PinnedHeaderAdapter;
import com.baidu.androidstore.widget.PinnedSectionListView2;
import com.baidu.androidstore.widget.TouchFilter;
import com.baidu.androidstore.widget.TouchInterceptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PackageListAdapter extends BaseAppAdapter implements
        AbsListView.OnScrollListener, PinnedHeaderAdapter {

    static final String TAG = PackageListAdapter.class.getSimpleName();

    /**
     * The three lists given to setData, kept after sorting; installed and upgradable sizes set the
     * boundary between the two groups.
     */
    private List<ApkFileInfo> uninstalledApps;

    private List<ApkFileInfo> installedApps;

    private List<ApkFileInfo> upgradableApps;

    /**
     * Total of the three list sizes from setData; isEnabled compares positions against it.
     */
    private int selectableCount;

    /**
     * Pinned header width and height, read from the view once and then reused while they stay
     * non-zero.
     */
    private int groupTitleWidth;

    private int groupTitleHeight;

    /**
     * Indexer and section the pinned header was last bound for; showPinnedHeader skips rebinding
     * when both match.
     */
    private SectionIndexer lastIndexer;

    /**
     * Initialised to -1; getPinnedHeaderState resets it to -1 before choosing a header mode.
     */
    private int lastSectionPosition = -1;

    /**
     * The pinned header view laid over the list; it holds its own group checkbox with a
     * GroupTitleTag.
     */
    private View groupTitleView;

    private SectionGroupIndexer indexer;

    /**
     * Selected items keyed by package name; rows and group checkboxes add and remove entries here,
     * and the row toggle reports its size.
     */
    final HashMap<String, ApkFileInfo> selectedApps;

    private final String installedTitle;

    private final String uninstalledTitle;

    private final String installedSummary;

    private final String uninstalledSummary;

    /**
     * Shared by row headers and the pinned header; only clicks on the group checkbox or its layout
     * are handled.
     */
    View.OnClickListener groupCheckClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.group_title_app_checked
                    || v.getId() == R.id.group_title_app_checked_layout) {
                clickGroupTitleCheckBox(v);
            }
        }

    };

    /**
     * Flat row list in the order installed, upgradable, uninstalled.
     */
    private final ArrayList<ApkFileInfo> items;

    private int pinnedSection = -1;

    /**
     * Both filters answer true for every event; they are installed on each row's group title
     * layout by AppViewHolder.
     */
    TouchFilter touchEventListener = new TouchFilter() {

        @Override
        public boolean onFilterTouch(MotionEvent ev) {
            return true;
        }
    };

    TouchInterceptor interceptTouchListener = new TouchInterceptor() {

        @Override
        public boolean onInterceptTouch(MotionEvent ev) {
            return true;
        }
    };

    public PackageListAdapter(Context context, ListView listView,
            View groupTitleView, AppListCallback appCallback,
            ItemChangeListener itemListener) {
        super(context, listView, appCallback);
        this.groupTitleView = groupTitleView;
        this.itemListener = itemListener;
        items = new ArrayList<ApkFileInfo>();
        selectedApps = new HashMap<String, ApkFileInfo>();
        // Until setData replaces it, the indexer holds one default SectionGroup with a count of 1.
        indexer = new SectionGroupIndexer(new SectionGroup[] {
            new SectionGroup()
        }, new int[] {
            1
        });

        installedTitle = context
                .getString(R.string.str_packagemanager_installed_title);
        uninstalledTitle = context
                .getString(R.string.str_packagemanager_uninstalled_title);
        installedSummary = context
                .getString(R.string.str_packagemanager_installed_summary);
        uninstalledSummary = context
                .getString(R.string.str_packagemanager_uninstalled_summary);
    }

    /**
     * Sets the selection of every item in the group containing position and updates selectedApps
     * to match, then redraws. The group is [0, installed + upgradable) for a position below that
     * sum, else [installed + upgradable, items.size()). Example: 3 installed, 2 upgradable and 4
     * uninstalled give [0, 5) for position 4 and [5, 9) for position 5.
     */
    private void refreshChildCheckBox(int position, boolean select) {
        Logger.d(TAG, "refreshChildCheckBox position = " + position
                + " select = " + select);
        int startPosition = 0;
        int endPosition = 0;
        if (position < installedApps.size() + upgradableApps.size()) {
            startPosition = 0;
            endPosition = installedApps.size() + upgradableApps.size();
        } else {
            startPosition = installedApps.size() + upgradableApps.size();
            endPosition = items.size();
        }
        Logger.d(TAG, "refreshChildCheckBox beginPosition = " + startPosition
                + " endPosition = " + endPosition);
        ApkFileInfo app;
        for (int i = startPosition; i < endPosition; i++) {
            app = items.get(i);
            app.selected = select;
            if (app.selected) {
                selectedApps.put(app.packageName, app);
            } else {
                selectedApps.remove(app.packageName);
            }
        }
        refresh();
    }

    /**
     * Toggles a whole group from its checkbox. The stored tag flag is flipped, not read from the
     * view, so the tag must have been set by bindGroupTitle or showPinnedHeader. Otherwise the
     * click is ignored.
     */
    private void clickGroupTitleCheckBox(View view) {
        Logger.d(TAG, "clickGroupTitleCheckBox");

        TrashCleanCustomCheckBox groupTitleCheckBox = null;

        // A click coming from the layout rather than the checkbox resolves to the checkbox inside
        // that layout.
        if (view instanceof TrashCleanCustomCheckBox) {
            groupTitleCheckBox = (TrashCleanCustomCheckBox) view;
        } else if (view != null) {
            View child = view.findViewById(R.id.group_title_app_checked);
            if (child instanceof TrashCleanCustomCheckBox) {
                groupTitleCheckBox = (TrashCleanCustomCheckBox) child;
            }
        }

        if (groupTitleCheckBox == null) {
            Logger.d(TAG, "clickGroupTitleCheckBox error groupTitleCheckBox is null");
            return;
        }

        GroupTitleTag tag = (GroupTitleTag) groupTitleCheckBox.getTag();
        if (tag == null) {
            Logger.d(TAG, "clickGroupTitleCheckBox getTag is null");
            return;
        }

        tag.checked = !tag.checked;
        groupTitleCheckBox.setChecked(tag.checked);

        // Children are updated first so that the pinned header re-check below sees the new
        // selections.
        refreshChildCheckBox(tag.position, tag.checked);
        refreshPinnedHeaderCheckBox(tag.position);
    }

    /**
     * Sets only the selected flag and leaves selectedApps untouched; a null list is ignored.
     */
    private void checkAll(List<ApkFileInfo> faileApps) {
        if (faileApps != null)
            for (ApkFileInfo apkFileInfo : faileApps) {
                apkFileInfo.selected = true;
            }
    }

    /**
     * Builds the header text from the section title, the section's row count and the formatted
     * byte total of the group that contains position. For a section of 5 rows the text reads the
     * title followed by " (5Apps/", the formatted size and ")".
     */
    private String getSectionTitle(int section, int position) {
        String sectionName = indexer.getTitle(section);
        long size = getSectionApkSize(position);
        String apkNum = UiUtils2.formatSize(size);
        sectionName += " (" + indexer.getCounts()[section] + "Apps/" + apkNum + ")";
        return sectionName;
    }

    final void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Used while a header is pinned at the top: if the pinned view has been moved away from top 0,
     * it is laid out at top 0 with its cached size.
     */
    private void layoutGroupTitle() {
        if (groupTitleView == null) {
            return;
        }
        if (groupTitleWidth == 0) {
            groupTitleWidth = groupTitleView.getWidth();
        }
        if (groupTitleHeight == 0) {
            groupTitleHeight = groupTitleView.getHeight();
        }
        int groupTitleLeft = groupTitleView.getLeft();
        int groupTitleTop = groupTitleView.getTop();
        if (groupTitleTop != 0) {
            groupTitleView.layout(groupTitleLeft, 0, groupTitleLeft
                    + groupTitleWidth, groupTitleHeight);
        }
    }

    /**
     * True when every item in the group of position is selected, using the same ranges as
     * refreshChildCheckBox. An empty range gives true, for example an upgradable-only and
     * installed-only total of 0 with no uninstalled rows.
     */
    final boolean isGroupChecked(int position) {
        Logger.d(TAG, "refreshGroupTitleCheckBox position = " + position);
        boolean checked = true;

        int beginPosition = 0;
        int endPosition = 0;

        if (position < installedApps.size() + upgradableApps.size()) {
            beginPosition = 0;
            endPosition = installedApps.size() + upgradableApps.size();
        } else {
            beginPosition = installedApps.size() + upgradableApps.size();
            endPosition = items.size();
        }
        Logger.d(TAG, "refreshGroupTitleCheckBox beginPosition = "
                + beginPosition + " endPosition = " + endPosition);

        for (int i = beginPosition; i < endPosition; i++) {
            if (!items.get(i).selected) {
                checked = false;
                break;
            }
        }
        return checked;
    }

    /**
     * Sums item sizes over the group of position, with the same two ranges as isGroupChecked.
     */
    private long getSectionApkSize(int position) {
        Logger.d(TAG, "getSectionApkSize position = " + position);
        long apkSize = 0L;

        int beginPosition = 0;
        int endPosition = 0;
        if (position < installedApps.size() + upgradableApps.size()) {
            beginPosition = 0;
            endPosition = installedApps.size() + upgradableApps.size();
        } else {
            beginPosition = installedApps.size() + upgradableApps.size();
            endPosition = items.size();
        }
        for (int i = beginPosition; i < endPosition; i++) {
            apkSize = apkSize + items.get(i).size;
        }

        return apkSize;
    }

    /**
     * Used when the next section's first row pushes the pinned header up. When the first visible
     * child's bottom is above the header's height, the header's top becomes bottom minus height.
     * Example: height 60 and bottom 20 give top -40, and bottom 60 or more gives top 0. The view
     * is laid out again only when its top changes.
     */
    private void layoutPinnedHeader() {
        if (listView == null) {
            return;
        }

        View firstView = listView.getChildAt(0);

        if (firstView == null) {
            return;
        }

        int groupTitleLeft = groupTitleView.getLeft();

        int fisrtViewBottom = firstView.getBottom();

        int firstViewHeight = firstView.getHeight();

        int groupTitleHeight = groupTitleView.getHeight();

        int groupTitleTop = 0;

        if (fisrtViewBottom < groupTitleHeight) {
            groupTitleTop = fisrtViewBottom - groupTitleHeight;
            int alpha = (groupTitleHeight + groupTitleTop) * 255
                    / groupTitleHeight;
        }
        if (groupTitleWidth == 0) {
            groupTitleWidth = groupTitleView.getWidth();
        }
        if (groupTitleView.getTop() != groupTitleTop) {
            groupTitleView.layout(groupTitleLeft, groupTitleTop, groupTitleLeft
                    + groupTitleWidth, groupTitleTop + groupTitleHeight);
        }
    }

    /**
     * Reuses a row when convertView carries a holder in its tag; otherwise it inflates an
     * ActionMoreItemView wrapping the package item layout and attaches a new holder. Only the
     * first row of a section shows the in-row group header.
     */
    @Override
    public View getItemView(final int position, View convertView,
            ViewGroup parent, boolean eventValue) {
        View view;
        final ApkFileInfo apkInfo = items.get(position);

        Object tag = null;
        if (convertView != null) {
            tag = convertView.getTag();
        }
        AppViewHolder holder;
        if (tag != null) {
            view = convertView;
            holder = (AppViewHolder) tag;
        } else {
            view = inflater.inflate(R.layout.listview_action_more_item_view,
                    parent, false);
            ((ActionMoreItemView) view)
                    .inflateLayout(R.layout.listview_packagemanager_item);
            holder = new AppViewHolder(PackageListAdapter.this, view);
            view.setTag(holder);
        }
        int section = indexer.getSectionForPosition(position);

        if (indexer.getPositionForSection(section) == position) {
            // The summary and the counted title swap names here: the counted title from
            // getSectionTitle goes to the title text and the indexer summary to the summary text,
            // as in showPinnedHeader.
            String groupTitleString = indexer.getSummary(section);
            String groupSummeryString = getSectionTitle(section, position);

            holder.setGroupTitleVisible(true);
            holder.bindGroupTitle(groupSummeryString, groupTitleString,
                    position);

        } else {
            holder.setGroupTitleVisible(false);
        }

        holder.bindData(apkInfo, position, eventValue);
        // Records which item this view shows, so that expandItem can tell whether the view has
        // since been recycled for another item.
        view.setTag(R.id.app_main_item_view, apkInfo);
        return view;
    }

    /**
     * The row view still showing apkInfo, or null once the list has given that row to another item.
     */
    public View expandItem(ApkFileInfo apkInfo, View view) {
        return view != null && view.getTag(R.id.app_main_item_view) == apkInfo ? view : null;
    }

    /**
     * Re-checks the pinned header checkbox after a selection change at position. It does so only
     * when the header's tag names a position in the same section, since the pinned header may be
     * showing the other group.
     */
    public void refreshPinnedHeaderCheckBox(int position) {
        Logger.d(TAG, "refreshPinnedHeaderCheckBox position = " + position);

        if (indexer == null) {
            Logger.d(TAG, "refreshPinnedHeaderCheckBox error mIndexer is null");
            return;
        }

        TrashCleanCustomCheckBox pinnedHeaderCheckBox = (TrashCleanCustomCheckBox) groupTitleView
                .findViewById(R.id.group_title_app_checked);
        GroupTitleTag tag = (GroupTitleTag) pinnedHeaderCheckBox.getTag();

        if (tag == null) {
            Logger.d(TAG,
                    "refreshPinnedHeaderCheckBox error groupTitleViewContext is null");
            return;
        }

        int groupTitleSection = indexer.getSectionForPosition(tag.position);
        int currentSection = indexer.getSectionForPosition(position);

        if (groupTitleSection != currentSection) {
            Logger.d(TAG, "refreshPinnedHeaderCheckBox error section is diff");
            return;
        }

        boolean isAllSelect = isGroupChecked(position);

        pinnedHeaderCheckBox.setChecked(isAllSelect);
        tag.checked = isAllSelect;
    }

    /**
     * Mode 1 lays the header at the top, mode 2 lets it be pushed up, and any other mode hides it.
     * showPinnedHeader then shows or hides it and, when visible, rebinds it for position.
     */
    public void updatePinnedHeader(int mode, int position) {
        boolean visble = false;

        switch (mode) {
            case 1: // header pinned at the top
                layoutGroupTitle();
                visble = true;
                break;
            case 2: // header pushed up by the next section
                layoutPinnedHeader();
                visble = true;
                break;
            default:
                break;
        }
        showPinnedHeader(visble, position);
    }

    /**
     * Left empty; header placement and binding happen in updatePinnedHeader instead.
     */
    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {

    }

    /**
     * Replaces all data. A section is added only for a non-empty group, so with no installed or
     * upgradable APKs the uninstalled section starts at index 0. The indexer is built from the
     * sizes alone, so sorting afterwards does not change section bounds. The lists are kept as
     * given, not copied.
     */
    public void setData(List<ApkFileInfo> uninstalled, List<ApkFileInfo> installed,
            List<ApkFileInfo> upgradable) {
        indexer = new SectionGroupIndexer();
        selectableCount = uninstalled.size() + installed.size() + upgradable.size();
        
        if (installed.size() > 0 || upgradable.size() > 0) {
          indexer.addSection(new SectionGroup(
                  installedTitle, installedSummary),
                  installed.size() + upgradable.size());
        }
        if (uninstalled.size() > 0) {
            indexer.addSection(new SectionGroup(
                    uninstalledTitle, uninstalledSummary), uninstalled.size());
        }
        indexer.buildIndex();
        CleanItemComparator comparator = new CleanItemComparator();
        Collections.sort(uninstalled, comparator);
        Collections.sort(installed, comparator);
        Collections.sort(upgradable, comparator);
        
        this.uninstalledApps = uninstalled;
        this.installedApps = installed;
        this.upgradableApps = upgradable;
        
      // Installed and upgradable entries start selected; uninstalled ones keep their own flag.
      checkAll(installed);
      checkAll(upgradable);

      // This order must match the section order added above and the ranges used by isGroupChecked,
      // refreshChildCheckBox and getSectionApkSize.
      items.clear();
      items.addAll(installed);
      items.addAll(upgradable);
      items.addAll(uninstalled);
    }

    /**
     * Shows or hides the pinned header and its shadow. When visible, it binds the title, summary
     * and checkbox for the section of position. position arrives as a list position that includes
     * header views, so those are subtracted first.
     */
    public void showPinnedHeader(boolean visible, int position) {
        if (groupTitleView == null) {
            return;
        }
        groupTitleView.setVisibility(visible ? View.VISIBLE : View.GONE);

        View shadow = groupTitleView
                .findViewById(R.id.packagemanager_group_title_shadow);
        if (shadow != null) {
            shadow.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        if (!visible) {
            return;
        }

        position -= listView.getHeaderViewsCount();

        int section = indexer.getSectionForPosition(position);

        // A new indexer from setData never matches lastIndexer, so new data always forces a
        // rebind. Within one indexer, checkbox changes reach the header through
        // refreshPinnedHeaderCheckBox instead.
        if (lastIndexer == indexer && pinnedSection == section) {
            return;
        }

        lastIndexer = indexer;
        pinnedSection = section;

        String sectionTitle = getSectionTitle(section, position);
        String sectionSummery = indexer.getSummary(section);

        TextView groupTitleText = (TextView) groupTitleView
                .findViewById(R.id.group_title_group_title);
        if (!TextUtils.isEmpty(sectionTitle) && sectionTitle != null) {
            groupTitleText.setText(sectionTitle);
            groupTitleText.setVisibility(View.VISIBLE);
        }

        TextView groupTitleSummeryText = (TextView) groupTitleView
                .findViewById(R.id.group_title_group_summery);
        if (!TextUtils.isEmpty(sectionSummery)
                && groupTitleSummeryText != null) {
            groupTitleSummeryText.setText(sectionSummery);
            groupTitleSummeryText.setVisibility(View.VISIBLE);

        }

        TrashCleanCustomCheckBox groupCheckBox = (TrashCleanCustomCheckBox) groupTitleView
                .findViewById(R.id.group_title_app_checked);

        groupCheckBox.setOnClickListener(groupCheckClickListener);

        boolean isAllSelected = isGroupChecked(position);

        // The tag is created once and then updated, so clicks on the pinned checkbox resolve to
        // the section now shown.
        GroupTitleTag tag = (GroupTitleTag) groupCheckBox.getTag();
        if (tag == null) {
            tag = new GroupTitleTag(PackageListAdapter.this,
                    position, isAllSelected);
        } else {
            tag.checked = isAllSelected;
            tag.position = position;
        }

        Logger.d(TAG, "pinnedHeaderVisible setChecked = " + tag.checked);
        groupCheckBox.setTag(tag);
        groupCheckBox.setChecked(tag.checked);
    }

    /**
     * Decides the pinned header mode for the first visible list position, including list header
     * views, and always returns -1. Positions inside the list's header views hide it. The last row
     * of a section that has a following section gives mode 2, and other rows give mode 1. Example:
     * with sections of 5 and 4 rows, item 4 is followed by section start 5, so it gets mode 2,
     * while a getPositionForSection result of -1 counts as no following section.
     */
    @Override
    public int getPinnedHeaderState(int position) {
        int itemPosition = position - listView.getHeaderViewsCount();

        if (itemPosition < 0) {
            updatePinnedHeader(0, position);
            return -1;
        }

        if (lastSectionPosition == -1 || lastSectionPosition != itemPosition) {
            lastSectionPosition = -1;

            int section = indexer
                    .getSectionForPosition(itemPosition);
            int nextSectionPosition = indexer
                    .getPositionForSection(section + 1);

            if (nextSectionPosition != -1
                    && itemPosition == nextSectionPosition - 1) {
                updatePinnedHeader(2, position);
            } else {
                updatePinnedHeader(1, position);
            }
        } else {
            updatePinnedHeader(0, position);
        }

        return -1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * selectableCount equals the total of all three lists after setData, so each row index within
     * items is enabled.
     */
    @Override
    public boolean isEnabled(int position) {
        return position < selectableCount;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Forwards the first visible position so a PinnedSectionListView2 can update its header;
        // other list types are ignored.
        if (view instanceof PinnedSectionListView2)
            ((PinnedSectionListView2) view).updatePinnedHeader(firstVisibleItem);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
