/*
 * Adapter for the app update list. It holds a flat list of update entries split into titled
 * sections by a SectionGroupIndexer, and it supplies a pinned section header. setItemsWithSections
 * puts priority entries first and the rest after, with one section for each non-empty group.
 * setItems replaces only the entries, while setIgnoreList also resets the indexer. getItemView
 * picks one of two row layouts depending on whether the entry auto-installs. It shows a styled
 * "title (count)" header on the first row of each section and then applies paddingMode. onScroll
 * drives PinnedSectionListView2, which calls getPinnedHeaderState and configurePinnedHeader; both
 * first subtract the ListView's header views to turn list positions into item positions.
 */
package com.baidu.androidstore.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppUpdateInfo;
import com.baidu.androidstore.ui.SectionGroup;
import com.baidu.androidstore.ui.SectionGroupIndexer;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.widget.PinnedHeaderAdapter;
import com.baidu.androidstore.widget.PinnedSectionListView2;

import java.util.ArrayList;

/**
 * Update app list adapter
 */
public class UpdateAdapter extends BaseAppAdapter implements AbsListView.OnScrollListener, PinnedHeaderAdapter {

    static final String TAG = UpdateAdapter.class.getSimpleName();

    // 1: side padding, 2: no padding with white background, otherwise no padding
    int paddingMode;
    /**
     * The context exactly as passed to the constructor, used for strings and the white background.
     * buildSectionTitle uses the inherited context field instead.
     */
    final Context ownContext;
    /**
     * Section k covers counts[k] consecutive entries of this list, in order, so the list and
     * sectionIndexer must be filled together.
     */
    private final ArrayList<AppUpdateInfo> items;
    private String currentGroupTitle;

    private String moreTitle;
    private final String allTitle;
    private final String ignoreTitle;
    private int lastPosition = -1;
    boolean headerEnabled = true;
    private boolean sectionHeaderEnabled = true;
    /**
     * Together with lastSection, records what the pinned header last showed. Comparing the indexer
     * by identity catches a replacement even when the section number stays the same.
     */
    private SectionIndexer lastIndexer;
    private SectionGroupIndexer sectionIndexer;

    private int lastSection = -1;

    public UpdateAdapter(final Context context, ListView listView, AppListCallback actionCallback, ItemChangeListener itemListener) {
        super(context, listView, actionCallback);
        this.ownContext = context;
        this.itemListener = itemListener;
        items = new ArrayList<AppUpdateInfo>();
        SectionGroup sectionGroup = new SectionGroup();
        // Until items are set, the indexer holds one group built without a title, counted as one
        // position.
        sectionIndexer = new SectionGroupIndexer(new SectionGroup[]{sectionGroup},
                new int[]{1});
        allTitle = context.getString(R.string.str_update_title);
        moreTitle = context.getString(R.string.str_more_update_title);
        ignoreTitle = context.getString(R.string.str_update_ignore_title);
        // Side padding is the default mode.
        paddingMode = 1;

    }

