/*
 * Drives the package scan screen: when the view is created, two zoom animations play, and the end
 * of the outer one starts a rotating ring and an ApkFileScanner over external storage, run through
 * a FileScanner with this fragment as listener. Found-file callbacks add to a running byte total
 * shown as number and unit images. Progress callbacks update the bar, the current path and, past
 * size thresholds, the background color. On finish or cancel the fragment posts the background
 * color, then either the found list or an empty signal, to mHandler and fades out the ring.
 */
package com.baidu.androidstore.tools.clean;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ValueAnimator;
import com.baidu.androidstore.R;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.appstatus.BaseNavigationActivity;
import com.baidu.androidstore.utils.format.SizeFormatter;
import com.baidu.androidstore.widget.NumberImageView;
import com.baidu.androidstore.widget.ShadowProgressView;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * 安装包扫描界面.
 */
public class ScanningFragment extends Fragment implements View.OnClickListener,
		ScanListener {

	/**
	 * Replaced through setHandler; receives the result messages posted in onScanCancelled and
	 * onScanFinished.
	 */
	private Handler mHandler = new Handler();

	// 是否已切换过第一/第二种背景
	private boolean mGreenShown = false;
	/**
	 * Each flag lets its color transition animate at most once, so repeated progress callbacks
	 * past a threshold do not restart it.
	 */
	private boolean mRedShown = false;
	/**
	 * Last target color resource set by animateBackground, sent with message 1004 when the scan
	 * ends; stays green if no transition ran.
	 */
	private int mBgColor = R.color.scanning_package_bg_green;

	BaseNavigationActivity mActivity;

	private ViewGroup mRootView;
	View mProgressLayout;
	private View mProgressRoundInt;
	private View mProgressRoundExt;
	View mProgressRoundRotate;

	/**
	 * Time of the last progress-bar update, used to limit onProgress to one bar update per 800 ms.
	 */
	private long mLastUpdateTime;
	/**
	 * Running byte sum of found items; it is only ever increased, and updateBackground compares it
	 * against the color thresholds.
	 */
	private long mTotalSize;
	private int mItemCount;

	private View mScanSizeLayout;
	private NumberImageView mScanSizeNumbers;
	private ImageView mScanSizeUnit;
	private ShadowProgressView mScanProgress;
	private TextView mScanPathText;
	private Button mStopScanButton;
	private Button mBackButton;
	private TextView mTitleText;
	/**
	 * Recreated on each startScan; the end callbacks read its found files, and updateBackground
	 * reads its cacheSize.
	 */
	private ApkFileScanner apkFileScanner;
	/**
	 * Built in onCreate; starts the scanner over a root directory.
	 */
	private FileScanner mScanStarter;

	private View mRlApkScanning;
	private View mFlAplScanningLayout;
	private View mIvAplScanningBk;

	private void startRoundAnimations() {
		Animation anim = AnimationUtils.loadAnimation(mActivity,
				R.anim.scanning_round_int_zoom);
		mProgressRoundInt.startAnimation(anim);
		anim = AnimationUtils.loadAnimation(mActivity,
				R.anim.scanning_round_ext_zoom);
		// The outer ring's zoom must finish before the rotation and the scan begin, so startScan
		// is called only from this listener.
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mProgressRoundRotate.setVisibility(View.VISIBLE);
				Animation rotateAnim = AnimationUtils.loadAnimation(mActivity,
						R.anim.scanning_round_rotate);
				rotateAnim.setInterpolator(new LinearInterpolator());
				mProgressRoundRotate.startAnimation(rotateAnim);
				startScan();
			}
		});
		mProgressRoundExt.startAnimation(anim);

		anim = AnimationUtils
				.loadAnimation(mActivity, R.anim.scanning_size_fade_in);
		mScanSizeLayout.startAnimation(anim);
	}

	private void finishActivity() {
		CleanActivity activity = (CleanActivity) mActivity;
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
	}

	final void startScan() {
		// An earlier scanner is told to stop before a new one replaces it.
		if (apkFileScanner != null) {
			apkFileScanner.stop();
		}
		apkFileScanner = new ApkFileScanner(mActivity);
		// The scanner gets a handler bound to the main looper, the thread that owns this
		// fragment's views.
		apkFileScanner.setHandler(new Handler(Looper.getMainLooper()));
		apkFileScanner.setListener(this);
		File rootPath = Environment.getExternalStorageDirectory();
		mScanStarter.startScan(rootPath, apkFileScanner);
	}

	private void stopScan() {
		if (apkFileScanner != null) {
			// The stop button uses cancel, while onDestroy uses stop, so the two endings are told
			// apart through isCancelled and isStopped.
			apkFileScanner.cancel();
		}
	}

	private void fadeOutProgress() {
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mProgressLayout.setVisibility(View.INVISIBLE);
			}
		});
		// The fade waits 300 ms, runs 400 ms, then hides the layout as INVISIBLE so it keeps its
		// space in the layout.
		animation.setStartOffset(300);
		animation.setDuration(400);
		mProgressLayout.startAnimation(animation);
	}

	private void updateSizeText(long size) {
		// Anything below 1 MiB is shown as 1 MB rather than as a fraction.
		if (size < 1024L * 1024L) {
			mScanSizeNumbers.setNumber(1);
			mScanSizeUnit.setImageResource(R.drawable.size_unit_mb);
		} else if (size >= 1024L * 1024L * 1024L * 1024L) {
			mScanSizeNumbers.setNumber(999.9f);
			mScanSizeUnit.setImageResource(R.drawable.size_unit_gb);
		} else {
			// US locale keeps the decimal point parseable by Float.parseFloat; the first
			// space-separated token is the number and the second is the unit.
			String formattedSize = SizeFormatter.format(size, " ", Locale.US);
			String[] items = formattedSize.split(" ");

			// A token that fails to parse is logged, and the previously displayed number stays.
			try {
				float number = Float.parseFloat(items[0]);
				mScanSizeNumbers.setNumber(number);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Units other than MB or GB leave the unit image unchanged.
			if (items.length > 1) {
				if ("MB".equals(items[1])) {
					mScanSizeUnit.setImageResource(R.drawable.size_unit_mb);
				} else if ("GB".equals(items[1])) {
					mScanSizeUnit.setImageResource(R.drawable.size_unit_gb);
				}
			}
		}
	}

	/**
	 * 第一场景:如果此时手机总存储空间小于2G，那么扫描到的文件与总存储空间比例为10%~49.9%，（绿色）。
	 * 第二场景:如果此时手机总存储空间小于2G，那么扫描到的文件与总存储空间比例在50%以上，（红色）。
	 * 第三场景:如果此时手机总存储空间大于等于2G，那么扫描到的文件大小大于等于100MB小于1GB,（绿色）。
	 * 第四场景:如果此时手机总存储空间大于等于2G，那么扫描到的文件大小大于等于1GB,（红色）。
	 * 
	 * @param view 需要切换背景的视图
	 */
	private void updateBackground(View view) {
		if (view != null) {
			// Example: with cacheSize 1 GiB and mTotalSize 200 MiB, 200*100/1024 = 19.53, plus 0.5
			// truncates to 20, so the green transition runs.
			if (apkFileScanner.cacheSize < 1024L * 1024L * 1024L * 2L) {
				// 当前手机存储空间小于2G
				int percent = (int) ((mTotalSize * 100.0 / apkFileScanner.cacheSize) + 0.5);
				//第一场景:文件与总存储空间比例为10%~49.9%
				if (percent >= 10 && percent < 50 && !mGreenShown) {
					animateBackground(view,
							R.color.scanning_package_bg_origin,
							R.color.scanning_package_bg_green);
					mGreenShown = true;
				} else if (percent >= 50 && !mRedShown) {
					// Red can follow green because the two flags are independent; both animations
					// start from the origin color.
					animateBackground(view,
							R.color.scanning_package_bg_origin,
							R.color.scanning_package_bg_red);
					mRedShown = true;
				}
			} else {
				//当前手机存储空间大于等于2GB
				// 第三场景
				if (mTotalSize >= 1024 * 1024 * 100
						&& mTotalSize < 1024 * 1024 * 1024 && !mGreenShown) {
					// This branch uses absolute size: for example, 300 MiB lies within 100 MiB to
					// 1 GiB and turns the background green whatever cacheSize is.
					animateBackground(view,
							R.color.scanning_package_bg_origin,
							R.color.scanning_package_bg_green);
					mGreenShown = true;
				} else if (mTotalSize >= 1024 * 1024 * 1024 && !mRedShown) {
					//第四场景 
					// 切换成红色天空背景
					animateBackground(view,
							R.color.scanning_package_bg_origin,
							R.color.scanning_package_bg_red);
					mRedShown = true;
				}
			}

		}
	}

	private void animateBackground(final View view, int fromColorId, final int toColorId) {
		if (view != null) {
			boolean failed = false;
			// Any Throwable from the color lookup or the property animator sets failed and
			// switches to the fallback below.
			try {
				Integer from = getResources().getColor(
						fromColorId);
				Integer to = getResources()
						.getColor(toColorId);
				ValueAnimator colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
				colorAnim.setDuration(1200);
				colorAnim
						.addUpdateListener(new AnimatorUpdateListener() {
							@Override
							public void onAnimationUpdate(ValueAnimator animator) {
								// Each frame applies the interpolated ARGB value directly as the
								// background color.
								view.setBackgroundColor((Integer) animator
										.getAnimatedValue());
							}
						});
				colorAnim.start();
			} catch (Throwable e) {
				failed = true;
			}

			// 颜色动画不可用时退回为普通的透明度动画
			if (failed) {
				AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						// The target color is set at both the start and the end of the fade.
						view.setBackgroundResource(toColorId);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						view.setBackgroundResource(toColorId);
					}
				});
				animation.setStartOffset(100);
				animation.setDuration(400);
				view.startAnimation(animation);
			}

			// Recorded whether the color animation or the fallback ran.
			mBgColor = toColorId;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching; the views looked up here are later used by the animations
		// and the scan callbacks.
		mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_scanning,
				container, false);
		mRlApkScanning = (View) mRootView.findViewById(R.id.rl_apk_scanning);
		mFlAplScanningLayout = (View) mRootView
				.findViewById(R.id.fl_apl_scanning_layout);
		mIvAplScanningBk = (View) mRootView
				.findViewById(R.id.iv_apl_scanning_bk);
		mProgressLayout = mRootView.findViewById(R.id.progress_round_layout);
		mProgressRoundInt = mRootView.findViewById(R.id.progress_round_int);
		mProgressRoundExt = mRootView.findViewById(R.id.progress_round_ext);
		mProgressRoundRotate = mRootView
				.findViewById(R.id.progress_round_rotate);

		mScanSizeLayout = mRootView.findViewById(R.id.scan_size_layout);
		mScanSizeNumbers = (NumberImageView) mScanSizeLayout
				.findViewById(R.id.scan_size_numbers);
		mScanSizeUnit = (ImageView) mScanSizeLayout
				.findViewById(R.id.scan_size_unit);

		mScanProgress = (ShadowProgressView) mRootView
				.findViewById(R.id.scan_progress);

		mScanPathText = (TextView) mRootView.findViewById(R.id.scan_path_text);

		mStopScanButton = (Button) mRootView.findViewById(R.id.stop_scan_button);
		mStopScanButton.setOnClickListener(this);

		mBackButton = (Button) mRootView
				.findViewById(R.id.clean_title_bar_back);
		mBackButton.setOnClickListener(this);
		mTitleText = (TextView) mRootView
				.findViewById(R.id.clean_title_bar_title);
		mTitleText.setText(R.string.menu_package_manager);
		mTitleText.setOnClickListener(this);

		return mRootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a BaseNavigationActivity; finishActivity further casts it to
		// CleanActivity.
		mActivity = (BaseNavigationActivity) activity;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Starting the ring animations here makes the scan begin only after every view reference
		// is set.
		startRoundAnimations();
	}

	@Override
	public void onFileFound(TrashItem item) {
		// mItemCount is reset in onScanStart, but mTotalSize is not.
		mItemCount++;
		mTotalSize += item.size;
		updateSizeText(mTotalSize);
	}

	@Override
	public void onProgress(File file, int progress) {
		final long now = System.currentTimeMillis();
		// The bar updates at most once per 800 ms, while the path text and the background check
		// run on every call.
		if (now - mLastUpdateTime > 800) {
			mLastUpdateTime = now;
			mScanProgress.setProgress(progress);
		}

		mScanPathText.setText(file.getPath());
		updateBackground(mIvAplScanningBk);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Uses mActivity, which onAttach sets before onCreate runs.
		mScanStarter = new FileScanner(mActivity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clean_title_bar_back:
		case R.id.clean_title_bar_title:
			finishActivity();
			break;
		case R.id.stop_scan_button:
			// Records an action statistic before cancelling.
			ActionDataManager.putInt(mActivity, 82331191);
			stopScan();
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (apkFileScanner != null) {
			apkFileScanner.stop();
		}
	}

	@Override
	public void onScanStart() {
		mItemCount = 0;
	}

	@Override
	public void onScanCancelled() {
		List<TrashItem> trashItems = apkFileScanner.getFiles();
		// Both messages go to the same handler, so the color message is queued ahead of the
		// result; a null or empty list posts 1003 instead of 1000.
		mHandler.obtainMessage(1004,
				mBgColor).sendToTarget();

		if (trashItems != null && trashItems.size() != 0) {
			mHandler.obtainMessage(1000, trashItems)
					.sendToTarget();
		} else {
			mHandler.obtainMessage(1003)
					.sendToTarget();
		}

		fadeOutProgress();
	}

	@Override
	public void onScanFinished() {
		// Forced to 100 because the throttling in onProgress may have skipped the last progress
		// value.
		mScanProgress.setProgress(100);
		List<TrashItem> trashItems = apkFileScanner.getFiles();
		mHandler.obtainMessage(1004,
				mBgColor).sendToTarget();

		if (trashItems != null && trashItems.size() != 0) {
			mHandler.obtainMessage(1000, trashItems)
					.sendToTarget();
		} else {
			mHandler.obtainMessage(1003)
					.sendToTarget();
		}

		fadeOutProgress();

	}
}
