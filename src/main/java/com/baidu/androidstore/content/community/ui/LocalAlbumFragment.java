/*
 * A grid of local photos with check boxes for picking up to maxNum pictures. maxNum comes from
 * SelectPictureActivity, or 10 if that gives no positive value. The picks are kept in
 * selectedPictures, which is seeded from the arguments. Tapping a photo opens
 * PicShowAndSelectActivity with request code 1, and its result replaces the list. The add button
 * shows the count and hands the selection back through the activity, and onShow exposes the
 * current list.
 */
package com.baidu.androidstore.content.community.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.androidstore.R;
import com.baidu.androidstore.content.community.ImageInfo;
import com.baidu.androidstore.content.community.adapter.SelectPhotoAdapter;
import com.baidu.androidstore.content.community.adapter.SelectPhotoHolder;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.Logger;

import java.util.ArrayList;

public class LocalAlbumFragment extends PictureSelectFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private static final String TAG = LocalAlbumFragment.class.getSimpleName();

    private TextView maxSelectHint;
    private TextView addNumView;
    private GridView gridView;
    private SelectPictureActivity selectActivity;

    SelectPhotoAdapter pictureAdapter;
    ArrayList<ImageInfo> selectedPictures;
    int maxNum;

    /**
     * Sends the current picks, all adapter images, the limit and the tapped position, so the
     * preview screen can change the selection and return it.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SelectPhotoHolder photoHolder = (SelectPhotoHolder) v.getTag();
            if (photoHolder != null && photoHolder.info != null) {
                Intent intent = new Intent(getActivity(), PicShowAndSelectActivity.class);
                intent.putExtra("extra_select_photo", selectedPictures);
                intent.putExtra("extra_state", PhotoShowType.LOCAL_PHOTO_SHOW);
                intent.putExtra("extra_all_photo", pictureAdapter.getImages());
                intent.putExtra("extra_max_num", maxNum);
                intent.putExtra("extra_current_position", photoHolder.position);
                startActivityForResult(intent, 1);
            }
        }
    };

    /**
     * Needs initViews first, because it uses pictureAdapter and addNumView; a missing
     * "extra_pictures" list becomes an empty list.
     */
    private void initSelectedPictures() {
        if (getArguments() != null) {
            selectedPictures = getArguments().getParcelableArrayList("extra_pictures");
        }
        if (selectedPictures == null) {
            selectedPictures = new ArrayList<ImageInfo>();
        }
        pictureAdapter.setSelected(selectedPictures);
        updateAddButton();
    }

    /**
     * With no picks, the button is hidden and made unclickable, so returnSelected is not reachable
     * with an empty list.
     */
    private void updateAddButton() {
        if (selectedPictures.size() > 0) {
            addNumView.setVisibility(View.VISIBLE);
            addNumView.setText(getString(R.string.add_pic_num, selectedPictures.size()));
            addNumView.setClickable(true);
        } else {
            addNumView.setVisibility(View.GONE);
            addNumView.setClickable(false);
        }
    }

    private void refreshAdapter() {
        pictureAdapter.setSelected(selectedPictures);
        pictureAdapter.notifyDataSetChanged();
    }

    private void initViews(View rootView) {
        maxSelectHint = (TextView) rootView.findViewById(R.id.max_select_hint);
        addNumView = (TextView) rootView.findViewById(R.id.add_num);
        addNumView.setOnClickListener(this);
        gridView = (GridView) rootView.findViewById(R.id.grid_pics);

        if (getActivity() instanceof SelectPictureActivity) {
            maxNum = ((SelectPictureActivity) getActivity()).getMaxSelect();
        }

        // Covers both a host that is not SelectPictureActivity and a reported limit of zero or
        // less.
        if (maxNum <= 0) {
            maxNum = 10;
        }

        maxSelectHint.setText(getString(R.string.max_select_hint, maxNum));

        gridView.setNumColumns(4);
        // The third argument is (AppConfig.startIndex minus five dp1 pixels) divided by four,
        // using integer division. For example, with startIndex 1080 and dp1 equal to 3, this gives
        // (1080 - 15) / 4 = 266.
        pictureAdapter = new SelectPhotoAdapter(getActivity(), this,
                (AppConfig.startIndex - getResources().getDimensionPixelSize(R.dimen.dp1)
                        * 5) / 4, itemClickListener);
        gridView.setAdapter(pictureAdapter);

    }

    /**
     * Returns false only when adding would pass the limit. For example, with maxNum 10 and 10
     * picks, 11 > 10, so the pick is refused. Checking an already picked image or unchecking an
     * unpicked one changes nothing but still returns true. Membership uses ImageInfo equality.
     */
    private boolean updateSelection(ImageInfo info, boolean checked) {
        if (checked && !selectedPictures.contains(info)) {
            if (selectedPictures.size() + 1 > maxNum) {
                Toast.makeText(getActivity(), getString(R.string.max_select_hint, maxNum),
                        Toast.LENGTH_SHORT).show();
                return false;
            } else {
                selectedPictures.add(info);
            }
        } else if (!checked && selectedPictures.contains(info)) {
            selectedPictures.remove(info);
        }
        updateAddButton();
        return true;
    }

    /**
     * Left empty; the selection comes from the arguments and from activity results.
     */
    @Override
    protected void loadData() {

    }

    @Override
    public ArrayList<ImageInfo> onShow() {
        return selectedPictures;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_local_album, null);
        selectActivity = (SelectPictureActivity) getActivity();
        initViews(rootView);
        initSelectedPictures();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.error(TAG, "requestCode:" + requestCode + " resultCode:"
                + resultCode + " data:" + data);
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // The returned list replaces the local one outright, and the adapter is
                        // re-pointed at it.
                        selectedPictures = data.getParcelableArrayListExtra("extra_select_photo");
                        updateAddButton();
                        refreshAdapter();
                    }
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ImageInfo info = (ImageInfo) buttonView.getTag();
        if (info != null) {
            if (!updateSelection(info, isChecked)) {
                // Reverting the box calls this listener again with the opposite value. That call
                // finds the image already absent, so it only syncs info's checked flag.
                buttonView.setChecked(!isChecked);
            } else {
                info.setChecked(isChecked);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_num:
                selectActivity.returnSelected();
                selectActivity.finish();
                break;
            default:
                break;
        }
    }
}
