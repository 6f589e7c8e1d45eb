/*
 * Shows one app offer as a full-screen activity that can appear over the lock screen and switch
 * the screen on. onCreate reads the offer from the launching intent, fills in the icon, name and
 * brief, and records a show. onClick records a click when the install button is tapped and sends
 * an explicit broadcast that carries the same offer. Any tap on a listened button closes the
 * activity.
 */
package com.baidu.androidstore.ads.popupwindow.popup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.ads.popupwindow.PopupType;
import com.baidu.androidstore.ads.popupwindow.PopupWindowHelper;
import com.baidu.androidstore.ads.popupwindow.PopupWindowReceiver;
import com.baidu.androidstore.model.AppInfoOv;
import com.nostra13.universalimageloader.view.RecyclingImageView;

/**
 * The light-up-screen popup: PopupManager starts it when the screen comes on, over the lock
 * screen, with one offer (OFFER_EXTRA). Its install button is the notification ad's install
 * action (PopupWindowReceiver), its close button only closes it.
 */
public class LightupScreenActivity extends Activity implements View.OnClickListener {
    public static final String OFFER_EXTRA = "key_offerov";

    private AppInfoOv offer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SHOW_WHEN_LOCKED lets the window appear above the lock screen, and
        // FLAG_TURN_SCREEN_ON wakes the display when the window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        offer = getIntent().getParcelableExtra(OFFER_EXTRA);
        // Nothing can be shown without an offer, and onClick dereferences offer, so the activity
        // closes at once and registers no listeners.
        if (offer == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_lightup_screen);
        ((RecyclingImageView) findViewById(R.id.lightup_icon)).setImageUrl(offer.getIcon());
        ((TextView) findViewById(R.id.lightup_title)).setText(offer.getName());
        ((TextView) findViewById(R.id.lightup_content)).setText(offer.getBrief());
        findViewById(R.id.lightup_install).setOnClickListener(this);
        findViewById(R.id.lightup_close).setOnClickListener(this);
        PopupWindowHelper.recordShow(this, PopupType.LIGHTUP_SCREEN, offer.getPackageName(), null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lightup_install) {
            PopupWindowHelper.recordClick(this, PopupType.LIGHTUP_SCREEN, offer.getPackageName(), null);
            Intent intent = new Intent("com.baidu.androidstore.ACTION_NOTIF_PUSH_INSTALL");
            // setClassName makes the broadcast explicit, so it is delivered to PopupWindowReceiver
            // in this package. The offer travels under the same OFFER_EXTRA key this activity was
            // started with.
            intent.setClassName(getPackageName(), PopupWindowReceiver.class.getName());
            intent.putExtra(OFFER_EXTRA, offer);
            sendBroadcast(intent);
        }
        // Both the install path and the close path end here, so either button dismisses the popup.
        finish();
    }
}
