/*
 * A list panel that is not a fragment. It binds to views already inside a container and is driven
 * by a host fragment through loadData, onShow, onHide, onPause and onDestroy. The constructor
 * finds the shared views and adds a non-selectable footer spacer. It then runs onPrepare,
 * createAdapter, onAdapterReady and finally setAdapter, in that order. The "go home" view finishes
 * the activity and opens the main screen at tab 0. Every other click goes to onActionClick.
 */
package com.baidu.androidstore.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.ui.MainActivity;
import com.baidu.androidstore.ui.adapter.BaseAppAdapter;
import com.baidu.androidstore.utils.UiUtils2;

public abstract class BaseListPanel implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Cast to Activity when "go home" is clicked, so that path requires an activity context.
     */
    protected Context context;
    protected View rootView, emptyView;
    protected ViewGroup container;
    protected ListView listView;
    protected TextView infoText;
    protected Button actionButton;
    protected View buttonLayout;
    protected ViewStub noResultStub;
    protected BaseAppAdapter adapter;
    protected View footerSpacer;
    protected View spacerView;
    protected View actionPanel;

    /**
     * The container must already hold the list and the action button. Both are used right away,
     * and a missing one throws NullPointerException.
     */
    public BaseListPanel(Context context, ViewGroup root) {
        this.context = context;
        this.container = root;
        listView = (ListView) container.findViewById(R.id.list_content);
        infoText = (TextView) container.findViewById(R.id.action_all_info);
        actionButton = (Button) container.findViewById(R.id.action_all_button);
        buttonLayout = container.findViewById(R.id.action_all_button_layout);
        noResultStub = (ViewStub) container.findViewById(R.id.no_result_viewstub);
        actionPanel = container.findViewById(R.id.action_all_panel);
        // Only the action button is wired here. Other views reach onClick only if a subclass sets
        // this panel as their listener.
        actionButton.setOnClickListener(this);

        // Add footer spacer
        footerSpacer = LayoutInflater.from(context).inflate(R.layout.listview_footer_spacer, null, false);
        spacerView = footerSpacer.findViewById(R.id.spacer_view);
        // The footer is added before setAdapter, which older ListView versions require. The false
        // argument keeps the spacer from being selectable.
        listView.addFooterView(footerSpacer, null, false);

        // These hooks run inside the superclass constructor, before any subclass field
        // initializers. A subclass field set in its own declaration is not yet set when onPrepare
        // or createAdapter runs.
        onPrepare();
        adapter = createAdapter();
        onAdapterReady();
        listView.setAdapter(adapter);
        UiUtils2.enableOverScroll(listView);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.goto_home:
            ((Activity) context).finish();
            MainActivity.startAtTab(context, 0);
            break;
        default:
            onActionClick(v);
            break;
        }
    }

    public void selectApp(String key) {

    }

    protected void onPrepare() {

    }

    protected void onAdapterReady() {

    }

    public abstract BaseAppAdapter createAdapter();

    public void onShow() {

    }

    public void onHide() {

    }

    public abstract void onActionClick(View v);

    public abstract void loadData();

    public abstract void onPause();

    public void onDestroy() {

    }
}
