/*
 * Runs a scratch card that awards user points at most once per day. When the ScratcherView fires
 * its secondary action, the card commits a points task through UserManager, or stores a sign-in
 * hint for a signed-out user or a model without a task key. The outcome is kept in TipsDotConfig
 * under scratch_points_over_time and scratch_points_status, so onBind shows the stored result in
 * place of the scratcher for the rest of that day. createView must run before onBind, which uses
 * the views it finds. destoryView releases the scratcher and unregisters the listener that
 * createView added.
 */
package com.baidu.androidstore.ui.cards;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.base.CardBase;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.config.TipsDotConfig;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.cards.views.cardview.CardActionListener;
import com.baidu.androidstore.ui.cards.views.cardview.ScratcherView;
import com.baidu.androidstore.ui.loading.LoadingDialog;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.user.UserTaskListener;
import com.baidu.androidstore.user.event.FetchResult;
import com.baidu.androidstore.user.event.ResultCode;
import com.baidu.androidstore.user.model.UserLoginStatus;
import com.baidu.androidstore.user.model.UserTaskInfo;
import com.baidu.androidstore.user.ui.UserCenterActivity;

public class ScratchPointsCard extends CardBase {

    ScratcherView scratcherView;
    private TextView titleView;

    TextView descView;

    ImageView logoView;

    TextView pointsDescView;

    ScratchPointsCardData data;

    /**
     * Set by the scratcher's primary action and never reset in this class, so later binds keep the
     * description hidden.
     */
    boolean scratchDone = false;

    /**
     * Built on the first commit and reused afterwards. destoryView dismisses it if it exists.
     */
    LoadingDialog loadingDialog;

