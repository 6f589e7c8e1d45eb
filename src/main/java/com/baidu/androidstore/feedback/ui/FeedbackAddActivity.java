/*
 * Runs a feedback form with three stacked pages: an edit form, a category picker and a success
 * screen. All three are inflated up front from view stubs and switched by visibility plus slide
 * animations. On creation the activity starts a category-loading HTTP task with id 8888, and its
 * success callback either builds one radio button per category key or, for some task types,
 * auto-selects the first key. Picking a category fills the label, hint and attachment flag; submit
 * validates the form, shows a blocking loading dialog and starts a submit task. Both tasks report
 * through onSuccess/onFailed, which treat id 8888 as the category task and any other id as the
 * submit.
 */
package com.baidu.androidstore.feedback.ui;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.androidstore.R;
import com.baidu.androidstore.feedback.FeedbackHelper;
import com.baidu.androidstore.feedback.UrlClickListener;
import com.baidu.androidstore.feedback.model.CounterMap;
import com.baidu.androidstore.feedback.model.DeviceInfo;
import com.baidu.androidstore.feedback.task.FeedbackCategoryTask;
import com.baidu.androidstore.feedback.task.FeedbackSubmitTask;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.startup.NetworkManager;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.appstatus.BaseNavigationActivity;
import com.baidu.androidstore.ui.loading.LoadingDialog;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.ChannelUtil;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.content.community.BitmapUtils;
import com.baidu.androidstore.utils.StorageUtil;
import com.baidu.androidstore.utils.ToastUtils;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.utils.format.SizeFormatter;
import com.nostra13.universalimageloader.core.DisplayOptions;
import com.nostra13.universalimageloader.view.RecyclingImageView;

import java.util.Iterator;
import java.util.Set;

public class FeedbackAddActivity extends BaseNavigationActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, TaskCallback {

    /**
     * Request code passed to the image picker and matched in onActivityResult; it is distinct from
     * the category task id 8888.
     */
    private static final int IMAGE_PICKER_REQUEST_CODE = 8889;

    /**
     * Maximum length of the trimmed feedback text; submitFeedback rejects longer content with a
     * toast rather than truncating it.
     */
    private static final int TEXT_MAX_LENGTH = 300;

    /**
     * Feedback kind read from the launching intent, default 2. onSuccess uses it to choose between
     * listing categories (2, 3) and auto-selecting the first one (4 to 7); any other value gets
     * neither, so no category can be chosen.
     */
    private int taskType;

    private View editView;
    Button submitButton;
    EditText contentEdit;
    private TextView categoryText;
    private RecyclingImageView addImageView;
    private ImageView deleteImageView;

    private View categoryView;

    private RadioGroup causeGroup;

    private View successView;

    private TextView jumpUrlView;

    private ViewStub editStub;
    private ViewStub categoryStub;
    private ViewStub successStub;

    private Animation slideRightIn;
    private Animation slideLeftOut;
    private Animation slideRightOut;
    private Animation slideLeftIn;

    LoadingDialog loadingDialog;
    /**
     * Category keys mapped to ids, filled when the category task succeeds; null until then, so
     * every category action depends on that callback having run.
     */
    private CounterMap categories;
    /**
     * Id of the chosen category, looked up in categories by its full key.
     */
    private int categoryId;
    /**
     * Hint taken from the chosen category key; it also serves as the toast text when a required
     * attachment is missing.
     */
    private String hintText;
    /**
     * Path of the picked image; null or empty means no attachment.
     */
    private String imagePath;
    private String reportAppInfo;

    /**
     * Set from the third field of the category key; when true, submit is blocked until an image is
     * chosen, provided the hint is non-empty.
     */
    private boolean attachmentRequired = false;
    /**
     * True while the category page is visible, so onBackPressed returns to the edit page instead
     * of closing the activity.
     */
    private boolean categoryShowing = false;
    /**
     * Set only by a radio-button check or by the auto-selection; submit refuses to proceed while
     * it is false.
     */
    private boolean categorySelected = false;

    private HttpTaskManager taskManager;
    private FeedbackCategoryTask categoryTask;
    FeedbackSubmitTask submitTask;

    InputMethodManager inputMethodManager;

    /**
     * Hides the keyboard by posting to the main handler, so the request runs after the current UI
     * work; the manager is fetched once and cached.
     */
    private void hideSoftInput() {
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
    }

