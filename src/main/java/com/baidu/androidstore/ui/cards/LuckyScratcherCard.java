/*
 * Runs a daily scratch-card sequence over the apps of a LinkCard, revealing one app at a time
 * under a ScratcherView. Progress is kept in TipsDotConfig as well as in fields. refreshScratcher
 * reads the stored index and completion time to pick the app to show. The scratch listener records
 * exposure when a scratch completes and schedules nextScratchTask five seconds later, which
 * advances and stores the index before refreshing again. After the last app, the completion time
 * and data value are stored and the index is reset to 0, so only the last app shows for the rest
 * of that day unless newer data arrives.
 */
package com.baidu.androidstore.ui.cards;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.androidstore.R;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.base.InstallCard;
import com.baidu.androidstore.cards.core.datasource.CardStatInfo;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.view.InstallButton;
import com.baidu.androidstore.config.TipsDotConfig;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.cards.views.cardview.AppCardView;
import com.baidu.androidstore.ui.cards.views.cardview.CardActionListener;
import com.baidu.androidstore.ui.cards.views.cardview.ScratcherView;

/**
 * 应用的刮刮卡实现类
 */
public class LuckyScratcherCard extends InstallCard {

	/**
	 * Released and set to null in destoryView; the callbacks' null checks let a late callback skip
	 * the view.
	 */
	ScratcherView scratcherView;
	private TextView titleView;
	private AppCardView appCardView;
	TextView descView;

	LinkCard cardData;

	int currentIndex = 0; // 当前第几个
	int appCount; // 总个数
	/**
	 * Set once scratching starts and cleared when the next app is shown, so a refresh in the
	 * middle of a scratch keeps the description hidden.
	 */
	boolean descHidden = false; // 描述有没有指定隐藏

	/**
	 * Created lazily on the first completed scratch, on the thread running that callback.
	 */
	Handler handler;

	@Override
	protected View createView(Activity activity, LayoutInflater inflater, ViewGroup parent, int position) {
		View rootView = inflater.inflate(R.layout.card_lucky_scratcher_app, parent, false);

		scratcherView = (ScratcherView) rootView.findViewById(R.id.scratcher_view_app);
		scratcherView.setListener(scratchListener);
		scratcherView.setup();

		appCardView = (AppCardView) rootView.findViewById(R.id.app_lucky_scartcher);
		titleView = (TextView) rootView.findViewById(R.id.tv_lucky_scratcher_title);
		descView = (TextView) rootView.findViewById(R.id.tv_lucky_scratcher_desc);

		return rootView;
	}

	@Override
	protected void onBind(CardModel model, ViewGroup parent, int position) {
		if (model == null || !(model instanceof LinkCard)) return;

		cardData = (LinkCard) model;
		appCount = cardData.getApps().size();

		refreshScratcher();
	}

	@Override
	protected void performAction(InstallButton installButton, AppInfoOv app, int type) {
		super.performAction(installButton, app, type);
	}

	@Override
	public CardType getAdapter() {
		return CardType.LS_APP;
	}

