/*
 * Backs the language list, inflating row views and reusing them through a holder stored in each
 * row's tag, and highlights one row by position. The selected position starts at -1. While it
 * stays there, rows draw as if the first entry were chosen, yet isSelected(0) still reports false.
 */
package com.baidu.androidstore.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.androidstore.R;

import java.util.List;

class LanguageAdapter extends BaseAdapter {

    private Context context;

	private List<LanguageItem> items;

	/**
	 * -1 means no language matched; any other value is a row index given to setSelectedPosition.
	 */
	private int selectedPosition = -1;

	LanguageAdapter(Context ctx, List<LanguageItem> items) {
		this.context = ctx;
        this.items = items;
    }

	private void updateItemState(LanguageViewHolder holder, boolean isSelect) {
		holder.icon.setSelected(isSelect);
		holder.text.setSelected(isSelect);
        int selectedVisibility = isSelect ? View.VISIBLE : View.GONE;
		holder.selectedIcon.setVisibility(selectedVisibility);
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public boolean isSelected(int position) {
		return selectedPosition == position;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Recycled rows get their holder back from the tag, so a new row must set its tag before it
	 * can return as convertView.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LanguageViewHolder holder;
		if (convertView == null) {
			holder = new LanguageViewHolder(this);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.dialog_language_item, null);

			holder.icon = (ImageView) convertView.findViewById(R.id.icon_language);
			holder.text = (TextView) convertView.findViewById(R.id.text_language);
			holder.selectedIcon = (ImageView) convertView.findViewById(R.id.icon_language_selected);

            convertView.setTag(holder);

		} else {
			holder = (LanguageViewHolder) convertView.getTag();
		}

		LanguageItem item = items.get(position);
		holder.icon.setImageResource(item.iconResId);
		holder.text.setText(item.nameResId);

        // Example: with selectedPosition -1, row 0 gets the selected icon state and the check
        // icon; with 3, only row 3 does.
        int selectedPos = selectedPosition == -1 ? 0 : selectedPosition;
		boolean isSelected = selectedPos == position;
		updateItemState(holder, isSelected);

		return convertView;
	}

}
