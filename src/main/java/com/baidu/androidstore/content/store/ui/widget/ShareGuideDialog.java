/*
 * Dialog that shows a share guide with confirm, cancel and close views, all routed through one
 * click handler. A click on confirm first passes a fixed number to ActionDataManager. Every click
 * is then forwarded to the listener set by setClickListener, if any, and this class does not
 * dismiss the dialog itself. show stores the current time through AppConfig and passes another
 * fixed number before displaying.
 */
package com.baidu.androidstore.content.store.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.androidstore.R;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.statistics.ActionDataManager;

public class ShareGuideDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = ShareGuideDialog.class.getSimpleName();

    private View.OnClickListener clickListener;

    public ShareGuideDialog(Context context) {
        super(context, R.style.style_store_dialog);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.store_share_guide_dialog, null);
        setContentView(view);

        View shareBtn = view.findViewById(R.id.btn_confirm);
        View laterBtn = view.findViewById(R.id.btn_cancel);
        View closeView = view.findViewById(R.id.close);

        shareBtn.setOnClickListener(this);
        laterBtn.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                ActionDataManager.putInt(getContext(), 82331598);
                break;
            default:
                break;
        }

        // Without a listener, clicks on any of the three views leave the dialog open.
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }


    @Override
    public void show() {
        AppConfig.getInstance(getContext()).setShowShareGuide(System.currentTimeMillis());
        ActionDataManager.putInt(getContext(), 82331597);
        super.show();
    }

}
