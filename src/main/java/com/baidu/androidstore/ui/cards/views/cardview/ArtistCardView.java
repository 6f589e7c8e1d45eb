/*
 * Shows one artist as a card with a round logo, name and song count, and opens that artist's
 * ringtone list when tapped. A list adapter calls bind or bindData after the layout has been
 * inflated through create, which makes onFinishInflate look up the child views and attach the
 * click listener. The bound artist and the source value are kept in fields that the click listener
 * reads later.
 */
package com.baidu.androidstore.ui.cards.views.cardview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.model.ArtistInfoOv;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.CustomFragmentActivity;
import com.baidu.androidstore.ui.adapter.ItemBindable;
import com.baidu.androidstore.ui.fragment.RingByArtistFragment;
import com.baidu.androidstore.widget.CircleImageView;

public class ArtistCardView extends FrameLayout
        implements
            ItemBindable {
    private CircleImageView logoView;
    private TextView nameView;
    private TextView songNumView;

    ArtistInfoOv artist;
    int from;

    public ArtistCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Tapping records the artist name under a statistics key only when the card was bound with
     * from equal to 1. It then starts CustomFragmentActivity hosting RingByArtistFragment for the
     * artist's id, titled with the artist name. It relies on bindData having set artist first.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (from == 1) {
                ActionDataManager.setString(getContext(), 68131251, artist.getName());
            }
            Bundle bundle = RingByArtistFragment.createArguments(artist.getArtistId());
            Intent intent = CustomFragmentActivity.createIntent(getContext(), RingByArtistFragment.class,
                    artist.getName(), bundle);
            getContext().startActivity(intent);
        }
    };

    /**
     * Inflates the artist_item layout, whose root must be this class for the cast to succeed.
     */
    public static ArtistCardView create(Context context) {
        return (ArtistCardView) inflate(context, R.layout.artist_item, null);
    }

    @Override
    public void bind(Object dataItem) {
        // Adapter binding always passes 1, so taps on cards bound this way are recorded in
        // statistics.
        bindData(dataItem, 1);
    }

    public void bindData(Object dataItem, int offset) {
        // Null or other item types are ignored, leaving the previous artist and the views
        // unchanged.
        if (null != dataItem && dataItem instanceof ArtistInfoOv) {
            artist = (ArtistInfoOv) dataItem;
            from = offset;
            String logoUrl = artist.getIcon();
            // A null or empty icon URL falls back to the bundled default artwork instead of
            // loading an image.
            if (TextUtils.isEmpty(logoUrl)) {
                logoView.setImageResource(R.drawable.ring_icon_default_small);
            } else {
                logoView.setImageUrl(logoUrl);
            }
            nameView.setText(artist.getName());
            // The count is turned into a string and inserted into the artist_songs_num format, so
            // 12 becomes "12" inside that text.
            songNumView.setText(getContext().getString(R.string.artist_songs_num, artist.getNum() + ""));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        logoView = (CircleImageView) findViewById(R.id.iv_app_logo);
        nameView = (TextView) findViewById(R.id.artist_name);
        songNumView = (TextView) findViewById(R.id.artist_song_num);

        // The whole card is the click target.
        setOnClickListener(clickListener);
    }
}
