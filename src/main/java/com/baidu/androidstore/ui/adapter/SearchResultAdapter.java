/*
 * Backs the search suggestion list, which mixes history entries and suggested apps in one list of
 * plain objects. getView gives position 0 a fully built recommendation card when it holds a
 * selected app; every other row is a recycled prediction row bound by PredictViewHolder. The
 * card's install button, progress bar and percent text are kept in fields so updateProgress can
 * refresh them as download progress arrives. setItems swaps the list without notifying observers,
 * so callers call notifyDataSetChanged afterwards to refresh.
 */
package com.baidu.androidstore.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.appsearch.model.SearchAppItem;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.ui.appstatus.ActionCallback;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.widget.RoundProgressBar;
import com.nostra13.universalimageloader.view.RecyclingImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Holds SearchKeyEntry and SearchAppItem objects side by side; it starts empty, so getCount is
     * 0 until setItems.
     */
    private List<Object> items;
    protected Context context;
    protected DecimalFormat sizeFormat;
    private final View.OnClickListener clickListener;
    private final int starSize;
    /**
     * These three views belong to the most recently built recommendation card. They stay null
     * until one is built and are replaced every time createRecommendView runs.
     */
    private TextView percentView;
    private Button installButton;
    private RoundProgressBar progressBar;
    /**
     * Package-private so PredictViewHolder can report delete actions through it.
     */
    final ActionCallback searchCallback;
    /**
     * The parent last seen in getView; createRecommendView inflates against it for layout params
     * without attaching.
     */
    private ViewGroup parent;

    public SearchResultAdapter(Context conext, ActionCallback listener,
                               View.OnClickListener clickListener) {
        this.searchCallback = listener;
        this.clickListener = clickListener;
        inflater = LayoutInflater.from(conext);
        items = new ArrayList<Object>();
        this.context = conext;
        // Formats with two decimals followed by the literal "MB"; for example, 12.5 becomes
        // "12.50MB".
        sizeFormat = new DecimalFormat("0.00MB");
        Resources res = this.context.getResources();
        // Pixel size handed to UiUtils2.fillRatingStars for each rating star.
        starSize = res.getDimensionPixelSize(R.dimen.dimen_star_size_2);
    }

    /**
     * Inflates a new card on every call, with no recycling, and repoints the install, progress and
     * percent fields at this card's views.
     */
    private View createRecommendView(AppInfoOv app) {
        View recommentView = inflater.inflate(R.layout.listview_app_item_recommend_view,
                parent, false);
        RecyclingImageView imageView = (RecyclingImageView) recommentView
                .findViewById(R.id.iv_app_logo);
        TextView name = (TextView) recommentView
                .findViewById(R.id.tv_app_name);
        TableRow tableRow = (TableRow) recommentView.findViewById(R.id.tr_app_level);
        TextView downloaded = (TextView) recommentView.findViewById(R.id.tv_app_downloaded);
        View llDownloadNum = recommentView.findViewById(R.id.ll_app_size_download_num);
        TextView downloadNum = (TextView) recommentView
                .findViewById(R.id.tv_app_size_download_num);
        installButton = (Button) recommentView
                .findViewById(R.id.btn_app_install);
        progressBar = (RoundProgressBar) recommentView
                .findViewById(R.id.rpb_app_install);
        View flInstall = recommentView.findViewById(R.id.fl_app_download_install);
        percentView = (TextView) recommentView
                .findViewById(R.id.tv_app_percent);
        View llUnderWifi = recommentView
                .findViewById(R.id.ll_app_download_under_wifi_layout);
        try {

            name.setText(app.getName());
            // 设置下载按钮
            String downloadInner = app.getDownloadInner();
            // Without inner download info, the install area is made unclickable. With it, rank is
            // reset to 0, the button state is drawn by UiUtils2, and the install area carries the
            // app and a 0 under the btn_app_install key for clickListener to read.
            if (!TextUtils.isEmpty(downloadInner)) {
                app.setRank(0);
                UiUtils2.updateDownloadButtonWithText(app, installButton, progressBar,
                        percentView);
                flInstall.setOnClickListener(clickListener);
                flInstall.setTag(app);
                flInstall.setTag(R.id.btn_app_install, 0);
            } else {
                flInstall.setClickable(false);
            }

            final String icon = app.getIcon();
            if (!TextUtils.isEmpty(icon)) {
                imageView.setImageUrl(icon);
            }
            long size = app.getSize();
            downloadNum.setText(UiUtils2
                    .formatCountAndSize(app.getAllDownload(),
                            size));
            // Apps whose download waits for Wi-Fi show the Wi-Fi notice in place of the download
            // count line.
            if (UiUtils2.isLaterDownloadByWifi(app,
                    this.context)) {
                llDownloadNum.setVisibility(View.GONE);
                llUnderWifi.setVisibility(View.VISIBLE);
            } else {
                llDownloadNum.setVisibility(View.VISIBLE);
                llUnderWifi.setVisibility(View.GONE);
            }
            // Paused apps show the downloaded text view instead of the star row.
            if (app.isPaused()) {
                tableRow.setVisibility(View.GONE);
                downloaded.setVisibility(View.VISIBLE);
            } else {
                tableRow.setVisibility(View.VISIBLE);
                downloaded.setVisibility(View.GONE);
                // 设置星星
                int score = app.getScore();
                // The score is converted to a star level, then drawn into the table row with
                // bright and dark star drawables.
                int starLevel = UiUtils2.toStarLevel(score);
                UiUtils2.fillRatingStars(this.context, starLevel, tableRow, starSize,
                        R.drawable.star_bright, R.drawable.star_dark);
            }

        } catch (Exception e) {
            // Any exception while filling the card is only printed; the partly filled card is
            // still returned.
            e.printStackTrace();
        }
        return recommentView;
    }

    /**
     * Acts only for a non-null app in DOWNLOADING state, and only after a card has been built. The
     * views updated are those of the last card built.
     */
    public void updateProgress(AppInfoOv app) {
        if (app == null) {
            return;
        }

        if (app.getState() == AppState.DOWNLOADING) {
            if (progressBar != null && installButton != null && percentView != null) {
                int progress = app.getProgress();
                // Progress outside 0..99 swaps the progress bar back to the install button. For
                // example, 100 shows the button, while 42 sets the bar to 42 and the text to
                // "42%".
                if (progress < 0 || progress >= 100) {
                    installButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setProgress(progress);
                    percentView.setText(progress + "%");
                }
            }
        }
    }

    public void setItems(List<Object> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        this.parent = parent;
        Object object = items.get(position);
        Object tag = null;
        // Card views never get a tag. A recycled card therefore reaches here with a null tag, and
        // a fresh prediction row is inflated instead of reusing the card.
        if (convertView != null) {
            tag = convertView.getTag();
        }
        View view = convertView;
        // 如果是第一个联想词，并且是一个recommend的app，这个需要单独处理
        if (position == 0 && object instanceof SearchAppItem) {
            SearchAppItem searchAppItem = (SearchAppItem) object;
            if (searchAppItem.app != null && searchAppItem.selected) {
                view = createRecommendView(searchAppItem.app);
                return view;
            }
        }
        PredictViewHolder holder = null;
        if (tag != null) {
            holder = (PredictViewHolder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.listview_search_prediction_item,
                    parent, false);
            holder = new PredictViewHolder(this, view);
            view.setTag(holder);
        }
        holder.bind(object);

        return view;
    }
}