    private SpannableString buildSectionTitle(String major, String minor) {
        // The styled part starts one character after major, which skips the leading space of
        // minor. For example, "Updates" plus " (3)" gives "Updates (3)" with length 11, and the
        // span 8 to 11 covers "(3)". An empty minor would put the start past the end, and setSpan
        // would throw.
        int beginPos = major.length() + 1;
        String item = major + minor;
        Resources resources = context.getResources();
        SpannableString span = new SpannableString(item);
        int length = item.length();
        int colorId = resources.getColor(R.color.color_header_secondary_text);
        int fontSize = resources.getDimensionPixelSize(R.dimen.dimen_header_secondary_text);
        span.setSpan(new ForegroundColorSpan(colorId), beginPos, length,
                SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(fontSize), beginPos, length,
                SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    public int getItemPosition(AppUpdateInfo appUpdateInfo) {
        // Uses equals and returns -1 when the entry is absent.
        return items.indexOf(appUpdateInfo);
    }

    @SuppressLint("NewApi")
    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, boolean divider) {
        AppUpdateInfo updateInfo = items.get(position);
        Object contextObj = null;
        if (convertView != null) {
            contextObj = convertView.getTag();
        }
        int secIndex = sectionIndexer.getSectionForPosition(position);
        // Auto-install entries use the download row layout with an expand holder, and all others
        // use the update row layout. A recycled view whose tag is the other holder type is not
        // reused; a new row is inflated instead.
        if (updateInfo.isAutoInstall()) {
            AppUpdateExpandHolder holder;
            if (contextObj != null && contextObj instanceof AppUpdateExpandHolder) {
                holder = (AppUpdateExpandHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.listview_download_item, parent, false);
                holder = new AppUpdateExpandHolder(this, convertView);
                convertView.setTag(holder);
            }
            // A row shows the title when it is the start of its section. With counts {2, 3}, rows
            // 0 and 2 show titles.
            boolean groupTitle = sectionHeaderEnabled && sectionIndexer
                    .getPositionForSection(secIndex) == position;
            if (groupTitle) {
                // The title stub is inflated once per row view. Later reuse only finds the title
                // text again inside the kept container.
                if (holder.secondaryStub == null) {
                    holder.secondaryStub = (ViewStub) convertView
                            .findViewById(R.id.vs_download_listview_group_title);
                    holder.containerView = holder.secondaryStub.inflate();
                }
                holder.titleText = (TextView) holder.containerView.findViewById(R.id.install_group_title);
                currentGroupTitle = sectionIndexer
                        .getTitle(secIndex);
                // The leading space is required by the offset in buildSectionTitle.
                String items = " (" + sectionIndexer.getCounts()[secIndex] + ")";
                holder.titleText.setVisibility(View.VISIBLE);
                SpannableString span = buildSectionTitle(currentGroupTitle, items);
                holder.titleText.setText(span);
                holder.titleText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
            } else if (holder.titleText != null) {
                holder.titleText.setVisibility(View.GONE);
            }
            holder.bindData(updateInfo, position, divider);
        } else {
            AppUpdateHolder holder;
            if (contextObj != null && contextObj instanceof AppUpdateHolder) {
                holder = (AppUpdateHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.listview_update_item, parent, false);
                holder = new AppUpdateHolder(this, convertView);
                convertView.setTag(holder);
            }
            boolean groupTitle = sectionHeaderEnabled && sectionIndexer
                    .getPositionForSection(secIndex) == position;
            if (groupTitle) {
                // The update row layout has its own stub id, but the title text inside uses the
                // same id as in the download layout.
                if (holder.secondaryStub == null) {
                    holder.secondaryStub = (ViewStub) convertView
                            .findViewById(R.id.vs_listview_group_title);
                    holder.containerView = holder.secondaryStub.inflate();
                }
                holder.titleText = (TextView) holder.containerView.findViewById(R.id.install_group_title);
                currentGroupTitle = sectionIndexer
                        .getTitle(secIndex);
                String items = " (" + sectionIndexer.getCounts()[secIndex] + ")";
                holder.titleText.setVisibility(View.VISIBLE);
                SpannableString span = buildSectionTitle(currentGroupTitle, items);
                holder.titleText.setText(span);
                holder.titleText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
            } else if (holder.titleText != null) {
                holder.titleText.setVisibility(View.GONE);
            }
            holder.bindData(updateInfo, position, divider);
        }
        // Stores the entry under a keyed tag so that it does not replace the holder stored as the
        // plain tag.
        convertView.setTag(R.id.app_main_item_view, updateInfo);

        if (paddingMode == 2) {
            convertView.setPadding(0, 0, 0, 0);
            Resources res = ownContext.getResources();
            Drawable backDrawable = res.getDrawable(R.color.white);
            // setBackground exists only from API 16, so older versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                convertView.setBackground(backDrawable);
            } else {
                convertView.setBackgroundDrawable(backDrawable);
            }
        } else if (paddingMode == 1) {
            // Mode 1 applies the inherited itemPadding on both sides. Any mode other than 1 or 2
            // clears padding without changing the background.
            convertView.setPadding(itemPadding, 0, itemPadding, 0);
        } else {
            convertView.setPadding(0, 0, 0, 0);
        }

        return convertView;
    }

