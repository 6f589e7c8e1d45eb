/*
 * Binds an InterestItem to one list row's text view. The constructor finds the text view once from
 * the row view, and bindItem then writes the item's text and picks the selected or unselected
 * background and the blue or black text color. Colors are read through the context given at
 * construction.
 */
package com.baidu.androidstore.passport.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.utils.Logger;

class InterestViewHolder {
    final UserInterestInfoActivity activity;
    private TextView textView;
    private View view;
    private Context context;

    public InterestViewHolder(UserInterestInfoActivity activity, View v, Context context) {
        this.activity = activity;
        this.context = context;
        // A null row view leaves both view and textView null, so every later bindItem call only
        // logs and changes nothing.
        if (v == null) {
            Logger.debug(UserInterestInfoActivity.TAG3, "InterestViewHolder view is null");
            return ;
        }
        this.view = v;
        textView = (TextView) v.findViewById(R.id.user_account_list_item_text);
    }

    public void bindItem(InterestItem interestItem) {
        Logger.debug(UserInterestInfoActivity.TAG3, "setViewHoler");
        // Both checks are needed: a null item and a missing text view each end in the same logged
        // no-op.
        if (interestItem != null && textView != null) {
            textView.setText(interestItem.getText());
            if(interestItem.isSelected()){
                textView.setBackgroundResource(R.drawable.login_userinfo_interest_select);
                textView.setTextColor(context.getResources().getColor(R.color.blue_color));
            } else {
                textView.setBackgroundResource(R.drawable.login_userinfo_interest_unselect);
                textView.setTextColor(context.getResources().getColor(R.color.black_color));
            }

        } else {
            Logger.debug(UserInterestInfoActivity.TAG3, "setViewHoler error interestItem is null");
            return;
        }

    }

}