    private final CardActionListener scratchListener = new CardActionListener() {
        @Override
        public void onPrimaryAction() {
            scratchDone = true;
            if(descView != null && descView.getVisibility() == View.VISIBLE){
                descView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onSecondaryAction() {
            ActionDataManager.putInt(activity.getApplicationContext(), 82331493);
            // Stamps this round's end. onBind checks this stamp against today to choose between
            // the stored result and a fresh scratcher.
            TipsDotConfig.getInstance(activity).putLong("scratch_points_over_time", System.currentTimeMillis());
            scratcherView.setVisibility(View.GONE);
            // Committing needs a signed-in user and a non-empty task key from the model. Otherwise
            // status -1 is stored and the sign-in hint is shown.
            if(UserManager.getInstance().isLoggedIn() && !TextUtils.isEmpty(data.taskKey)){
                if(loadingDialog == null){
                    loadingDialog = new LoadingDialog(activity);
                    loadingDialog.setMessage(activity.getString(R.string.user_common_logining_text));
                    View view = activity.getLayoutInflater().inflate(R.layout.user_account_loading,null);
                    loadingDialog.bindView(view);
                }
                loadingDialog.startLoading();
                // The task gets the signed-in uid, the model's key, the model's points as its
                // type, and its name, and is then reset and committed. canShow below handles a
                // FetchResult with a UserTaskInfo and dismisses this dialog.
                UserTaskInfo taskInfo = new UserTaskInfo(UserManager.getInstance().getPassportUid());
                taskInfo.setId(data.taskKey);
                taskInfo.setType(data.points);
                taskInfo.setTaskName(data.taskName);
                UserManager.getInstance().resetTask(taskInfo);
                UserManager.getInstance().commitTask(taskInfo);
            }else{
                // onBind maps -1 back to the sign-in hint on later binds the same day.
                TipsDotConfig.getInstance(activity).putInt("scratch_points_status", -1);
                logoView.setImageResource(R.drawable.pic_no_points);
                String desc = activity.getString(R.string.lucky_scratcher_not_login);
                setPointsText(desc, pointsDescView);
            }

        }
    };

    /**
     * Sets the text on the view and makes the first occurrence of the user center title into an
     * underlined link that opens UserCenterActivity. Text without that substring is set with no
     * link. LinkMovementMethod is what lets the span receive taps.
     */
    private void setPointsText(String text,TextView view){
        SpannableString style = new SpannableString(text);
        String ucIntro = activity.getString(R.string.user_center_title);
        int startIndex = text.indexOf(ucIntro);
        int spanLength = ucIntro.length();
        // indexOf gives -1 when the title is missing. The second test keeps the span end within
        // the text.
        if(startIndex >=0 &&startIndex+spanLength<=text.length()){
            style.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    UserCenterActivity.start(activity);
                    ActionDataManager.putInt(activity.getApplicationContext(),
                            82331494);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    ds.setARGB(255,0,71,112);
                }
            }, startIndex, startIndex + spanLength,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        view.setText(style);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Registered with UserManager in createView. canShow is the only callback here with a body.
     */
    private final UserTaskListener loginListener = new UserTaskListener() {

        @Override
        public void onPointInfoFetched(FetchResult result) {

        }

        @Override
        public void canShow(FetchResult data) {
            // Closes the dialog started in onSecondaryAction, whatever the result.
            if(loadingDialog != null){
                loadingDialog.dismissLoading();
            }
            // Stays 0 unless a win is found, and is added to the stat counter in every branch.
            int points = 0;
            if(null != data && data.status == ResultCode.SUCCESS){
                UserTaskInfo resultTask = (UserTaskInfo) data.data;
                // A win needs type 17 and positive points. For example, type 17 with 20 points
                // stores status 20 and shows the win text with 20. Anything else stores 0.
                if(resultTask.getType() == 17 && resultTask.getPoints() > 0){
                    logoView.setImageResource(R.drawable.pic_win_points);
                    String desc = activity.getString(R.string.lucky_scratcher_points,resultTask.getPoints());
                    setPointsText(desc,pointsDescView);
                    points = resultTask.getPoints();
                    TipsDotConfig.getInstance(activity).putInt("scratch_points_status", points);
                }else{
                    TipsDotConfig.getInstance(activity).putInt("scratch_points_status", 0);
                    logoView.setImageResource(R.drawable.pic_no_points);
                    String desc = activity.getString(R.string.lucky_scratcher_not_points);
                    setPointsText(desc,pointsDescView);
                }
            }else{
                // A null result or a non-success status is shown as no points, the same as a loss.
                TipsDotConfig.getInstance(activity).putInt("scratch_points_status", 0);
                logoView.setImageResource(R.drawable.pic_no_points);
                String desc = activity.getString(R.string.lucky_scratcher_not_points);
                setPointsText(desc, pointsDescView);
            }
            ActionDataManager.addInt(activity.getApplicationContext(),
                    68131326, points);
        }

        @Override
        public void onTaskCompleted(FetchResult data) {

        }

        @Override
        public void onTaskRewarded(FetchResult data) {

        }

        @Override
        public void onTaskSkipped(FetchResult result) {

        }

        @Override
        public void onInfoChanged(UserLoginStatus loginStatus){

        }

        @Override
        public void remove(FetchResult result){

        }
    };

    @Override
    protected View createView(Activity context, LayoutInflater inflater,
            ViewGroup viewGroup, int bindIndex) {

        View cardView = inflater.inflate(R.layout.card_lucky_scratcher_points, viewGroup,false);
        scratcherView = (ScratcherView) cardView.findViewById(R.id.scratcher_view_points);
        scratcherView.setListener(scratchListener);
        // setup readies the scratcher after its listener is set. It runs again whenever a hidden
        // scratcher is shown.
        scratcherView.setup();
        titleView = (TextView) cardView.findViewById(R.id.tv_lucky_scratcher_title);
        descView = (TextView) cardView.findViewById(R.id.tv_lucky_scratcher_desc);
        logoView = (ImageView) cardView.findViewById(R.id.iv_wp_points_logo);
        pointsDescView = (TextView) cardView.findViewById(R.id.tv_wp_points_desc);
        // Removed in destoryView. The listener writes to logoView and pointsDescView, which are
        // found just above.
        UserManager.getInstance().addListener(loginListener);
        return cardView;
    }

    @Override
    protected void onBind(CardModel data, ViewGroup container, int bindIndex) {
        // Other model types leave the card unchanged.
        if(null != data && data instanceof ScratchPointsCardData){
            this.data = (ScratchPointsCardData) data;
            // A value of 0 means no finished round is stored. A stamp from today shows that day's
            // result in place of the scratcher.
            long overTime = TipsDotConfig.getInstance(activity).getLong("scratch_points_over_time", 0);
            String title = this.data.getTitle();
            titleView.setVisibility(View.VISIBLE);
            if(TextUtils.isEmpty(title)){
                titleView.setText(activity.getString(R.string.lucky_scratcher_def_points));
            }else{
                titleView.setText(title);
            }
            if(overTime != 0 && DateUtils.isToday(overTime)){
                scratcherView.setVisibility(View.GONE);
                descView.setVisibility(View.GONE);
                // Stored status 0 shows no points, -1 shows the sign-in hint, and any other value
                // is the points won.
                int lastPoints = TipsDotConfig.getInstance(activity).getInt("scratch_points_status", 0);
                if(lastPoints == 0){
                    logoView.setImageResource(R.drawable.pic_no_points);
                    setPointsText(activity.getString(R.string.lucky_scratcher_not_points), pointsDescView);
                }else if(lastPoints == -1){
                    logoView.setImageResource(R.drawable.pic_no_points);
                    setPointsText(activity.getString(R.string.lucky_scratcher_not_login),pointsDescView);
                }else{
                    logoView.setImageResource(R.drawable.pic_win_points);
                    setPointsText(activity.getString(R.string.lucky_scratcher_points,lastPoints),pointsDescView);
                }
            }else{
                // Clears a stamp from an earlier day so that round no longer counts as finished.
                TipsDotConfig.getInstance(activity).putLong("scratch_points_over_time", 0);
                // A scratcher hidden on an earlier day lost its cover when it went GONE, so it is
                // shown again with a fresh one.
                if(scratcherView.getVisibility() != View.VISIBLE){
                    scratcherView.setVisibility(View.VISIBLE);
                    scratcherView.setup();
                }
                String description = this.data.getDescText();
                descView.setText(description);
                // The description is hidden once the primary action has fired, or when the model
                // has none.
                if(!scratchDone && !TextUtils.isEmpty(description)){
                    descView.setVisibility(View.VISIBLE);
                }else{
                    descView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public CardType getAdapter() {
        return CardType.LS_POINTS;
    }

    @Override
    public void destoryView() {
        if(scratcherView != null){
            scratcherView.release();
            scratcherView = null;
        }
        UserManager.getInstance().removeListener(loginListener);
        if(loadingDialog != null){
            loadingDialog.dismissLoading();
        }
    }
}