    /**
     * Creates the loading dialog on first use and reuses it afterwards. Back while it shows
     * cancels the submit task, dismisses the dialog and re-enables the submit button; returning
     * false leaves the key event unconsumed.
     */
    private void showSubmitLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            if (submitTask != null) {
                                submitTask.cancel();
                            }

                            loadingDialog.dismissLoading();
                            submitButton.setClickable(true);
                        }
                    }
                    return false;
                }
            });
            View loadingView = layoutInflater.inflate(R.layout.user_account_loading, null);
            loadingDialog.bindView(loadingView);
        }
        loadingDialog.startLoading();
    }

    // Category keys have the form "title|hint|attachmentRequired".
    private void applyCategory(String categoryName) {
        // Keys with fewer than three fields leave the current selection unchanged. For example,
        // "Crash|Describe it|true" sets the label "Crash", the hint "Describe it" and
        // attachmentRequired true. "Crash|Describe it|" splits into only two fields, because
        // trailing empty strings are dropped, and is ignored. Any third field other than "true"
        // (in any case) gives false.
        if (!TextUtils.isEmpty(categoryName)) {
            try {
                String[] categoryInfos = categoryName.split("\\|");
                if (categoryInfos.length >= 3) {
                    categoryId = categories.getCount(categoryName);

                    categoryText.setText(categoryInfos[0]);

                    hintText = categoryInfos[1];
                    contentEdit.setHint(hintText);

                    attachmentRequired = Boolean.parseBoolean(categoryInfos[2]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the imagePath field rather than the parameter, so callers set the field first; the
     * upload drawable is shown while loading, on failure and for an empty URI, and the delete
     * button is visible only when a path is set.
     */
    private void showImage(String imagePath) {
        DisplayOptions options = DisplayOptions.createDefault();
        options.loadingImageRes = R.drawable.btn_pic_upload;
        options.emptyUriImageRes = R.drawable.btn_pic_upload;
        options.failImageRes = R.drawable.btn_pic_upload;
        addImageView.setImageUrl("file://" + this.imagePath, options);

        if (TextUtils.isEmpty(this.imagePath)) {
            deleteImageView.setVisibility(View.GONE);
        } else {
            deleteImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the task type and reported-app text from the intent, inflates all three stubs and
     * wires their listeners, leaving only the edit page visible, then loads the slide animations
     * and starts the category request through restartActivity. Each stub is inflated exactly once
     * here, because a ViewStub leaves its parent after inflation and cannot be inflated again.
     */
    private void setupMockPage() {

        Intent paramsIntent = getIntent();
        taskType = paramsIntent.getIntExtra("extra_feedback_task_type", 2);
        reportAppInfo = paramsIntent.getStringExtra("extra_feedback_report_app_info");

        View emptyView = findViewById(R.id.ll_empty);
        emptyView.setBackgroundColor(getResources().getColor(R.color.color_all_bg));
        initLoading(emptyView);

        editStub = (ViewStub) findViewById(R.id.vs_feedback_edit_view);
        editView = editStub.inflate();
        submitButton = (Button) editView.findViewById(R.id.btn_submit);
        contentEdit = (EditText) editView.findViewById(R.id.et_content);
        categoryText = (TextView) editView.findViewById(R.id.tv_category);
        addImageView = (RecyclingImageView) editView.findViewById(R.id.btn_add_image);
        deleteImageView = (ImageView) editView.findViewById(R.id.btn_delete_image);
        submitButton.setOnClickListener(this);
        categoryText.setOnClickListener(this);
        addImageView.setOnClickListener(this);
        deleteImageView.setOnClickListener(this);
        editView.setVisibility(View.VISIBLE);

        categoryStub = (ViewStub) findViewById(R.id.vs_feedback_category_view);
        categoryView = categoryStub.inflate();
        causeGroup = (RadioGroup) categoryView.findViewById(R.id.rg_cause);
        causeGroup.setOnCheckedChangeListener(this);
        categoryView.setVisibility(View.GONE);

        successStub = (ViewStub) findViewById(R.id.vs_feedback_success_view);
        successView = successStub.inflate();
        jumpUrlView = (TextView) successView.findViewById(R.id.tv_jump_url);
        successView.setVisibility(View.GONE);

        slideRightIn = AnimationUtils.loadAnimation(this, R.anim.anim_slide_right_in);
        slideRightOut = AnimationUtils.loadAnimation(this, R.anim.anim_slide_right_out);
        slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.anim_slide_left_out);
        slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.anim_slide_left_in);

        restartActivity();
    }

    /**
     * Slides the edit page in from the left and the category page out to the right, and clears
     * categoryShowing so that back closes the activity again.
     */
    private void showEditPage() {
        categoryShowing = false;

        editView.startAnimation(slideLeftIn);
        editView.setVisibility(View.VISIBLE);

        categoryView.startAnimation(slideRightOut);
        categoryView.setVisibility(View.GONE);
    }

    /**
     * Hides the keyboard first so it does not stay over the category list once the edit page
     * slides out.
     */
    private void showCategoryPage() {
        hideSoftInput();

        categoryShowing = true;

        categoryView.startAnimation(slideRightIn);
        categoryView.setVisibility(View.VISIBLE);

        editView.startAnimation(slideLeftOut);
        editView.setVisibility(View.GONE);
    }

    /**
     * Replaces the edit page with the success page. The category page needs no change, since
     * submit is reachable only while it is hidden.
     */
    private void showSuccessPage() {
        successView.startAnimation(slideRightIn);
        successView.setVisibility(View.VISIBLE);

        editView.startAnimation(slideLeftOut);
        editView.setVisibility(View.GONE);

        FeedbackHelper helper = new FeedbackHelper();
        // Link clicks in the success text are only counted as statistics events, chosen by which
        // of two substrings the URL contains; the movement method set below is what makes the
        // links respond to taps.
        helper.applyLinkHandler(true, jumpUrlView, new UrlClickListener() {

            @Override
            public void onUrlClick(View hyperlinkView, String hyperlinkUrl) {
                if (!TextUtils.isEmpty(hyperlinkUrl)) {
                    if (hyperlinkUrl.contains("facebook")) {
                        ActionDataManager.putInt(FeedbackAddActivity.this, 82331500);
                    } else if (hyperlinkUrl.contains("twitter")) {
                        ActionDataManager.putInt(FeedbackAddActivity.this, 82331501);
                    }
                }
            }
        });
        jumpUrlView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Adds one radio button per category key. Its label is the first field, its view id is the
     * category's count value, and the full key is stored as the tag so onCheckedChanged can hand
     * it back to applyCategory. The font is sans-serif-light unless the font config is
     * initialised, in which case the configured font path is applied.
     */
    private void addCauseButtons() {
        if (categories != null && causeGroup != null) {
            Typeface typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
            Set<String> category = categories.getCounts().keySet();
            for (String categoryName : category) {
                String[] categoryInfos = categoryName.split("\\|");

                RadioButton button = new RadioButton(this);
                button.setButtonDrawable(R.drawable.rb_bg);
                RadioGroup.LayoutParams param = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
                        RadioGroup.LayoutParams.WRAP_CONTENT);
                param.setMargins(4, 4, 4, 4);
                button.setLayoutParams(param);
                button.setText(categoryInfos[0]);
                button.setId(categories.getCount(categoryName));
                button.setTag(categoryName);
                if (!UiUtils2.isConfigInitialized()) {
                    button.setTypeface(typeface);
                } else {
                    CalligraphyUtils.applyFontToTextView(this, button, CalligraphyConfig.get().getFontPath());
                }
                causeGroup.addView(button);
            }
        }
    }

    /**
     * Used for task types that skip the picker: applies the first key in the key set's iteration
     * order, locks the category label against clicks and gives it an icon. An empty map selects
     * nothing, so submit keeps refusing. categorySelected is set even when applyCategory ignored a
     * key with fewer than three fields.
     */
    private void selectDefaultCause() {
        Set<String> category = categories.getCounts().keySet();
        Iterator<String> iterator = category.iterator();
        if (iterator.hasNext()) {
            applyCategory(iterator.next());
            showEditPage();

            categoryText.setClickable(false);
            Drawable drawable = getResources().getDrawable(R.drawable.icon_problem_type);
            // setCompoundDrawables draws using the drawable's own bounds, so without setting them
            // the icon would have zero size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            categoryText.setCompoundDrawables(drawable, null, null, null);

            categorySelected = true;
        }
    }

    private void pickImage() {
        UiUtils2.pickImage(this, IMAGE_PICKER_REQUEST_CODE);
    }

    /**
     * Does nothing when no image is set; otherwise it empties the path and refreshes the view,
     * which also hides the delete button.
     */
    private void clearImage() {
        if (!TextUtils.isEmpty(imagePath)) {
            imagePath = "";
            showImage(imagePath);
        }
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast: a category is
     * chosen, the content is non-empty, the content is at most 300 characters, a required
     * attachment is present, and the network is available. A required attachment is enforced only
     * when the hint is non-empty, because the hint is the toast text.
     */
    private void submitFeedback() {
        hideSoftInput();

        String content = contentEdit.getText().toString().trim();
        String category = categoryText.getText().toString().trim();
        if (!categorySelected) {
            ToastUtils.show(this, R.string.feedback_select_problem_text, Toast.LENGTH_LONG);
        } else if (TextUtils.isEmpty(content)) {
            ToastUtils.show(this, R.string.feedback_descibe_problem_hint, Toast.LENGTH_LONG);
        } else if (content.length() > TEXT_MAX_LENGTH) {
            ToastUtils.show(this, R.string.feedback_content_max_length, Toast.LENGTH_LONG);
        } else if (attachmentRequired && TextUtils.isEmpty(imagePath) && !TextUtils.isEmpty(hintText)) {
            ToastUtils.show(this, hintText, Toast.LENGTH_LONG);
        } else if (!DeviceUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, R.string.submit_failed_by_network, Toast.LENGTH_LONG);
        } else {
            showSubmitLoadingDialog();

            // Stays disabled until a task callback or the back key on the loading dialog
            // re-enables it, so a second submit cannot start while one is running.
            submitButton.setClickable(false);
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.setModel(DeviceUtils.getDeviceModel(this));
            deviceInfo.setScreenHeight(categoryId);
            deviceInfo.setManufacturer(ChannelUtil.getChannel(getApplicationContext()));
            deviceInfo.setCarrier(content);
            deviceInfo.setTimeZone(imagePath);
            deviceInfo.setLanguage("MANUFACTURER=" + Build.MANUFACTURER + "&" + "MODEL=" + Build.MODEL);
            deviceInfo.setScreenWidth(DeviceInfo.getLanguageCode(this));
            deviceInfo.setNetwork(NetworkManager.getInstance((Context) this).getNetworkTypeName());
            deviceInfo.setOsType(5);
            deviceInfo.setRegion("Android " + Build.VERSION.RELEASE);
            deviceInfo.setOsVersion(DeviceUtils.getOsVersionName(getApplicationContext()));
            deviceInfo.setDensity(DeviceInfo.getTimeZoneOffset());
            TelephonyManager mTy = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Extra diagnostics packed into one comma-separated "key:value" string, such as
            // "Operator:X,code:Y,ScreenSize:AxB,..." and ending with the reported app info. That
            // last part becomes the text "null" when the intent carried no info.
            String token = "Operator:" + mTy.getNetworkOperatorName() + "," + "code:" + mTy.getNetworkOperator() + ","
                    + "ScreenSize:" + AppConfig.startIndex + "x" + AppConfig.endIndex + ","
                    + "AvailablePhoneStorageSize:" + SizeFormatter.format(StorageUtil.getDataAvailable()) + ","
                    + "TotalPhoneStorageSize:" + SizeFormatter.format(StorageUtil.getDataTotalBytes()) + ","
                    + "AvailableExternalStorageSize:" + SizeFormatter.format(StorageUtil.getExternalAvailableBytes())
                    + "," + "TotalExternalStorageSize:" + SizeFormatter.format(StorageUtil.getExternalTotalBytes())
                    + "," + "ReportAppInfo:" + reportAppInfo;
            deviceInfo.setDeviceToken(token);
            deviceInfo.setLocale(category);
            taskManager = HttpTaskManager.getInstance();
            submitTask = new FeedbackSubmitTask(this, deviceInfo);
            submitTask.setHandler(mainHandler);
            submitTask.setListener(this);
            ObtainDataUtils.addPrevPageReferer(this, submitTask);
            taskManager.execute(submitTask);
        }
    }

    /**
     * Shows the loading view and starts the category request; onSuccess and onFailed recognise it
     * by task id 8888.
     */
    @Override
    protected void restartActivity() {
        showLoading();

        taskManager = HttpTaskManager.getInstance();
        categoryTask = new FeedbackCategoryTask(this, taskType);
        categoryTask.setHandler(mainHandler);
        categoryTask.setListener(this);
        categoryTask.setTaskId(8888);
        // 12 hours
        categoryTask.setCacheTtl(43200000L);
        ObtainDataUtils.addPrevPageReferer(this, categoryTask);
        taskManager.execute(categoryTask);
    }

    /**
     * Accepts a picked image only if its resolved path decodes as a drawable. A path that cannot
     * be resolved leaves imagePath empty with no toast, while a file that cannot be decoded clears
     * the path and asks for a picture.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == IMAGE_PICKER_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            imagePath = BitmapUtils.resolveUriPath(this, uri);
            if (!TextUtils.isEmpty(imagePath)) {
                Drawable drawable = Drawable.createFromPath(imagePath);
                if (drawable == null) {
                    imagePath = "";
                    ToastUtils.show(this, "please select a pic", Toast.LENGTH_LONG);
                } else {
                    showImage(imagePath);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (categoryShowing) {
            showEditPage();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The checked id equals the category's count value set in addCauseButtons, and the tag carries
     * the full key. A lookup that finds no button, for example after the group is cleared, is
     * ignored.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        RadioButton button = (RadioButton) group.findViewById(checkedId);
        if (button != null) {
            ActionDataManager.addInt(this, 68131149, checkedId);
            ActionDataManager.putInt(this, 82331263);

            categorySelected = true;
            applyCategory((String) button.getTag());
            showEditPage();
        }
    }

    /**
     * Dispatches by view id; only the four views registered in setupMockPage route here.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.tv_category:
            showCategoryPage();
            break;
        case R.id.btn_add_image:
            pickImage();
            break;
        case R.id.btn_delete_image:
            clearImage();
            break;
        case R.id.btn_submit:
            ActionDataManager.putInt(this, 82331192);
            submitFeedback();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = layoutInflater.inflate(R.layout.activity_feedback_add, null);
        setNavigationMode(3);
        setNavigationTitle(R.string.str_feedback);
        addContentView(contentView);

        setupMockPage();
    }

    /**
     * Cancels and drops both tasks, and dismisses the loading dialog if it was ever created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (categoryTask != null) {
            categoryTask.cancel();
            categoryTask = null;
        }
        if (submitTask != null) {
            submitTask.cancel();
            submitTask = null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismissLoading();
        }
    }

    /**
     * A category failure only turns the loading state off. A submit failure dismisses the dialog
     * and, unless the user cancelled the submit with back, re-enables submit and shows a toast:
     * state 3 gets the network message, any other state the generic failure message.
     */
    @Override
    public void onFailed(int id, int state) {
        if (id == 8888) {
            setLoadingEnabled(false);
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismissLoading();
            }

            if (submitTask == null || !submitTask.isCancel()) {
                submitButton.setClickable(true);

                if (state == 3) {
                    ToastUtils.show(this, R.string.str_network_failure, Toast.LENGTH_LONG);
                } else {
                    ToastUtils.show(this, R.string.str_submitted_failed, Toast.LENGTH_LONG);
                }
            }
        }
    }

    /**
     * setLoadingEnabled(true) runs for either task. For the category task, types 2 and 3 list the
     * choices and 4 to 7 auto-select the first; other types or a null result leave the form with
     * no category. For the submit, a cancelled task is ignored; otherwise the success page
     * replaces the form.
     */
    @Override
    public void onSuccess(int id) {
        setLoadingEnabled(true);
        if (id == 8888) {
            ActionDataManager.putInt(this, 82331262);
            categories = categoryTask.getCategories();
            if (categories != null) {
                switch (taskType) {
                case 2:
                case 3:
                    addCauseButtons();
                    break;

                case 4:
                case 5:
                case 6:
                case 7:
                    selectDefaultCause();
                    break;
                }
            }
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismissLoading();
            }

            if (submitTask == null || !submitTask.isCancel()) {
                showSuccessPage();
                submitButton.setClickable(true);
                ActionDataManager.putInt(this, 82331264);
                ToastUtils.show(this, R.string.str_submitted_succeed, Toast.LENGTH_LONG);
            }
        }
    }
}
