/*
 * Shows a junk-file cleaning tip. The first line joins a localized tip with the model's progress
 * as a percentage, and the second line shows the optional tipText. A tap on the card records the
 * current time in AppConfig, opens FastCleanActivity and raises the adapter's click count.
 */
package com.baidu.androidstore.ui.cards;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.base.CardBase;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.clean.ui.fastclean.FastCleanActivity;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.utils.LocaleManager;

/**
 * A card for representing junk file
 * 
 */
public class TrashCleanCard extends CardBase {
	private TextView line1View;
	private TextView line2View;

	@Override
	protected View createView(Activity activity, LayoutInflater inflater,
			ViewGroup root, int pageId) {
		View view = inflater.inflate(R.layout.card_trash_clean, root, false);
		line1View = (TextView) view.findViewById(R.id.txt_line_1);
		line2View = (TextView) view.findViewById(R.id.txt_line_2);
		return view;
	}

	@Override
	protected void onBind(CardModel data, ViewGroup root, int pageId) {
		if (data instanceof TrashCleanData) {
			TrashCleanData trashData = (TrashCleanData) data;
			int trashPercent = trashData.progress;
			String trashClean = activity
					.getString(R.string.trash_clean_list_item_tip);
			SpannableString spannableString;
			// In right-to-left locales the percent sign goes before the number: progress 40 gives
			// "tip  %40" there and "tip  40%." otherwise.
			if (LocaleManager.isRightToLeft(activity)) {
				spannableString = new SpannableString(trashClean + "  %" + trashPercent);
			} else {
				spannableString = new SpannableString(trashClean + "  " + trashPercent + "%."); 
			}
			line1View.setText(spannableString); 

			// Null or empty tipText leaves the second line's current text unchanged.
			if (!TextUtils.isEmpty(trashData.tipText)) {
				line2View.setText(trashData.tipText);
			}
		}
	}

	@Override
	public CardType getAdapter() {
		return CardType.TRASH;
	}

	@Override
	public void getIndex() {
		// Remember the time trash clean tip is clicked
		AppConfig.getInstance(activity).setTrashCleanListTipLastDisplay(
				System.currentTimeMillis());

		Intent intent = new Intent(activity, FastCleanActivity.class);
		activity.startActivity(intent);
		getType();
		// cardInfo and its adapter may each be null, and the counter is only raised when both are
		// present.
		if (cardInfo != null && cardInfo.getAdapter() != null) {
			cardInfo.getAdapter().clickCount++;
		}
	}
}
