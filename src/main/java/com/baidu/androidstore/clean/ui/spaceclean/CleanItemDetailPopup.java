/*
 * Shows a bottom popup with one trash item's description, formatted size and path, and lets the
 * user toggle whether that item is selected. showPopup dims the host activity window and builds
 * the popup. The cancel button, the select button and a back-key release all close it through
 * dismissPopup, which restores full window opacity. Toggling flips the shared item's selected flag
 * and then calls the DoneListener so the owner can redraw. Opening, cancelling, selecting and
 * unselecting each pass a fixed action code to ActionDataManager.putInt.
 */
package com.baidu.androidstore.clean.ui.spaceclean;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.clean.cache.MultiPathTrashItem;
import com.baidu.androidstore.clean.ui.spaceclean.callback.DoneListener;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.utils.format.SizeFormatter;

public class CleanItemDetailPopup implements View.OnClickListener {

    /**
     * Both buttons share this class as their click listener, and onClick tells them apart by id.
     */
    private static final int[] buttonIds = new int[] {
            R.id.btn_cancel, R.id.btn_select
    };

    private Window window;

    private Context context;

    private LayoutInflater inflater;

    private PopupWindow popup;

    private DoneListener listener;

    private MultiPathTrashItem item;

    public CleanItemDetailPopup(Context context, MultiPathTrashItem item, DoneListener listener) {
        this.context = context;
        this.listener = listener;
        this.item = item;
        // The context must be an Activity, because its window is dimmed while the popup shows; any
        // other context fails this cast.
        this.window = ((Activity) context).getWindow();
        this.inflater = LayoutInflater.from(context);
    }

    final void dismissPopup() {
        // Opacity is reset before the null check, so calling this with no popup showing still
        // undoes the dimming.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1.0f;
        window.setAttributes(lp);
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            popup = null;
        }
    }

    public void showPopup() {
        View v = inflater.inflate(R.layout.popup_view_trash_item_detail, null);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 0.7f;
        window.setAttributes(lp);
        popup = new PopupWindow(v, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup receive key events, which the back-key listener below depends
        // on; touches outside the popup do not close it.
        popup.setFocusable(true);
        popup.setOutsideTouchable(false);
        popup.setAnimationStyle(R.style.anim_slide_in_out);
        popup.showAtLocation(v, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
        Button selectBtn = (Button) v.findViewById(R.id.btn_select);
        TextView titleTxt = (TextView) v.findViewById(R.id.tv_trash_title);
        TextView sizeTxt = (TextView) v.findViewById(R.id.tv_trash_size);
        TextView tipsTxt = (TextView) v.findViewById(R.id.tv_trash_tips);
        titleTxt.setText(item.description);
        sizeTxt.setText(context.getString(R.string.space_clean_popupview_trash_size,
                SizeFormatter.format(item.size)));
        tipsTxt.setText(item.path);
        // The button offers the opposite of the item's current state, so a selected item shows the
        // unselect label.
        if (item.selected) {
            selectBtn.setText(R.string.space_clean_popupview_unselect_button);
        } else {
            selectBtn.setText(R.string.space_clean_popupview_select_button);
        }
        for (int id : buttonIds) {
            v.findViewById(id).setOnClickListener(this);
        }

        v.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((KeyEvent.KEYCODE_BACK == keyCode) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    dismissPopup();
                }
                // Every key event is reported as handled, and only a back-key release closes the
                // popup.
                return true;
            }
        });
        ActionDataManager.putInt(context, 82331582);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismissPopup();
                ActionDataManager.putInt(context, 82331583);
                break;
            case R.id.btn_select:
                // The flag is flipped before onDone so the listener already sees the new state.
                item.selected = !item.selected;
                listener.onDone();
                if (item.selected) {
                    ActionDataManager.putInt(context, 82331584);
                } else {
                    ActionDataManager.putInt(context, 82331585);
                }
                dismissPopup();
                break;
        }
    }
}
