/*
 * Runs a three-step feedback form. Step one lists server-supplied categories as radio buttons,
 * step two asks for details and an email for the picked category, and step three is shown after a
 * successful submit. The category request and the submit request both report through onSuccess and
 * onFailed, which tell them apart by the category task's id 8888. parseCategoryKey and showStepTwo
 * fill the shared fields categoryKey, causeLabel, detailHint and selectedIndex, and submitFeedback
 * reads them. When the launch intent carries an id that maps to a category, step one is skipped
 * and the category is locked, so Back no longer returns to the list.
 */
package com.baidu.androidstore.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.androidstore.BaseActivity;
import com.baidu.androidstore.DeviceInfoProvider;
import com.baidu.androidstore.R;
import com.baidu.androidstore.feedback.FeedbackCategories;
import com.baidu.androidstore.navigation.ActivityLauncher;
import com.baidu.androidstore.ov.FeedbackData;
import com.baidu.androidstore.request.FeedbackCategoryTask;
import com.baidu.androidstore.request.FeedbackSubmitTask;
import com.baidu.androidstore.request.RequestHelper;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.task.ErrorCode;
import com.baidu.androidstore.task.TaskListener;
import com.baidu.androidstore.task.TaskManager;
import com.baidu.androidstore.utils.ChannelUtils;
import com.baidu.androidstore.utils.ChannelUtils2;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.AppConfig;

