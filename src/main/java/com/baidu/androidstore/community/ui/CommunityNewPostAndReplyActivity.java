/*
 * Lets the user write a new feed post or a reply, in a mode taken from the launching intent.
 * onCreate builds the views, then readIntentData reads the mode and feed id, and applyPostMode
 * sets the hint, title and picture limits. Pictures come from the camera, the system picker, the
 * in-app selector or the preview screen. Each comes back through onActivityResult under its own
 * request code (3, 1, 0, 2), is merged into selectedImages and is pushed to the grid adapter.
 * Submit validates by mode, then builds and runs a FeedPostTask (id 1000) or a ReplyPostTask (id
 * 1001) through TaskManager, and the TaskListener callbacks report the outcome and navigate.
 */
package com.baidu.androidstore.community.ui;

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
import com.baidu.androidstore.community.ImageInfo;
import com.baidu.androidstore.community.ImageTypeUtils;
import com.baidu.androidstore.community.CommunityMediaUtil;
import com.baidu.androidstore.community.adapter.PictureGridAdapter;
import com.baidu.androidstore.community.adapter.PictureItemHolder;
import com.baidu.androidstore.community.task.FeedPostTask;
import com.baidu.androidstore.community.task.ReplyPostTask;
import com.baidu.androidstore.community.data.SingleFeedInfo;
import com.baidu.androidstore.community.widget.PictureSourceDialog;
import com.baidu.androidstore.community.widget.PictureSourceItem;
import com.baidu.androidstore.net.PostTask;
import com.baidu.androidstore.net.TaskListener;
import com.baidu.androidstore.net.TaskManager;
import com.baidu.androidstore.request.RequestHelper;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.utils.ChannelUtils;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.widget.CommunityDialog;
import com.baidu.androidstore.widget.DialogBuilder;

import java.io.File;
import java.util.ArrayList;

public class CommunityNewPostAndReplyActivity extends BaseCommunityActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, TaskListener {
	public static final String TAG = CommunityNewPostAndReplyActivity.class.getSimpleName();
	/**
	 * Read from the "extra_from" extra; the launching intent must supply it, because
	 * applyPostMode, validateInput and buildSubmitTask all switch on it.
	 */
	private NewPostMode postMode;
	/**
	 * Taken from "extra_id" (0 when absent) and passed to both post tasks.
	 */
	private int feedId;

	private View backButton;
	private TextView titleView;
	private Button submitButton;

	private EditText contentEditText;
	private GridView pictureGrid;
	private PictureGridAdapter pictureAdapter;

	/**
	 * Set only by buildSubmitTask for feed posts; in reply mode whatever it holds, null unless a
	 * feed post was built, goes to ReplyPostTask and is read by onFailed.
	 */
	private SingleFeedInfo feedInfo;

	// the max number that user can select in single time.
	private int maxSelectCount;

	// the file related with image be got by camera and will be read by camera
	// application
	private File cameraImageFile;

	// only available in FROM_POST_REPLY mode.
	private String replyTo;

	/**
	 * Created empty in readIntentData; addImage appends without duplicates, while results from the
	 * selector and preview screens replace the whole list.
	 */
	private ArrayList<ImageInfo> selectedImages;

	// task manager to manage network task.
	private TaskManager taskManager;
	// post task that being executed now.
	private PostTask postTask;

