/*
 * Extends AppViewHolder with a brief text, a second-layer logo, and an item header's text and
 * button. The constructor finds all of them once from the given item view.
 */
package com.baidu.androidstore.ui.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.androidstore.R;

public class AppBriefViewHolder extends AppViewHolder {
    TextView briefText;
    ImageView logo;

    TextView headerText;
    Button headerButton;

    public AppBriefViewHolder(View itemView) {
        super(itemView);
        briefText = (TextView) itemView.findViewById(R.id.tv_app_brief);
        logo = (ImageView) itemView.findViewById(R.id.iv_app_logo_layer2);

        // findViewById returns null when the layout lacks these ids, so the header fields may be
        // null.
        headerText = (TextView) itemView.findViewById(R.id.item_header_text);
        headerButton = (Button) itemView.findViewById(R.id.item_header_button);
    }
}