public class AddFeedbackActivity extends BaseActivity
        implements TextWatcher, View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, TaskListener {

    /**
     * Category id: -1 means none was given. It is set from the intent extra, replaced by
     * showStepTwo with the id of the chosen key, and sent as the category index on submit.
     */
    private int selectedIndex = -1;
    /**
     * First "|" part of the chosen key, written by parseCategoryKey and sent as the category on
     * submit.
     */
    private String categoryKey; //保存分类category
    /**
     * Second and third "|" parts of the key, shown as the step-two title and as the input hint.
     */
    private String causeLabel;
    private String detailHint;
    /**
     * Stays null until the category task succeeds; needsCategoryList and showStepTwo dereference
     * it, so they may run only after that.
     */
    private FeedbackCategories categories; //缓存返回的分类信息
    LinearLayout stepOneLayout; //反馈流程view
    private RelativeLayout stepTwoLayout;
    private LinearLayout stepThreeLayout;
    private Animation slideLeftInAnim,
            slideRightInAnim, slideRightOutAnim; //反馈流程切换动画
    Animation slideLeftOutAnim;
    View coverView;
    Animation coverFadeAnim; //Cover 平移动画
    EditText et_mail_input; //邮件填写框
    EditText et_context_input; //反馈信息填写框
    private TextView tv_cause_txt;
    private RadioGroup rg_cause;
    private TextView category_hint;
    private Button btn_feedback_submit; // 提交按钮
    private RadioButton rb_cause;
    private FeedbackData feedbackData;
    private TaskManager requestManager;
    private FeedbackSubmitTask submitTask;
    private FeedbackCategoryTask categoryTask;
    InputMethodManager inputMethodManager;
    /**
     * Set when the category came from the intent; it stops Back from sliding back to step one.
     */
    public boolean categoryLocked;
    /**
     * Cleared when a step-one transition is scheduled and set again when step two's slide-in ends,
     * so rapid re-checks cannot queue a second transition.
     */
    volatile boolean selectionEnabled = true;

    /**
     * The id given here is read back by handleIntent, and it decides whether step one is skipped.
     */
    public static void start(Context context, int selectItem) {
        Intent intent = new Intent(context, AddFeedbackActivity.class);
        intent.putExtra("extra_select_item", selectItem);
        ActivityLauncher.launchIntent(context, intent);
    }

    /**
     * A null intent or a missing extra leaves selectedIndex at -1, which shows the category list.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            selectedIndex = intent.getIntExtra("extra_select_item", -1);
        }
    }

    /**
     * Counts clicks on facebook or twitter links, then opens the link through URLSpan's own
     * handling. "facebook" is tested first, so a URL that contains both words counts once, as
     * facebook.
     */
    class StatisticsUrlSpan extends URLSpan {

        final AddFeedbackActivity activity;

        public StatisticsUrlSpan(AddFeedbackActivity activity, String url) {
            super(url);
            this.activity = activity;
        }

        @Override
        public void onClick(View widget) {
            if (!TextUtils.isEmpty(getURL())) {
                if (getURL().contains("facebook")) {
                    ActionDataManager.putInt(this.activity, 82331500);
                } else if (getURL().contains("twitter")) {
                    ActionDataManager.putInt(this.activity, 82331501);
                }
            }
            super.onClick(widget);
        }
    }

    /**
     * Get the link in the textView, bind the clicking events for the link, and record the statistics
     * count for the different link.
     *
     * @param view The textview that has the link.
     */
    private void applyUrlSpans(TextView view) {
        if (view == null || view.getText() == null) {
            return;
        }
        // Text that is not Spanned has no link spans, so it is left as it is.
        if (view.getText() instanceof Spanned) {
            try {
                Spanned text = (Spanned) view.getText();
                URLSpan[] urls = text.getSpans(0, text.length(), URLSpan.class);
                // The text is copied and all its spans are cleared, then each original URL range
                // gets a counting span with the same start and end. Spans other than URLSpan are
                // not carried over.
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                style.clearSpans();
                for (URLSpan url : urls) {
                    StatisticsUrlSpan myStatisticsUrlSpan = new StatisticsUrlSpan(this, url.getURL());
                    style.setSpan(myStatisticsUrlSpan, text.getSpanStart(url), text.getSpanEnd(url),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                view.setText(style);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs parseCategoryKey to have run first, because the title and hint come from causeLabel
     * and detailHint.
     */
    private void showStepTwo(String categoryKey) {
        stepTwoLayout.setVisibility(View.VISIBLE);
        stepTwoLayout.setAnimation(slideRightInAnim);
        stepTwoLayout.startAnimation(slideRightInAnim);
        // The listener is set on the shared slideRightInAnim. onSuccess later sets a different
        // listener on it for step three.
        slideRightInAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                selectionEnabled = true;
            }
        });
        tv_cause_txt.setText(causeLabel);
        et_context_input.setHint(detailHint);
        // Looks up the id by the full key, so it matches the id given to that key's radio button.
        selectedIndex = categories.getId(categoryKey);
    }

    /**
     * Parse the category id and hint str from the radio button's key value.
     *
     * @param categoryKey
     */
    private void parseCategoryKey(String categoryKey) {
        // The key is split on a literal "|", which needs escaping because split takes a regex. For
        // example, "a|b|c" gives categoryKey "a", causeLabel "b" and detailHint "c". With fewer
        // than three parts the fields keep their previous values.
        if (!TextUtils.isEmpty(categoryKey)) {
            try {
                String[] items = categoryKey.split("\\|");
                if (items.length >= 3) {
                    this.categoryKey = items[0];
                    causeLabel = items[1];
                    detailHint = items[2];
                } else {
                    Logger.error("AddFeedbackActivity", "radio button key is wrong");
                }
            } catch (Exception e) {
            }
        } else {
            Logger.error("AddFeedbackActivity", "cannt get category key!");
        }

    }

    /**
     * Id 8888 routes this task's result to the category branch of onSuccess and onFailed. The
     * cache TTL is 3,600,000 ms, one hour.
     */
    private void loadCategories() {
        showLoading();
        requestManager = TaskManager.getInstance();
        categoryTask = new FeedbackCategoryTask(this);
        categoryTask.setHandler(handler);
        categoryTask.setListener(this);
        categoryTask.setTaskId(8888);
        categoryTask.setCacheTtl(60 * 60 * 1000);
        RequestHelper.prepare(this, categoryTask);
        requestManager.execute(categoryTask);
    }

    /**
     * Binds every view and listener used by the callbacks, so it must run before loadCategories.
     */
    private void initViews() {
        final View layoutEmpty = findViewById(R.id.ll_empty);
        layoutEmpty.setBackgroundColor(getResources().getColor(R.color.color_all_bg));
        initLoading(layoutEmpty);
        inputMethodManager =
                (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        et_mail_input = (EditText) findViewById(R.id.et_mail_input);
        et_context_input = (EditText) findViewById(R.id.et_context_input);
        et_context_input.addTextChangedListener(this);
        btn_feedback_submit = (Button) findViewById(R.id.btn_feedback_submit);
        btn_feedback_submit.setOnClickListener(this);
        rg_cause = (RadioGroup) findViewById(R.id.rg_cause);
        rg_cause.setOnCheckedChangeListener(this);
        tv_cause_txt = (TextView) findViewById(R.id.tv_cause_txt);
        category_hint = (TextView) findViewById(R.id.category_hint);
        stepOneLayout = (LinearLayout) findViewById(R.id.ll_step_1);
        stepTwoLayout = (RelativeLayout) findViewById(R.id.rl_step_2);
        stepThreeLayout = (LinearLayout) findViewById(R.id.ll_step_3);

        TextView jumpUrlView = (TextView) this.findViewById(R.id.feedback_jump_url);
        applyUrlSpans(jumpUrlView);
        jumpUrlView.setMovementMethod(LinkMovementMethod.getInstance());

        coverView = this.findViewById(R.id.view_cover);
        slideRightInAnim = AnimationUtils.loadAnimation(this, R.anim.anim_slide_right_in);
        slideRightOutAnim = AnimationUtils.loadAnimation(this, R.anim.anim_slide_right_out);
        slideLeftOutAnim = AnimationUtils.loadAnimation(this, R.anim.anim_slide_left_out);
        slideLeftInAnim = AnimationUtils.loadAnimation(this, R.anim.anim_slide_left_in);

        // Moves the cover from its own position to one own width to the right over 750 ms, then
        // hides it.
        coverFadeAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        coverFadeAnim.setDuration(750);
        coverFadeAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                coverView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Both fields are trimmed first, so input made only of spaces counts as empty and only shows a
     * toast.
     */
    private void submitFeedback() {
        if (inputMethodManager.isActive()) {
            hideKeyboardDelayed();
        }
        String context = et_context_input.getEditableText().toString().trim();
        String mail = et_mail_input.getEditableText().toString().trim();
        if (TextUtils.isEmpty(context) || TextUtils.isEmpty(mail)) {
            Toast.makeText(this,
                    getResources().getString(R.string.str_feedback_email_content_empty),
                    Toast.LENGTH_SHORT).show();
        } else {
            feedbackData = new FeedbackData();
            feedbackData.setChannel(ChannelUtils.getChannel(this));
            feedbackData.setCategoryIndex(selectedIndex);
            feedbackData.setBaiduChannel(ChannelUtils2.getBaiduChannel(getApplicationContext()));
            feedbackData.setEmail(mail);
            feedbackData.setContent(context);
            // Produces, for example, "MANUFACTURER=X&MODEL=Y".
            feedbackData.setDeviceModel("MANUFACTURER=" + Build.MANUFACTURER + "&MODEL=" + Build.MODEL);
            feedbackData.setClientInfo(FeedbackData.getClientInfo(this));
            feedbackData.setDeviceId(DeviceInfoProvider.getInstance(this).getDeviceId());
            feedbackData.setSourceType(5);
            feedbackData.setOsVersion("Android " + Build.VERSION.RELEASE);
            feedbackData.setAppVersion(ChannelUtils.getAppVersion(getApplicationContext()));
            feedbackData.setSubmitTime(FeedbackData.getSubmitTime());
            TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Joins the operator name, the operator code and AppConfig.startIndex "x"
            // AppConfig.endIndex into one string under a ScreenSize label.
            String operatorStr = "Operator:" + tel.getNetworkOperatorName() +
                    ",code:" + tel.getNetworkOperator() + ",ScreenSize:" +
                    AppConfig.startIndex + "x" + AppConfig.endIndex;
            feedbackData.setNetworkInfo(operatorStr);
            feedbackData.setCategory(categoryKey);
            // Blocks repeat submits; the submit result makes the button clickable again.
            // The 400 ms delay lets the 100 ms keyboard-hiding runnable run first.
            btn_feedback_submit.setClickable(false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startSubmitTask();
                }
            }, 400);
        }
    }

    private void hideKeyboardDelayed() {
        if (inputMethodManager != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    et_context_input.clearFocus();
                    et_mail_input.clearFocus();
                    inputMethodManager.hideSoftInputFromWindow(
                            et_context_input.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, 100);
        }
    }

    /**
     * True when no id was passed or the id maps to no key; a false result lets onSuccess open step
     * two directly. It requires categories to be non-null.
     */
    private boolean needsCategoryList() {
        return selectedIndex == -1 || TextUtils.isEmpty(categories.getKey(selectedIndex));
    }

    /**
     * Adds one radio button per key of the category map, in the map's key-set order. It does
     * nothing if categories have not loaded.
     */
    private void populateCauseButtons() {
        if (categories == null || rg_cause == null) {
            return;
        }
        // This light typeface is used only when UiUtils2 reports its configuration as not
        // initialized; otherwise the configured font is applied.
        Typeface typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
        for (String key : categories.getCategoryMap().keySet()) {
            String[] items = key.split("\\|");
            RadioButton button = new RadioButton(this);
            button.setButtonDrawable(R.drawable.rb_bg);
            RadioGroup.LayoutParams params =
                    new RadioGroup.LayoutParams(
                            RadioGroup.LayoutParams.WRAP_CONTENT,
                            RadioGroup.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, and setTextSize(16) is in scaled pixels.
            params.setMargins(5, 5, 5, 5);
            button.setLayoutParams(params);
            button.setTextSize(16);
            // The label is the second "|" part of the key. The tag keeps the full key for
            // onCheckedChanged, and the view id is the category id reported as checkedId.
            button.setText(items.length > 1 ? items[1] : items[0]);
            button.setId(categories.getId(key));
            button.setTag(key);
            if (!UiUtils2.isConfigInitialized()) {
                button.setTypeface(typeface);
            } else {
                font.text.view.util.FontUtils.applyFont(this, button, font.text.view.util.FontConfig.getInstance().getFontName());
            }
            rg_cause.addView(button);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Only the first Back key-down on an unlocked step two is consumed: it slides back to step
     * one. Every other key event goes to the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            if (stepTwoLayout.getVisibility() == View.VISIBLE && !categoryLocked) {
                stepTwoLayout.setAnimation(slideRightOutAnim);
                stepTwoLayout.startAnimation(slideRightOutAnim);
                stepTwoLayout.setVisibility(View.GONE);
                stepOneLayout.setVisibility(View.VISIBLE);
                stepOneLayout.setAnimation(slideLeftInAnim);
                stepOneLayout.startAnimation(slideLeftInAnim);
                // clearCheck fires onCheckedChanged with id -1, which finds no button, so that
                // callback only logs and returns.
                rg_cause.clearCheck(); //取消所有选择
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Does nothing until submitFeedback has built feedbackData. The callbacks treat any task id
     * other than 8888 as this submit.
     */
    @Override
    protected void startSubmitTask() {
        if (feedbackData != null) {
            showLoading();
            requestManager = TaskManager.getInstance();
            submitTask = new FeedbackSubmitTask(this, feedbackData);
            submitTask.setHandler(handler);
            submitTask.setListener(this);
            RequestHelper.prepare(this, submitTask);
            requestManager.execute(submitTask);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Final so the delayed runnable below can capture it.
        final String categoryKey;
        // The default hint is restored before parsing, so a key with fewer than three parts still
        // gets a generic hint.
        detailHint = getString(R.string.more_detail);
        rb_cause = (RadioButton) group.findViewById(checkedId);

        if (rb_cause == null) {
            Logger.error("AddFeedbackActivity", "cannt get select radio button");
            return;
        }

        categoryKey = (String) rb_cause.getTag();
        parseCategoryKey(categoryKey);//保存分类所需要的分类、提示文案

        // Records the checked button's id, which is its category id.
        ActionDataManager.addInt(this, 68131149, checkedId);
        ActionDataManager.putInt(this, 82331263); //原因按钮点击
        // At 500 ms step one starts sliding out and step two slides in; at 560 ms step one is
        // hidden. The isChecked test ignores callbacks for a button that is being unchecked.
        if (rb_cause.isChecked() && selectionEnabled) {
            selectionEnabled = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stepOneLayout.setAnimation(slideLeftOutAnim);
                    stepOneLayout.startAnimation(slideLeftOutAnim);
                    showStepTwo(categoryKey);
                }
            }, 500);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stepOneLayout.setVisibility(View.GONE);
                }
            }, 560);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is registered with this listener; other ids fall through.
        switch (v.getId()) {
            case R.id.btn_feedback_submit:
                ActionDataManager.putInt(this, 82331192); //提交按钮
                submitFeedback();
                break;
            default:
                break;
        }
    }

    /**
     * initViews runs before handleIntent and loadCategories because the task callbacks use the
     * views. handleIntent also runs before loadCategories, because needsCategoryList reads
     * selectedIndex when the result arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final View content = inflater.inflate(R.layout.activity_feedback, null);
        setBottomBarType(3);
        setTitleRes(R.string.str_feedback);
        setContentLayout(content);
        initViews();
        handleIntent(getIntent());
        loadCategories();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The submit and category tasks are cancelled here.
        if (submitTask != null) {
            submitTask.cancel();
            submitTask = null;
        }
        if (categoryTask != null) {
            categoryTask.cancel();
            categoryTask = null;
        }
    }

    /**
     * A failed category load only shows a hint; there is no retry. A failed submit makes the
     * button clickable again and shows a network-specific toast for NETWORK_ERROR, or a generic
     * failure toast otherwise.
     */
    @Override
    public void onFailed(int taskId, int errorCode) {
        hideLoading(true);
        if (taskId == 8888) {
            category_hint.setText(R.string.feedback_get_category_failed);
        } else {
            btn_feedback_submit.setClickable(true);
            if (errorCode == ErrorCode.NETWORK_ERROR) {
                Toast.makeText(this,
                        R.string.str_network_failure,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this,
                        R.string.str_submitted_failed,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A null category result just returns, leaving the loading view hidden and no radio buttons
     * shown.
     */
    @Override
    public void onSuccess(int taskId) {
        hideLoading(true);
        if (8888 == taskId) {
            categories = categoryTask.getCategories();
            if (categories == null) {
                return;
            }
            if (needsCategoryList()) {
                populateCauseButtons();
                ActionDataManager.putInt(this, 82331262);
            } else {
                // The intent's id maps to a key, so step one is hidden and step two opens at once,
                // with Back locked.
                stepOneLayout.setVisibility(View.GONE);
                String categoryKey = categories.getKey(selectedIndex);
                parseCategoryKey(categoryKey);
                showStepTwo(categoryKey);
                categoryLocked = true;
            }
        } else {
            // A successful submit re-enables the button and slides step two out for step three.
            btn_feedback_submit.setClickable(true);
            Toast.makeText(this,
                    getResources().getString(R.string.str_submitted_succeed),
                    Toast.LENGTH_SHORT).show();
            ActionDataManager.putInt(this, 82331264);
            stepTwoLayout.setAnimation(slideLeftOutAnim);
            stepTwoLayout.startAnimation(slideLeftOutAnim);
            stepTwoLayout.setVisibility(View.GONE);
            stepThreeLayout.setVisibility(View.VISIBLE);
            stepThreeLayout.setAnimation(slideRightInAnim);
            stepThreeLayout.startAnimation(slideRightInAnim);
            // Replaces step two's listener on the shared animation. When step three's slide-in
            // ends, the cover is shown and slides away.
            slideRightInAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    coverView.setVisibility(View.VISIBLE);
                    coverView.startAnimation(coverFadeAnim);
                }
            });
        }
    }
}
