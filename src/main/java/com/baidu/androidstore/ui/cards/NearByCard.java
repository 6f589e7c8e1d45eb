/*
 * Runs a card that shows up to three apps found near the user's location. The card starts as three
 * cover faces. A tap checks for a location, starts a NearAppListTask and plays flip animations on
 * the cover's children while the request is pending. On the first non-empty result the faces flip
 * over to three AppVerticalCardView backs, and the title and more icon fade in; later refreshes
 * from the more row only animate the backs in place. isRequesting blocks overlapping requests, and
 * isFirstShow separates the cover stage from the results stage.
 */
package com.baidu.androidstore.ui.cards;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.Animator;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.baidu.androidstore.R;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.base.InstallCard;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.model.AppSlot;
import com.baidu.androidstore.request.NearAppListTask;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.cards.views.cardview.AppVerticalCardView;
import com.baidu.androidstore.ui.cards.views.flip.FlipAnimation;
import com.baidu.androidstore.ui.cards.views.flip.FlipAnimator;
import com.baidu.androidstore.utils.DrawableUtils;
import com.baidu.androidstore.utils.LocationUtils;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.widget.StoreDialogBuilder;

import java.util.LinkedList;
import java.util.List;

public class NearByCard extends InstallCard {

    private static final String TAG = "CardNearBy";

    /**
     * setDuration takes these values in milliseconds. LOCATION_ACCELERATE_DUR and
     * LOCATION_CHANGE_DURATION are also passed to FlipAnimator.start during a scan.
     */
    private static final int LOCATION_ACCELERATE_DUR = 150;
    private static final int LOCATION_CHANGE_DURATION = 700;
    private static final int ROOT_FADE_DURATION = 500;

    /**
     * True until onDataReady handles the first non-empty result. While it is true, cover taps
     * start a scan and a failed scan resets the cover.
     */
    private boolean isFirstShow = true;
    private ViewGroup flipContainer;
    private TextView titleText;
    private TextView bigTitleText;
    private TextView moreText;
    private TextView statusText;
    private ImageView moreImage;
    private View moreContainer;
    private ImageView locationImage;
    RelativeLayout flipRoot0;
    RelativeLayout flipRoot1;
    RelativeLayout flipRoot2;
    RelativeLayout face0;
    RelativeLayout face1;
    RelativeLayout face2;
    private AppVerticalCardView backCard0;
    private AppVerticalCardView backCard1;
    private AppVerticalCardView backCard2;
    /**
     * Filled in createView in the order updateNearbyApps binds apps, so app i goes to
     * backCards[i].
     */
    public AppVerticalCardView[] backCards = new AppVerticalCardView[3];
    /**
     * The views animated during a scan: the location icon plus every child of face0 and face2,
     * collected once in createView.
     */
    private LinkedList<View> animViews = new LinkedList<View>();
    /**
     * Holds the running animators so stopScanAnimations can cancel them and empty the list.
     */
    private LinkedList<FlipAnimator> flipAnimators = new LinkedList<FlipAnimator>();
    NearAppListTask nearbyRequest;
    /**
     * Set by startLocationSearch and cleared by both callbacks; cover and more taps return early
     * while it is true.
     */
    boolean isRequesting = false;
    /**
     * The up to three apps shown last; onBind copies them onto a newly bound model so a rebind
     * keeps them.
     */
    private List<AppInfoOv> nearbyApps;

