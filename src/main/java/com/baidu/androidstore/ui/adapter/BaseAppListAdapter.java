/*
 * Binds a list of AppInfoOv records to app rows in a ListView and is the base that the other list
 * adapters reuse for row binding. getView inflates or recycles a row, keeps an AppViewHolder in
 * its tag and hands it to bindView, which fills the name, icon, download control, size and count,
 * color tags, stars and brief. Because rows are recycled, bindView sets each optional view both
 * ways, visible or gone. updateDownloadProgress later patches a visible row's progress in place
 * through the same holder tag, without a full rebind.
 */
package com.baidu.androidstore.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.model.ColorTag;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.UiUtils2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class BaseAppListAdapter extends BaseAdapter {

    protected Context context;

    protected LayoutInflater inflater;

    protected List<AppInfoOv> appList;

    /**
     * Maps each bound app's package key from buildPackageKey to its position; it is filled only as
     * getView binds rows, so it holds just rows shown at least once, and a rebound key overwrites
     * its old position.
     */
    protected Map<String, Integer> positionMap;

    protected OnClickListener clickListener;

    /**
     * listType is copied onto each app with setPosition, and the value 1 also selects the home top
     * padding; sourceType is copied with setRank.
     */
    protected int listType = 1;
    protected int sourceType = 0;

    protected int iconSize;

    protected int paddingTop;

    private int selectedPosition;

    public BaseAppListAdapter(Context context, List<AppInfoOv> appList, int listType,
            OnClickListener clickListener) {

        this.context = context;
        this.appList = appList;
        this.inflater = LayoutInflater.from(this.context);

        this.listType = listType;

        Resources res = this.context.getResources();
        iconSize = res.getDimensionPixelSize(R.dimen.dimen_star_size_2);

        this.clickListener = clickListener;

        if (this.listType == 1) {
            paddingTop = res.getDimensionPixelSize(R.dimen.dimen_padding_home);
        } else {
            paddingTop = res.getDimensionPixelSize(R.dimen.dimen_padding_general);
        }

        positionMap = new HashMap<String, Integer>();
    }
    
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    protected void bindView(AppInfoOv appInfoOv, AppViewHolder holder, int position) {
        // Every step runs inside this try, so an exception from any step is printed and the
        // remaining steps for this row are skipped, leaving it partly bound.
        try {
        holder.nameView.setText(appInfoOv.getName());

        // Only apps with a non-empty getDownloadInner get a live download control; the click
        // listener reads the position from the tag keyed by R.id.btn_app_install and the app from
        // the plain tag.
        if (!TextUtils.isEmpty(appInfoOv.getDownloadInner())) {

            appInfoOv.setPosition(listType);
            appInfoOv.setRank(sourceType);

            holder.downloadInstallLayout.setClickable(true);
            holder.downloadInstallLayout.setOnClickListener(clickListener);
            holder.downloadInstallLayout.setTag(R.id.btn_app_install, position);
            holder.downloadInstallLayout.setTag(appInfoOv);

            if (holder.percentView != null) {
                UiUtils2.updateDownloadButtonWithText(appInfoOv, holder.installButton,
                        holder.installProgress, holder.percentView);
            } else {
                UiUtils2.updateDownloadButton(appInfoOv, holder.installButton, holder.installProgress);
            }

        } else {
            holder.downloadInstallLayout.setClickable(false);
        }

        String iconUrl = appInfoOv.getIcon();
        if (!TextUtils.isEmpty(iconUrl)) {
            holder.logoView.setImageUrl(iconUrl);
        }
        
        long fileSize = appInfoOv.getSize();
        // The star row set here is decided again further down, and that later decision is the one
        // that sticks; both branches write the same count-and-size text.
        if(isHotApp(appInfoOv) ) {
            holder.levelRow.setVisibility(View.GONE);
            holder.sizeView.setText(UiUtils2.formatSize(fileSize));
            //如果是热门应用则降低标识字段的可见性
            if(holder.sizeView != null) {
                holder.sizeView.setVisibility(View.GONE);
            }
            if(holder.sizeLineView != null) {
                holder.sizeLineView.setVisibility(View.GONE);
            }
            if(holder.zeroArrowView != null) {
                holder.zeroArrowView.setVisibility(View.GONE);
            }
            if(holder.zeroSizeView != null) {
                holder.zeroSizeView.setVisibility(View.GONE);
            }
            if(holder.downloadedView != null) {
                holder.downloadedView.setVisibility(View.VISIBLE);
            }
            holder.downloadNumView.setText(UiUtils2.formatCountAndSize(appInfoOv.getAllDownload(), fileSize));
        }else {
            if(holder.sizeView != null) {
                holder.sizeView.setVisibility(View.GONE);
            }
            if(holder.sizeLineView != null) {
                holder.sizeLineView.setVisibility(View.GONE);
            }
            if(holder.zeroArrowView != null) {
                holder.zeroArrowView.setVisibility(View.GONE);
            }
            if(holder.zeroSizeView != null) {
                holder.zeroSizeView.setVisibility(View.GONE);
            }
            if(holder.downloadedView != null) {
                holder.downloadedView.setVisibility(View.GONE);
            }
            holder.levelRow.setVisibility(View.VISIBLE);
            holder.downloadNumView.setText(UiUtils2.formatCountAndSize(appInfoOv.getAllDownload(), fileSize));
        }
        
        //Handle for the download size and num layout view
        holder.sizeDownloadLayout.setVisibility(View.VISIBLE);
        // Both views are set on every bind because the row may be recycled from an app in the
        // other state.
        if(UiUtils2.isLaterDownloadByWifi(appInfoOv, context) ) {
            //Turn off Download layout view and Turn on underWifiLayout view
            holder.sizeDownloadLayout.setVisibility(View.GONE);
            holder.underWifiLayout.setVisibility(View.VISIBLE);
        }else {
            holder.sizeDownloadLayout.setVisibility(View.VISIBLE);
            holder.underWifiLayout.setVisibility(View.GONE);
        }
        
        //handle for the Flag color and text field
        if(holder.hotView != null) {
            holder.hotView.setVisibility(View.GONE);
        }
        if(holder.ext2View != null) {
            holder.ext2View.setVisibility(View.GONE);
        }
        boolean isExtFieldShown = false;
        // A tag with style 0 fills the rotated hot badge and style 2 the ext2 label; other styles
        // are ignored, and when several tags share a style the last one wins.
        List<ColorTag> colors = ColorTag.parseTags(appInfoOv.getExt2());
        if (colors != null && colors.size() > 0) {
            final int size = colors.size();
            for (int i = 0; i < size; i++) {
                final ColorTag tag = colors.get(i);
                if (tag.style == 0 && holder.hotView != null) {
                    holder.hotView.setVisibility(View.VISIBLE);
                    holder.hotView.setTextAndRefresh(tag.text);
                    holder.hotView.setFlagBackground(tag.color);
                } else if (tag.style == 2 && holder.ext2View != null) {
                    holder.ext2View.setVisibility(View.VISIBLE);
                    holder.ext2View.setText(tag.text);
                    holder.ext2View.setBackgroundColor(tag.color);
                    isExtFieldShown = true;
                }
            }
        }
        
        //handle for the app level layout view
        if(!isExtFieldShown && !isHotApp(appInfoOv) && !DeviceUtils.isLowEndDevice()) {
            holder.levelRow.setVisibility(View.VISIBLE);
            int level = UiUtils2.toStarLevel(appInfoOv.getScore());
            UiUtils2.fillRatingStars(context, level, holder.levelRow, iconSize,
                    R.drawable.star_bright, R.drawable.star_dark);
        }else {
            holder.levelRow.setVisibility(View.GONE);
        }
        
        //handle for the brief layout view
        if(holder.briefView != null) {
            String brief = appInfoOv.getBrief();
            // The text is cleared as well as hidden so a recycled row keeps no stale brief.
            if(TextUtils.isEmpty(brief) || DeviceUtils.isLowEndDevice()) {
                holder.briefView.setVisibility(View.GONE);
                holder.briefView.setText("");
            }else {
                holder.briefView.setVisibility(View.VISIBLE);
                holder.briefView.setText(brief);
            }
        }
        
        } catch(Exception e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * 判断当前实体表示的应用是否是热门应用。
     * 
     * @param appInfoOv
     * @return 如果是热门应用则返回true，否则返回false。
     */
    public boolean isHotApp(AppInfoOv appInfoOv) {
        // Hot here means exactly that the app reports itself paused; a null app is never hot.
        boolean isHot = false;
        if(appInfoOv == null) {
            return false;
        }
        
        if(appInfoOv.isPaused()) {
            isHot = true;
        }else { 
            isHot = false;
        }
        return isHot;
    }

    @Override
    public int getCount() {
        return appList == null ? 0 : appList.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list or an out-of-range position gives null instead of throwing.
        return appList == null || position < 0 || position >= appList.size() ? null : appList
                .get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        AppViewHolder holder;

        // The holder is created only when the view carries no tag yet, so each row view builds its
        // holder once.
        if (convertView == null) {
            view = inflater.inflate(R.layout.listview_app_item_view, parent, false);
        } else {
            view = convertView;
        }

        AppInfoOv appInfoOv = appList.get(position);
        // A null entry leaves the row unbound, so a recycled view keeps its previous content.
        if (appInfoOv != null) {

            if (view.getTag() != null) {
                holder = (AppViewHolder) view.getTag();
            } else {
                holder = new AppViewHolder(view);
                view.setTag(holder);
            }

            bindView(appInfoOv, holder, position);
            String key = AppManagerUtils.buildPackageKey(appInfoOv.getPackageName(),
                    appInfoOv.getVersionCode());
            if (positionMap != null) {
                positionMap.put(key, position);
            }
        }

        // Only the first row gets top padding; other rows are reset to zero because a recycled
        // view may have been the first row before.
        if (position == 0) {
            view.setPadding(0, paddingTop, 0, 0);
        } else {
            view.setPadding(0, 0, 0, 0);
        }

        return view;
    }

    public void updateDownloadProgress(ListView listView, AppInfoOv appInfoOv,
            int position) {
        // Apps not in the DOWNLOADING state are left alone.
        if (appInfoOv == null || appInfoOv.getState() != AppState.DOWNLOADING) {
            return;
        }

        // Turns the adapter position into a child index. Example: first visible 5 with 1 header
        // gives first 4, so position 6 is child 2; rows above the screen give a negative index and
        // are skipped, rows below give a null child.
        int first = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
        if (position >= 0 && position - first >= 0) {
            View view = listView.getChildAt(position - first);
            if (view != null) {
                AppViewHolder holder = (AppViewHolder) view.getTag();
                if (holder != null) {
                    int percent = appInfoOv.getProgress();
                    // 0 to 99 advances the bar and percent text; 100 or a negative value swaps the
                    // progress bar back for the install button.
                    if (percent >= 0 && percent < 100) {
                        if (holder.percentView != null) {
                            holder.percentView.setText(String.valueOf(percent) + "%");
                        }
                        holder.installProgress.setProgress(percent);
                    } else {
                        holder.installButton.setVisibility(View.VISIBLE);
                        holder.installProgress.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}
