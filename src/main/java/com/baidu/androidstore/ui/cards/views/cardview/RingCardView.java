/*
 * Shows one ringtone row with its name, artist, price, validity and an optional artist logo.
 * Tapping the row, its pay button or its right area opens a RingDialogView for that ringtone.
 * bindData writes the ringtone into the tags of all three clickable views, so the single shared
 * click listener reads the ringtone from whichever view was tapped. jumpNormal and from are stored
 * on the card and passed on to the dialog and to the statistics call.
 */
package com.baidu.androidstore.ui.cards.views.cardview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.model.Ringtone;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.widget.CircleImageView;
import com.baidu.androidstore.widget.RingDialogView;

public class RingCardView extends FrameLayout {

    private TextView nameView;
    private TextView validityView;
    private TextView artistView;
    private TextView payNumView;
    private ImageView payRingView;
    private CircleImageView logoView;
    private View rightView;

    /**
     * Passed to the dialog on each click; when false, the artist logo is hidden.
     */
    boolean jumpNormal = true;
    private boolean showRingLine = false;
    /**
     * Selects the statistics key used on click; setFrom sets it to 1 to use the alternate key.
     */
    int from = 0;

    public RingCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates ring_item without a parent, leaving the layout params to the caller.
     */
    public static View inflate(LayoutInflater inflater) {
        return inflater.inflate(R.layout.ring_item, null);
    }

    public void bindData(Ringtone ring, boolean jumpNormal) {
        nameView.setText(ring.getName());
        payNumView.setText(ring.getPrice());
        // An empty artist removes its line from the layout, whereas an empty validity only hides
        // its text and keeps the space.
        if (TextUtils.isEmpty(ring.getArtist())) {
            artistView.setVisibility(View.GONE);
        } else {
            artistView.setText(ring.getArtist());
            artistView.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(ring.getValidity())) {
            validityView.setVisibility(View.INVISIBLE);
        } else {
            validityView.setVisibility(View.VISIBLE);
            validityView.setText(getContext().getString(R.string.ring_valid, ring.getValidity()));
        }
        // The same ringtone is tagged on the pay button, the right area and the card itself,
        // because all three share clickListener.
        payRingView.setTag(ring);
        rightView.setTag(ring);
        setTag(ring);
        nameView.setSelected(true);

        this.jumpNormal = jumpNormal;
        // The ring line is updated only on the branch where the logo is shown. With jumpNormal
        // false it keeps whatever visibility it had before.
        if (!jumpNormal) {
            logoView.setVisibility(View.GONE);
        }
        else {
            logoView.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(ring.getArtistIcon())) {
                logoView.setImageResource(R.drawable.ring_icon_default_small);
            } else {
                logoView.setImageUrl(ring.getArtistIcon());
            }
            if (showRingLine) {
                ringLineView.setVisibility(View.VISIBLE);
            } else {
                ringLineView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        nameView = (TextView) findViewById(R.id.tv_app_name);
        validityView = (TextView) findViewById(R.id.validity);
        artistView = (TextView) findViewById(R.id.artist);
        payNumView = (TextView) findViewById(R.id.pay_num);
        payRingView = (ImageView) findViewById(R.id.pay_ring);
        logoView = (CircleImageView) findViewById(R.id.iv_app_logo);
        rightView = findViewById(R.id.rigt);

        payRingView.setOnClickListener(clickListener);
        rightView.setOnClickListener(clickListener);
        setOnClickListener(clickListener);

        // ringLineView is looked up here, so bindData can only run after inflation has finished.
        ringLineView = findViewById(R.id.ring_line);
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The ringtone comes from the tapped view's tag, which bindData sets on each clickable
            // view.
            final Ringtone ring = (Ringtone) view.getTag();

            RingDialogView dialogView = (RingDialogView) RingDialogView.create(getContext());
            dialogView.setRing(ring);
            dialogView.setJumpNormal(jumpNormal);
            dialogView.show();
            // One of two statistics keys records the ringtone id; the choice depends on the from
            // value set through setFrom.
            int key = 68131237;
            if (from == 1) {
                key = 68131270;
            }
            ActionDataManager.addInt(getContext(), key, ring.getId());

        }
    };

    private View ringLineView;

    public void setFrom(int from) {
        this.from = from;
    }

}