    public void setPaddingMode(int mode) {
        paddingMode = mode;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        // List positions include the ListView's header views, which the indexer does not count.
        int realPosition = position - listView.getHeaderViewsCount();
        int secIndex = sectionIndexer.getSectionForPosition(realPosition);
        // The header text is rebuilt only when the section or the indexer has changed, so
        // scrolling inside a section does no work.
        if (lastIndexer != sectionIndexer || lastSection != secIndex) {
            lastIndexer = sectionIndexer;
            lastSection = secIndex;
            String sectionTitle = sectionIndexer.getTitle(secIndex);
            // A null title leaves the header's previous text in place.
            if (sectionTitle != null) {
                String items = " (" + sectionIndexer.getCounts()[secIndex] + ")";
                TextView titleText = (TextView) header.findViewById(R.id.install_group_title);
                SpannableString span = buildSectionTitle(sectionTitle, items);
                titleText.setText(span);
            }
        }
    }

    /**
     * The current sectionIndexer is kept, so section counts stay as they were built for the
     * earlier entries.
     */
    public void setItems(ArrayList<AppUpdateInfo> updatedApps) {
        items.clear();
        items.addAll(updatedApps);
    }

    @SuppressLint("NewApi")
    public void setItemsWithSections(ArrayList<AppUpdateInfo> priorityItems,
                                     ArrayList<AppUpdateInfo> subroutineItems) {
        items.clear();
        // With no priority entries, the remaining group gets the normal update title rather than
        // the "more" title.
        if (priorityItems.isEmpty()) {
            moreTitle = ownContext.getString(R.string.str_normal_update_title);
        } else {
            moreTitle = ownContext.getString(R.string.str_more_update_title);
        }
        // Empty groups add no section. For example, 2 priority entries and 3 others give counts
        // {2, 3}, with entries 0–1 and then 2–4. buildIndex runs after every addSection.
        sectionIndexer = new SectionGroupIndexer();
        if (!priorityItems.isEmpty()) {
            sectionIndexer.addSection(new SectionGroup(allTitle), priorityItems.size());
            items.addAll(priorityItems);
        }
        if (!subroutineItems.isEmpty()) {
            sectionIndexer.addSection(new SectionGroup(moreTitle), subroutineItems.size());
            items.addAll(subroutineItems);
        }
        sectionIndexer.buildIndex();
    }

    public void setSectionHeaderEnabled(boolean sectionHeaderEnabled) {
        this.sectionHeaderEnabled = sectionHeaderEnabled;
    }

    @Override
    public int getPinnedHeaderState(int position) {
        position = position - listView.getHeaderViewsCount();
        // Positions inside the ListView header area return 0.
        if (position < 0) {
            return 0;
        }
        // While lastPosition is set and equals this position, 0 is returned. Any other position
        // clears it first.
        if (lastPosition != -1) {
            if (lastPosition != position) {
                lastPosition = -1;
            } else {
                return 0;
            }
        }
        int realPosition = position;
        int section = sectionIndexer.getSectionForPosition(realPosition);
        // The code treats -1 as no following section. With counts {2, 3}, position 1 is just
        // before section start 2 and returns 2, while position 4 has no next section and returns
        // 1.
        int nextSectionPosition = sectionIndexer.getPositionForSection(section + 1);
        if (nextSectionPosition != -1 && realPosition == nextSectionPosition - 1) {
            return 2;
        }
        return 1;
    }

    /**
     * Null or empty input leaves items and sections unchanged. Otherwise the items are replaced
     * and a fresh SectionGroupIndexer with no sections is used.
     */
    public void setIgnoreList(ArrayList<AppUpdateInfo> ignoreList) {
        Logger.d(TAG, "setIgnoreLIst");
        if (ignoreList == null || ignoreList.isEmpty()) {
            Logger.d(TAG, "setIgnoreLIst error");
            return;
        }
        items.clear();
        items.addAll(ignoreList);
        sectionIndexer = new SectionGroupIndexer();
    }

    public void setHeaderEnabled(boolean headerEnabled) {
        this.headerEnabled = headerEnabled;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // A position past the end returns null instead of throwing.
        return position >= items.size() ? null : items
                .get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so the same entry can get a different id after the items change.
        return position;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Only a PinnedSectionListView2 gets header updates. The raw firstVisibleItem, header
        // views included, is passed on, and the callbacks subtract those header views themselves.
        if (view instanceof PinnedSectionListView2) {
            if (sectionIndexer != null) {
                ((PinnedSectionListView2) view).updatePinnedHeader(firstVisibleItem);
            }
        }
    }
}
