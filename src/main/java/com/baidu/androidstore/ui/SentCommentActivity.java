/*
 * Activity screen that collects a review text, an optional 1–5 star rating and an optional display
 * name, and sends them as one comment through an HTTP task. onCreate reads the extras packed by
 * start/startWithRanking, wires the views, then calls restartActivity, which does nothing until a
 * comment has been built. The text watcher and the star taps set canSubmit, hasScore and score,
 * and each then calls updateSubmitState to enable or disable the submit button. submitComment
 * builds a CommentInfoOv and calls restartActivity again to launch SentCommentTask; onFailed
 * clears the task so the button can come back, and onSuccess returns the comment as the result and
 * finishes. A non-null submitTask marks a request in flight and keeps the button disabled.
 */
package com.baidu.androidstore.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.androidstore.R;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.model.CommentInfoOv;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.request.SentCommentTask;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.appstatus.BaseNavigationActivity;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.locale.StringFormatter;

public class SentCommentActivity extends BaseNavigationActivity implements
        View.OnClickListener, TaskCallback {
    /**
     * Limit on the trimmed comment length; the counter shown to the user is this minus the length,
     * so it goes negative when the text is too long.
     */
    private static final int MAX_INPUT_WORD_LENGTH = 140;

    private static final String KEY_RESOURCE_ID = "resource_id";
    private static final String KEY_COMMENT_NUM = "comment_num";
    private static final String KEY_NEED_RANKING = "need_ranking";

    private ImageView star1, star2, star3, star4, star5;
    private TextView scoreText;
    private EditText commentInput;
    private EditText userInput;
    Button submitButton;
    TextView remindText;

    /**
     * Stars chosen, 0 to 5; submitComment multiplies it by 20, so 1..5 stars are sent as 20..100.
     */
    private int score = 0;
    /**
     * False until a star is tapped; while needRanking is true, updateSubmitState will not enable
     * submit without it.
     */
    private boolean hasScore = false;

    /**
     * Set only by the text watcher: true when the trimmed length is between 1 and 140.
     */
    boolean canSubmit = false;

    /**
     * Fallback name, the resource string followed by commentNum + 1; with commentNum 7 the suffix
     * is 8.
     */
    private String defaultUserName;

    private HttpTaskManager taskManager;
    protected InputMethodManager inputMethodManager;

    /**
     * Null until submitComment builds it; restartActivity uses that null as its guard.
     */
    private CommentInfoOv commentInfo;

    private String resourceId;
    private int commentNum;
    /**
     * Read from a "resource_type" extra that the start methods never put, so it stays 0 unless the
     * intent carries it some other way.
     */
    private int resourceType;

    /**
     * When false, the rating layout is hidden and a score is not required to submit.
     */
    private boolean needRanking;

    private AppConfig accountManager;

    /**
     * Non-null while a request is pending; onFailed clears it, onDestroy cancels it.
     */
    private SentCommentTask submitTask;

    /**
     * Rating is shown and required by default.
     */
    public static void start(Context context, String resourceId, int commentNum) {
        startWithRanking(context, resourceId, commentNum, true);
    }

    public static void startWithRanking(Context context, String resourceId, int commentNum,
            boolean needRanking) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_RESOURCE_ID, resourceId);
        bundle.putInt(KEY_COMMENT_NUM, commentNum);
        bundle.putBoolean(KEY_NEED_RANKING, needRanking);
        IntentLauncher.startActivityWithBundle(context, SentCommentActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = layoutInflater.inflate(R.layout.activity_sent_comment, null);
        setNavigationMode(3);
        setNavigationTitle(R.string.str_reviews);
        addContentView(contentView);
        // Must run before initViews, which reads commentNum for the default name and needRanking
        // for the rating layout.
        setupMockPage();
        initViews();
        // On a fresh create commentInfo is still null, so this returns without starting a request.
        restartActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending submit so its callbacks do not run against a destroyed screen.
        if (taskManager != null && submitTask != null) {
            taskManager.cancelTask(submitTask);
            submitTask = null;
        }
        // The delayed keyboard-hiding runnable checks this field and skips its work once it is
        // null.
        inputMethodManager = null;
    }

    private void setupMockPage() {
        // get data from intent
        Intent intent = getIntent();
        // Missing extras leave resourceId null, commentNum 0, resourceType 0 and needRanking false
        // (its field default), not the bundle default of true.
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            resourceId = bundle.getString(KEY_RESOURCE_ID);
            commentNum = bundle.getInt(KEY_COMMENT_NUM, 0);
            needRanking = bundle.getBoolean(KEY_NEED_RANKING, true);
            resourceType = bundle.getInt("resource_type", 0);
        }
    }

    private void initViews() {
        accountManager = AppConfig.getInstance(this);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        submitButton = (Button) findViewById(R.id.btn_comment_submit);
        submitButton.setOnClickListener(this);
        remindText = (TextView) findViewById(R.id.tv_comment_remind);
        String text = getResources().getString(R.string.str_comment_remind);
        remindText.setText(StringFormatter.format(text, MAX_INPUT_WORD_LENGTH));

        commentInput = (EditText) findViewById(R.id.et_comment_input);
        commentInput.requestFocus();
        commentInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming means spaces alone count as empty. Example: 150 characters shows -10 in
                // red and blocks submit; 121 shows 19 in orange; 120 shows 20 in the normal color.
                int inputLength = s.toString().trim().length();
                remindText.setText("" + (MAX_INPUT_WORD_LENGTH - inputLength));
                if (inputLength > MAX_INPUT_WORD_LENGTH) {
                    remindText.setTextColor(getResources().getColor(R.color.color_txt_red)); // 红色
                    submitButton.setBackgroundResource(R.drawable.btn_bg_pressed);
                    canSubmit = false;
                } else {
                    canSubmit = inputLength != 0;
                    if (MAX_INPUT_WORD_LENGTH - inputLength <= 19) {
                        remindText
                                .setTextColor(getResources().getColor(R.color.color_txt_orange)); // 橙色
                    } else {
                        remindText.setTextColor(getResources().getColor(R.color.color_textview_text));
                    }
                }
                // Re-evaluates the button, which may still stay disabled because no star was
                // chosen or a request is pending.
                updateSubmitState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // nothing
            }
        });

        userInput = (EditText) findViewById(R.id.et_user_input);
        userInput.clearFocus();

        // user default name
        defaultUserName = getString(R.string.str_user_default);
        defaultUserName += (commentNum + 1);

        // move cursor to end of the text
        CharSequence charSequence = commentInput.getText();
        if (charSequence != null) {
            // Puts the cursor after any text already present, relying on the EditText content
            // being a Spannable.
            Selection.setSelection((Spannable) charSequence, charSequence.length());
        }

        View ranking = findViewById(R.id.ranking_layout);
        ranking.setVisibility(needRanking ? View.VISIBLE : View.GONE);

        star1 = (ImageView) ranking.findViewById(R.id.iv_star_1);
        star1.setOnClickListener(this);
        star2 = (ImageView) ranking.findViewById(R.id.iv_star_2);
        star2.setOnClickListener(this);
        star3 = (ImageView) ranking.findViewById(R.id.iv_star_3);
        star3.setOnClickListener(this);
        star4 = (ImageView) ranking.findViewById(R.id.iv_star_4);
        star4.setOnClickListener(this);
        star5 = (ImageView) ranking.findViewById(R.id.iv_star_5);
        star5.setOnClickListener(this);
        scoreText = (TextView) ranking.findViewById(R.id.tv_comment_score);
        // Starts with no score: hasScore is false, the score hint is set, and updateSubmitState
        // disables the button and colors the score text red.
        updateStars(0);
    }

    final void updateSubmitState() {
        // All three must hold: valid text, a score when ranking is required, and no request in
        // flight. Otherwise the score text turns red whenever no star is chosen, even if the real
        // reason is empty text.
        if (canSubmit && (!needRanking || hasScore) && submitTask == null) {
            submitButton.setClickable(true);
            submitButton.setBackgroundResource(R.drawable.btn_submit_bg);
        } else {
            if (!hasScore) {
                scoreText.setTextColor(Color.RED);
            } else {
                scoreText.setTextColor(Color.GRAY);
            }
            submitButton.setClickable(false);
            submitButton.setBackgroundResource(R.drawable.btn_bg_pressed);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_star_1:
                updateStars(1);
                break;

            case R.id.iv_star_2:
                updateStars(2);
                break;

            case R.id.iv_star_3:
                updateStars(3);
                break;

            case R.id.iv_star_4:
                updateStars(4);
                break;

            case R.id.iv_star_5:
                updateStars(5);
                break;

            case R.id.btn_comment_submit:
                submitComment();
                break;
        }
    }

    private void submitComment() {
        // The keyboard is hidden after a delay, not at once.
        if (inputMethodManager.isActive()) {
            hideKeyboardDelayed(commentInput);
        }
        String commentContent = commentInput.getEditableText().toString().trim();
        String userName = userInput.getEditableText().toString().trim();
        // A blank or whitespace-only name falls back to the generated default name.
        if (TextUtils.isEmpty(userName)) {
            userName = defaultUserName;
        }

        commentInfo = new CommentInfoOv();
        commentInfo.setUserName(userName);
        // Time is sent in whole seconds; dividing the milliseconds by 1000 truncates.
        commentInfo.setCommentTime(System.currentTimeMillis() / 1000); // second
                                                                       // unit
        commentInfo.setContent(commentContent);
        commentInfo.setResType(resourceType);
        commentInfo.setResId(resourceId);
        // Example: 4 stars gives 80; with ranking hidden and no star tapped, 0 is sent.
        commentInfo.setScore(score * 20);
        commentInfo.setDeviceId(accountManager.getDeviceId());
        commentInfo.setUuid(DeviceUtils.getUuid(this));
        commentInfo.setUserType(0);
        commentInfo.setUserName(userName);
        commentInfo.setTitle("Comments");

        // Blocks double taps before the task exists. Once the task is set, updateSubmitState also
        // keeps the button off while it is pending.
        submitButton.setClickable(false);
        restartActivity();
    }

    public void hideKeyboardDelayed(final EditText editText) {
        // mainHandler comes from the base activity; the delay is 500 ms.
        mainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // onDestroy may have nulled inputMethodManager before this runs, so the work is
                // skipped then.
                if (inputMethodManager != null && editText != null) {
                    editText.clearFocus();
                    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }, 500);
    }

    @Override
    protected void restartActivity() {
        // Lets onCreate call this safely before any comment exists; only submitComment's call
        // actually sends.
        if (commentInfo == null) {
            return;
        }
        submitTask = new SentCommentTask(SentCommentActivity.this, commentInfo);
        submitTask.setHandler(mainHandler);
        submitTask.setListener(SentCommentActivity.this);
        // Tags the request with the previous page's referer before it is queued.
        ObtainDataUtils.addPrevPageReferer(this, submitTask);
        taskManager = HttpTaskManager.getInstance();
        taskManager.execute(submitTask);
    }

    // called when submit to server failed
    @Override
    public void onFailed(int requestId, int errCode) {
        // Clearing the task first lets updateSubmitState re-enable the button if the text and
        // score are still valid, so the user can retry.
        submitTask = null;
        updateSubmitState();
        // Error code 3 shows the network-failure message; any other code shows the generic failure
        // message.
        if (errCode == 3) {
            Toast.makeText(SentCommentActivity.this, R.string.str_network_failure, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(SentCommentActivity.this, R.string.str_submitted_failed, Toast.LENGTH_SHORT).show();
        }
    }

    // called when submit to server successfully
    @Override
    public void onSuccess(int requestId) {
        Toast.makeText(this, R.string.str_submitted_succeed, Toast.LENGTH_SHORT).show();
        ActionDataManager.putInt(this, 82331217);
        // The extra counter and the stored resource id are recorded only for resource type 2.
        if (resourceType == 2) {
            ActionDataManager.putInt(this, 82331547);
            ActionDataManager.setString(this, 68131390,
                    commentInfo.getResId());
        }

        submitButton.setClickable(true);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The sent comment goes back under "extra_comment_info" with RESULT_OK just before the
        // screen closes.
        bundle.putParcelable("extra_comment_info", commentInfo);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Tapping star n fills stars 1..n and sets score to n. Tapping the star that is already the
     * top one lowers the score by one, e.g. score 3 and tap star 3 gives 2. Star 1 has no such
     * toggle, so tapping it always gives 1. Case 0 only clears hasScore and the label; it leaves
     * score and the star images unchanged. Every path ends in updateSubmitState.
     */
    private void updateStars(int num) {
        switch (num) {
            case 1:
                hasScore = true;
                star1.setImageResource(R.drawable.star_recommend);
                score = 1;
                scoreText.setText(R.string.str_star_1);
                star2.setImageResource(R.drawable.star_recommend_black);
                star3.setImageResource(R.drawable.star_recommend_black);
                star4.setImageResource(R.drawable.star_recommend_black);
                star5.setImageResource(R.drawable.star_recommend_black);
                break;

            case 2: {
                hasScore = true;
                star1.setImageResource(R.drawable.star_recommend);
                // Score 2 and tap star 2 again: star 2 is cleared and the score drops to 1.
                if (score == 2) {
                    star2.setImageResource(R.drawable.star_recommend_black);
                    score = 1;
                    scoreText.setText(R.string.str_star_1);
                } else {
                    star2.setImageResource(R.drawable.star_recommend);
                    score = 2;
                    scoreText.setText(R.string.str_star_2);
                }
                star3.setImageResource(R.drawable.star_recommend_black);
                star4.setImageResource(R.drawable.star_recommend_black);
                star5.setImageResource(R.drawable.star_recommend_black);
            }
                break;

            case 3: {
                hasScore = true;
                star1.setImageResource(R.drawable.star_recommend);
                star2.setImageResource(R.drawable.star_recommend);
                if (score == 3) {
                    star3.setImageResource(R.drawable.star_recommend_black);
                    score = 2;
                    scoreText.setText(R.string.str_star_2);
                } else {
                    star3.setImageResource(R.drawable.star_recommend);
                    score = 3;
                    scoreText.setText(R.string.str_star_3);
                }
                star4.setImageResource(R.drawable.star_recommend_black);
                star5.setImageResource(R.drawable.star_recommend_black);
            }
                break;

            case 4: {
                hasScore = true;
                star1.setImageResource(R.drawable.star_recommend);
                star2.setImageResource(R.drawable.star_recommend);
                star3.setImageResource(R.drawable.star_recommend);
                if (score == 4) {
                    star4.setImageResource(R.drawable.star_recommend_black);
                    score = 3;
                    scoreText.setText(R.string.str_star_3);
                } else {
                    star4.setImageResource(R.drawable.star_recommend);
                    score = 4;
                    scoreText.setText(R.string.str_star_4);
                }
                star5.setImageResource(R.drawable.star_recommend_black);
            }
                break;

            case 5: {
                hasScore = true;
                star1.setImageResource(R.drawable.star_recommend);
                star2.setImageResource(R.drawable.star_recommend);
                star3.setImageResource(R.drawable.star_recommend);
                star4.setImageResource(R.drawable.star_recommend);
                // The same toggle for the top star: score 5 and tap star 5 gives 4.
                if (score == 5) {
                    star5.setImageResource(R.drawable.star_recommend_black);
                    score = 4;
                    scoreText.setText(R.string.str_star_4);
                } else {
                    star5.setImageResource(R.drawable.star_recommend);
                    score = 5;
                    scoreText.setText(R.string.str_star_5);
                }
            }
                break;

            // Used only at setup; hasScore false makes updateSubmitState show the score text in
            // red.
            case 0:
                hasScore = false;
                scoreText.setText(R.string.str_star_0);
                break;

            default:
                break;
        }
        updateSubmitState();
    }
}
