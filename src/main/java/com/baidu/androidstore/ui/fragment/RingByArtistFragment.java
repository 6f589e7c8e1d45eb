/*
 * Shows one artist's ringtones as a paged card list with an artist header. onCreateView reads the
 * list id, builds the header and adapter and starts the first request; each success binds the
 * artist header once and turns the returned ringtones into ring cards, and scrolling to the end
 * asks for the next page while PagingConfig reports more. These private helpers are separate from
 * BaseFragment's private methods of the same names, which still run through the base lifecycle
 * callbacks.
 */
package com.baidu.androidstore.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.cards.core.CardRegistry;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.datasource.CardFactory;
import com.baidu.androidstore.cards.core.datasource.CardListAdapter;
import com.baidu.androidstore.model.ArtistInfoOv;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.model.Ringtone;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.request.RingByArtistRequest;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.ui.cards.RingCardData;
import com.baidu.androidstore.ui.cards.util.CardUtils;
import com.baidu.androidstore.widget.CircleImageView;
import com.baidu.androidstore.widget.OnRefreshListener;
import com.baidu.androidstore.widget.ScrollLoadMoreStatisListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RingByArtistFragment extends BaseFragment {

    /**
     * Created when the fragment object is constructed, on that thread's Looper; request callbacks
     * are delivered through it.
     */
    private final Handler handler = new Handler();
    private CardListAdapter cardAdapter;
    PagingConfig artistParams;
    ArtistInfoOv artistInfo;
    RingByArtistRequest artistRequest;
    private CircleImageView artistIcon;
    private TextView artistName;
    private TextView ringCount;
    ScrollLoadMoreStatisListView listView;
    /**
     * Holds the cards shown by the adapter; its count decides between the full loading view and
     * the list footer states.
     */
    CardFactory cardList = new CardFactory();
    /**
     * the id of request.
     */
    private int listId;

    /**
     * Load-more callback: requests the next page while the paging config has more, and otherwise
     * sets footer state 2.
     */
    private OnRefreshListener reloadListener = new OnRefreshListener() {
        @Override
        public void onBackExhausted() {
            if (artistParams.isHasMore()) {
                loadData();
            } else {
                listView.setLoadState(2);
            }
        }
    };

    public RingByArtistFragment() {
    }

    /**
     * Arguments for this fragment; onCreateView reads list_id back with getArguments, so this
     * bundle must be set before the view is created.
     */
    public static Bundle createArguments(int listId) {
        Bundle bundle = new Bundle();
        bundle.putInt("list_id", listId);
        return bundle;
    }

    @Override
    protected void loadData() {
        // Created on the first load and then reused, so each request passes along the paging
        // position of the previous one.
        if (artistParams == null) {
            artistParams = new PagingConfig();
        }

        // The full-screen loading view appears only while nothing is listed; later pages rely on
        // the list footer.
        if (cardList.getCount() == 0) {
            showLoading();
        }

        // No request is sent once the server reports no more pages.
        if (artistParams.isHasMore()) {
            artistRequest = new RingByArtistRequest(activity, listId, artistParams);
            artistRequest.setHandler(handler);
            artistRequest.setListener(loadListener);
            ObtainDataUtils.addPrevPageReferer(activity, artistRequest);
            HttpTaskManager.getInstance().execute(artistRequest);
        }
    }

    private TaskCallback loadListener = new TaskCallback() {

        @Override
        public void onFailed(int eventId, int errorCode) {
            // A failure with cards already shown keeps the list visible; with none, the empty view
            // is shown with its non-retry state.
            if (cardList.getCount() == 0) {
                setEmptyState(false);
            } else {
                setEmptyState(true);
            }
            listView.setLoadState(1);
        }

        @Override
        public void onSuccess(int eventId) {
            setEmptyState(true);
            // The artist header is bound from the first successful response only.
            if (null == artistInfo) {
                artistInfo = artistRequest.getRingInfo();
                bindArtist(artistInfo);
            }

            List<Ringtone> rings = artistRequest.getRings();
            if (rings != null && !rings.isEmpty()) {
                for (Ringtone app : rings) {
                    // Each Ringtone becomes a card through the registered ring-card presenter,
                    // with its ring display turned off and its link tied to this request.
                    RingCardData data = (RingCardData) CardRegistry.getInstance().getPresenter(
                            CardType.RING_CARD).createCardInfo(app);
                    data.setShowRing(false);
                    CardUtils
                            .openLink(data, artistRequest, "local://ringByArtist");
                    cardList.addCard(data, false);
                }
                cardList.clearCards();
            }
            listView.setLoadState(0);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call registers the network listener and page-path entry before the views below
        // are built.
        super.onCreateView(inflater, container, savedInstanceState);
        onBackExhausted();

        View mainView = inflater.inflate(R.layout.listview_and_empty, null);
        listView = (ScrollLoadMoreStatisListView) mainView.findViewById(R.id.listview);
        View emptyView = mainView.findViewById(R.id.ll_empty);
        initEmptyView(emptyView);

        // The header must be added before onShow sets the adapter.
        checkVisibility();
        onShow();
        loadData();

        return mainView;
    }

    private void checkVisibility() {
        View artistLayout = LayoutInflater.from(activity).inflate(R.layout.ring_by_artist_header, null);
        artistIcon = (CircleImageView) artistLayout.findViewById(R.id.icon);
        artistName = (TextView) artistLayout.findViewById(R.id.name);
        ringCount = (TextView) artistLayout.findViewById(R.id.ring_num);
        // Added as non-selectable with null data, so item clicks on it carry no item.
        listView.addHeaderView(artistLayout, null, false);
    }

    private void onBackExhausted() {
        // Throws if no arguments were set, which is why createArguments must be used.
        listId = getArguments().getInt("list_id");
    }

    private void onShow() {
        // The adapter reads from cardList, so cards added to it appear once the adapter is
        // notified.
        cardAdapter = new CardListAdapter(getActivity(), listView);
        cardAdapter.setDataSource(cardList);
        listView.setAdapter(cardAdapter);
        listView.setLoadMoreListener(reloadListener, false);
    }

    private void bindArtist(ArtistInfoOv ringArtist) {
        ImageLoader.getInstance().displayImage(ringArtist.getIcon(), artistIcon);
        artistName.setText(ringArtist.getName());
        // The count is formatted through the artist_rings string resource using the application
        // context.
        ringCount.setText(StoreApplication.getAppContext().getString(
                R.string.artist_rings, ringArtist.getNum()));
    }

}
