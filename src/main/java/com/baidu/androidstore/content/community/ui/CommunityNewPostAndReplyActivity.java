/*
 * Lets the user write a new community thread or a reply, attach pictures from an in-app selector,
 * the camera or the system content picker, and submit the result as an HTTP task. onCreate builds
 * the views before reading the mode and feed id from the intent, so applyModeUi finds the views it
 * configures. Picture results come back through onActivityResult under request codes 0 to 3 and
 * are pushed into the grid adapter by refreshPictureGrid. submit validates the input and queues a
 * thread or post request tagged 1000 or 1001. onSuccess or onFailed then closes the loading view
 * and decides where to go next.
 */
package com.baidu.androidstore.content.community.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.androidstore.R;
import com.baidu.androidstore.content.community.BitmapUtils;
import com.baidu.androidstore.content.community.ImageInfo;
import com.baidu.androidstore.content.community.MediaStoreUtils;
import com.baidu.androidstore.content.community.adapter.PicGridAdapter;
import com.baidu.androidstore.content.community.adapter.ThumbnailHolder;
import com.baidu.androidstore.content.community.data.SingleFeedInfo;
import com.baidu.androidstore.content.community.request.CreatePostRequest;
import com.baidu.androidstore.content.community.request.CreateThreadRequest;
import com.baidu.androidstore.content.community.widget.ActionMenu;
import com.baidu.androidstore.content.community.widget.ActionMenuItem;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.widget.StoreDialog;
import com.baidu.androidstore.widget.StoreDialogBuilder;

import java.io.File;
import java.util.ArrayList;

public class CommunityNewPostAndReplyActivity extends CommunityBaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, TaskCallback {

    public static final String TAG = CommunityNewPostAndReplyActivity.class.getSimpleName();

    private TextView titleView;
    private Button rightButton;
    private View backButton;
    private GridView pictureGrid;
    private PicGridAdapter pictureAdapter;
    private HttpTaskManager taskQueue;

    private EditText contentInput;

    /**
     * Read from the extra_id intent extra, defaulting to 0, and passed to both request types.
     */
    private int feedId;
    /**
     * The attached pictures. Selector and viewer results replace the whole list, while camera and
     * content-picker results are appended to it.
     */
    private ArrayList<ImageInfo> pictures;
    /**
     * Chosen from the extra_from intent extra. Validation, task creation, the grid setup and
     * onSuccess all branch on it.
     */
    private PicSourceType mode;
    /**
     * Limit handed to the picture selector: 9 in FROM_COMMON and 1 in FROM_PICTURES. It stays 0 in
     * reply mode, where the grid is hidden.
     */
    private int maxSelect;
    /**
     * Target of the last camera request. It is saved in onSaveInstanceState and restored in
     * onCreate, so the camera result can still find it after the activity is recreated.
     */
    private File cameraFile;
    private String replyTarget;
    ActionMenu actionMenu;
    private JsonHttpTask submitTask;
    /**
     * Built only for new threads. It is reused for the detail screen, the new-post broadcast and
     * the failure message.
     */
    private SingleFeedInfo feedInfo;