	/**
	 * Built once on first use by showPictureSourceDialog and reused afterwards.
	 */
	PictureSourceDialog pictureSourceDialog;
	/**
	 * Dispatches on the ids given to the dialog items in showPictureSourceDialog: 1 opens the
	 * camera, 2 opens the album.
	 */
	private View.OnClickListener pictureSourceListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case 1:
				// goto camera
				Intent i = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				// getImageFile(true) stores a fresh timestamped path in cameraImageFile so the
				// request-code-3 result can read the same file back with getImageFile(false).
				i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getImageFile(true)));
				startActivityForResult(i, 3);
				break;
			case 2:
				// goto album
				pickPicture();
				break;
			default:
				break;
			}
			// The dialog closes after either choice.
			if (pictureSourceDialog.isShowing()) {
				pictureSourceDialog.dismiss();
			}
		}
	};

	@Override
	protected void loadData() {
		// do nothing
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleMode(0);
		View view = inflater.inflate(R.layout.activity_newpost_reply, null);
		setContentLayout(view);
		initViews();
		// Runs after initViews, because applyPostMode configures the title, edit text and picture
		// adapter created there.
		readIntentData();
		// Restores the pending camera path, so a camera result that arrives after the activity was
		// recreated still finds its file.
		if (savedInstanceState != null) {
			String cameraPath = savedInstanceState.getString("camera_file");
			if (cameraPath != null) {
				cameraImageFile = new File(cameraPath);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (cameraImageFile != null) {
			// Saved under the same key that onCreate reads back.
			outState.putString("camera_file", cameraImageFile.getAbsolutePath());
		}
	}

	/**
	 * Example: FROM_PICTURES gives one column, a single-picture limit and maxSelectCount 1.
	 * FROM_POST_REPLY hides the grid, leaves maxSelectCount at 0 and puts the "extra_reply_to"
	 * name into the hint.
	 */
	private void applyPostMode() {
		switch (postMode) {
		case FROM_COMMON:
			// common post
			if (contentEditText != null) {
				contentEditText.setHint(R.string.community_new_post_hint);
			}
			if (pictureAdapter != null && pictureGrid != null) {
				pictureGrid.setNumColumns(3);
				pictureAdapter.setMaxCount(9);
			}
			if (titleView != null) {
				titleView.setText(R.string.new_post);
			}
			maxSelectCount = 9;
			break;
		case FROM_PICTURES:
			// image and captions
			if (contentEditText != null) {
				contentEditText.setHint(R.string.community_new_post_hint);
			}
			if (pictureAdapter != null && pictureGrid != null) {
				pictureGrid.setNumColumns(1);
				pictureAdapter.setMaxCount(1);
			}
			if (titleView != null) {
				titleView.setText(R.string.new_post);
			}
			maxSelectCount = 1;
			break;
		case FROM_POST_REPLY:
			// post reply
			replyTo = getIntent().getStringExtra("extra_reply_to");
			if (contentEditText != null) {
				contentEditText.setHint(getString(R.string.community_reply_hint, replyTo));
			}
			if (pictureGrid != null) {
				pictureGrid.setVisibility(View.GONE);
			}
			if (titleView != null) {
				titleView.setText(R.string.reply);
			}
			break;
		default:
			break;
		}
	}

	private void showPictureSourceDialog() {
		// show choose dialog
		if (pictureSourceDialog == null) {
			pictureSourceDialog = new PictureSourceDialog(this);
			PictureSourceItem takePicItem = new PictureSourceItem(CommunityNewPostAndReplyActivity.this,
					getString(R.string.take_picture), pictureSourceListener,
					R.drawable.community_selector_btn_take_picture);
			takePicItem.setId(1);
			pictureSourceDialog.addItem(takePicItem);
			PictureSourceItem localMediaItem = new PictureSourceItem(CommunityNewPostAndReplyActivity.this,
					getString(R.string.select_from_album), pictureSourceListener,
					R.drawable.community_selector_btn_take_picture);
			localMediaItem.setId(2);
			pictureSourceDialog.addItem(localMediaItem);
		}
		if (!pictureSourceDialog.isShowing()) {
			pictureSourceDialog.show();
		}
	}

	/**
	 * pick a picture with the in-app selector, or with the system picker when
	 * images cannot be queried.
	 */
	final void pickPicture() {
		// The cursor is only a probe that images can be queried, so it is closed at once. If the
		// media store isn't ready or the query returns null, the system picker is used instead.
		if (!CommunityMediaUtil.isMediaStoreReady()) {
			openSystemPicker();
		} else {
			Cursor cursor = CommunityMediaUtil.queryImages(CommunityNewPostAndReplyActivity.this, null);
			if (cursor == null) {
				openSystemPicker();
			} else {
				cursor.close();
				openPictureSelector();
			}
		}
	}

	private void openSystemPicker() {
		Intent i = new Intent();
		i.setType("image/*");
		i.setAction(Intent.ACTION_GET_CONTENT);
		try {
			// Request code 1; if no app can handle the intent, the exception is swallowed and
			// nothing happens.
			startActivityForResult(i, 1);
		} catch (ActivityNotFoundException e) {
			// no picker available, ignore
		}
	}

	private void openPictureSelector() {
		Intent i = new Intent(CommunityNewPostAndReplyActivity.this, SelectPictureActivity.class);
		// Passes the current selection so the selector can show it, together with the mode's
		// limit.
		if (selectedImages != null) {
			i.putParcelableArrayListExtra("extra_pictures", selectedImages);
		}
		i.putExtra("extra_max_select", maxSelectCount);
		startActivityForResult(i, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug(TAG, "requestCode:" + requestCode + " resultCode:" + resultCode + " data:" + data);
		// Only RESULT_OK is handled, so a cancelled picker or camera leaves the selection as it
		// was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 3: // taken by camera
				// Reads the path stored when the camera was launched, without creating a new one.
				addImage(new ImageInfo(getImageFile(false)));
				refreshPictureGrid();
				break;
			case 1: // picked by system picker
				if (data != null) {
					// The returned URI is resolved to a file path; a null path is dropped
					// silently.
					String path = ImageTypeUtils.getPath(this, data.getData());
					if (path != null) {
						addImage(new ImageInfo(path));
						refreshPictureGrid();
					}
				}
				break;
			// The selector returns the full selection, so it replaces the list rather than being
			// merged into it.
			case 0: // selected in SelectPictureActivity
				if (data != null) {
					ArrayList<ImageInfo> pictures = data
							.getParcelableArrayListExtra("extra_pictures");
					if (pictures != null) {
						selectedImages = pictures;
					}
					refreshPictureGrid();
				}
				break;
			// The preview screen may have removed pictures, so its list replaces the current one.
			case 2: // edited in PicShowAndSelectActivity
				if (data != null) {
					ArrayList<ImageInfo> pictures = data
							.getParcelableArrayListExtra("extra_all_photo");
					if (pictures != null) {
						selectedImages = pictures;
					}
					refreshPictureGrid();
				}
				break;
			default:
				break;
			}
		}
		// super runs for every result, handled or not.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.community_bar_title);

		submitButton = (Button) findViewById(R.id.right_btn);
		submitButton.setVisibility(View.VISIBLE);
		submitButton.setOnClickListener(this);
		submitButton.setText(R.string.txt_submit);
		submitButton.setTextColor(getResources().getColor(R.color.color_tab_txt_pressed_green));

		backButton = findViewById(R.id.back);
		backButton.setOnClickListener(this);

		contentEditText = (EditText) findViewById(R.id.edit_text);

		pictureGrid = (GridView) findViewById(R.id.pictures);
		pictureGrid.setNumColumns(3);
		// Cell size spreads AppConfig.startIndex across three columns after two separators and two
		// paddings. Example: 720, 8 and 16 give (720 - 16 - 32) / 3 = 224. It is always computed
		// for three columns, even when picture mode switches to one.
		int separator = getResources().getDimensionPixelSize(R.dimen.community_pic_seperate);
		int pictureItemSize = (AppConfig.startIndex - 2 * separator - 2 * getResources()
				.getDimensionPixelSize(R.dimen.community_new_post_grids_padding)) / 3;
		pictureAdapter = new PictureGridAdapter(this, pictureItemSize);
		pictureGrid.setOnItemClickListener(this);
		pictureGrid.setAdapter(pictureAdapter);
	}

	private void readIntentData() {
		Intent intent = getIntent();
		// The extra is deserialized into the enum; a missing extra leaves postMode null.
		postMode = (NewPostMode) intent.getSerializableExtra("extra_from");
		feedId = intent.getIntExtra("extra_id", 0);
		applyPostMode();

		taskManager = TaskManager.getInstance();

		selectedImages = new ArrayList<ImageInfo>();
	}

	/**
	 * contains relies on ImageInfo equality, so a picture taken or picked twice is kept once.
	 */
	public void addImage(ImageInfo image) {
		if (!selectedImages.contains(image)) {
			selectedImages.add(image);
		}
	}

	/**
	 * With needCreate, builds a new "<millis>.jpg" path in ChannelUtils.getPictureDir() and
	 * deletes any existing file of that name. Any exception leaves cameraImageFile null. Without
	 * it, returns the last stored path, which may have been restored from saved state.
	 */
	private File getImageFile(boolean needCreate) {
		if (needCreate) {
			try {
				String fileName = System.currentTimeMillis() + ".jpg";
				cameraImageFile = new File(ChannelUtils.getPictureDir(), fileName);
				if (cameraImageFile.exists()) {
					cameraImageFile.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
				cameraImageFile = null;
			}
		}
		return cameraImageFile;
	}

	@Override
	public void onBackPressed() {
		handleBack();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			handleBack();
			break;
		case R.id.right_btn:
			submit();
			break;
		default:
			break;
		}
	}

	private void handleBack() {
		String value = contentEditText.getText().toString().trim();
		// Whitespace-only text counts as empty, so the screen closes without asking only when
		// there is no real text and no picture.
		if (TextUtils.isEmpty(value) && (selectedImages == null || selectedImages.size() == 0)) {
			// no input, exit directly.
			finish();
		} else {
			showBackConfirmDialog();
		}
	}

	CommunityDialog backConfirmDialog;

	private void showBackConfirmDialog() {
		// Built once: cancel only dismisses, while OK dismisses and finishes the activity.
		if (backConfirmDialog == null) {
			DialogBuilder builder = new DialogBuilder(this);
			builder.setMessage(R.string.str_back_hint).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (backConfirmDialog != null) {
						backConfirmDialog.dismiss();
					}
				}
			}).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (backConfirmDialog != null) {
						backConfirmDialog.dismiss();
					}
					finish();
				}
			});

			backConfirmDialog = builder.create();
		}
		backConfirmDialog.show();
	}

	private void submit() {
		if (!validateInput()) {
			return;
		}
		showProgressDialog(getString(R.string.submiting));
		// The handler and listener are attached before execution so that onSuccess and onFailed
		// are delivered to this activity.
		postTask = buildSubmitTask();
		if (postTask != null) {
			postTask.setHandler(handler);
			postTask.setListener(this);
			RequestHelper.prepareRequest(this, postTask);
			taskManager.execute(postTask);
		}
	}

	private boolean validateInput() {
		String content = contentEditText.getText().toString().trim();
		// Common posts and replies need non-empty trimmed text. Picture posts need at least one
		// picture, and their text may be empty but at most 140 characters after trimming: 141 is
		// rejected.
		switch (postMode) {
		case FROM_COMMON:
		case FROM_POST_REPLY:
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, getString(R.string.input_empty), Toast.LENGTH_SHORT).show();
				return false;
			}
			break;
		case FROM_PICTURES:
			if (selectedImages == null || selectedImages.size() == 0) {
				Toast.makeText(this, getString(R.string.picture_input_empty), Toast.LENGTH_SHORT).show();
				return false;
			} else if (content != null && content.length() > 140) {
				Toast.makeText(this, getString(R.string.input_too_more), Toast.LENGTH_SHORT).show();
				return false;
			}
			break;
		default:
			break;
		}
		return true;
	}

	private PostTask buildSubmitTask() {
		PostTask task = null;
		// Stays empty when no user is signed in.
		String author = "";
		if (UserManager.getInstance().getCurrentUser() != null) {
			author = UserManager.getInstance().getCurrentUser().getName();
		}
		switch (postMode) {
		case FROM_COMMON:
		case FROM_PICTURES:
			// create FeedInfo.
			feedInfo = new SingleFeedInfo();
			feedInfo.setContent(contentEditText.getText().toString());
			feedInfo.setImages(selectedImages);
			feedInfo.setLocal(true);
			feedInfo.setTime(System.currentTimeMillis());
			// The uid from UserManager is overwritten by the user-info uid when that info exists.
			feedInfo.setUid(UserManager.getInstance().getUid());
			if (UserManager.getInstance().getUserInfo() != null) {
				feedInfo.setUid(UserManager.getInstance().getUserInfo().getUid());
			}
			feedInfo.setAuthor(author);

			// 1 for a picture post, 0 for a common one
			task = new FeedPostTask(this, feedId, feedInfo,
					postMode == NewPostMode.FROM_PICTURES ? 1 : 0,
					getClientInfo((Context) this));
			// Task ids 1000 and 1001 select the branch taken in onSuccess.
			task.setTaskId(1000);
			break;
		case FROM_POST_REPLY:
			task = new ReplyPostTask(this, feedId, contentEditText.getText().toString(), selectedImages,
					0, getClientInfo((Context) this), feedInfo, author);
			task.setTaskId(1001);
			break;
		default:
			break;
		}
		return task;
	}

	@SuppressWarnings("unchecked")
	private void refreshPictureGrid() {
		if (selectedImages != null) {
			pictureAdapter.setImages(selectedImages);
			pictureAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFailed(int taskId, int reasonId) {
		postTask = null;
		// An error message held by feedInfo is shown in preference to the generic network failure
		// text.
		if (feedInfo != null && !TextUtils.isEmpty(feedInfo.getErrorMessage())) {
			Toast.makeText(this, feedInfo.getErrorMessage(), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, getString(R.string.submit_failed_by_network), Toast.LENGTH_SHORT).show();
		}
		dismissProgressDialog();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The adapter's add cell opens the source dialog; other cells open the preview only when
		// their view carries a PictureItemHolder tag.
		if (pictureAdapter.isAddItem(position)) {
			showPictureSourceDialog();
		} else {
			PictureItemHolder holder = (PictureItemHolder) v.getTag();
			if (holder != null) {
				previewPicture(position);
			}
		}
	}

	private void previewPicture(int position) {
		// The position is checked against the adapter's list before the preview opens in edit mode
		// under request code 2.
		if (pictureAdapter != null && pictureAdapter.getImages() != null
				&& position < pictureAdapter.getImages().size()) {
			Intent intent = new Intent(CommunityNewPostAndReplyActivity.this, PicShowAndSelectActivity.class);
			intent.putExtra("extra_current_position", position);
			intent.putExtra("extra_state", PhotoShowMode.EDIT_PHOTO_SHOW);
			intent.putExtra("extra_all_photo", (ArrayList<ImageInfo>) pictureAdapter.getImages());
			startActivityForResult(intent, 2);
		}
	}

	@Override
	public void onSuccess(int taskId) {
		postTask = null;
		Toast.makeText(this, getString(R.string.str_submitted_succeed), Toast.LENGTH_SHORT).show();
		dismissProgressDialog();

		// After a feed post, picture posts simply finish while other posts open the detail screen.
		// Both then broadcast "com.baidu.androidstore.newpost" with the feed info. A reply returns
		// RESULT_OK to its caller and finishes.
		switch (taskId) {
		case 1000:
			if (postMode != NewPostMode.FROM_PICTURES) {
				openFeedDetail();
			} else {
				finish();
			}
			Intent intent = new Intent("com.baidu.androidstore.newpost");
			intent.putExtra("extra_post_info", feedInfo);
			sendBroadcast(intent);
			break;
		case 1001:
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}

	private void openFeedDetail() {
		// With no feedInfo nothing happens, and the activity stays open.
		if (feedInfo != null) {
			// goto CommunityFeedDetailActivity.
			Intent intent = new Intent(this, CommunityFeedDetailActivity.class);
			intent.putExtra("extra_feed_info", feedInfo);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		InputMethodManager manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard whenever the screen pauses.
		if (manager.isActive()) {
			manager.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
		}
	}
}
