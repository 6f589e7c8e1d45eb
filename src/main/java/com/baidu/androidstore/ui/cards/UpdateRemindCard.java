/*
 * Shows update reminders through an UpdateRemindController built on a ViewStub, showing it again
 * each time AppStateManager reports a cache change. createView registers updateListener and, when
 * the activity is a Registrar, registers this card so that release can remove the listener. A
 * click on the reminder removes both registrations itself and raises the adapter's click count.
 * onBind is empty because the controller updates itself through the listener.
 */
package com.baidu.androidstore.ui.cards;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppStateManager;
import com.baidu.androidstore.appmanager.CacheListener;
import com.baidu.androidstore.lifecycle.Registrar;
import com.baidu.androidstore.lifecycle.Releasable;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.base.CardBase;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.ui.UpdateRemindController;

/**
 * A card for updating apps
 * 
 */
public class UpdateRemindCard extends CardBase implements Releasable {
	UpdateRemindController remindView;

	@Override
	protected View createView(Activity activity, LayoutInflater inflater,
			ViewGroup root, int pageId) {
		View view = inflater.inflate(R.layout.card_update_remind, root, false);
		ViewStub viewStub = (ViewStub) view.findViewById(R.id.viewstub_update);
		remindView = new UpdateRemindController(activity, viewStub) {

			@Override
			public void onClick(View v) {
				super.onClick(v);
				getType();
				AppStateManager.getInstance(UpdateRemindCard.this.activity)
						.removeCacheListener(updateListener);
				if (UpdateRemindCard.this.activity instanceof Registrar) {
					((Registrar) UpdateRemindCard.this.activity)
							.remove(UpdateRemindCard.this);
				}
				if (cardInfo.getAdapter() != null) {
					cardInfo.getAdapter().clickCount++;
				}
			}
		};
		// show runs once when the view is created; later calls come from updateListener.
		remindView.show();
		AppStateManager.getInstance(activity).addCacheListener(updateListener);

		if (activity instanceof Registrar) {
			((Registrar) activity).add(this);
		}

		return view;
	}

	/**
	 * The listener uses remindView, which is safe to call only because createView assigns
	 * remindView before registering the listener.
	 */
	CacheListener updateListener = new CacheListener() {

		@Override
		public void onCacheChanged(int count) {
			remindView.show();
		}

	};

	@Override
	public void release() {
		AppStateManager.getInstance(activity).removeCacheListener(
				updateListener);
	}

	@Override
	public CardType getAdapter() {
		return CardType.UPDATE;
	}

	@Override
	protected void onBind(CardModel data, ViewGroup root, int pageId) {
	}
}
