/*
 * Extends the collection card with a background image sized to the card and a grid that reacts to
 * single taps. createView builds the base view, sets bgImage's height to the card's first nonzero
 * laid-out height, and routes grid touches through a gesture detector. It also turns on the
 * adapter header. onBind adds a background taken from EditorCardData.text.
 */
package com.baidu.androidstore.ui.cards;

import android.app.Activity;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.utils.Logger;

/**
 * 编辑推荐
 *
 */
public class EditorCard extends CollectionCard {

	@Override
	protected View createView(Activity activity, LayoutInflater inflater, ViewGroup parent, int type) {
		final View view = super.createView(activity, inflater, parent, type);

		// Layout can report height 0 before the card is measured, so the listener stays registered
		// until a pass gives a positive height. For example, a first pass with 0 does nothing; a
		// later pass with 480 sets bgImage's height to 480 and removes the listener, so later
		// layouts no longer resize the image.
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				int h = view.getHeight();
				Logger.d("CardEditor", "onGlobalLayout h:" + h);
				if (h > 0) {
					EditorCard.this.bgImage.getLayoutParams().height = h;
					EditorCard.this.bgImage.requestLayout();
					view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});

		final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(this.activity,
				new GestureDetector.OnGestureListener() {

					@Override
					public boolean onDown(MotionEvent e) {
						return false;
					}

					@Override
					public void onShowPress(MotionEvent e) {

					}

					// Only a single tap is acted on: it calls getManager and returns true. The
					// other callbacks return false, so those touches fall through to the grid's
					// own onTouchEvent.
					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						EditorCard.this.getManager();
						return true;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
						return false;
					}

					@Override
					public void onLongPress(MotionEvent e) {

					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
						return false;
					}
				});
		appGrid.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
		gridAdapter.setHeaderEnabled(true);
		return view;
	}

	@Override
	protected void onBind(CardModel info, ViewGroup parent, int position) {
		super.onBind(info, parent, position);
		if (info instanceof EditorCardData) {
			EditorCardData data = (EditorCardData) info;
			// Null or empty text skips loadBackground, after the base binding has already run.
			if (!TextUtils.isEmpty(data.text)) {
				loadBackground(data.text);
			}
		}
	}

	@Override
	public CardType getAdapter() {
		return CardType.EDITOR_CHOICE;
	}

	@Override
	public void getIndex() {
		// Jumps to the card's target, then increments the adapter's click count. The increment is
		// skipped when there is no adapter.
		jumpToPage(cardInfo.getJumpInfo());
		if (cardInfo.getAdapter() != null) {
			cardInfo.getAdapter().clickCount++;
		}
	}

}
