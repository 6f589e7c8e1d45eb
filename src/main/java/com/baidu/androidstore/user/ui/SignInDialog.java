/*
 * Shows the sign-in list cached in UserManager as a grid inside an AlertDialog and keeps that grid
 * current by listening for task results. The constructor registers the instance with UserManager,
 * show builds the dialog and then asks for a refresh, and onTaskCompleted swaps in a new adapter
 * when refreshed data arrives while the dialog is open. dismiss closes the dialog and is the only
 * place the constructor's registration is undone.
 */
package com.baidu.androidstore.user.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;

import com.baidu.androidstore.R;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.user.UserTaskListener;
import com.baidu.androidstore.user.event.FetchResult;
import com.baidu.androidstore.user.event.ResultCode;
import com.baidu.androidstore.user.model.UserLoginStatus;
import com.baidu.androidstore.user.model.UserSignInInfo;
import com.baidu.androidstore.user.model.UserSignInList;

import java.util.List;

public class SignInDialog implements UserTaskListener {

    Dialog dialog;
    private Context context;
    private GridView gridView;
    private SignInAdapter adapter;
    private List<UserSignInInfo> items;
    private UserManager userManager;

    public SignInDialog(Context context) {
        this.context = context;
        userManager = UserManager.getInstance();
        userManager.addListener(this);
    }

    public void show() {
        // Without a cached sign-in list nothing is shown, and no refresh is requested from here.
        if (userManager.getSignInList() == null) {
            return;
        }

        if (dialog != null && dialog.isShowing()) {
            return;
        }

        items = userManager.getSignInList().getSignInInfos();
        // An empty list only triggers a refresh and returns. The dialog does not open by itself
        // when the data arrives, so show has to be called again.
        if (items == null || items.size() <= 0) {
            // refresh sign-in list
            userManager.refreshSignInList();
            return;
        }

        View dailyView = LayoutInflater.from(context).inflate(
                R.layout.alert_daily_view,
                null);
        gridView = (GridView) dailyView.findViewById(R.id.gv_dayily);
        adapter = new SignInAdapter(context, items);
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        ImageButton closeBtn = (ImageButton) dailyView.findViewById(R.id.btn_daily_close);
        // The close button only dismisses the dialog; unlike dismiss(), it leaves the listener
        // registered, so later results still reach this instance.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });

        dialog = new AlertDialog.Builder(context).setView(dailyView).create();
        // The dialog opens with the cached list first. The refresh that follows lets
        // onTaskCompleted replace the grid's data with newer data.
        dialog.show();
        // refresh sign-in list
        userManager.refreshSignInList();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        if (userManager != null) {
            userManager.removeListener(this);
        }
    }

    @Override
    public void onInfoChanged(UserLoginStatus login) {

    }

    @Override
    public void onPointInfoFetched(FetchResult result) {

    }

    @Override
    public void remove(FetchResult result) {

    }

    @Override
    public void canShow(FetchResult result) {

    }

    @Override
    public void onTaskCompleted(FetchResult result) {
        if (result != null && result.status == ResultCode.SUCCESS) {
            if (dialog != null && dialog.isShowing()) {
                items = ((UserSignInList) result.data).getSignInInfos();
                // A non-null adapter means show has already built the grid, so gridView is set. A
                // new adapter is created rather than updating the old one with the new list.
                if (items != null && items.size() > 0 && adapter != null) {
                    adapter = new SignInAdapter(context, items);
                    gridView.setAdapter(adapter);
                }
            }
        }
    }

    @Override
    public void onTaskRewarded(FetchResult result) {

    }

    @Override
    public void onTaskSkipped(FetchResult result) {

    }
}
