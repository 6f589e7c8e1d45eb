/*
 * Shows a single header line whose text comes from SingleTitleData.htmlText, parsed as HTML.
 * createView inflates the layout and caches the TextView that onBind later writes to, so
 * createView has to run before onBind.
 */
package com.baidu.androidstore.ui.cards;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.base.CardBase;
import com.baidu.androidstore.cards.core.model.CardModel;

public class SingleTitleCard extends CardBase {
	private TextView titleView;
	@Override
	public CardType getAdapter() {
		return CardType.SINGLE_TITLE_CARD;
	}

	@Override
	protected View createView(Activity activity, LayoutInflater inflater, ViewGroup root,
			int pageType) {
		View view = inflater.inflate(R.layout.single_title_header_view, root,
				false);
		titleView = (TextView) view.findViewById(R.id.single_title_text_view);
		return view;
	}

	@Override
	protected void onBind(CardModel data, ViewGroup root, int pageType) {
		if (data instanceof SingleTitleData) {
			SingleTitleData singleTitle = (SingleTitleData) data;
			// Null or empty HTML leaves whatever text the view already shows.
			if (!TextUtils.isEmpty(singleTitle.htmlText)) {
				titleView.setText(Html.fromHtml(singleTitle.htmlText));
			}
		}
	}
}
