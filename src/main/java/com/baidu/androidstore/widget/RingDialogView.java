/*
 * Fills a ringtone dialog from a Ringtone and opens the ringtone's page when its get button is
 * pressed. A caller inflates the view with create, fills it with setRing, and calls show. The
 * first show wraps the view in a Dialog that later shows and dismissals reuse. Both buttons close
 * the dialog; the get button first opens the page in-app or through IntentLauncher, chosen by
 * jumpNormal.
 */
package com.baidu.androidstore.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.model.Ringtone;
import com.baidu.androidstore.ui.RingWebViewActivity;
import com.baidu.androidstore.ui.jump.IntentLauncher;

/**
 * The ringtone dialog of ring cards and banner jumps of type 14 (res/layout/dialog_ring.xml): name,
 * artist, price and validity, and a button that opens the ringtone's page (Ringtone.getParams, a
 * URL) in RingWebViewActivity, or in the browser when jumpNormal is false.
 */
public class RingDialogView extends LinearLayout implements View.OnClickListener {

    /**
     * Null until setRing; with no ring, onClick only dismisses.
     */
    private Ringtone ring;
    private boolean jumpNormal = true;
    /**
     * Created lazily by the first show and kept, with this view as its content, for later calls.
     */
    private Dialog dialog;

    public RingDialogView(Context context) {
        super(context);
    }

    public RingDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Inflates a new dialog view (show() puts it in a dialog). */
    public static View create(Context context) {
        // Inflated with no parent, so the view is unattached and free to become the dialog's
        // content.
        return LayoutInflater.from(context).inflate(R.layout.dialog_ring, null, false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Listeners are wired only to buttons the layout actually contains; missing ids are
        // skipped.
        View get = findViewById(R.id.ring_dialog_get);
        if (get != null) {
            get.setOnClickListener(this);
        }
        View cancel = findViewById(R.id.ring_dialog_cancel);
        if (cancel != null) {
            cancel.setOnClickListener(this);
        }
    }

    public void setRing(Ringtone ring) {
        this.ring = ring;
        // With null, the texts from the previous ring stay on screen.
        if (ring == null) {
            return;
        }
        setText(R.id.ring_dialog_name, ring.getName());
        setText(R.id.ring_dialog_artist, ring.getArtist());
        setText(R.id.ring_dialog_price, ring.getPrice());
        setText(R.id.ring_dialog_validity, ring.getValidity());
        View get = findViewById(R.id.ring_dialog_get);
        if (get != null) {
            // The button is disabled when there is no page to open; onClick checks the same
            // condition again.
            get.setEnabled(!TextUtils.isEmpty(ring.getParams()));
        }
    }

    /** Same as setRing (PageJumper's name). */
    public void setRingtone(Ringtone ring) {
        setRing(ring);
    }

    public Ringtone getRing() {
        return ring;
    }

    public void setJumpNormal(boolean jumpNormal) {
        this.jumpNormal = jumpNormal;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void show() {
        if (dialog == null) {
            dialog = new Dialog(getContext());
            // The no-title feature is requested before setContentView, because Android rejects
            // window features once content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(this);
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the get button opens a page; any other click, such as cancel, falls through to
        // dismiss.
        if (v.getId() == R.id.ring_dialog_get && ring != null
                && !TextUtils.isEmpty(ring.getParams())) {
            if (jumpNormal) {
                RingWebViewActivity.open(getContext(), ring.getParams(), ring.getName());
            } else {
                IntentLauncher.openUrl(getContext(), ring.getParams());
            }
        }
        dismiss();
    }

    private void setText(int id, String text) {
        View v = findViewById(id);
        if (v instanceof TextView) {
            ((TextView) v).setText(text == null ? "" : text);
            v.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        }
    }
}
