/*
 * Shows a ringtone special list below a header with a name, an icon and a description.
 * onCreateView reads the list id from the arguments, builds the header and the list, and calls
 * loadData, which sends a RingSpecialTask through HttpTaskManager with a shared PagingConfig. The
 * task reports on the fragment's Handler to loadListener. That listener fills the header from the
 * first success and turns each returned Ringtone into a ring card. When the list reaches its end,
 * loadMoreListener calls loadData again while the PagingConfig reports more pages.
 */
package com.baidu.androidstore.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.cards.core.CardRegistry;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.datasource.CardFactory;
import com.baidu.androidstore.cards.core.datasource.CardListAdapter;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.model.CategoryInfo;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.model.Ringtone;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.request.RingSpecialTask;
import com.baidu.androidstore.ui.cards.RingCardData;
import com.baidu.androidstore.ui.cards.util.CardUtils;
import com.baidu.androidstore.widget.OnRefreshListener;
import com.baidu.androidstore.widget.ScrollLoadMoreStatisListView;
import com.nostra13.universalimageloader.view.RecyclingImageView;

import java.util.List;

public class RingSpecialFragment extends BaseFragment {

    private View headerView;
    private RecyclingImageView headerIcon;
    private TextView nameView;
    private TextView descView;

    /**
     * Created in onShow and bound to cardFactory, which holds the cards it displays.
     */
    private CardListAdapter adapter;
    ScrollLoadMoreStatisListView listView;
    CardFactory cardFactory = new CardFactory();

    /**
     * Given to every task, so task callbacks are posted to the looper of the thread that
     * constructed the fragment.
     */
    private final Handler handler = new Handler();

    /**
     * Read from the arguments by checkVisibility and sent with every task.
     */
    private String listId;

    PagingConfig pagingConfig;
    /**
     * Stays null until the first successful response provides it; later responses do not replace
     * it.
     */
    CategoryInfo specialInfo;
    /**
     * The most recent task; each loadData call that sends a request replaces it, so loadListener
     * reads its results from that task.
     */
    RingSpecialTask loadTask;

    private OnRefreshListener loadMoreListener = new OnRefreshListener(){

        @Override
        public void onBackExhausted() {
            // pagingConfig is created in loadData, which onCreateView runs before the list can report
            // reaching the end.
            if (pagingConfig.isHasMore()) {
                loadData();
            } else {
                // With no more pages, the list is given load state 2 and no request is made.
                listView.setLoadState(2);
            }
        }
    };

    private TaskCallback loadListener = new TaskCallback(){

        @Override
        public void onFailed(int taskId, int errorCode) {
            // setEmptyState gets false only when no card has been added yet; in both cases the
            // list then goes to load state 1.
            if (cardFactory.getCount() == 0) {
                setEmptyState(false);
            } else {
                setEmptyState(true);
            }
            listView.setLoadState(1);
        }

        @Override
        public void onSuccess(int taskId) {
            setEmptyState(true);

            // Only the first success sets specialInfo and fills the header; later pages reuse it.
            if (specialInfo == null) {
                specialInfo = loadTask.getRingSpecial();
                updateHeader();
            }

            listView.setLoadState(0);

            List<Ringtone> data = loadTask.getSpecialItems();
            if (data == null || data.isEmpty()) {
                if (cardFactory.getCount() == 0) {
                    // nothing shown yet
                }
            } else {
                // A single creator from the registry builds every ring card in this batch.
                CardCreator creator = CardRegistry.getInstance()
                        .getPresenter(CardType.RING_CARD);

                for (Ringtone appInfo : data) {
                    RingCardData card = (RingCardData) creator.createCardInfo(appInfo);
                    // The padding is 9 density-independent pixels converted to pixels and
                    // truncated: density 2.0 gives 18, and density 1.5 gives 13.
                    card.setPadding((int) (9f * getResources().getDisplayMetrics().density));
                    // Each card gets its link set up from the task and a fixed source string.
                    CardUtils.openLink(card, loadTask, "local://ringSpecial");
                    cardFactory.addCard(card, false);
                }
                cardFactory.clearCards();
            }
        }

    };

    private void checkVisibility() {
        Bundle args = getArguments();
        // Arguments must be present here; the list id uses the same key that newArguments writes.
        listId = args.getString("list_id");
    }
    void updateHeader() {
        // Does nothing until specialInfo is set. The default picture is set as the background
        // first, so something shows while the image loader fetches the icon into the same view. An
        // empty icon URL skips the fetch, while the name and description are always set.
        if (specialInfo != null) {
            if (!TextUtils.isEmpty(specialInfo.getIcon())) {
                headerIcon.setBackgroundResource(R.drawable.pic_default);
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(specialInfo.getIcon(), headerIcon);
            }
            nameView.setText(specialInfo.getName());
            descView.setText(specialInfo.getDesc());
        }
    }
    /**
     * Builds the argument bundle this fragment expects; its list_id key is the one checkVisibility
     * reads.
     */
    public static Bundle newArguments(String listId) {
        Bundle args = new Bundle();
        args.putString("list_id", listId);
        return args;
    }

    private void onShow() {
        // The header is added before setAdapter, which ListView requires on older Android
        // versions; the false flag makes the header unselectable.
        listView.addHeaderView(headerView, null, false);
        adapter = new CardListAdapter(activity, listView);
        adapter.setDataSource(cardFactory);
        // Registers loadMoreListener, so reaching the end of the list triggers the next page.
        listView.setLoadMoreListener(loadMoreListener, false);
        listView.setAdapter(adapter);
    }

    private void inflateHeader(LayoutInflater inflater) {
        // Inflated without a parent; onShow attaches it to the list as a header.
        headerView = inflater.inflate(R.layout.ring_special_header, null);
        headerIcon = (RecyclingImageView) headerView.findViewById(R.id.icon);
        nameView = (TextView) headerView.findViewById(R.id.specialName);
        descView = (TextView) headerView.findViewById(R.id.desc);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.listview_and_empty, null);
        listView = (ScrollLoadMoreStatisListView) view.findViewById(R.id.listview);
        initEmptyView(view.findViewById(R.id.ll_empty));
        // listId must be read before loadData runs, and the header must be inflated before onShow
        // adds it to the list.
        checkVisibility();
        inflateHeader(inflater);
        onShow();
        loadData();
        return view;
    }

    @Override
    protected void loadData() {
        // The PagingConfig is created once, and every task receives this same instance.
        if (pagingConfig == null) {
            pagingConfig = new PagingConfig();
        }
        // The loading view appears only while no card exists; later pages load beneath the cards
        // already shown.
        if (cardFactory.getCount() == 0) {
            showLoading();
        }

        // With no more pages, nothing is requested and loadTask keeps its previous value.
        if (pagingConfig.isHasMore()) {
            // Each request is a new task carrying the list id and the shared PagingConfig, with
            // results posted through handler to loadListener.
            loadTask = new RingSpecialTask(context, listId, pagingConfig);
            loadTask.setHandler(handler);
            loadTask.setListener(loadListener);
            ObtainDataUtils.addPrevPageReferer(context, loadTask);
            HttpTaskManager.getInstance().execute(loadTask);
        }
    }

}
