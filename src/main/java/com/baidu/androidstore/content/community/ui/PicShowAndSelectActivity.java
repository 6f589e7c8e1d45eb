/*
 * Full-screen image pager, opened through launch with a PhotoShowType, a photo list and a start
 * index passed as intent extras. initViews binds the widgets, then initData reads the extras,
 * applies the mode and sets up the pager; onPageSelected keeps mCurrentPosition, mCurrentImage and
 * the indicator in step. In LOCAL_PHOTO_SHOW the right checkbox adds the current image to
 * mSelectPhotos or removes it, up to mMaxNum. In EDIT_PHOTO_SHOW the right button deletes the
 * current image, and FEED_PIC_SHOW hides the title bar. The back button, the count label, a
 * confirmed single tap and a tap without a drag all lead to finishWithResult.
 */
package com.baidu.androidstore.content.community.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.androidstore.R;
import com.baidu.androidstore.content.community.ImageInfo;
import com.baidu.androidstore.content.community.adapter.PreviewPagerAdapter;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.format.SizeFormatter;
import com.baidu.androidstore.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片显示页，支持左右切换图片，选择相册列表传入的状态，可以用于选择相册图片，编辑帖子传入的状态可以删除已经添加的图片
 */
public class PicShowAndSelectActivity extends CommunityBaseActivity implements
		OnPageChangeListener, CompoundButton.OnCheckedChangeListener,
		GestureDetector.OnDoubleTapListener, View.OnTouchListener,
		View.OnClickListener {

	private final static String TAG = PicShowAndSelectActivity.class
			.getSimpleName();

	private PreviewPagerAdapter mPagerAdapter;

	/**
	 * Backs the pager and is shared with PreviewPagerAdapter; deletions in onClick change it in
	 * place and then notify the adapter.
	 */
	private List<ImageInfo> mAllPhotos;

	private ViewPager mViewPager;

	/**
	 * Index into mAllPhotos, kept equal to the page the pager shows.
	 */
	private int mCurrentPosition;

	private RelativeLayout mTitleContainer;

	private TextView mOriginalText;

	private TextView mPostionIndicator;

	private CheckBox mOriginalCheckbox;

	/**
	 * Read from the "extra_state" extra; it decides which controls are shown and what
	 * finishWithResult returns.
	 */
	private PhotoShowType mShowMode;

	private CheckBox mRightCheckBox;

	private Button mRightBtn;

	private ImageInfo mCurrentImage;

	/**
	 * Only set in LOCAL_PHOTO_SHOW; in the other modes it stays null, so selectImage always
	 * returns false there.
	 */
	private ArrayList<ImageInfo> mSelectPhotos;

	/**
	 * Kept equal to the size of mSelectPhotos: it starts at that size and moves by one with each
	 * add or remove.
	 */
	private int mAddNum;

	/**
	 * 显示已选择图片个数的文字
	 */
	private TextView mAddNumView;

	/**
	 * Read from "extra_max_num" with a default of -1; with -1, size + 1 > -1 always holds, so
	 * every new selection is refused.
	 */
	private int mMaxNum;

	/**
	 * 检查原图点击的按钮的容器
	 */
	private View mCheckOriginalContainer;

	/**
	 * Touch-down coordinates, used by onTouch to tell a tap from a swipe.
	 */
	private float mDownX;
	
	private float mDownY;
	
	private float mMoveDeltaX;
	
	private float mMoveDeltaY;
	
	/**
	 * The system's scaled touch slop, set last in initData; it is 0 until then.
	 */
	private int mTouchSlop;

	/**
	 * A count of 0 hides the label; for example 3 shows the add_pic_num string formatted with 3.
	 */
	private void updateAddNum() {
		Logger.log(TAG, "mAddNum : " + mAddNum);
		if (mAddNum > 0) {
			mAddNumView.setVisibility(View.VISIBLE);
			mAddNumView.setText(getString(R.string.add_pic_num, mAddNum));
		} else {
			mAddNumView.setVisibility(View.GONE);
		}
	}

	/**
	 * 跳转到此页面
	 * 
	 * @param context
	 *            上下文对象
	 * @param showMode
	 *            显示模式
	 * @param currentPosition
	 *            当前点击的位置
	 * @param allPhotos
	 *            需要显示的图片的集合
	 */
	public static void launch(Context context, PhotoShowType showMode,
			int currentPosition, ArrayList<ImageInfo> allPhotos) {
		// The extra keys must match the ones initData reads; IntentLauncher performs the actual
		// start.
		Intent intent = new Intent(context, PicShowAndSelectActivity.class);
		intent.putExtra("extra_state", showMode);
		intent.putExtra("extra_all_photo", allPhotos);
		intent.putExtra("extra_current_position", currentPosition);
		IntentLauncher.startIntent(context, intent);
	}

	/**
	 * 更新原图的大小并且更新选择图片的checkbox的选择状态
	 * 
	 * @param imageInfo
	 *            原图的信息
	 */
	private void updateOriginalImage(ImageInfo imageInfo) {
		// The size shown is the current image's size passed through SizeFormatter; the right
		// checkbox is synced only when it exists.
		mOriginalText.setText(getString(R.string.original_image,
				SizeFormatter.format(imageInfo.getSize())));
		if (mRightCheckBox != null) {
			mRightCheckBox.setChecked(imageInfo.getChecked());
		}
	}

	/**
	 * 根据传入的显示状态进行页面布局的初始化
	 * 
	 * @param showMode
	 *            显示模式
	 */
	private void applyShowMode(PhotoShowType showMode) {
		// Runs before mAllPhotos is read, so only the selection list, the limit and the visible
		// controls may depend on it.
		switch (showMode) {
		case LOCAL_PHOTO_SHOW:
			mSelectPhotos = getIntent().getParcelableArrayListExtra(
					"extra_select_photo");
			// The count starts at the number of already selected photos passed in, so the label
			// reflects them at once.
			mAddNum = mSelectPhotos.size();
			mMaxNum = getIntent().getIntExtra("extra_max_num", -1);
			mRightCheckBox.setVisibility(View.VISIBLE);
			mCheckOriginalContainer.setVisibility(View.VISIBLE);
			updateAddNum();
			break;
		case EDIT_PHOTO_SHOW:
			mRightBtn.setVisibility(View.VISIBLE);
			mRightBtn.setText(R.string.manager_action_delete);
			mRightBtn.setTextColor(getResources().getColor(
					R.color.color_orange_txt));
			break;
		case FEED_PIC_SHOW:
			// FEED_PIC_SHOW falls through into default, which only breaks.
			findViewById(R.id.title_container).setVisibility(View.GONE);
		default:
			break;
		}
	}

	/**
	 * 用于将图片添加到已选择的图片的集合中
	 * 
	 * @param imageInfo
	 *            已选择的图片
	 * @param isSelect
	 *            是否是已选择
	 * @return 是否可以选择该图片,如果选择时超过允许的最大个数则返回false
	 */
	private boolean selectImage(ImageInfo imageInfo, boolean isSelect) {
		// Adds only when selecting an image that is not yet in the list and removes only when
		// deselecting one that is, so repeated calls change nothing. For example, with mMaxNum 9
		// and 9 selected, a tenth gives 10 > 9: a toast is shown and the method returns false.
		// No-op calls still return true.
		if (mSelectPhotos != null) {
			if (isSelect && !mSelectPhotos.contains(imageInfo)) {
				if (mSelectPhotos.size() + 1 > mMaxNum) {
					Toast.makeText(
							PicShowAndSelectActivity.this,
							getString(R.string.max_select_hint, mMaxNum),
							Toast.LENGTH_SHORT).show();
					return false;
				} else {
					mSelectPhotos.add(imageInfo);
					mAddNum++;
				}
			} else {
				if (!isSelect && mSelectPhotos.contains(imageInfo)) {
					mSelectPhotos.remove(imageInfo);
					mAddNum--;
				}
			}
			// The label is refreshed even when the list did not change.
			updateAddNum();
			return true;
		}
		return false;
	}

	/**
	 * 初始化title和bar中对应按钮的控件
	 */
	private void initViews() {
		// Must run before initData, because applyShowMode and updateOriginalImage use these views.
		mOriginalCheckbox = (CheckBox) findViewById(R.id.original_checkbox);
		mRightBtn = (Button) findViewById(R.id.right_btn);
		mRightCheckBox = (CheckBox) findViewById(R.id.right_checkbox);
		mAddNumView = (TextView) findViewById(R.id.add_num);
		mAddNumView.setOnClickListener(this);
		mCheckOriginalContainer = findViewById(R.id.check_original_container);
		mRightBtn.setOnClickListener(this);
		mOriginalCheckbox.setOnCheckedChangeListener(this);
		mRightCheckBox.setOnCheckedChangeListener(this);
		mViewPager = (ViewPager) findViewById(R.id.show_image);
		mTitleContainer = (RelativeLayout) findViewById(R.id.title_container);
		mOriginalText = (TextView) findViewById(R.id.original_image);
		mPostionIndicator = (TextView) findViewById(R.id.positon_indicator);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.title_backgroud);
	}

	private void initData() {
		// The mode is read first because applyShowMode depends on it.
		mShowMode = (PhotoShowType) getIntent().getSerializableExtra(
				"extra_state");
		applyShowMode(mShowMode);
		mAllPhotos = getIntent().getParcelableArrayListExtra(
				"extra_all_photo");
		mCurrentPosition = getIntent().getIntExtra(
				"extra_current_position", 0);
		// The start index must be a valid position in the list passed to launch.
		mCurrentImage = mAllPhotos.get(mCurrentPosition);
		mPagerAdapter = new PreviewPagerAdapter(this, mAllPhotos, this);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setCurrentItem(mCurrentPosition);
		// The checkbox listeners are already attached, so any state change from setChecked here
		// also runs onCheckedChanged.
		updateOriginalImage(mCurrentImage);
		mViewPager.setOnTouchListener(this);
		updatePositionIndicator();
		mTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
	}

	private void updatePositionIndicator() {
		// Shown one-based; for example position 0 of 5 photos reads as 1 and 5.
		mPostionIndicator.setText(getString(R.string.postion_indicator,
				mCurrentPosition + 1, mAllPhotos.size()));
	}

	private void finishWithResult() {
		// EDIT_PHOTO_SHOW marks the current image checked and returns the whole, possibly
		// shortened, list. LOCAL_PHOTO_SHOW returns only the selection. Other modes finish without
		// setting a result.
		switch (mShowMode) {
		case EDIT_PHOTO_SHOW:
			mCurrentImage.setChecked(true);
			Intent intent = new Intent();
			// The cast holds because the list came from getParcelableArrayListExtra, which returns
			// an ArrayList.
			intent.putExtra("extra_all_photo",
					(ArrayList<ImageInfo>) mAllPhotos);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case LOCAL_PHOTO_SHOW:
			Intent selectIntent = new Intent();
			selectIntent.putExtra("extra_select_photo", mSelectPhotos);
			setResult(RESULT_OK, selectIntent);
			finish();
			break;
		default:
			finish();
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPosition = position;
		// The adapter is told the new position before the fields that depend on it are updated.
		mPagerAdapter.setCurrentPosition(mCurrentPosition);
		updatePositionIndicator();
		mCurrentImage = mAllPhotos.get(mCurrentPosition);
		mOriginalText.setText(getString(R.string.original_image,
				SizeFormatter.format(mCurrentImage.getSize())));
		// The checkbox is synced only in local mode, the only mode where it is made visible.
		if (mShowMode == PhotoShowType.LOCAL_PHOTO_SHOW
				&& mRightCheckBox != null) {
			mRightCheckBox.setChecked(mCurrentImage.getChecked());
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	protected void restartActivity() {

	}

	@Override
	public void onBackPressed() {
		finishWithResult();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.original_checkbox:
			mCurrentImage.setSelected(isChecked);
			break;
		case R.id.right_checkbox:
			if (!selectImage(mCurrentImage, isChecked)) {
				buttonView.setChecked(!isChecked);
			} else {
				mCurrentImage.setChecked(isChecked);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
		case R.id.add_num:
			finishWithResult();
			break;
		case R.id.right_btn:
			// Removes the shown image and lets the adapter rebuild its pages.
			if (mCurrentPosition < mAllPhotos.size()) {
				mAllPhotos.remove(mCurrentPosition);
				mPagerAdapter.notifyDataSetChanged();
			}
			if (mAllPhotos.size() > 0) {
				// Moves back one page when the last image is deleted; for example deleting index 3
				// of 4 leaves 3 images and sets the position to 2.
				if (mCurrentPosition >= mAllPhotos.size()) {
					mCurrentPosition = mAllPhotos.size() - 1;
				}
				mCurrentImage = mAllPhotos.get(mCurrentPosition);
				mViewPager.setCurrentItem(mCurrentPosition);
				updatePositionIndicator();
			} else {
				// When no images are left, the screen closes and returns the empty list.
				finishWithResult();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(layoutInflater.inflate(
				R.layout.activity_community_pic_upload_options, null));
		setNavigationMode(0);
		// Views must be bound before initData uses them.
		initViews();
		initData();
	}

	@Override
	public boolean onDoubleTap(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event) {
		// A confirmed single tap closes the screen; double-tap callbacks return false and do
		// nothing.
		finishWithResult();
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A touch counts as a tap only if neither axis moved more than mTouchSlop between down and
		// up; with a slop of 16, a move of 5 by 3 finishes the screen and a move of 40 does not.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mMoveDeltaX = 0;
			mMoveDeltaY = 0;
            mDownX = event.getX();
            mDownY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
            float eventX = event.getX();
            float eventY = event.getY();
            mMoveDeltaX = Math.abs(eventX - mDownX);
            mMoveDeltaY = Math.abs(eventY - mDownY);
            if(mMoveDeltaX > mTouchSlop || mMoveDeltaY > mTouchSlop) {
            	break;
            }
            finishWithResult();
			break;
		default:
			break;
		}
		// Returning false leaves the events to the pager, so swiping between pages still works.
		return false;
	}

}