    View.OnClickListener coverClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onCoverTapped();
        }
    };

    /**
     * These start at 0 and keep their previous values when no last-known location is found;
     * startLocationSearch sends whatever they hold.
     */
    private double longitude = 0;
    private double latitude = 0;
    private double altitude = 0;

    /**
     * A null or empty app list is treated like a failed request, so both paths end in
     * showScanFailed.
     */
    TaskCallback locationListener = new TaskCallback() {

        @Override
        public void onSuccess(int statusCode) {
            isRequesting = false;
            if (nearbyRequest.getNearbyApps() != null
                    && nearbyRequest.getNearbyApps().size() != 0) {
                onDataReady();
            } else {
                showScanFailed();
            }
        }

        @Override
        public void onFailed(int statusCode, int errorType) {
            isRequesting = false;
            showScanFailed();
        }
    };

    /**
     * Replaces the big title with the small one and fades the small one in over 500 ms.
     */
    final void showTitle() {
        bigTitleText.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(500);
        titleText.startAnimation(anim);
    }

    final void showMoreIcon() {
        // The more row appears only for expanded data; its icon then spins once around its centre
        // over 500 ms.
        if (cardInfo != null && cardInfo instanceof NearByCardData) {
            NearByCardData data = (NearByCardData) cardInfo;
            if (data.isExpanded()) {
                moreContainer.setVisibility(View.VISIBLE);
                RotateAnimation anim = new RotateAnimation(0, 360,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setDuration(500);
                moreImage.startAnimation(anim);
            }
        }
    }

    final void onCoverTapped() {
        Logger.log(TAG, "coverTaped");
        // After the first result the faces are removed and the results are showing, so cover taps
        // are ignored; refreshes go through the more row.
        if (!isFirstShow) {
            Logger.log(TAG, "conver not showing, return");
            return;
        }
        if (isRequesting) {
            // if we are requesting data. return. noop
            Logger.log(TAG, "isRequesting data, return");
            return;
        }
        // With no location available, ensureLocation shows the GPS dialog and returns false, which
        // leaves the cover and clickCount unchanged.
        if (ensureLocation()) {
            locationImage
                    .setImageDrawable(DrawableUtils.getDrawable(
                            activity.getResources(),
                            R.drawable.card_nearby_location_pressed));
            statusText.setText(R.string.card_nearby_scanning);
            startScanAnimations();
            if (cardInfo.getAdapter() != null) {
                cardInfo.getAdapter().clickCount++;
            }
        }
    }

    private void resetCover() {
        locationImage.setImageDrawable(DrawableUtils.getDrawable(
                activity.getResources(), R.drawable.card_nearby_location_normal));
        statusText.setText(R.string.card_nearby_tap_to_scan);
    }

    /**
     * Each call creates a new FlipAnimator for every view in animViews and keeps it in
     * flipAnimators for later cancelling.
     */
    private void startScanAnimations() {
        for (View v : animViews) {
            FlipAnimator fa = new FlipAnimator(v);
            flipAnimators.add(fa);
            fa.start(new AccelerateInterpolator(), LOCATION_ACCELERATE_DUR,
                    LOCATION_CHANGE_DURATION);
        }
    }

    private void stopScanAnimations() {
        Logger.log(TAG, "停止扫描动画");
        for (FlipAnimator fa : flipAnimators) {
            fa.cancel();
        }
        // Emptying the list means the next scan starts with only its own animators.
        flipAnimators.clear();
    }

    /**
     * Ends the first scan by stopping the scan animations and flipping each face to its app card.
     * All follow-up work hangs off flip2's listener only.
     */
    final void flipCards() {
        statusText.setVisibility(View.GONE);
        stopScanAnimations();
        Logger.log(TAG, "封面和app翻转开始");
        FlipAnimation flip0 = new FlipAnimation(face0, backCard0);
        FlipAnimation flip1 = new FlipAnimation(face1, backCard1);
        final FlipAnimation flip2 = new FlipAnimation(face2, backCard2);

        flipRoot0.startAnimation(flip0);
        flipRoot1.startAnimation(flip1);
        flipRoot2.startAnimation(flip2);

        flip2.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The backs get their apps only once flip2 has ended. The small title follows 200
                // ms later and the more icon 300 ms later.
                updateNearbyApps();
                UiUtils2.getMainHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        showTitle();
                    }
                }, 200);

                UiUtils2.getMainHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        showMoreIcon();
                    }
                }, 300);

                // Removing the faces leaves only the back cards inside each flip root for the
                // refreshes that follow.
                flipRoot0.removeView(face0);
                flipRoot1.removeView(face1);
                flipRoot2.removeView(face2);
            }
        });
    }

    /**
     * Used for every result after the first. It animates the visible app cards in place, and the
     * listener's end callback rebinds the apps.
     */
    private void startFlipAnimation() {
        // backCard0 fades from 0.1 to 1 over ROOT_FADE_DURATION. backCard1 and backCard2 each turn
        // to 89 degrees and back, and backCard1 fades from 0.3 while it turns away. Each rotation
        // set runs 150 ms per step, 300 ms in all, so the whole set lasts 500 ms.
        AnimatorSet ds = new AnimatorSet();

        ObjectAnimator allTogather = ObjectAnimator
                .ofFloat(backCard0, "alpha", new float[] { 0.1f, 1.0f });
        allTogather.setDuration(ROOT_FADE_DURATION);

        ObjectAnimator alphaChange = ObjectAnimator.ofFloat(backCard1, "alpha", new float[] {
                0.3f, 1.0f });
        ObjectAnimator cardHide = ObjectAnimator.ofFloat(backCard1, "rotationY", new float[] { 0.0f, 89.0f });
        ObjectAnimator cardShow = ObjectAnimator.ofFloat(backCard1, "rotationY", new float[] { 89.0f, 0.0f });

        ObjectAnimator cardHide2 = ObjectAnimator.ofFloat(backCard2, "rotationY", new float[] { 0.0f, 89.0f });
        ObjectAnimator cardShow2 = ObjectAnimator.ofFloat(backCard2, "rotationY", new float[] { 89.0f, 0.0f });

        AnimatorSet c2 = new AnimatorSet();
        // with() ties alphaChange to cardHide, the node passed to play(), so the fade runs during
        // the first half-turn.
        c2.play(cardHide).before(cardShow).with(alphaChange);
        c2.setDuration(LOCATION_ACCELERATE_DUR);
        c2.setInterpolator(new AccelerateInterpolator());

        AnimatorSet c3 = new AnimatorSet();
        c3.play(cardHide2).before(cardShow2);
        c3.setDuration(LOCATION_ACCELERATE_DUR);
        c3.setInterpolator(new AccelerateInterpolator());

        ds.playTogether(allTogather, c3, c2);
        ds.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The new apps are bound only when the whole set ends, after both rotations have
                // finished and the fade is complete.
                updateNearbyApps();
            }
        });
        ds.start();
    }

    /**
     * If a last-known location exists, this saves it through LocationUtils and copies its
     * coordinates into the fields; it returns whether one was found.
     */
    private boolean loadLastLocation() {
        Location location = LocationUtils
                .getLastLocation(activity);
        if (location != null) {
            LocationUtils
                    .saveLocation(activity);
            longitude = location.getLongitude();
            latitude = location.getLatitude();
            altitude = location.getAltitude();
        }
        return location != null;
    }

    final boolean ensureLocation() {
        LocationManager lm = (LocationManager) activity
                .getSystemService(Context.LOCATION_SERVICE);
        boolean hasLol = loadLastLocation();
        // A last-known location is enough on its own. Without one, an enabled GPS provider still
        // lets the search start with the coordinates the fields already hold.
        if (hasLol || lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            startLocationSearch();
            return true;
        }
        showLocationDialog();
        return false;
    }

    /**
     * Asks the user to turn on location; yes opens the system location settings. ActionDataManager
     * records the dialog's showing and each button choice under its own key.
     */
    private void showLocationDialog() {
        DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActionDataManager
                        .putInt(activity, 82331277);
                // 打开系统设置GPS
                Intent intent = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                activity.startActivityForResult(intent, 0);
            }
        };
        DialogInterface.OnClickListener negitive = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActionDataManager
                        .putInt(activity, 82331278);
            }
        };
        StoreDialogBuilder builder = new StoreDialogBuilder(
                activity).setIcon(R.drawable.dialog_orange_icon)
                .setTitle(R.string.alert_dialog_title)
                .setMessage(R.string.message_location_nogps)
                .setPositiveButton(R.string.common_yes, positive)
                .setNegativeButton(R.string.common_no, negitive);
        ActionDataManager
                .putInt(activity, 82331276);
        builder.create().show();
    }

    final void onDataReady() {
        // The first result flips the cover after a 1 s delay, and the scan animations keep running
        // until flipCards stops them. Later results animate the existing backs instead.
        if (isFirstShow) {
            isFirstShow = false;
            UiUtils2.getMainHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    flipCards();
                }
            }, 1000);
        } else {
            startFlipAnimation();
        }
    }

    /**
     * Keeps the first three slots that carry an app and records an exposure for each one kept.
     * Example: slots [a, null, b, c, d] give [a, b, c]; slots [a] show backCard0 and hide the
     * other two.
     */
    final void updateNearbyApps() {
        List<AppInfoOv> apps = new LinkedList<AppInfoOv>();
        for (AppSlot s : nearbyRequest.getNearbyApps()) {
            if (s.getApp() == null) {
                continue;
            }
            Logger.log(TAG, "nearby app:" + s.getApp());
            if (cardInfo.getAdapter() != null) {
                cardInfo.getAdapter().recordExposure(s.getApp(), cardInfo.getType());
            }
            apps.add(s.getApp());
            if (apps.size() == 3) {
                break;
            }
        }
        nearbyApps = apps;
        int counter = 0;
        for (int i = 0; i < backCards.length; i++) {
            AppVerticalCardView tmp = backCards[i];
            if (i < nearbyApps.size()) {
                tmp.setVisibility(View.VISIBLE);
                tmp.bindData(nearbyApps.get(i), counter);
                counter++;
            } else {
                tmp.setVisibility(View.GONE);
            }
        }

        ((NearByCardData) cardInfo).setApps(nearbyApps);
        // The model now holds the same list that onBind restores, and the card's manager is told
        // to clear its cards.
        cardInfo.getManager().clearCards();
    }

    @Override
    protected View createView(Activity activity, LayoutInflater inflater,
            ViewGroup container, int viewType) {
        View root = inflater.inflate(R.layout.card_nearby, container, false);
        titleText = (TextView) root.findViewById(R.id.tv_card_title);
        moreText = (TextView) root.findViewById(R.id.tv_more);
        flipContainer = (ViewGroup) root.findViewById(R.id.flip_container);
        statusText = (TextView) root.findViewById(R.id.txt_status);
        moreImage = (ImageView) root.findViewById(R.id.img_more);
        moreContainer = root.findViewById(R.id.more_container);
        bigTitleText = (TextView) root.findViewById(R.id.txt_big_title);

        // The small title and more row stay hidden until showTitle and showMoreIcon reveal them
        // after the first flip.
        titleText.setVisibility(View.GONE);
        moreContainer.setVisibility(View.GONE);
        statusText.setText(R.string.card_nearby_tap_to_scan);
        locationImage = (ImageView) root.findViewById(R.id.img_location);
        locationImage.setImageDrawable(DrawableUtils.getDrawable(
                this.activity.getResources(), R.drawable.card_nearby_location_normal));

        flipRoot0 = (RelativeLayout) root.findViewById(R.id.flip_root_0);
        flipRoot1 = (RelativeLayout) root.findViewById(R.id.flip_root_1);
        flipRoot2 = (RelativeLayout) root.findViewById(R.id.flip_root_2);
        face0 = (RelativeLayout) root.findViewById(R.id.face_0);
        face1 = (RelativeLayout) root.findViewById(R.id.face_1);
        face2 = (RelativeLayout) root.findViewById(R.id.face_2);

        face0.setBackgroundDrawable(DrawableUtils.getDrawable(
                activity.getResources(), R.drawable.card_nearby_bg1));
        face1.setBackgroundDrawable(DrawableUtils.getDrawable(
                activity.getResources(), R.drawable.card_nearby_bg2));
        face2.setBackgroundDrawable(DrawableUtils.getDrawable(
                activity.getResources(), R.drawable.card_nearby_bg3));

        backCard0 = (AppVerticalCardView) root.findViewById(R.id.back_0);
        backCard1 = (AppVerticalCardView) root.findViewById(R.id.back_1);
        backCard2 = (AppVerticalCardView) root.findViewById(R.id.back_2);
        // Each back card gets a reference to this card, and is then placed in backCards at its
        // index.
        backCard0.setCard(this);
        backCard1.setCard(this);
        backCard2.setCard(this);
        backCards[0] = backCard0;
        backCards[1] = backCard1;
        backCards[2] = backCard2;

        // All three flip roots share one listener, so tapping any cover starts the same scan.
        flipRoot0.setOnClickListener(coverClickListener);
        flipRoot1.setOnClickListener(coverClickListener);
        flipRoot2.setOnClickListener(coverClickListener);

        moreContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This path does not check isFirstShow or touch the cover. clickCount goes up even
                // when ensureLocation shows the dialog instead of starting a request.
                if (isRequesting) {
                    // if we are requesting data. return. noop
                    Logger.log(TAG, "more clicked, isrqeuesting data, return");
                    return;
                }
                ensureLocation();
                if (cardInfo.getAdapter() != null) {
                    cardInfo.getAdapter().clickCount++;
                }
            }
        });

        // startScanAnimations animates exactly the views collected here.
        animViews.add(locationImage);
        for (int i = 0; i < face0.getChildCount(); i++) {
            animViews.add(face0.getChildAt(i));
        }
        for (int i = 0; i < face2.getChildCount(); i++) {
            animViews.add(face2.getChildAt(i));
        }
        return root;
    }

    @Override
    protected void onBind(CardModel card, ViewGroup container, int viewType) {
        if (card instanceof NearByCardData) {
            NearByCardData data = (NearByCardData) card;
            // Puts this card's fetched apps back onto the bound model, so a fresh model shows the
            // same apps.
            if (nearbyApps != null) {
                data.setApps(nearbyApps);
            }
            String title = "";
            // A null or empty title falls back to str_location, and the same text goes to both the
            // big and the small title.
            if (TextUtils.isEmpty(data.getTitle())) {
                title = activity.getString(R.string.str_location);
            } else {
                title = (String) data.getTitle();
            }
            titleText.setText(title);
            bigTitleText.setText(title);
            titleText.setBackgroundResource(data.getLayoutId(activity));
            // Same title padding as the collection card: pixel floats truncated to int, with a top
            // padding of 0.
            float paddingLeft = activity.getResources()
                    .getDimension(
                            R.dimen.card_collection_title_padding_left);
            float paddingRight = activity.getResources().getDimension(
                    R.dimen.card_collection_title_padding_r);
            float paddingBottom = activity.getResources().getDimension(
                    R.dimen.card_collection_title_padding_b);
            titleText.setPadding((int) paddingLeft, 0, (int) paddingRight,
                    (int) paddingBottom);
        }

    }

    @Override
    public boolean getCard() {
        return false;
    }

    @Override
    public CardType getAdapter() {
        return CardType.NEAR_BY;
    }

    /**
     * Callers check isRequesting first, because locationListener reads its results from whichever
     * task nearbyRequest holds when it runs.
     */
    public void startLocationSearch() {
        isRequesting = true;
        nearbyRequest = new NearAppListTask(activity, longitude, latitude,
                altitude);
        nearbyRequest.setHandler(UiUtils2.getMainHandler());
        nearbyRequest.setListener(locationListener);
        ObtainDataUtils.addPrevPageReferer(activity, nearbyRequest);
        HttpTaskManager.getInstance().execute(nearbyRequest);
    }

    public void showScanFailed() {
        // Only the cover stage resets the animations and the icon. After the first result, a
        // failure keeps the current apps on screen and only shows the toast.
        if (isFirstShow) {
            stopScanAnimations();
            resetCover();
        }
        Toast.makeText(activity, activity.getString(R.string.card_nearby_scan_failed), Toast.LENGTH_SHORT).show();
    }

}
