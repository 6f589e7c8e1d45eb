/*
 * Shows all artists in an alphabetical list with pinned letter headers and a fast-scroll bar at
 * the side. onCreateView starts an ArtistListTask and then builds a SectionedListAdapter. The
 * adapter groups artists by the first character of their name and holds the same letters list the
 * bar later receives. When the task succeeds, the callback fills the adapter and gives the bar the
 * list height, the letters and the row count. On each scroll the bar's top margin is recomputed
 * from an estimated scroll offset. When the bar is used, the widget asks for the current section
 * and scrolls the list to the chosen one.
 */
package com.baidu.androidstore.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.model.ArtistInfoOv;
import com.baidu.androidstore.request.ArtistListTask;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.ui.adapter.AdapterBuilder;
import com.baidu.androidstore.ui.adapter.ItemSelectionListener;
import com.baidu.androidstore.ui.adapter.SectionKeyProvider;
import com.baidu.androidstore.ui.adapter.SectionedListAdapter;
import com.baidu.androidstore.widget.FastListViewWidget;
import com.baidu.androidstore.widget.OnSectionChangeListener;
import com.baidu.androidstore.widget.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class AllPerformersFragment extends BaseFragment {

    TextView letterToast;
    FastListViewWidget fastListWidget;
    PinnedSectionListView listView;

    /**
     * Last key reported by the adapter's selection listener; letterListener writes it together
     * with the toast text.
     */
    String currentLetter;

    ArtistListTask loader;
    SectionedListAdapter<ArtistInfoOv> adapter;
    /**
     * The adapter (through setSectionKeys) and the fast-scroll bar (through setSections) both
     * receive this same list object, so both work from the same keys.
     */
    List<String> letters = new ArrayList<String>();

    /**
     * Handed to the ArtistListTask in loadData together with loaderListener.
     */
    private Handler handler = new Handler();

    private TaskCallback loaderListener = new TaskCallback() {

        @Override
        public void onSuccess(int id) {
            // onSuccess uses adapter and fastListWidget, which exist only after setupList, and
            // setupList runs right after loadData starts the request.
            setEmptyState(true);
            List<ArtistInfoOv> list = loader.getArtists();
            adapter.setData(list);
            adapter.notifyDataSetChanged();
            // The row count passed here counts every adapter row; computeItemHeight treats the
            // rows beyond letters.size() as artist rows.
            fastListWidget.setSections(listView.getMeasuredHeight(), letters, adapter.getCount());
        }

        @Override
        public void onFailed(int id, int code) {
            setEmptyState(false);
        }

    };

    private SectionKeyProvider sectionHelper = new SectionKeyProvider() {

        @Override
        public String getKey(Object item) {
            // The key is the first character of the name, so "Adele" gives "A" and "adele" gives a
            // separate "a"; items that are not artists, or have an empty name, get null.
            if (item != null && (item instanceof ArtistInfoOv)) {
                String name = ((ArtistInfoOv) item).getName();
                if (!TextUtils.isEmpty(name)) {
                    return name.charAt(0) + "";
                }
            }
            return null;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            // Only first characters are compared: "Abba" against "Adele" gives 0. An empty left
            // string gives -1 even when both are empty, and any pair that is not two Strings gives
            // 1.
            if (lhs instanceof String & rhs instanceof String) {
                String lstr = (String) lhs;
                String rstr = (String) rhs;
                if (TextUtils.isEmpty(lstr)) {
                    return -1;
                }
                if (TextUtils.isEmpty(rstr)) {
                    return 1;
                }
                // 'B' against 'C' gives -1, equal first characters give 0, and 'C' against 'B'
                // falls through to 1.
                if ((lstr.charAt(0) <= rstr.charAt(0))) {
                    return (lstr.charAt(0) < rstr.charAt(0)) ? -1 : 0;
                }
                return 1;
            }
            return 1;
        }

    };

    private ItemSelectionListener letterListener = new ItemSelectionListener() {
        @Override
        public void onItemSelected(Object item) {
            currentLetter = item.toString();
            letterToast.setText(item.toString());
        }
    };

    private OnSectionChangeListener fastListListener = new OnSectionChangeListener() {

        @Override
        public String getCurrentSection() {
            int pos = 0;
            // With a header pinned, the row after the first visible one is used. If that index
            // reaches adapter.getCount() it falls back to the first visible row; with 50 rows and
            // row 49 first visible, 50 is out of range, so 49 is used.
            if (listView.isSectionPinned()) {
                pos = listView.getFirstVisiblePosition() + 1;
                if (pos >= adapter.getCount()) {
                    pos = listView.getFirstVisiblePosition();
                }
            } else {
                pos = listView.getFirstVisiblePosition();
            }
            // Header rows hold the String key and return it as is; artist rows give the first
            // character of the name; anything else gives "".
            Object item = adapter.getRowItem(pos);
            if (item instanceof ArtistInfoOv) {
                String name = ((ArtistInfoOv) item).getName();
                if (!TextUtils.isEmpty(name)) {
                    return name.charAt(0) + "";
                }
            } else if (item instanceof String) {
                return (String) item;
            }
            return "";
        }

        @Override
        public void scrollToSection(String curSection) {
            // -1 means the adapter has no row for that key, and the list then stays where it is;
            // otherwise the row is placed 10 pixels below the top.
            int pos = adapter.positionOfSection(curSection);
            if (pos != -1) {
                listView.setSelectionFromTop(pos, 10);
            }
        }

    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int state) { }

        @Override
        public void onScroll(AbsListView view, int first, int number, int total) {
            // onShow returns -1 when the list has no child yet, which leaves the bar's margin
            // unchanged.
            int offset = onShow();
            if (offset != -1) {
                fastListWidget.setTopMargin(offset);
            }
        }

    };

    /**
     * true brings back the list's own scrollbar and the letter toast; onCreateView passes false,
     * which shows the fast bar and hides both.
     */
    private void dispatchVisibility(boolean isDefault) {
        if (isDefault) {
            fastListWidget.setVisibility(View.INVISIBLE);
            listView.setVerticalScrollBarEnabled(true);
            letterToast.setVisibility(View.VISIBLE);
        } else {
            fastListWidget.setVisibility(View.VISIBLE);
            listView.setVerticalScrollBarEnabled(false);
            letterToast.setVisibility(View.INVISIBLE);
        }
    }

    private void setupList(LayoutInflater inflater) {
        adapter = new AdapterBuilder().setItemResId(R.layout.artist_item)
                .setHeaderResId(R.layout.performers_section_item)
                .setSelectionListener(letterListener)
                .setKeyProvider(sectionHelper).build(getActivity());
        // The toast panel is inflated against listView for its layout params but not attached; the
        // list gets it as its scroll-bar panel.
        View topPanel = inflater.inflate(R.layout.performers_toast, listView, false);
        letterToast = (TextView) topPanel.findViewById(R.id.letter_name);
        // The key list is set on the adapter before the adapter is attached to the list.
        adapter.setSectionKeys(letters);
        listView.setScrollBarPanel(topPanel);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);
    }

    // Position of the fast-scroll bar, scaled from the list's estimated scroll offset.
    final int onShow() {
        // The bar offset is listHeight / totalHeight * scrolledDistance, with float math truncated
        // to int. With a height of 1000, an average row of 100, 50 rows, row 10 first visible and
        // top -30: 1000 / 5030 * 1030 gives about 204.
        int total = onBackExhausted();
        return total == 0 ? -1 : (int) (listView.getHeight() * 1.0f / total * checkVisibility());
    }

    private int checkVisibility() {
        // Rows above the first visible one are counted at the average height, and subtracting the
        // child's negative top adds the part of that row already scrolled off.
        View child = listView.getChildAt(0);
        if (child == null) {
            return 0;
        }
        return (0 + listView.getFirstVisiblePosition() * computeItemHeight() - child.getTop());
    }

    private int onBackExhausted() {
        // The estimated content height is the row count times the average row height, plus the
        // hidden part of the first visible child.
        View child = listView.getChildAt(0);
        if (child == null) {
            return 0;
        }
        return (0 - child.getTop() + adapter.getCount() * computeItemHeight());
    }

    // Average row height, weighting section headers and artist rows by their counts.
    private int computeItemHeight() {
        // Child 0's height is weighted by letters.size() and child 1's by the remaining rows,
        // using integer division. With heights 40 and 100, 5 letters and 45 rows: (200 + 4000) /
        // 45 = 93. With only one child its height is used, and with none the result is 0.
        View child1 = listView.getChildAt(0);
        View child2 = null;
        if (child1 == null) {
            return 0;
        } else {
            child2 = listView.getChildAt(1);
            if (child2 == null) {
                return child1.getHeight();
            } else {
                return (child1.getHeight() * letters.size() + child2.getHeight()
                        * (adapter.getCount() - letters.size()))
                        / adapter.getCount();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        View view = layoutInflater.inflate(R.layout.all_artist, null);
        listView = (PinnedSectionListView) view.findViewById(R.id.listview);
        fastListWidget = (FastListViewWidget) view.findViewById(R.id.fastlistwidget);
        View emptyView = view.findViewById(R.id.ll_empty);
        initEmptyView(emptyView);
        // The request starts before the adapter exists; setupList must still follow the view
        // lookups because it uses listView.
        loadData();
        setupList(layoutInflater);
        fastListWidget.setSectionChange(fastListListener);
        dispatchVisibility(false);
        return view;
    }

    @Override
    protected void loadData() {
        loader = new ArtistListTask(context);
        loader.setHandler(handler);
        loader.setListener(loaderListener);
        ObtainDataUtils.addPrevPageReferer(context, loader);
        HttpTaskManager.getInstance().execute(loader);
        // The loading state is shown after the task is handed to HttpTaskManager.
        showLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the bar's pressed state each time the fragment resumes.
        fastListWidget.setBarPressed(false);
    }

}