	private final CardActionListener scratchListener = new CardActionListener() {
		@Override
		public void onPrimaryAction() {
			if (descView != null && descView.getVisibility() == View.VISIBLE) {
				descHidden = true;
				descView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onSecondaryAction() {
			ActionDataManager.putInt(activity.getApplicationContext(), 82331491);

			if (scratcherView != null) {
				scratcherView.setVisibility(View.GONE);
			}

			// currentIndex still points at the app just revealed here; the advance happens later
			// in nextScratchTask.
			AppInfoOv app = cardData.getApps().get(currentIndex);
			if (app != null) {
				cardData.packageTags.add(app.getPackageId());

				// 记录卡片展示位置
				CardStatInfo adapter = cardData.getAdapter();
				if (adapter != null) {
					adapter.recordExposure(app, cardData.getType());
				}
			}

			// Example with three apps: completing index 0 or 1 schedules the next app after 5000
			// ms, while completing index 2 takes the branch below instead.
			if (currentIndex < appCount - 1) {
				if (handler == null) {
					handler = new Handler();
				}

				handler.postDelayed(nextScratchTask, 5000);
			}

			// 最后一个
			if (currentIndex == appCount - 1) {
				TipsDotConfig.getInstance(activity).putLong("scratch_app_over_time", System.currentTimeMillis());
				TipsDotConfig.getInstance(activity).putLong("scratch_app_update_time", cardData.getValue());
				// Resetting the stored index to 0 makes the next round start again at the first
				// app, once refreshScratcher stops treating the set as finished.
				TipsDotConfig.getInstance(activity).putInt("curr_scratch_app_times", 0);

				Toast.makeText(activity, activity.getString(R.string.lucky_scratcher_last_no_times), Toast.LENGTH_LONG).show();
			}
		}
	};

	final Runnable nextScratchTask = new Runnable() {
		@Override
		public void run() {
			descHidden = false;

			// With three apps, moving from index 1 to 2 shows the last-chance toast.
			if (currentIndex == appCount - 2) {
				Toast.makeText(activity, activity.getString(R.string.lucky_scratcher_last_times), Toast.LENGTH_LONG).show();
			}

			currentIndex++;
			// Stored so a rebind or restart resumes at this app instead of the first.
			TipsDotConfig.getInstance(activity).putInt("curr_scratch_app_times", currentIndex);

			if (scratcherView != null) {
				scratcherView.setVisibility(View.VISIBLE);
				scratcherView.setup();

				refreshScratcher();
			}
		}
	};

	/**
	 * Picks between two states. The finished state needs a stored data value of at least
	 * cardData.value and a non-zero completion time that falls today. A set finished yesterday, or
	 * a newer data value, falls through to the scratch state.
	 */
	final void refreshScratcher() {
		// 本地保存的最后一次更新时间
		long localUpdateTime = TipsDotConfig.getInstance(activity).getLong("scratch_app_update_time", 0);
		// 本地保存的上一次完成时间
		long localFinishedTime = TipsDotConfig.getInstance(activity).getLong("scratch_app_over_time", 0);

		// 标题
		CharSequence title = cardData.getTitle();
		titleView.setVisibility(View.VISIBLE);
		if (TextUtils.isEmpty(title)) {
			titleView.setText(activity.getString(R.string.lucky_scratcher_def_app));
		} else {
			titleView.setText(title);
		}

		if (localUpdateTime >= cardData.value && localFinishedTime != 0 && DateUtils.isToday(localFinishedTime)) {
			// 已经全部完成，刷新后直接显示最后一个
			currentIndex = appCount - 1;
			AppInfoOv app = cardData.getApps().get(currentIndex);
			app.setBrief("");
			appCardView.bindData(this, app, 0);
			cardData.packageTags.add(app.getPackageId());

			// 记录卡片展示位置
			CardStatInfo adapter = cardData.getAdapter();
			if (adapter != null) {
				adapter.recordExposure(app, cardData.getType());
			}

			scratcherView.setVisibility(View.GONE);
			descView.setVisibility(View.GONE); // 全部完成隐藏描述
		} else {
			// 显示刮刮卡
			currentIndex = TipsDotConfig.getInstance(activity).getInt("curr_scratch_app_times", 0);
			// Clamps a stored index left over from a longer list; a stored 4 with three apps shows
			// index 2.
			if (currentIndex >= appCount) currentIndex = appCount - 1;

			AppInfoOv app = cardData.getApps().get(currentIndex);
			app.setBrief("");
			appCardView.bindData(this, app, 0);

			// A scratcher hidden by an earlier finished round lost its cover when it went GONE, so
			// the new round shows it again with a fresh one.
			if (localFinishedTime != 0 && scratcherView.getVisibility() != View.VISIBLE) {
				scratcherView.setVisibility(View.VISIBLE);
				scratcherView.setup();
			}

			// Clearing the completion time means later refreshes take this branch until the last
			// app is finished again.
			TipsDotConfig.getInstance(activity).putLong("scratch_app_over_time", 0);

			// 描述
			String brief = cardData.getLinkTitle();
			descView.setText(brief);
			// A scratch in progress keeps the description hidden across refreshes even when the
			// link title is non-empty.
			if (!descHidden && !TextUtils.isEmpty(brief)) {
				descView.setVisibility(View.VISIBLE);
			} else {
				descView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void getIndex() {
		// A tap acts on whichever app is currently revealed, through handleClick.
		AppInfoOv info = cardData.getApps().get(currentIndex);

		handleClick(appCardView, info, position);
	}

	@Override
	public void destoryView() {
		// Removing the pending task keeps a scheduled advance from touching the card after
		// teardown.
		if (handler != null)
			handler.removeCallbacks(nextScratchTask);

		if (scratcherView != null) {
			scratcherView.release();
			scratcherView = null;
		}
	}
}
