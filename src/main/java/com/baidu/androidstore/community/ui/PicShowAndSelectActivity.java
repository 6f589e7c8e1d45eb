/*
 * Full-screen pager that previews the images passed in the launching intent, in a display mode
 * that decides which controls appear and what is returned on exit. onCreate binds the views first,
 * then initData applies the mode and loads the list. Page changes keep currentPosition and
 * currentImage in step, and the checkbox and delete handlers act on those two fields. In local
 * mode a checkbox adds the current image to or removes it from a capped selection; in edit mode a
 * button deletes it. Back, the count label, a single tap or a touch that barely moves all end in
 * finishWithResult.
 */
package com.baidu.androidstore.community.ui;

import android.app.Activity;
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
import com.baidu.androidstore.common.SizeFormatter;
import com.baidu.androidstore.community.ImageInfo;
import com.baidu.androidstore.community.adapter.PicShowAdapter;
import com.baidu.androidstore.navigation.ActivityLauncher;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class PicShowAndSelectActivity extends BaseCommunityActivity
		implements
			OnPageChangeListener,
			CompoundButton.OnCheckedChangeListener,
			GestureDetector.OnDoubleTapListener,
			View.OnClickListener,
			View.OnTouchListener {

	private static final String TAG = PicShowAndSelectActivity.class
			.getSimpleName();
	private ViewPager viewPager;
	private TextView positionIndicator;
	private TextView originalImageText;

	private List<ImageInfo> allPhotos;

	private int currentPosition;

	private CheckBox rightCheckBox;

	private int maxSelectNum;

	private int selectCount;

	private TextView addNumView;

	private View checkOriginalContainer;

	private CheckBox originalCheckBox;

	private ImageInfo currentImage;

	private RelativeLayout titleContainer;

	private PicShowAdapter adapter;

	private Button rightButton;

	private ArrayList<ImageInfo> selectedPhotos;

	private PhotoShowMode state;

	private float downX;

	private float downY;

	private int touchSlop;

	private float deltaX;

	private float deltaY;
	
	/**
	 * Shows a 1-based position, so page 0 of 5 is formatted with 1 and 5.
	 */
	private void updatePositionIndicator() {
		positionIndicator.setText(getString(R.string.postion_indicator,
				currentPosition + 1, allPhotos.size()));
	}

	/**
	 * EDIT_PHOTO_SHOW marks the current image original and returns the whole, possibly shortened,
	 * list under extra_all_photo. LOCAL_PHOTO_SHOW returns only the selection under
	 * extra_select_photo. Any other mode finishes without setting a result.
	 */
	private void finishWithResult() {
		switch (state) {
			case EDIT_PHOTO_SHOW : {
				currentImage.setOriginal(true);
				Intent intent = new Intent();
				intent.putExtra("extra_all_photo",
						(ArrayList) allPhotos);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
				break;
			case LOCAL_PHOTO_SHOW : {
				Intent intent = new Intent();
				intent.putExtra("extra_select_photo",
						selectedPhotos);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
				break;
			default :
				finish();

		}

	}

	/**
	 * The count label is hidden at zero and otherwise shows the number of selected images.
	 */
	private void updateAddNum() {
		Logger.debug(TAG, "mAddNum : " + selectCount);
		if (selectCount > 0) {
			addNumView.setVisibility(View.VISIBLE);
			addNumView.setText(getString(R.string.add_pic_num, selectCount));
		} else {
			addNumView.setVisibility(View.GONE);
		}
	}

	/**
	 * @param currentPosition,记录当前图片的位置
	 * @param allPhotos,当前状态下所有的图片数据信息
	 * @param state,不同状态下展示形式不同
	 */
	public static void start(Context context, PhotoShowMode state,
			int currentPosition, ArrayList<ImageInfo> allPhotos) {
		// Packs the mode, list and start index under the same keys that initData reads back.
		Intent intent = new Intent(context, PicShowAndSelectActivity.class);
		intent.putExtra("extra_state", state);
		intent.putExtra("extra_all_photo", allPhotos);
		intent.putExtra("extra_current_position",
				currentPosition);
		ActivityLauncher.launch(context, intent);
	}

	/**
	 * The size label is refreshed in every mode, but the right checkbox is synced only in local
	 * mode, because only that mode shows it.
	 */
	private void bindImageInfo(ImageInfo info) {
		originalImageText.setText(getString(R.string.original_image,
				SizeFormatter.format(info.getFileSize())));
		if (state == PhotoShowMode.LOCAL_PHOTO_SHOW && rightCheckBox != null) {
			rightCheckBox.setChecked(info.getOriginal());
		}
	}

	/**
	 * Runs before allPhotos is read, so it may use only the views and the intent. Only local mode
	 * reads the prior selection and the limit; without extra_max_num the limit is -1, which makes
	 * every add fail the check in toggleSelect.
	 */
	private void applyState(PhotoShowMode state) {
		switch (state) {
			case EDIT_PHOTO_SHOW :
				rightButton.setVisibility(View.VISIBLE);
				rightButton.setText(R.string.manager_action_delete);
				rightButton.setTextColor(getResources()
						.getColor(R.color.color_orange_txt));
				break;
			case LOCAL_PHOTO_SHOW :
				selectedPhotos = getIntent().getParcelableArrayListExtra(
						"extra_select_photo");
				selectCount = selectedPhotos.size();
				maxSelectNum = getIntent().getIntExtra(
						"extra_max_num",-1);
				rightCheckBox.setVisibility(View.VISIBLE);
				checkOriginalContainer.setVisibility(View.VISIBLE);
				updateAddNum();
				break;
			case FEED_PIC_SHOW :
				findViewById(R.id.title_container).setVisibility(View.GONE);
				break;
			default :
				break;

		}

	}

	/**
	 * Returns false when there is no selection list or the limit is reached, and the caller then
	 * reverts the checkbox. For example, with a limit of 3 and 3 images already chosen, 3 + 1 > 3
	 * shows the hint and refuses. Repeated adds and removes of the same image change nothing but
	 * still return true.
	 */
	private boolean toggleSelect(ImageInfo info, boolean select) {
		if (selectedPhotos != null) {
			if (select && !selectedPhotos.contains(info)) {
				if (selectedPhotos.size() + 1 > maxSelectNum) {
					Toast.makeText(
							this,
							getString(R.string.max_select_hint, maxSelectNum),
							Toast.LENGTH_SHORT).show();
					return false;
				}
				selectedPhotos.add(info);
				selectCount++;
			} else if (!select && selectedPhotos.contains(info)) {
				selectedPhotos.remove(info);
				selectCount--;
			}
			updateAddNum();
			return true;
		}
		return false;
	}

	/**
	 * Every handler is registered on this activity, so onClick and onCheckedChanged tell the
	 * controls apart by view id.
	 */
	private void initViews() {
		originalCheckBox = (CheckBox) findViewById(R.id.original_checkbox);
		rightButton = (Button) findViewById(R.id.right_btn);
		rightCheckBox = (CheckBox) findViewById(R.id.right_checkbox);
		addNumView = (TextView) findViewById(R.id.add_num);
		addNumView.setOnClickListener(this);
		checkOriginalContainer = findViewById(R.id.check_original_container);
		rightButton.setOnClickListener(this);
		originalCheckBox.setOnCheckedChangeListener(this);
		rightCheckBox.setOnCheckedChangeListener(this);
		viewPager = (ViewPager) findViewById(R.id.show_image);
		titleContainer = (RelativeLayout) findViewById(R.id.title_container);
		originalImageText = (TextView) findViewById(R.id.original_image);
		positionIndicator = (TextView) findViewById(R.id.positon_indicator);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.title_backgroud);
	}

	private void initData() {
		state = (PhotoShowMode) getIntent().getSerializableExtra(
				"extra_state");
		applyState(state);
		allPhotos = getIntent().getParcelableArrayListExtra(
				"extra_all_photo");
		currentPosition = getIntent().getIntExtra(
				"extra_current_position", 0);
		// The start index must be valid for the list, so a missing extra (index 0) requires at
		// least one image.
		currentImage = allPhotos.get(currentPosition);
		adapter = new PicShowAdapter(this,allPhotos,this);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
		// The current image is bound explicitly on the next line, so it does not depend on the
		// pager firing onPageSelected for the first page.
		viewPager.setCurrentItem(currentPosition);
		bindImageInfo(currentImage);
		viewPager.setOnTouchListener(this);
		updatePositionIndicator();
		// Device-scaled distance under which a touch counts as a tap in onTouch.
		touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// nothing here

	}

	/**
	 * Keeps the position, adapter, indicator, size label and current image in step with the page
	 * shown. In LOCAL_PHOTO_SHOW, setChecked fires onCheckedChanged when the state differs, which
	 * runs toggleSelect for the new image.
	 */
	@Override
	public void onPageSelected(int position) {
		currentPosition = position;
		adapter.setCurrentPosition(currentPosition);
		updatePositionIndicator();
		currentImage = allPhotos.get(currentPosition);
		bindImageInfo(currentImage);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// nothing here
	}

	@Override
	protected void onPrepare() {

	}

	@Override
	public void onBackPressed() {
		finishWithResult();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
			// The bottom checkbox writes the selected flag of the current image.
			case R.id.original_checkbox :
				currentImage.setSelected(isChecked);
				break;
			case R.id.right_checkbox :
				// When the add is refused, resetting the checkbox fires this callback again with
				// false. toggleSelect(false) then finds the image absent, returns true and clears
				// its original flag.
				if (!toggleSelect(currentImage, isChecked)) {
					buttonView.setChecked(!isChecked);
				} else {
					currentImage.setOriginal(isChecked);
				}
				break;
			default :
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.add_num :
			case R.id.back :
				finishWithResult();
				break;
			case R.id.right_btn :
				// The delete button is made visible only in edit mode. After removing an image,
				// the index is clamped to the new last item. For example, deleting item 2 of 3
				// leaves 2 images and moves the index to 1. Deleting the final image ends the
				// activity with an empty list.
				if (currentPosition < allPhotos.size()) {
					allPhotos.remove(currentPosition);
					adapter.notifyDataSetChanged();
				}
				if (allPhotos.size() > 0) {
					if (currentPosition >= allPhotos.size()) {
						currentPosition = allPhotos.size() - 1;
					}
					currentImage = allPhotos.get(currentPosition);
					viewPager.setCurrentItem(currentPosition);
					updatePositionIndicator();
				} else {
					finishWithResult();
				}
				break;
			default : 
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(ViewInflater.inflate(R.layout.activity_community_pic_upload_options,
				null));
		setTitleState(0);
		// initViews must run first, because initData and applyState use the views it finds.
		initViews();
		initData();
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// nothing here
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		// nothing here
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		finishWithResult();
		return true;
	}

	// A tap that stays within the touch slop closes the preview
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN :
				deltaY=deltaX=0;
				downX = event.getX();
				downY = event.getY();
				break;
			case MotionEvent.ACTION_UP :
				float newUpX = event.getX();
				float newUpY = event.getY();
				deltaX = Math.abs(newUpX-downX);
				deltaY = Math.abs(newUpY-downY);
				if(!(deltaX>touchSlop||deltaY>touchSlop)){
					finishWithResult();
				}
				break;
		}
		// Returning false leaves the event to the pager, so swipes still turn pages.
		return false;
	}

}
