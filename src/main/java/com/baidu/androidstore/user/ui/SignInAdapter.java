/*
 * Feeds a grid of daily sign-in rewards arranged in rows of five. The constructor reorders the
 * list once into a back-and-forth order, and every later position refers to that reordered list.
 * getView reuses or inflates an ImageView for each position. It picks a coin image from the item's
 * point amount and status, and a background from the item's row and column, so the first and last
 * cells of each row get their own ends.
 */
package com.baidu.androidstore.user.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.user.model.UserSignInInfo;
import com.baidu.androidstore.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class SignInAdapter extends BaseAdapter {
    private static final String TAG = SignInAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    /**
     * Holds the reordered list, so adapter positions index this order and not the caller's order.
     */
    private List<UserSignInInfo> signInList;

    public SignInAdapter(Context context, List<UserSignInInfo> signInList) {
        this.inflater = LayoutInflater.from(context);
        // With five or fewer items the caller's own list object is kept, so later changes to it
        // show in the grid. Longer lists are copied into a new list.
        this.signInList = reorderSignInList(signInList);
    }

    // Rows of five; every odd row is reversed so the grid reads back and forth.
    private List<UserSignInInfo> reorderSignInList(List<UserSignInInfo> signInList) {
        long startTime = System.currentTimeMillis();
        // Five or fewer items make at most one row, which needs no reversal. The list is returned
        // unchanged, and a null list comes back as null.
        if (signInList == null || signInList.size() <= 5) {
            Logger.debug(TAG, "re-order time : " + (System.currentTimeMillis() - startTime));
            return signInList;
        }

        List<UserSignInInfo> newList = new ArrayList<UserSignInInfo>(signInList.size());
        // fullRows counts the full rows of five and leftover the items after them. Only full rows
        // are copied; the leftover items are only logged. For example, 12 items give fullRows=2
        // and leftover=2, so the result is indices 0-4 followed by 9,8,7,6,5, which is 10 items.
        int fullRows = signInList.size() / 5, leftover = signInList.size() % 5;
        for (int i = 0; i < fullRows; i++) {
            if (isOddRow(i)) {
                // j starts at the row's last index, (i+1)*5-1, and counts down to its first index,
                // 5*i.
                for (int j = (i + 1) * 5 - 1; j > 5 * i - 1; j--) {
                    newList.add(signInList.get(j));
                }
            } else {
                // Forward copy of the row's five indices. Row 2, for example, copies indices 10
                // through 14.
                for (int j = 5 * i; j < (i + 1) * 5; j++) {
                    newList.add(signInList.get(j));
                }
            }
        }

        // The leftover items are only reported in the log and are not added to newList.
        if (leftover != 0) {
            Logger.debug(TAG, "number of sign list has mod");
        }
        return newList;
    }

    private boolean isOddRow(int index) {
        // Tests the low bit of the row index, so rows 1 and 3 are odd and rows 0, 2 and 4 are
        // even.
        return (index & 1) == 1;
    }

    /**
     * i is the row and j the column within that row. Column 4 is the last of the five.
     */
    private boolean isLastOfOddRow(int i, int j) {
        return isOddRow(i) && j == 4;
    }

    private boolean isLastOfEvenRow(int i, int j) {
        return !isOddRow(i) && j == 4;
    }

    /**
     * Column 0 is the first cell of a row.
     */
    private boolean isFirstOfEvenRow(int i, int j) {
        return !isOddRow(i) && j == 0;
    }

    private boolean isFirstOfOddRow(int i, int j) {
        return isOddRow(i) && j == 0;
    }

    @Override
    public int getCount() {
        return signInList.size();
    }

    @Override
    public Object getItem(int position) {
        return signInList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids follow the reordered list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A recycled view is reused as is, and only a fresh one is inflated from the item layout.
        if (convertView == null) {
            view = inflater.inflate(R.layout.gridview_daily_item_view, parent, false);
        } else {
            view = convertView;
        }
        // The cast requires the item layout's root, and any recycled view, to be an ImageView.
        ImageView imageView = (ImageView) view;

        UserSignInInfo signInInfo = signInList.get(position);
        // A status of 0 selects the "next" image for the amount; any other status selects the
        // "got" image.
        int status = signInInfo.getStatus();
        // Amounts 5 to 50 go in steps of 5, then 60 to 100 in steps of 10, then 200 and 300. Any
        // other amount takes the default branch.
        switch (signInInfo.getPoints()) {
            case 5:
                if (status == 0) {
                    imageView.setImageResource(R.drawable.coins_5_next);
                } else {
                    imageView.setImageResource(R.drawable.coins_5_got);
                }
                break;
            case 10:
                if (status == 0) {
                    imageView.setImageResource(R.drawable.coins_10_next);
                } else {
                    imageView.setImageResource(R.drawable.coins_10_got);
                }
                break;
            case 15:
                if (status == 0) {
                    imageView.setImageResource(R.drawable.coins_15_next);
                } else {
                    imageView.setImageResource(R.drawable.coins_15_got);
                }
                break;
            case 20:
                if (status == 0) {
                    imageView.setImageResource(R.drawable.coins_20_next);
                } else {
                    imageView.setImageResource(R.drawable.coins_20_got);
                }
                break;
            case 25:
                if (status == 0) {
                    imageView.setImageResource(R.drawable.coins_25_next);
                } else {
                    imageView.setImageResource(R.drawable.coins_25_got);
                }
                break;
            case 30:
                if (status == 0) {
                    imageView.setImageResource(R.drawable.coins_30_next);
                } else {
                    imageView.setImageResource(R.drawable.coins_30_got);
                }
                break;
            case 35:
                if (status == 0) {
                    imageView.setImageResource(R.drawable.coins_35_next);
                } else {
                    imageView.setImageResource(R.drawable.coins_35_got);
                }
                break;
            case 40:
                if (status == 0) {
                    imageView.setImageResource(R.drawable.coins_40_next);
                } else {
                    imageView.setImageResource(R.drawable.coins_40_got);
                }
                break;
            case 45:
                if (status == 0) {
                    imageView.setImageResource(R.drawable.coins_45_next);
                } else {
                    imageView.setImageResource(R.drawable.coins_45_got);
                }
                break;
            case 50:
                if (status == 0) {
                    imageView.setImageResource(R.drawable.coins_50_next);
                } else {
                    imageView.setImageResource(R.drawable.coins_50_got);
                }
                break;
            case 60:
                if (status == 0) {
                    imageView.setImageResource(R.drawable.coins_60_next);
                } else {
                    imageView.setImageResource(R.drawable.coins_60_got);
                }
                break;
            case 70:
                if (status == 0) {
                    imageView.setImageResource(R.drawable.coins_70_next);
                } else {
                    imageView.setImageResource(R.drawable.coins_70_got);
                }
                break;
            case 80:
                if (status == 0) {
                    imageView.setImageResource(R.drawable.coins_80_next);
                } else {
                    imageView.setImageResource(R.drawable.coins_80_got);
                }
                break;
            case 90:
                if (status == 0) {
                    imageView.setImageResource(R.drawable.coins_90_next);
                } else {
                    imageView.setImageResource(R.drawable.coins_90_got);
                }
                break;
            case 100:
                if (status == 0) {
                    imageView.setImageResource(R.drawable.coins_100_next);
                } else {
                    imageView.setImageResource(R.drawable.coins_100_got);
                }
                break;
            case 200:
                if (status == 0) {
                    imageView.setImageResource(R.drawable.coins_200_next);
                } else {
                    imageView.setImageResource(R.drawable.coins_200_got);
                }
                break;
            case 300:
                if (status == 0) {
                    imageView.setImageResource(R.drawable.coins_300_next);
                } else {
                    imageView.setImageResource(R.drawable.coins_300_got);
                }
                break;
            // Amounts not listed above reuse the 50-point images.
            default:
                if (status == 0) {
                    imageView.setImageResource(R.drawable.coins_50_next);
                } else {
                    imageView.setImageResource(R.drawable.coins_50_got);
                }
                break;
        }

        // Row and column of the position in the reordered list; position 7 gives row 1, column 2.
        int i = position / 5, j = position % 5;
        // Position 0 is checked first, so it gets bg6 rather than bg1. Traced: 4 gives bg4, 5
        // gives bg2, 9 gives bg3, 10 gives bg1 and 7 gives bg5.
        if (position == 0) {
            imageView.setBackgroundResource(R.drawable.coins_bg6);
        } else if (isFirstOfEvenRow(i, j)) {
            imageView.setBackgroundResource(R.drawable.coins_bg1);
        } else if (isLastOfEvenRow(i, j)) {
            imageView.setBackgroundResource(R.drawable.coins_bg4);
        } else if (isFirstOfOddRow(i, j)) {
            imageView.setBackgroundResource(R.drawable.coins_bg2);
        } else if (isLastOfOddRow(i, j)) {
            imageView.setBackgroundResource(R.drawable.coins_bg3);
        } else {
            imageView.setBackgroundResource(R.drawable.coins_bg5);
        }
        return view;
    }
}
