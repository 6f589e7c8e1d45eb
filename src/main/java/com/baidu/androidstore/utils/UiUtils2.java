/*
 * Static helpers for the store's UI. They build the app's dialogs, turn counts, byte sizes, speeds
 * and progress into display text, map an app's AppState onto download button labels and visuals,
 * and handle small view and window tasks. formatProgress, formatSpeed, formatCountAndSize and
 * createPackageBrokenDialog all produce their size text through formatSize. getDownloadButtonText
 * and both updateDownloadButton methods call isDownloadSilently, which looks up the finished task
 * in AppDownloadManager. handlePackageInstalled builds its dialog with
 * createDeleteInstalledPackageDialog and keeps a shown-once flag in AppConfig. The one shared
 * runtime object is a main-looper Handler, used by runOnMainThread and the toast methods.
 */
package com.baidu.androidstore.utils;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.androidstore.R;
import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.appmanager.AppDownloadManager;
import com.baidu.androidstore.appmanager.AppDownloadTask;
import com.baidu.androidstore.appmanager.AppManager;
import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.appmanager.AppUpdateInfo;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.content.store.ui.widget.InvitationCodeDialog;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.SettingsActivity;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.utils.format.SizeFormatter;
import com.baidu.androidstore.utils.locale.StringFormatter;
import com.baidu.androidstore.widget.RoundProgressBar;
import com.baidu.androidstore.widget.StoreDialog;
import com.baidu.androidstore.widget.StoreDialogBuilder;
import android.widget.DatePicker;
import com.nostra13.universalimageloader.view.RecyclingImageView;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class UiUtils2 {

	/**
	 * Tag passed to Logger.info by every log call in this class.
	 */
	static final String TAG = UiUtils2.class.getSimpleName();

	/**
	 * Bound to the main looper and created when the class loads. runOnMainThread and both
	 * showToast overloads post through it, so those methods can be called from any thread.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Used by formatSize, formatCount and formatCountShort to reformat their output when the
	 * default locale's country is ID.
	 */
	private static final Locale BRAZIL_LOCALE = new Locale("pt", "BR");

	private static boolean enabled;

	/**
	 * convert dp to pixel
	 */
	public static int dpToPx(float dp) {
		// Uses the application context's resources, so it needs no Context argument. The result is
		// the same as calling the two-argument form with those resources.
		return dpToPx(dp, StoreApplication.getAppContext().getResources());
	}

	/**
	 * convert dp to pixel
	 */
	public static int dpToPx(float dp, Resources resources) {
		// applyDimension multiplies dp by the display density. The cast truncates toward zero, so
		// at density 1.5 a value of 3 dp gives 4.5 and returns 4 pixels.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
		return (int) px;
	}

	/**
	 * Maps a score to a star count from 0 to 5. Scores above 100 are treated as 100.
	 */
	public static int toStarLevel(int score) {
		int newScore = score >= 100 ? 100 : score;
		// Each star covers 20 points, and each band includes its upper bound: 1–20 gives 1, 21–40
		// gives 2, 45 gives 44/20+1 = 3, and 100 gives 99/20+1 = 5. Zero or negative scores skip
		// the division and give 0.
		return newScore > 0 ? (newScore - 1) / 20 + 1 : 0;
	}

	/**
	 * Information-only dialog. Its single positive button records a statistic and does nothing
	 * else.
	 */
	public static Dialog createUnsupportedSdkDialog(final Context context) {
		return new StoreDialogBuilder(context).setIcon(R.drawable.dialog_green_icon)
				.setTitle(R.string.alert_dialog_title).setMessage(R.string.message_package_unsupport_sdk).setPositiveButton(R.string.str_get_it, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActionDataManager.putInt(context, 82331102);
					}
				}).create();
	}

	/**
	 * Shows the inflated layoutId content with zero padding under the generic alert title. The
	 * only button is an OK label placed as the negative button with no listener, and tapping
	 * outside cancels the dialog.
	 */
	public static Dialog createCustomViewDialog(final Context context, int style, int layoutId, View.OnClickListener okListener) {
		StoreDialogBuilder builder = new StoreDialogBuilder(context);
		builder.setTitle(R.string.alert_dialog_title);
		builder.setNegativeButton(R.string.common_ok, null);
		builder.setCanceledOnTouchOutside(true);
		builder.setViewWithPadding(LayoutInflater.from(context).inflate(layoutId, null), 0, 0, 0, 0);
		return builder.create();
	}

	public static Dialog createGenderDialog(Context context, int style, View.OnClickListener clickListener) {
		// A style of 0 selects the default share dialog style. The builders below set this dialog
		// up as a full-width sheet anchored to the bottom.
		Dialog dialog = new Dialog(context, style == 0 ? R.style.style_share_dialog : style);
		dialog.setContentView(R.layout.dialog_choose_gender);
		Window window = dialog.getWindow();
		// getAttributes hands back the window's parameters. The changes made here only take effect
		// when they are written back with setAttributes below.
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
		lp.dimAmount = 0.3f;
		lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.softInputMode = lp.softInputMode | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		lp.gravity = Gravity.BOTTOM;
		window.setAttributes(lp);
		// Clears the window's background drawable, so only the inflated layout draws the dialog's
		// visuals.
		dialog.getWindow().setBackgroundDrawable(null);
		dialog.setCanceledOnTouchOutside(true);

		((Button) dialog.findViewById(R.id.btn_gender_male)).setOnClickListener(clickListener);
		((Button) dialog.findViewById(R.id.btn_gender_female)).setOnClickListener(clickListener);
		// Both gender buttons above report to the same clickListener, so the caller must tell male
		// from female by the clicked view's id.
		return dialog;
	}

	/**
	 * Builds a centered share dialog sized to its content. Every share tile and the close button
	 * report to clickListener, and autoShareType decides which optional tiles are visible.
	 */
	public static Dialog createShareDialog(Context context, int style, View.OnClickListener clickListener, View.OnClickListener cancelListener, int autoShareType) {
		Dialog dialog = new Dialog(context, style == 0 ? R.style.style_share_dialog : style);
		dialog.setContentView(R.layout.dialog_share_view);
		Window window = dialog.getWindow();
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
		// Uses a heavier dim, 0.6, than the bottom-sheet builders in this class, which use 0.3.
		lp.dimAmount = 0.6f;
		lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.softInputMode = lp.softInputMode | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);
		dialog.getWindow().setBackgroundDrawable(null);

		RelativeLayout facebookLayout = (RelativeLayout) dialog.findViewById(R.id.rl_share_facebook);
		facebookLayout.setOnClickListener(clickListener);
		RelativeLayout twitterLayout = (RelativeLayout) dialog.findViewById(R.id.rl_share_twitter);
		twitterLayout.setOnClickListener(clickListener);
		RelativeLayout moreLayout = (RelativeLayout) dialog.findViewById(R.id.rl_share_more);
		moreLayout.setOnClickListener(clickListener);

		// The close button reports to the same clickListener as the tiles and is not wired to
		// dismiss here, so closing the dialog is left to the caller.
		View btnCloase=dialog.findViewById(R.id.btn_close);
		btnCloase.setOnClickListener(clickListener);

		// Type 1 shows the second tile only, 2 shows the "more" tile only, and 3 shows both. Any
		// other value keeps the visibility the layout declares.
		if (autoShareType == 1) {
			twitterLayout.setVisibility(View.VISIBLE);
			moreLayout.setVisibility(View.GONE);
		} else if (autoShareType == 2) {
			twitterLayout.setVisibility(View.GONE);
			moreLayout.setVisibility(View.VISIBLE);
		} else if (autoShareType == 3) {
			twitterLayout.setVisibility(View.VISIBLE);
			moreLayout.setVisibility(View.VISIBLE);
		}

		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	/**
	 * Builds a bottom sheet holding one horizontally scrolling row. The row gets an item for each
	 * package name in appNames, in list order, followed by an SMS item and a "more" item that are
	 * always appended. Every item reports to clickListener.
	 */
	public static Dialog createInstalledShareDialog(final Context context, int style, View.OnClickListener clickListener, View.OnClickListener cancelListener,
			List<String> appNames) {
		Dialog dialog = new Dialog(context, style == 0 ? R.style.style_share_dialog : style);
		dialog.setContentView(R.layout.dialog_share_installed_app);
		Window window = dialog.getWindow();
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
		lp.dimAmount = 0.3f;
		lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.softInputMode = lp.softInputMode | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		lp.gravity = Gravity.BOTTOM;
		window.setAttributes(lp);
		dialog.getWindow().setBackgroundDrawable(null);

		LinearLayout shareLayout = (LinearLayout) dialog.findViewById(R.id.share_content);

		LayoutInflater inflater = LayoutInflater.from(dialog.getContext());

		// An empty list still yields a dialog, holding only the two fixed items.
		for (int i = 0; i < appNames.size(); i++) {

			View v = inflater.inflate(R.layout.dialog_share_installed_app_item, null);

			ImageView imageView = (ImageView) v.findViewById(R.id.iv_app_icon);

			TextView textNAme = (TextView) v.findViewById(R.id.iv_app_name);

			// Defaults for a package name that matches none of the branches below. Such an item
			// keeps these resources and setId is never called for it, so clickListener cannot
			// single it out by one of the fixed ids.
			int shareIconId = R.drawable.icon_facebook;

			int shareName = R.string.share_facebook;

			// Each of the five recognised package names gets its own icon, label and a fixed view
			// id from 1000 to 1004. clickListener has to switch on these ids to know which target
			// was tapped.
			if (appNames.get(i).equals("com.facebook.katana")) {
				shareIconId = R.drawable.share_facebook;
				shareName = R.string.share_facebook;
				v.setId(1000);
			} else if (appNames.get(i).equals("com.bbm")) {
				shareIconId = R.drawable.share_bbm;
				shareName = R.string.share_bbm;
				v.setId(1004);
			} else if (appNames.get(i).equals("jp.naver.line.android")) {
				shareIconId = R.drawable.share_line;
				shareName = R.string.share_line;
				v.setId(1002);
			} else if (appNames.get(i).equals("com.whatsapp")) {
				shareIconId = R.drawable.share_whatsapp;
				shareName = R.string.share_whatsapp;
				v.setId(1003);
			} else if (appNames.get(i).equals("com.twitter.android")) {
				shareIconId = R.drawable.share_twitter;
				shareName = R.string.share_twitter;
				v.setId(1001);
			}

			imageView.setBackgroundResource(shareIconId);
			textNAme.setText(shareName);

			shareLayout.addView(v);
			v.setOnClickListener(clickListener);
		}

		View v = inflater.inflate(R.layout.dialog_share_installed_app_item, null);

		ImageView imageView = (ImageView) v.findViewById(R.id.iv_app_icon);

		TextView textNAme = (TextView) v.findViewById(R.id.iv_app_name);

		int shareIconId = R.drawable.share_sms;

		int shareName = R.string.share_sms;

		// Fixed id 1005 marks the SMS item for clickListener.
		v.setId(1005);

		imageView.setBackgroundResource(shareIconId);
		textNAme.setText(shareName);

		shareLayout.addView(v);

		v.setOnClickListener(clickListener);

		View moreView = inflater.inflate(R.layout.dialog_share_installed_app_item, null);

		ImageView moreImageView = (ImageView) moreView.findViewById(R.id.iv_app_icon);

		TextView moreTextName = (TextView) moreView.findViewById(R.id.iv_app_name);

		int moreIconId = R.drawable.share_more;

		int moreNameId = R.string.share_more;

		// Fixed id 1006 marks the "more" item for clickListener.
		moreView.setId(1006);

		moreImageView.setBackgroundResource(moreIconId);
		moreTextName.setText(moreNameId);

		shareLayout.addView(moreView);

		moreView.setOnClickListener(clickListener);

		// The scroll guide is only considered while this config flag is still set. The first drag
		// on the row clears the flag for good.
		if (AppConfig.getInstance(context).isShareInstalledGuideEnable()) {

			// Measuring with UNSPECIFIED specs gives the row's natural width before the dialog has
			// been laid out. For example, six items of 180 px measure 1080 px.
			shareLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

			int measuredItemSize = shareLayout.getMeasuredWidth();

			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			// Display width in pixels, compared with the row's natural width measured above.
			int sreenWidth = windowManager.getDefaultDisplay().getWidth();

			// the items do not fit on the screen: show the scroll guide until the user scrolls
			if (measuredItemSize > sreenWidth) {
				final View guideView = dialog.findViewById(R.id.share_guide_view);
				guideView.setVisibility(View.VISIBLE);
				// Taps on the guide are forwarded to the same clickListener as the share items.
				guideView.setOnClickListener(clickListener);
				HorizontalScrollView scrollView = (HorizontalScrollView) dialog.findViewById(R.id.hsview_content);
				scrollView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Only ACTION_MOVE counts, so a plain tap leaves the guide visible. The
						// visibility check means the flag is written once, when the guide is first
						// hidden.
						if (event.getAction() == MotionEvent.ACTION_MOVE) {
							if (guideView.getVisibility() == View.VISIBLE) {
								guideView.setVisibility(View.GONE);
								AppConfig.getInstance(context).setShareInstalledGuideEnable(false);
							}
						}
						// Returning false leaves the event unconsumed, so the scroll view still
						// scrolls.
						return false;
					}
				});

			}

		}

		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	/**
	 * Bottom sheet with a date picker and a confirm button. A style of 0 selects the default
	 * style.
	 */
	public static Dialog createBirthdayDialog(Context context, int style, View.OnClickListener clickListener, DatePicker.OnDateChangedListener datePickerListener) {
		Dialog dialog = new Dialog(context, style == 0 ? R.style.style_share_dialog : style);
		dialog.setContentView(R.layout.dialog_choose_birthday);
		Window window = dialog.getWindow();
		@SuppressWarnings("deprecation")
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
		lp.dimAmount = 0.3f;
		lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.softInputMode = lp.softInputMode | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		lp.gravity = Gravity.BOTTOM;
		window.setAttributes(lp);
		dialog.getWindow().setBackgroundDrawable(null);
		dialog.setCanceledOnTouchOutside(true);

		((Button) dialog.findViewById(R.id.btn_choose_birthday)).setOnClickListener(clickListener);
		DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.datePicker);
		// The picker starts at today's date. Calendar.MONTH is zero-based, which is the month form
		// DatePicker.init expects, and datePickerListener receives every later change.
		Calendar calendar = Calendar.getInstance();
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), datePickerListener);
		return dialog;
	}

	/**
	 * Builds the warning shown when a download limit is reached. downloadTip picks one of two
	 * message texts, both formatted with maxDownloadCount, and a settings sentence is appended
	 * after it.
	 */
	public static Dialog createDownloadLimitDialog(final Context context, int maxDownloadCount, boolean downloadTip,
			final DialogInterface.OnClickListener clickListener) {

		StoreDialogBuilder builder = new StoreDialogBuilder(context);

		builder.setIcon(R.drawable.dialog_green_icon);
		builder.setTitle(R.string.download_remind_title);

		// Continue records a statistic, then forwards the click to the caller's listener. Cancel
		// does nothing itself.
		builder.setPositiveButton(R.string.str_continue, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Logger.info(TAG, "onClick ID_DOWNLOAD_LIMIT_ALERT_OK_COUNT=82331514");
				ActionDataManager.putInt(context, 82331514);
				clickListener.onClick(dialog, which);
			}
		});
		builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		// Runs on any dismissal, so this statistic is recorded whichever way the dialog closes.
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				Logger.info(TAG, "onClick ID_DOWNLOAD_LIMIT_ALERT_CANCEL_COUNT=82331515");
				ActionDataManager.putInt(context, 82331515);

			}
		});

		View limitView = LayoutInflater.from(context).inflate(R.layout.dialog_download_limit_alert, null);
		TextView alertTextView = (TextView) limitView.findViewById(R.id.download_limit_alert);
		if (downloadTip) {
			alertTextView.setText(context.getString(R.string.download_remind_content1, maxDownloadCount));
		} else {
			alertTextView.setText(context.getString(R.string.download_remind_content0, maxDownloadCount));
		}
		// When the settings title text occurs inside the settings sentence, only that substring
		// becomes tappable. For example, with a sentence "Open X now" and a title "X", indexOf
		// returns 5 and the span covers 5 to 6.
		String settingText = context.getString(R.string.download_remind_content2);
		String settingSubText = context.getString(R.string.settings_title);
		int position = settingText.indexOf(settingSubText);
		Logger.info(TAG, "position=" + position);
		if (position != -1) {
			SpannableString clickText = new SpannableString(settingText);
			ClickableSpan clickspan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Logger.info(TAG, "onClick ID_DOWNLOAD_LIMIT_ALERT_SETTINGS_COUNT=82331516");
					ActionDataManager.putInt(context, 82331516);
					Intent settingsIntent = new Intent(context, SettingsActivity.class);
					IntentLauncher.startIntent(context, settingsIntent);
				}
			};
			// SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge outside the
			// tappable range.
			clickText.setSpan(clickspan, position, position + settingSubText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			alertTextView.append(clickText);
			// A ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
			alertTextView.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			// When the title is not found, the sentence is appended as plain text and nothing in
			// it opens settings.
			alertTextView.append(settingText);
		}

		builder.setView(limitView);

		// This statistic is recorded when the dialog is built, not when it is shown.
		Logger.info(TAG, "onClick ID_DOWNLOAD_LIMIT_ALERT_POP_TIMES=82331513");
		ActionDataManager.putInt(context, 82331513);

		return builder.create();
	}

	/**
	 * Confirmation dialog that cannot be cancelled. OK and Cancel each record their own statistic
	 * and then forward to clickListener, which tells them apart by the which argument.
	 */
	public static Dialog createUninstallSystemAppDialog(final Context context, final DialogInterface.OnClickListener clickListener) {
		return new StoreDialogBuilder(context).setIcon(R.drawable.dialog_orange_icon).setTitle(R.string.alert_dialog_title).setCancelable(false)
				.setMessage(R.string.message_uninstall_system_app_warning).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActionDataManager.putInt(context, 82331207);
						clickListener.onClick(dialog, which);
					}
				}).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActionDataManager.putInt(context, 82331208);
						clickListener.onClick(dialog, which);
					}
				}).create();
	}

	/**
	 * The message includes the task's size, formatted by formatSize. Only OK forwards to
	 * clickListener.
	 */
	public static Dialog createPackageBrokenDialog(final Context context, final AppDownloadTask task, final DialogInterface.OnClickListener clickListener) {

		return new StoreDialogBuilder(context).setIcon(R.drawable.dialog_green_icon).setTitle(R.string.alert_dialog_title)
				.setMessage(context.getString(R.string.message_package_broken, formatSize(task.getSize())))
				.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActionDataManager.putInt(context, 82331098);
						clickListener.onClick(dialog, which);
					}
				}).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

					// The Cancel button and the dismiss listener below record the same statistic
					// id.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActionDataManager.putInt(context, 82331099);
					}
				}).setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						ActionDataManager.putInt(context, 82331099);
					}
				}).create();
	}

	/**
	 * Returns the single shared main-looper handler. Runnables posted to it from any thread run on
	 * the main thread in posting order.
	 */
	public static Handler getMainHandler() {
		return mainHandler;
	}

	/**
	 * Joins formatCount and formatSize with " | ". A count of 150000 is first reduced to 150 by
	 * formatCount, so the result is that count text with its suffix, then " | ", then the size
	 * text.
	 */
	public static String formatCountAndSize(int count, long size) {
		return StringFormatter.format("%s | %s", formatCount(count), formatSize(size));
	}

	/**
	 * Loads the template and the color from resources, then delegates to highlightParts.
	 */
	public static CharSequence formatColoredText(Context context, int textRes, int colorRes, String... values) {
		final Resources res = context.getResources();
		String s = res.getString(textRes);
		return highlightParts(s, res.getColor(colorRes), values);
	}

	/**
	 * Splits the text at '#' and appends after each segment the value with
	 * the same index, drawn in the given color.
	 */
	public static CharSequence highlightParts(String text, int color, String... values) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		// String.split drops trailing empty strings, and a leading '#' yields an empty first
		// segment. A value is appended after every segment, the last one included. For example,
		// "Get # in" with values v0 and v1 gives "Get " + v0 + " in" + v1.
		final String[] segs = text.split("#");
		if (segs != null) {
			for (int i = 0, n = segs.length; i < n; i++) {
				builder.append(segs[i]);
				// Null values, or segments past the end of values, get nothing appended. Values
				// beyond the number of segments are ignored.
				if (values != null && values.length > i && values[i] != null) {
					SpannableString ss = new SpannableString(values[i]);
					ss.setSpan(new ForegroundColorSpan(color), 0, values[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					builder.append(ss);
				}
			}
		}
		return builder;
	}

	public static String formatSize(long size) {
		// Negative sizes are shown as 0.
		if (size < 0) {
			size = 0;
		}
		String sizeStr = SizeFormatter.format(size);
		try {
			Locale locale = Locale.getDefault();
			// When the default locale's country is ID and the text contains '.', it is reformatted
			// with the pt-BR locale. Any exception here is printed and the first result is kept.
			if (sizeStr.contains(".") && "ID".equals(locale.getCountry())) {
				sizeStr = SizeFormatter.format(size, BRAZIL_LOCALE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sizeStr;
	}

	/**
	 * Returns "downloaded / total", with formatSize used for both sides. Negative inputs are
	 * clamped to 0 first, and null is returned when downloaded exceeds total. So (-5, 100) formats
	 * 0 and 100, while (200, 100) yields null, and callers must handle null.
	 */
	public static String formatProgress(long downloadedSize, long totalSize) {
		if (downloadedSize < 0) {
			downloadedSize = 0;
		}
		if (totalSize < 0) {
			totalSize = 0;
		}
		if (downloadedSize > totalSize) {
			return null;
		}
		String downloadedSizeStr = formatSize(downloadedSize);
		String totalSizeStr = formatSize(totalSize);

		StringBuilder s = new StringBuilder();
		s.append(downloadedSizeStr).append(" / ").append(totalSizeStr);

		return s.toString();
	}

	public static String formatCount(int count) {
		if (count < 0) {
			count = 0;
		}

		String unit = "";
		// Counts of 100000 or more are divided by 1000, truncating, and get the "K" suffix: 123456
		// becomes 123 with "K". Smaller counts are formatted in full.
		if (count >= 100000) {
			count = count / 1000;
			unit = "K";
		}

		String countStr = SizeFormatter.format(count, (String) null);
		try {
			// When the default locale's country is ID and the text has no '.', it is reformatted
			// with the pt-BR locale. An exception here is swallowed and the first result is kept.
			if (!countStr.contains(".") && "ID".equals(Locale.getDefault().getCountry())) {
				countStr = SizeFormatter.format(BRAZIL_LOCALE, count, null);
			}
		} catch (Exception e) {
		}
		// Every result ends with "+", including small counts such as 0.
		return countStr + unit + "+";
	}

	/**
	 * Scales large counts to millions or thousands. Only scaled values get a unit and a trailing
	 * "+".
	 */
	public static String formatCountShort(int count) {
		if (count < 0) {
			count = 0;
		}

		boolean exceed = false;
		String unit = "";
		// Millions are checked first: 3500000 becomes 3 with "M". The largest int divides down to
		// 2147, so the thousands branch below cannot fire after this one.
		if (count >= 1000000) {
			count = count / 1000000;
			unit = "M";
			exceed = true;
		}
		// Counts from 10000 to 999999 become thousands: 25000 gives 25 with "K". A count of 9999
		// stays 9999, with no unit and no "+".
		if (count >= 10000) {
			count = count / 1000;
			unit = "K";
			exceed = true;
		}

		String countStr = SizeFormatter.format(count, (String) null);
		try {
			if (!countStr.contains(".") && "ID".equals(Locale.getDefault().getCountry())) {
				countStr = SizeFormatter.format(BRAZIL_LOCALE, count, null);
			}
		} catch (Exception e) {
		}
		return exceed ? (countStr + unit + "+") : countStr;
	}

	public static String formatSpeed(long speed, boolean isPaused) {
		// A zero or negative speed shows 0 while paused, and the device default otherwise.
		if (speed <= 0) {
			speed = isPaused ? 0 : DeviceUtils.getMockSpeed();
		}

		// The speed is formatted as a byte size and gets a "/s" suffix.
		String speedStr = formatSize(speed);

		StringBuilder s = new StringBuilder();
		s.append(speedStr).append("/s");

		return s.toString();
	}

	@SuppressLint("ResourceAsColor")
	public static String getDownloadButtonText(AppInfoOv app) {
		AppState state = app.getState();
		int progress = app.getProgress();
		Context context = StoreApplication.getAppContext();
		String text = null;
		switch (state) {
			case STARTUP:
			case WAITING:
			case DOWNLOADING:
			case RESUME:
				// Every in-progress state shows the percentage, so 42 gives "42%".
				text = String.valueOf(progress) + "%";
				break;
			case PAUSED:
				text = context.getString(R.string.txt_download_continue);
				break;
			case FAILED:
				text = context.getString(R.string.txt_download_retry);
				break;
			case FINISH:
				// A finished download that was fetched silently in the background gets the same
				// label as an app that has not been downloaded, not the install label.
				boolean isSilentDownload = isDownloadSilently(context, app);
				if (isSilentDownload) {
					text = context.getString(R.string.txt_download_free);
				} else {
					text = context.getString(R.string.txt_download_install);
				}
				break;
			case UNDOWNLOAD:
			case DELETE:
			case UNINSTALLED:
				text = context.getString(R.string.txt_download_free);
				break;
			case INSTALLING:
				text = context.getString(R.string.txt_download_installing);
				break;
			case INSTALLED:
				text = context.getString(R.string.txt_download_open);
				break;
			case UPDATABLE:
			case UPDATETO:
				text = context.getString(R.string.txt_download_update);
				break;
			default:
				text = context.getString(R.string.txt_download_free);
				break;
		}
		return text;
	}

	public static void noOp(Context context) {
	}

	/**
	 * Sets the Calligraphy default config on each call, and the first matching branch wins. The
	 * country check therefore runs before the right-to-left check.
	 */
	public static void initFonts(Context context) {
		// The country code is compared in lower case. Country "in" on an SDK below Jelly Bean gets
		// the bundled Hindi font path from assets.
		if (LocaleManager.getCountryCode(context).toLowerCase().equals("in") && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath("fonts/DroidHindi.ttf").setFontAttrId(R.attr.fontPath).build());
		} else if (LocaleManager.isRightToLeft(context)) {
			// Right-to-left locales get an empty default font path. All other cases pass a null
			// config.
			CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath("").setFontAttrId(R.attr.fontPath).build());
		} else {
			CalligraphyConfig.initDefault(null);
		}
	}

	/**
	 * True only when the app is flagged for silent download and its finished task was downloaded
	 * in the background. A null app gives false.
	 */
	public static boolean isDownloadSilently(Context context, AppInfoOv app) {
		if (app != null && app.silentDownload) {
			return isSilentDownload(context, app.getCacheKey());
		}
		return false;
	}

	public static boolean isSilentDownload(Context context, String packageKey) {
		boolean silentDownload = false;
		// An empty or null key returns false, with no lookup and no log line.
		if (!TextUtils.isEmpty(packageKey)) {
			AppDownloadTask task = AppDownloadManager.getInstance(context).getFinishedTask(packageKey);
			if (task != null && task.isBackgroundDownloaded()) {
				silentDownload = true;
			}
			Logger.info(TAG, "app " + packageKey + " is silent download:" + silentDownload);
		}
		return silentDownload;
	}

	/**
	 * Looks up the platform's status_bar_height dimension by name. Returns 0 when the resource id
	 * is not found, which is signalled by an id of 0.
	 */
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Looks the app up by its package-and-version key. The active download task is checked first,
	 * and the update info only when no such task exists.
	 */
	public static boolean isLaterDownloadByWifi(AppInfoOv app, Context context) {
		if (app != null) {

			boolean status = false;
			String packageKey = AppManagerUtils.buildPackageKey(app.getPackageName(), app.getVersionCode());

			AppDownloadTask downloadTask = AppDownloadManager.getInstance(context).getDownloadingTask(packageKey);
			if (downloadTask != null) {
				// Needs both the hidden flag and the PAUSED state, so a visible paused task gives
				// false.
				status = downloadTask.isHidden() && downloadTask.getState() == AppState.PAUSED;
				Logger.info(TAG, "isAppDownloadLaterByWifi : app name = " + app.getPackageName() + " is later download = " + status);
			} else {
				AppUpdateInfo updateInfo = AppManager.getInstance(context).getUpdateInfo(packageKey);
				if (updateInfo != null) {
					status = updateInfo.isHidden() && updateInfo.getState() == AppState.PAUSED;
					Logger.info(TAG, "isAppDownloadLaterByWifi : app name = " + app.getPackageName() + " is later download = " + status);
				} else {
					Logger.info(TAG, "isAppDownloadLaterByWifi can't find this app!!");
				}
			}
			return status;
		}
		// A null app gives false.
		return false;
	}

	/**
	 * Shows the delete-installed-package dialog at most once, guarded by a flag in AppConfig. The
	 * dialog only appears for packages known to the download manager or to one of the update
	 * lists.
	 */
	public static void handlePackageInstalled(final Context context, String packageKey) {
		Logger.info(TAG, "showDelInstalledPackageSettingDialog");
		if (AppConfig.getInstance(context).isKeyDelInstalledPackageDialogShowed()) {
			Logger.info(TAG, "showDelInstalledPackageSettingDialog has Show");
			return;
		}
		AppDownloadTask task = AppDownloadManager.getInstance(context).getFinishedTask(packageKey);
		AppUpdateInfo update = AppManager.getInstance(context).getUpdateInfo(packageKey);
		AppUpdateInfo frequant = AppManager.getInstance(context).getFrequentUpdateInfo(packageKey);

		// The first available of three sources is used: the finished download task, then the
		// update info, then the frequent update info. AppUpdateInfo is assignable to
		// AppDownloadTask, so any of them can stand as the task.
		if (task == null && update == null && frequant == null) {
			Logger.info(TAG, "showDelInstalledPackageSettingDialog fail appkey = " + packageKey + " download not form Mobo");
			return;
		} else if (task == null) {
			if (update != null) {
				task = update;
			} else if (frequant != null) {
				task = frequant;
			}
		}
		final AppDownloadTask finalTask = task;
		// The flag is set before the dialog is shown, so it counts as shown whatever the user then
		// does.
		AppConfig.getInstance(context).setKeyDelInstalledPackageDialogShowed(true);
		Dialog dialog = createDeleteInstalledPackageDialog(context, finalTask, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Negative opens settings. Positive turns on install-time deletion in the config
				// and, if the saved package file still exists, shows a toast built from the task's
				// signMd5 field.
				if (which == DialogInterface.BUTTON_NEGATIVE) {
					IntentLauncher.startActivity(context, SettingsActivity.class);
					ActionDataManager.putInt(context, 82331352);
				} else if (which == DialogInterface.BUTTON_POSITIVE) {
					ActionDataManager.putInt(context, 82331353);
					AppConfig.getInstance(context.getApplicationContext()).setInstallDelete(true);
					if (finalTask != null && DeviceUtils.fileExists(finalTask.savePath)) {
						String content = context.getString(R.string.toast_delete_install_package, finalTask.signMd5);
						Toast.makeText(context, content, Toast.LENGTH_LONG).show();
					}
				}
				// The dialog is dismissed after either button.
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		dialog.show();
		ActionDataManager.putInt(context, 82331354);

		// Attached after show(). A cancel, from the back key or an outside tap (which the builder
		// enables), sets the flag again. It also shows the same toast as the positive button when
		// the file still exists, but does not turn on deletion.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				AppConfig.getInstance(context).setKeyDelInstalledPackageDialogShowed(true);
				if (finalTask != null && DeviceUtils.fileExists(finalTask.savePath)) {
					String content = context.getString(R.string.toast_delete_install_package, finalTask.signMd5);
					Toast.makeText(context, content, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * True when the current Calligraphy config reports a non-null font path.
	 */
	public static boolean isConfigInitialized() {
		CalligraphyConfig fontConfig = CalligraphyConfig.get();
		return fontConfig.getFontPath() != null;
	}

	/**
	 * Sets OVER_SCROLL_NEVER only when DeviceUtils reports support. setOverScrollMode needs API 9,
	 * which is what the TargetApi annotation declares.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static void enableOverScroll(View view) {
		if (DeviceUtils.supportsOverScroll()) {
			view.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
	}

	@SuppressLint("NewApi")
	public static void removeUnsafeJavascriptInterfaces(WebView view) {
		final int sdk = Build.VERSION.SDK_INT;
		if (sdk >= Build.VERSION_CODES.HONEYCOMB && sdk < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			view.removeJavascriptInterface("searchBoxJavaBridge_");
			view.removeJavascriptInterface("accessibility");
			view.removeJavascriptInterface("accessibilityTraversal");
		}
	}

	/**
	 * Sets the list's height to the total of its rows, dividers and padding, clamped by the
	 * bounds. A null adapter leaves the height unchanged.
	 */
	public static void fitListViewHeight(ListView listView, int maxHeight, int minHeight) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter != null) {
			int calculateHeight = 0;
			int itemCount = adapter.getCount();
			for (int i = 0; i < itemCount; i++) {
				// Each row view is created fresh, with no convertView. It is measured with a raw
				// UNSPECIFIED spec, which equals makeMeasureSpec(0, UNSPECIFIED) and gives the
				// row's natural height.
				View child = adapter.getView(i, null, listView);
				child.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
				calculateHeight += child.getMeasuredHeight();
			}
			// Dividers only sit between rows, so n rows add n-1 dividers and an empty list adds
			// none.
			calculateHeight += (itemCount > 0 ? (listView.getDividerHeight() * (itemCount - 1)) : 0);

			int paddings = listView.getPaddingTop() + listView.getPaddingBottom();
			calculateHeight += paddings;

			// A bound of 0 or less is ignored, and the minimum is only checked when the maximum
			// did not apply. Example: three 50 px rows, 2 px dividers and 8 px padding at top and
			// bottom give 150+4+16 = 170, which a maxHeight of 160 cuts to 160.
			if (maxHeight > 0 && calculateHeight > maxHeight) {
				calculateHeight = maxHeight;
			} else if (minHeight > 0 && calculateHeight < minHeight) {
				calculateHeight = minHeight;
			}

			// Requires the list to have layout params, that is, to already sit in a parent.
			// setLayoutParams then triggers a new layout.
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = calculateHeight;
			listView.setLayoutParams(params);
		}
	}

	/**
	 * Shows either the plain status button or the round progress bar, depending on the app's
	 * AppState, and picks the button background. Unknown states leave both views as they are.
	 */
	public static void updateDownloadButton(AppInfoOv appInfository, Button status, RoundProgressBar progressBar) {
		// A loading animation left from an earlier INSTALLING state is stopped before the new
		// state is applied, so it does not keep spinning under another state.
		Animation anim = status.getAnimation();
		if (anim != null) {
			anim.cancel();
		}
		status.clearAnimation();

		AppState state = appInfository.getState();
		int progress = appInfository.getProgress();
		switch (state) {
			case STARTUP:
			case WAITING:
			case DOWNLOADING:
			case RESUME:
				status.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				// In-progress states show the pause icon with the percentage text. PAUSED shows
				// the continue icon with no text.
				progressBar.setTextIsDisplayable(true);
				progressBar.setImageResource(R.drawable.icon_download_pause);
				progressBar.setProgress(progress);
				break;
			case PAUSED:
				status.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setTextIsDisplayable(false);
				progressBar.setImageResource(R.drawable.icon_download_continue);
				progressBar.setProgress(progress);
				break;
			case FAILED:
				status.setVisibility(View.VISIBLE);
				status.setBackgroundResource(R.drawable.btn_retry_bg);
				progressBar.setVisibility(View.GONE);
				break;
			case FINISH:
				progressBar.setVisibility(View.GONE);
				status.setVisibility(View.VISIBLE);
				// A silently downloaded finished app gets the same background as an app that has
				// not been downloaded. Other finished apps get the installed background.
				boolean dsilent = isDownloadSilently(status.getContext(), appInfository);
				if (dsilent) {
					status.setBackgroundResource(R.drawable.btn_install_bg);
				} else {
					status.setBackgroundResource(R.drawable.btn_installed_bg);
				}
				break;
			case UNINSTALLED:
			case UNDOWNLOAD:
			case DELETE:
				progressBar.setVisibility(View.GONE);
				status.setVisibility(View.VISIBLE);
				// The alternative background is used only when the app is marked ignored and
				// ObtainDataUtils.isGooglePlayInstalled returns true.
				if (appInfository.isIgnored() && ObtainDataUtils.isGooglePlayInstalled(status.getContext())) {
					status.setBackgroundResource(R.drawable.btn_gp_bg);
				} else {
					status.setBackgroundResource(R.drawable.btn_install_bg);
				}
				break;
			case INSTALLING:
				progressBar.setVisibility(View.GONE);
				status.setVisibility(View.VISIBLE);
				status.setBackgroundResource(R.drawable.btn_installing_bg);
				// The animation is loaded anew on each call and runs at a constant speed. It is
				// cancelled at the top of the next update.
				Animation animation = AnimationUtils.loadAnimation(status.getContext(), R.anim.anim_loading);
				animation.setInterpolator(new LinearInterpolator());
				status.setAnimation(animation);
				status.startAnimation(animation);
				break;
			case INSTALLED:
				progressBar.setVisibility(View.GONE);
				status.setVisibility(View.VISIBLE);
				status.setBackgroundResource(R.drawable.btn_open_bg);
				break;
			case UPDATABLE:
			case UPDATETO:
				progressBar.setVisibility(View.GONE);
				status.setVisibility(View.VISIBLE);
				status.setBackgroundResource(R.drawable.btn_update_bg);
				break;
			default:
				break;
		}

	}

	@SuppressLint("ResourceAsColor")
	public static void updateDownloadButtonWithText(AppInfoOv appInfository, Button status, RoundProgressBar progressBar, TextView buttonText) {
		Animation anim = status.getAnimation();
		if (anim != null) {
			anim.cancel();
		}
		status.clearAnimation();
		AppState state = appInfository.getState();
		int progress = appInfository.getProgress();
		switch (state) {
			case STARTUP:
			case WAITING:
			case DOWNLOADING:
			case RESUME:
				status.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setTextIsDisplayable(true);
				progressBar.setImageResource(R.drawable.icon_download_pause);
				progressBar.setProgress(progress);
				// The text comes straight from progress, so 7 gives "7%".
				buttonText.setText(progress + "%");
				buttonText.setTextColor(buttonText.getResources().getColor(R.color.install_button_text_pause));
				break;
			case PAUSED:
				status.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setTextIsDisplayable(false);
				progressBar.setImageResource(R.drawable.icon_download_continue);
				progressBar.setProgress(progress);
				buttonText.setText(R.string.txt_download_continue);
				buttonText.setTextColor(buttonText.getResources().getColor(R.color.install_button_text_pause));
				break;
			case FAILED:
				status.setVisibility(View.VISIBLE);
				status.setBackgroundResource(R.drawable.btn_retry_bg);
				progressBar.setVisibility(View.GONE);
				buttonText.setText(R.string.txt_download_retry);
				buttonText.setTextColor(buttonText.getResources().getColor(R.color.install_button_text_retry));
				break;
			case FINISH:
				progressBar.setVisibility(View.GONE);
				status.setVisibility(View.VISIBLE);
				boolean dsilent = isDownloadSilently(status.getContext(), appInfository);
				if (dsilent) {
					status.setBackgroundResource(R.drawable.btn_install_bg);
					buttonText.setText(R.string.txt_download_free);
					buttonText.setTextColor(buttonText.getResources().getColor(R.color.install_button_text_free));
				} else {
					status.setBackgroundResource(R.drawable.btn_installed_bg);
					buttonText.setText(R.string.txt_download_install);
					buttonText.setTextColor(buttonText.getResources().getColor(R.color.install_button_text_install));
				}
				break;
			case UNINSTALLED:
			case UNDOWNLOAD:
			case DELETE:
				progressBar.setVisibility(View.GONE);
				status.setVisibility(View.VISIBLE);
				// The label is the same for both backgrounds. Only the text color follows the
				// ignored-app check below.
				buttonText.setText(R.string.txt_download_free);
				if (appInfository.isIgnored() && ObtainDataUtils.isGooglePlayInstalled(status.getContext())) {
					status.setBackgroundResource(R.drawable.btn_gp_bg);
					buttonText.setTextColor(buttonText.getResources().getColor(R.color.install_button_text_free_gp));
				} else {
					status.setBackgroundResource(R.drawable.btn_install_bg);
					buttonText.setTextColor(buttonText.getResources().getColor(R.color.install_button_text_free));
				}
				break;
			case INSTALLING:
				progressBar.setVisibility(View.GONE);
				status.setVisibility(View.VISIBLE);
				status.setBackgroundResource(R.drawable.btn_installing_bg);
				buttonText.setText(R.string.txt_download_installing);

				Animation animation = AnimationUtils.loadAnimation(status.getContext(), R.anim.anim_loading);
				animation.setInterpolator(new LinearInterpolator());
				status.setAnimation(animation);
				status.startAnimation(animation);
				buttonText.setTextColor(buttonText.getResources().getColor(R.color.install_button_text_install));
				break;
			case INSTALLED:
				progressBar.setVisibility(View.GONE);
				status.setVisibility(View.VISIBLE);
				status.setBackgroundResource(R.drawable.btn_open_bg);
				buttonText.setText(R.string.txt_download_open);
				buttonText.setTextColor(buttonText.getResources().getColor(R.color.install_button_text_pause));
				break;
			case UPDATABLE:
			case UPDATETO:
				progressBar.setVisibility(View.GONE);
				status.setVisibility(View.VISIBLE);
				status.setBackgroundResource(R.drawable.btn_update_bg);
				buttonText.setText(R.string.txt_download_update);
				buttonText.setTextColor(buttonText.getResources().getColor(R.color.install_button_text_retry));
				break;
			default:
				break;
		}
	}

	public static boolean isSupported(Context context) {
		return true;
	}

	/**
	 * Runs the task inline when already on the main thread, so it finishes before this method
	 * returns. Otherwise it is posted and runs later, in queue order.
	 */
	public static void runOnMainThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			getMainHandler().post(runnable);
		}
	}

	public static void setEnabled(boolean enabled) {
		UiUtils2.enabled = enabled;
	}

	/**
	 * Delegates dialog creation to InvitationCodeDialog.
	 */
	public static Dialog createStoreDialog(final Context context) {

		InvitationCodeDialog codeDialog = new InvitationCodeDialog();
		return codeDialog.create(context);
	}

	/**
	 * Builds a dialog of follow-us items. Each handled tap records the same statistic with a
	 * per-item index from 0 to 3, and the dialog is dismissed after any tap.
	 */
	public static Dialog createFollowUsDialog(final Context context) {
		final StoreDialogBuilder builder = new StoreDialogBuilder(context);
		builder.setTitle(R.string.str_follow_us);
		builder.setNegativeButton(R.string.common_cancel, null);
		builder.setCanceledOnTouchOutside(true);

		View view = LayoutInflater.from(context).inflate(R.layout.dialog_follow_us, null);
		builder.setView(view);

		// Created before the listener so the anonymous class can capture it and dismiss it.
		final StoreDialog dialog = builder.create();

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = null;
				LocaleManager.getCountryCode(context);
				switch (v.getId()) {
					case R.id.rl_follow_us_facebook:
						// The URLs come from LocaleManager. ACTION_VIEW leaves the system to
						// choose the app that opens them.
						uri = Uri.parse(LocaleManager.getFacebookUrl(context));
						context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
						ActionDataManager.addInt(context, 68131152, 0);
						break;
					case R.id.rl_follow_us_twitter:
						uri = Uri.parse(LocaleManager.getTwitterUrl(context));
						context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
						ActionDataManager.addInt(context, 68131152, 1);
						break;
					// This branch only records the statistic and opens nothing.
					case R.id.rl_follow_us_bbm:
						ActionDataManager.addInt(context, 68131152, 2);
						break;
					case R.id.rl_follow_us_facebook_group:
						uri = Uri.parse("https://social.example/groups/app-store/");
						context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
						ActionDataManager.addInt(context, 68131152, 3);
						break;
					default:
						break;
				}
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		};

		// Each item is wired only if the layout contains it, so a layout without one of the items
		// still works.
		RelativeLayout facebookItem = (RelativeLayout) view.findViewById(R.id.rl_follow_us_facebook);
		if (facebookItem != null) {
			facebookItem.setOnClickListener(clickListener);
		}

		RelativeLayout twitterItem = (RelativeLayout) view.findViewById(R.id.rl_follow_us_twitter);
		if (twitterItem != null) {
			twitterItem.setOnClickListener(clickListener);
		}

		RelativeLayout facebookGroupItem = (RelativeLayout) view.findViewById(R.id.rl_follow_us_facebook_group);
		if (facebookGroupItem != null) {
			facebookGroupItem.setOnClickListener(clickListener);
		}

		return dialog;
	}

	/**
	 * Centered dialog that fills the screen both ways, on the store dialog style when style is 0.
	 * Unlike the other window builders here, it keeps the window background and does not enable
	 * cancel on outside tap.
	 */
	public static Dialog createCenteredDialog(Context context, int style, int layoutId) {
		Dialog dialog = new Dialog(context, style == 0 ? R.style.style_store_dialog : style);
		dialog.setContentView(layoutId);
		Window window = dialog.getWindow();
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		lp.dimAmount = 0.3f;
		lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.softInputMode = lp.softInputMode | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);
		return dialog;
	}

	public static Dialog createConfirmDialog(Context context, int style, int layoutId, View.OnClickListener clickListener) {
		Dialog dialog = new Dialog(context, style == 0 ? R.style.style_store_dialog : style);
		dialog.setContentView(layoutId);
		Window window = dialog.getWindow();
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		// The width is the display width minus 30 raw pixels (15 per side, with no dp conversion).
		// A display 1080 px wide gives 1050.
		lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels - 15 * 2);
		lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
		lp.dimAmount = 0.3f;
		lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.softInputMode = lp.softInputMode | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);
		dialog.getWindow().setBackgroundDrawable(null);
		dialog.setCanceledOnTouchOutside(true);

		// Both buttons are optional in layoutId, and missing ones are skipped. Buttons that are
		// present share clickListener.
		Button btnConfirmOk = (Button) dialog.findViewById(R.id.btn_confirm_ok);
		if (btnConfirmOk != null) {
			btnConfirmOk.setOnClickListener(clickListener);
		}

		Button btnConfirmCancel = (Button) dialog.findViewById(R.id.btn_confirm_cancel);
		if (btnConfirmCancel != null) {
			btnConfirmCancel.setOnClickListener(clickListener);
		}

		return dialog;
	}

	/**
	 * Bottom sheet of four profession buttons sharing clickListener. These views are not cast, so
	 * they can be of any View type.
	 */
	public static Dialog createProfessionDialog(Context context, int style, View.OnClickListener clickListener) {
		Dialog dialog = new Dialog(context, style == 0 ? R.style.style_share_dialog : style);
		dialog.setContentView(R.layout.dialog_choose_profession);
		Window window = dialog.getWindow();
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
		lp.dimAmount = 0.3f;
		lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.softInputMode = lp.softInputMode | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		lp.gravity = Gravity.BOTTOM;
		window.setAttributes(lp);
		dialog.getWindow().setBackgroundDrawable(null);
		dialog.setCanceledOnTouchOutside(true);

		dialog.findViewById(R.id.btn_profession_student).setOnClickListener(clickListener);
		dialog.findViewById(R.id.btn_profession_officework).setOnClickListener(clickListener);
		dialog.findViewById(R.id.btn_profession_merchant).setOnClickListener(clickListener);
		dialog.findViewById(R.id.btn_profession_freelance).setOnClickListener(clickListener);
		return dialog;
	}

	/**
	 * Once the view is laid out, sets its height so that it keeps the
	 * given width:height ratio.
	 */
	public static void adjustHeightOnLayout(final int width, final int height, final View view) {
		// width and height only give the ratio. For a 16:9 ratio on a view laid out 720 px wide,
		// 720*9/16 + 0.5 = 405.5, which truncates to 405.
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				int w = view.getWidth();
				Logger.info(TAG, "adjustHeight width:" + w);
				// A width of 0 means layout has not produced a size yet. The listener stays
				// registered and tries again on the next global layout.
				if (w > 0) {
					int h = (int) ((float) w * height / width + 0.5);
					view.getLayoutParams().height = h;
					Logger.info(TAG, "adjustHeight height:" + h);
					// Removed after the first successful adjustment so that later layouts keep
					// this height. requestLayout applies the new height.
					view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					view.requestLayout();
				}
			}
		});
	}

	/**
	 * Opens the home screen, then finishes the calling activity.
	 */
	public static void goToHome(Activity activity) {
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addCategory(Intent.CATEGORY_HOME);
		activity.startActivity(i);
		activity.finish();
	}

	/**
	 * Follows the pattern of createPackageBrokenDialog: OK forwards to clickListener, while Cancel
	 * and the dismiss listener record one shared statistic id.
	 */
	public static Dialog createSignConflictDialog(final Context context, final AppDownloadTask task, final DialogInterface.OnClickListener clickListener) {
		return new StoreDialogBuilder(context).setIcon(R.drawable.dialog_green_icon).setTitle(R.string.alert_dialog_title)
				.setMessage(R.string.message_package_sign_conflict)
				.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActionDataManager.putInt(context, 82331100);
						clickListener.onClick(dialog, which);
					}
				}).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActionDataManager.putInt(context, 82331101);
					}
				}).setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						ActionDataManager.putInt(context, 82331101);
					}
				}).create();
	}

	/**
	 * 1 removes the title, 2 sets full screen, and 3 does both. Any other value changes nothing.
	 * requestWindowFeature must run before the activity calls setContentView.
	 */
	public static void applyWindowStyle(Activity activity, int versionNumber) {
		if (versionNumber == 1) {
			activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else if (versionNumber == 2) {
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else if (versionNumber == 3) {
			activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * The camera app writes the picture to imageFile through EXTRA_OUTPUT, and the result comes
	 * back to onActivityResult with requestCode. A null activity or file does nothing.
	 */
	public static void startImageCapture(Activity activity, File imageFile, int requestCode) {
		if (activity != null && imageFile != null) {
			Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri imageUri = Uri.fromFile(imageFile);
			imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			activity.startActivityForResult(imageCaptureIntent, requestCode);
		}
	}

	/**
	 * Always posts, even when called on the main thread, so the toast appears after the current
	 * message finishes. The toast is built with the application context of context.
	 */
	public static void showToast(final Context context, final CharSequence text, final int duration) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context.getApplicationContext(), text, duration).show();
			}
		});

	}

	/**
	 * Same as the CharSequence overload, except that textResId is resolved when the posted
	 * runnable runs.
	 */
	public static void showToast(final Context context, final int textResId, final int duration) {
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(context.getApplicationContext(), textResId, duration).show();
			}
		});
	}

	/**
	 * Rebuilds the row with exactly five stars, filling the first currentRating of them. A rating
	 * of 5 or more fills all, and 0 or less fills none, so a value from toStarLevel fits directly.
	 */
	public static void fillRatingStars(Context context, int currentRating, TableRow table, int starSize, int starResId, int emptyStardResId) {
		// Clearing first makes repeated calls replace the stars instead of adding more.
		table.removeAllViews();
		final int maxStarValue = 5;
		ImageView[] stars = new ImageView[maxStarValue];
		for (int i = 0; i < maxStarValue; i++) {
			stars[i] = new ImageView(context);
			TableRow.LayoutParams pms = new TableRow.LayoutParams(starSize, starSize);
			stars[i].setLayoutParams(pms);
			// Adds 3 px of padding to the right of each star, inside its starSize box.
			stars[i].setPadding(0, 0, 3, 0);

			if (i < currentRating) {
				stars[i].setImageResource(starResId);
			} else {
				stars[i].setImageResource(emptyStardResId);
			}
			table.addView(stars[i]);
		}
	}

	/**
	 * Both buttons share one listener, which tells them apart by which. As handlePackageInstalled
	 * uses it, BUTTON_NEGATIVE opens settings and BUTTON_POSITIVE confirms.
	 */
	public static Dialog createDeleteInstalledPackageDialog(final Context context, AppDownloadTask task, final DialogInterface.OnClickListener listener) {

		StoreDialogBuilder builder = new StoreDialogBuilder(context);

		builder.setTitle(R.string.alert_dialog_title);
		// DialogInterface.BUTTON_NEGATIVE
		builder.setNegativeButton(R.string.setting_del_package_dialog_button_change, listener);
		builder.setNegativeButtonTextColor(context.getResources().getColor(R.color.dialog_commom_button_color));

		// DialogInterface.BUTTON_POSITIVE
		builder.setPositiveButton(R.string.setting_del_package_dialog_button_ok, listener);
		builder.setPositiveButtonTextColor(context.getResources().getColor(R.color.dialog_commom_button_color));
		builder.setCanceledOnTouchOutside(true);

		builder.setMessage(R.string.setting_del_package_dialog_content);

		return builder.create();

	}

	/**
	 * Bottom sheet with picture, album and cancel buttons, all sharing clickListener. A style of 0
	 * selects the default style.
	 */
	public static Dialog createAvatarDialog(Context context, int style, View.OnClickListener clickListener) {
		Dialog dialog = new Dialog(context, style == 0 ? R.style.style_share_dialog : style);
		dialog.setContentView(R.layout.dialog_choose_avatar);
		Window window = dialog.getWindow();
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
		lp.dimAmount = 0.3f;
		lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.softInputMode = lp.softInputMode | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		lp.gravity = Gravity.BOTTOM;
		window.setAttributes(lp);
		dialog.getWindow().setBackgroundDrawable(null);
		dialog.setCanceledOnTouchOutside(true);

		((Button) dialog.findViewById(R.id.btn_avatar_picture)).setOnClickListener(clickListener);
		((Button) dialog.findViewById(R.id.btn_avatar_album)).setOnClickListener(clickListener);
		((Button) dialog.findViewById(R.id.btn_avatar_cancel)).setOnClickListener(clickListener);
		return dialog;
	}

	/**
	 * Opens a picker over external-storage images. The chosen item's Uri arrives in
	 * onActivityResult under requestCode, and a null activity does nothing.
	 */
	public static void pickImage(Activity activity, int requestCode) {
		if (activity != null) {
			Intent imagePickerIntent = new Intent(Intent.ACTION_PICK, null);
			imagePickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			activity.startActivityForResult(imagePickerIntent, requestCode);
		}
	}

	/**
	 * Walks the view tree depth-first, clearing the drawable of every RecyclingImageView it finds.
	 * Children are visited in index order.
	 */
	public static void recycleImages(View view) {
		if (view instanceof RecyclingImageView) {
			((RecyclingImageView) view).setImageDrawable(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup container = (ViewGroup) view;
			for (int i = 0; i < container.getChildCount(); i++) {
				View child = container.getChildAt(i);
				recycleImages(child);
			}
		}
	}
}