    StoreDialog dialog;

    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ids 1 and 2 are the ids assigned to the items in showActionMenu.
            switch (v.getId()) {
                case 2:
                    openPicturePicker();
                    break;

                case 1:
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes into a freshly named file; request code 3 later reads it
                    // back through prepareCameraFile(false).
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(prepareCameraFile(true)));
                    startActivityForResult(intent, 3);
                    break;
            }

            // The menu closes after either choice.
            if (actionMenu.isShowing()) {
                actionMenu.dismiss();
            }
        }
    };

    /**
     * Probes the media store first. If external storage is unavailable or the image query gives no
     * cursor, the system content picker is used instead of the in-app selector.
     */
    final void openPicturePicker() {
        if (!MediaStoreUtils.isExternalStorageAvailable()) {
            openGetContent();
        } else {
            Cursor cursor = MediaStoreUtils.queryImagesInBucket(this, null);
            if (cursor == null) {
                openGetContent();
            } else {
                // The cursor only served as a probe, so it is closed at once.
                cursor.close();
                openPictureSelector();
            }
        }
    }

    /**
     * Falls back to the system content picker for images.
     */
    private void openGetContent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            // Request code 1: onActivityResult turns the returned URI into a checked path and
            // appends it to pictures.
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {

        }
    }

    /**
     * Passes the current selection and maxSelect to the selector. Request code 0 then replaces
     * pictures with the full selection it returns.
     */
    private void openPictureSelector() {
        Intent intent = new Intent(this, SelectPictureActivity.class);
        if (pictures != null) {
            intent.putParcelableArrayListExtra("extra_pictures", pictures);
        }
        intent.putExtra("extra_max_select", maxSelect);
        startActivityForResult(intent, 0);
    }

    /**
     * Leaves at once when nothing would be lost, meaning the trimmed text is blank and no picture
     * is attached. Otherwise it asks the user first.
     */
    private void handleBackPress() {
        if (TextUtils.isEmpty(contentInput.getText().toString().trim())
                && (pictures == null || pictures.size() == 0)) {
            finish();
        } else {
            confirmDiscard();
        }
    }

    /**
     * The dialog is built once and reused. The button labelled cancel only dismisses it; the one
     * labelled ok also finishes the activity and drops the draft.
     */
    private void confirmDiscard() {
        if (dialog == null) {
            StoreDialogBuilder builder = new StoreDialogBuilder(this);
            builder.setMessage(R.string.str_back_hint)
                    .setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (CommunityNewPostAndReplyActivity.this.dialog != null) {
                                CommunityNewPostAndReplyActivity.this.dialog.dismiss();
                            }
                        }
                    }).setNegativeButton(R.string.common_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (CommunityNewPostAndReplyActivity.this.dialog != null) {
                                CommunityNewPostAndReplyActivity.this.dialog.dismiss();
                            }

                            finish();
                        }
                    });
            dialog = builder.create();
        }

        dialog.show();
    }

    /**
     * Order: validate, show loading, build the task, route its callbacks to this activity on
     * mainHandler, attach the referer, then queue it. The loading view is dismissed again in
     * onSuccess or onFailed.
     */
    private void submit() {
        if (!validateInput()) {
            return;
        }
        showLoading(getString(R.string.submiting));
        submitTask = createSubmitTask();
        if (submitTask != null) {
            submitTask.setHandler(mainHandler);
            submitTask.setListener(this);
            ObtainDataUtils.addPrevPageReferer(this, submitTask);
            taskQueue.execute(submitTask);
        }
    }

    /**
     * Text and reply modes need non-blank text. The picture mode needs at least one picture and at
     * most 140 characters of trimmed text, so 141 characters are refused.
     */
    private boolean validateInput() {
        String content = contentInput.getText().toString().trim();

        switch (mode) {
            case FROM_COMMON:
            case FROM_POST_REPLY:
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(this, getString(R.string.input_empty), Toast.LENGTH_SHORT).show();
                    return false;
                }
                break;

            case FROM_PICTURES:
                if (pictures == null || pictures.size() == 0) {
                    Toast.makeText(this, getString(R.string.picture_input_empty),
                            Toast.LENGTH_SHORT).show();
                    return false;
                }

                if ((content != null) && (content.length() > 140)) {
                    Toast.makeText(this, getString(R.string.input_too_more), Toast.LENGTH_SHORT)
                            .show();
                    return false;
                }

                break;
        }

        return true;
    }

    private JsonHttpTask createSubmitTask() {
        // The avatar URL is the passport account's portrait, or the empty string when there is no
        // account.
        String iurl = "";
        if (UserManager.getInstance().getPassportAccount() != null) {
            iurl = UserManager.getInstance().getPassportAccount().getPortrait();
        }
        JsonHttpTask task = null;
        switch (mode) {
            case FROM_COMMON:
            case FROM_PICTURES:
                // Both new-thread modes build a local SingleFeedInfo that mirrors the post, so it
                // can be shown and broadcast after success.
                feedInfo = new SingleFeedInfo();
                feedInfo.setMessage2(contentInput.getText().toString());
                feedInfo.setImages(pictures);
                feedInfo.setShowFlag(true);
                feedInfo.setPublishTime(System.currentTimeMillis());
                feedInfo.setVip(UserManager.getInstance().isVip());
                if (UserManager.getInstance().getExtInfo() != null) {
                    feedInfo.setUserName(UserManager.getInstance().getExtInfo().getNickname());
                }
                // Without a nickname the post is named as the servers name it: by the account's name.
                if (TextUtils.isEmpty(feedInfo.getUserName()) && UserManager.getInstance().getPassportAccount() != null) {
                    feedInfo.setUserName(UserManager.getInstance().getPassportAccount().getDisplayName());
                }
                feedInfo.setAvatarUrl(iurl);
                // The flag is 1 for the picture mode and 0 for the common mode.
                task = new CreateThreadRequest(this, feedId, feedInfo, mode == PicSourceType.FROM_PICTURES ? 1
                        : 0, getLanguage(this));
                // Task ids 1000 and 1001 are the values onSuccess switches on.
                task.setTaskId(1000);
                break;

            case FROM_POST_REPLY:
                // A reply sends the untrimmed text and the pictures, together with the current
                // feedInfo and the avatar URL.
                task = new CreatePostRequest(this, feedId, contentInput.getText().toString(),
                        pictures, 0, getLanguage(this), feedInfo, iurl);
                task.setTaskId(1001);
                break;
        }

        return task;
    }

    /**
     * Pushes the current list into the adapter and redraws the grid. Each result handler calls it
     * after changing pictures.
     */
    private void refreshPictureGrid() {
        if (pictures != null) {
            pictureAdapter.setImages(pictures);
            pictureAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the detail screen of the new thread and closes this one. It does nothing if no
     * feedInfo was built.
     */
    private void openFeedDetail() {
        if (feedInfo != null) {
            Intent intent = new Intent(this, CommunityFeedDetailActivity.class);
            intent.putExtra("extra_feed_info", feedInfo);
            startActivity(intent);
            finish();
        }
    }

    /**
     * With reset, it makes a new .jpg named by the current time in the download directory and
     * deletes any file already there. Without reset, it returns the stored cameraFile. An
     * exception yields null. In every case the result becomes the new cameraFile.
     */
    private File prepareCameraFile(boolean reset) {
        File file = cameraFile;
        try {
            if (reset) {
                String fileName = System.currentTimeMillis() + ".jpg";
                file = new File(DeviceUtils.getDownloadDir(), fileName);
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        }
        cameraFile = file;
        return file;
    }

    private void openPictureViewer(int index) {
        // Ignores an index past the end of the adapter's list. The viewer opens in edit state with
        // the full list, and request code 2 replaces pictures with the list it returns.
        if (pictureAdapter != null && pictureAdapter.getImages() != null
                && index < pictureAdapter.getImages().size()) {
            Intent intent = new Intent(this, PicShowAndSelectActivity.class);
            intent.putExtra("extra_current_position", index);
            intent.putExtra("extra_state", PhotoShowType.EDIT_PHOTO_SHOW);
            intent.putExtra("extra_all_photo", (ArrayList<ImageInfo>) pictureAdapter
                    .getImages());
            startActivityForResult(intent, 2);
        }
    }

    /**
     * Must run after initViews, because applyModeUi touches the views. pictures starts empty so
     * that addPicture can append to it.
     */
    private void initFromIntent() {
        Intent intent = getIntent();
        mode = (PicSourceType) intent.getSerializableExtra("extra_from");
        feedId = intent.getIntExtra("extra_id", 0);
        applyModeUi();
        taskQueue = HttpTaskManager.getInstance();
        pictures = new ArrayList<ImageInfo>();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.community_bar_title);
        rightButton = (Button) findViewById(R.id.right_btn);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        rightButton.setText(R.string.txt_submit);
        rightButton.setTextColor(getResources().getColor(R.color.color_tab_txt_pressed_green));
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);

        contentInput = (EditText) findViewById(R.id.edit_text);
        pictureGrid = (GridView) findViewById(R.id.pictures);

        // Tile side is AppConfig.startIndex minus two separators and two grid paddings, split over
        // three columns. For example, 1080 − 2×10 − 2×20 = 1020 gives 340 px.
        pictureGrid.setNumColumns(3);
        int sepW = getResources().getDimensionPixelSize(R.dimen.community_pic_seperate);
        int side = AppConfig.startIndex - sepW * 2
                - getResources().getDimensionPixelSize(R.dimen.community_new_post_grids_padding)
                * 2;
        side = side / 3;
        pictureAdapter = new PicGridAdapter(this, side);
        pictureGrid.setOnItemClickListener(this);
        pictureGrid.setAdapter(pictureAdapter);
    }

    /**
     * Each view is null-checked, so a mode with no matching case, or a null mode, leaves the views
     * untouched.
     */
    private void applyModeUi() {
        if (mode != null) {
            switch (mode) {
                case FROM_COMMON:
                    if (contentInput != null) {
                        contentInput.setHint(R.string.community_new_post_hint);
                    }
                    if (pictureAdapter != null && pictureGrid != null) {
                        pictureGrid.setNumColumns(3);
                        pictureAdapter.setMaxCount(9);
                    }

                    if (titleView != null) {
                        titleView.setText(R.string.new_post);
                    }

                    maxSelect = 9;
                    break;

                case FROM_PICTURES:
                    if (contentInput != null) {
                        contentInput.setHint(R.string.community_new_post_hint);
                    }
                    if (pictureAdapter != null && pictureGrid != null) {
                        // A single column with room for one picture, matching maxSelect = 1.
                        pictureGrid.setNumColumns(1);
                        pictureAdapter.setMaxCount(1);
                    }

                    if (titleView != null) {
                        titleView.setText(R.string.new_post);
                    }
                    maxSelect = 1;
                    break;

                case FROM_POST_REPLY:
                    // The reply target from the extra_reply_to extra is placed into the hint text.
                    replyTarget = getIntent().getStringExtra("extra_reply_to");
                    if (contentInput != null) {
                        contentInput.setHint(getString(R.string.community_reply_hint, replyTarget));
                    }

                    if (pictureGrid != null) {
                        pictureGrid.setVisibility(View.GONE);
                    }
                    if (titleView != null) {
                        titleView.setText(R.string.reply);
                    }
                    break;
            }
        }
    }

    /**
     * The menu is built lazily on first use and then only shown again.
     */
    private void showActionMenu() {
        if (actionMenu == null) {
            actionMenu = new ActionMenu(this);
            ActionMenuItem item = new ActionMenuItem(this,
                    getString(R.string.take_picture),
                    menuClickListener, R.drawable.community_selector_btn_take_picture);
            item.setId(1);
            actionMenu.addItem(item);

            item = new ActionMenuItem(this,
                    getString(R.string.select_from_album),
                    menuClickListener, R.drawable.community_selector_btn_take_picture);
            item.setId(2);
            actionMenu.addItem(item);
        }
        if (!actionMenu.isShowing()) {
            actionMenu.show();
        }
    }

    public void addPicture(ImageInfo info) {
        // Skips a picture the list already holds, judged by ImageInfo equality.
        if (!pictures.contains(info)) {
            pictures.add(info);
        }
    }

    @Override
    protected void restartActivity() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log(TAG, "requestCode:" + requestCode + " resultCode:" + resultCode + " data:" + data);
        // Only RESULT_OK results are handled, so a cancelled pick leaves pictures unchanged.
        if (resultCode == RESULT_OK) {
            ArrayList<ImageInfo> selectedPathList;
            // 0: picture selector, 1: content picker, 2: picture viewer, 3: camera
            switch (requestCode) {
                case 0:
                    if (data != null) {
                        selectedPathList = data.getParcelableArrayListExtra("extra_pictures");
                        if (selectedPathList != null) {
                            // A null extra keeps the old list, but the grid is refreshed either
                            // way.
                            pictures = selectedPathList;
                        }
                        refreshPictureGrid();
                    }
                    break;
                case 1:
                    if (data != null) {
                        String path = BitmapUtils.getImagePathIfValid(this, data.getData());
                        if (path != null) {
                            addPicture(new ImageInfo(path));
                            refreshPictureGrid();
                        }
                    }
                    break;

                case 2:
                    if (data != null) {
                        selectedPathList = data.getParcelableArrayListExtra("extra_all_photo");
                        if (selectedPathList != null) {
                            pictures = selectedPathList;
                        }
                        refreshPictureGrid();
                    }
                    break;
                case 3:
                    // Reads back the file prepared before the camera started, or the one restored
                    // from the saved state.
                    File file = prepareCameraFile(false);
                    addPicture(new ImageInfo(file));
                    refreshPictureGrid();
                    break;

            }
        }

        // The base class gets every result, whether handled here or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                handleBackPress();
                break;

            case R.id.right_btn:
                submit();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews runs before initFromIntent so that applyModeUi sees real views.
        setNavigationMode(0);
        addContentView(layoutInflater.inflate(R.layout.activity_newpost_reply, null));
        initViews();
        initFromIntent();
        // Brings back the camera target saved in onSaveInstanceState, for a camera result that
        // arrives after recreation.
        if (savedInstanceState != null) {
            String cameraPath = savedInstanceState.getString("camera_file");
            if (cameraPath != null) {
                cameraFile = new File(cameraPath);
            }
        }
    }

    @Override
    public void onFailed(int taskId, int errcode) {
        submitTask = null;
        // Shows the message held by feedInfo when it has one. Otherwise it shows a generic
        // network-failure text.
        if (feedInfo != null && !TextUtils.isEmpty(feedInfo.getMessage())) {
            Toast.makeText(this, feedInfo.getMessage(), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.submit_failed_by_network), Toast.LENGTH_SHORT)
                    .show();
        }
        dismissLoading();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The adapter's add slot opens the camera/album menu. Other tiles open the viewer only
        // when they carry a ThumbnailHolder tag.
        if (pictureAdapter.isAddPosition(position)) {
            showActionMenu();
        } else {
            if (((ThumbnailHolder) v.getTag()) != null) {
                openPictureViewer(position);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard when the screen loses focus.
        if (inputManager.isActive()) {
            inputManager.hideSoftInputFromWindow(contentInput.getWindowToken(), 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString("camera_file", cameraFile.getAbsolutePath());
        }
    }

    @Override
    public void onSuccess(int taskId) {
        submitTask = null;
        Toast.makeText(this, getString(R.string.str_submitted_succeed), Toast.LENGTH_SHORT).show();
        dismissLoading();
        switch (taskId) {
            case 1000:
                // The common mode moves on to the detail screen, while the picture mode just
                // closes. finish does not return, so the new-post broadcast is still sent in both
                // cases.
                if (mode != PicSourceType.FROM_PICTURES) {
                    openFeedDetail();
                } else {
                    finish();
                }
                Intent intent = new Intent("com.baidu.androidstore.newpost");
                intent.putExtra("extra_post_info", feedInfo);
                sendBroadcast(intent);
                break;
            case 1001:
                // Reports success to the activity that started the reply.
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }
}
