/*
 * Caches the child views of one related-app row so the adapter looks them up only once per
 * inflated row. bind fills in the icon, name and formatted size. When the app has a download link,
 * bind wires the install container to the shared click listener. It stores the position under
 * tag_key_pos and the entity as the plain tag, for RelatedAppView.onClick to read back.
 */
package com.baidu.androidstore.content.related;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.widget.RoundProgressBar;
import com.nostra13.universalimageloader.view.RecyclingImageView;

class RelatedItemHolder {
    public RecyclingImageView icon;
    public TextView name;
    public TextView size;
    public FrameLayout installContainer;
    RoundProgressBar progressBar;
    public Button installButton;
    final RelatedAppAdapter adapter;

    public RelatedItemHolder(RelatedAppAdapter adapter, View base) {
        this.adapter = adapter;
        this.icon = (RecyclingImageView) base.findViewById(R.id.iv_gv_app_icon);
        this.name = (TextView) base.findViewById(R.id.tv_gv_app_name);
        this.size = (TextView) base.findViewById(R.id.tv_gv_app_size);
        this.installButton = (Button) base.findViewById(R.id.btn_app_install);
        this.installContainer = (FrameLayout) base
                .findViewById(R.id.fl_app_download_install);
        this.progressBar = (RoundProgressBar) base.findViewById(R.id.rpb_app_install);
    }
    
    public void bind(AppInfoOv entity, View.OnClickListener l, int pos) {
        String sizeText = UiUtils2.formatSize(entity.getSize());
        size.setText(sizeText);
        icon.setImageUrl(entity.getIcon());
        name.setText(entity.getName());

        // Only apps with a download link get an active install control and an updated button and
        // progress display.
        if (!TextUtils.isEmpty(entity.getDownloadInner())) {
            installContainer.setClickable(true);
            installContainer.setOnClickListener(l);
            installContainer.setTag(R.id.tag_key_pos, pos);
            installContainer.setTag(entity);
            UiUtils2.updateDownloadButton(entity, installButton, progressBar);
        } else {
            // Without a download link the container is marked unclickable and the button display
            // is left as it is.
            installContainer.setClickable(false);
        }
    }
}
