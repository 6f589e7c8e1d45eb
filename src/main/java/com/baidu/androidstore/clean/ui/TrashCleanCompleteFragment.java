/*
 * Shows the screen after a cleanup, with a finish button and, when the shared FastCleanManager
 * reports storage as not enough, entries for removing unused apps and moving apps to the SD card.
 * onCreateView finds the views and shows or hides the finish button by cleanType. It then calls
 * onBackExhausted, which picks a top-area height from four dimensions, reports it through the
 * height listener and fills the size labels. cleanType and the listener must be set before the
 * view is created, since that is where both are read. Clicks are routed through onClick by view
 * id.
 */
package com.baidu.androidstore.clean.ui;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.clean.cache.TrashManager;
import com.baidu.androidstore.clean.ui.fastclean.FastCleanManager;
import com.baidu.androidstore.clean.ui.fastclean.UnusedAppSize;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.fragment.BaseFragment;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.format.SizeFormatter;
import com.nineoldandroids.view.ViewHelper;

public class TrashCleanCompleteFragment extends BaseFragment implements View.OnClickListener {

    private TextView simTextView;
    private TextView trashTextView;
    private View trashView;
    private View moveToSdkView;
    private View cleanFinishView;
    private View opView;
    private ViewGroup rootView;
    protected LayoutInflater inflater;
    /**
     * Also picks which of two height dimensions onBackExhausted uses; values other than 0 and 1
     * leave the finish button as laid out and the height at 0.
     */
    private int cleanType = 0;//0: finish button shown, 1: finish button hidden
    private HeightListener heightListener = null;

    public static TrashCleanCompleteFragment onShow() {
        return new TrashCleanCompleteFragment();
    }

    @Override
    protected void loadData() {

    }

    /**
     * Returns the pixels the display reserves outside the app area, as full display height minus
     * usable height; e.g. 1920 real and 1794 usable gives 126. Below API 17, where getRealMetrics
     * is missing, it returns 0.
     */
    @SuppressLint("NewApi")
    private int getVirtualKeyHeight() {
        int virtualKeyHeight = 0;
        //虚拟按键的高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

            int realHeight = metrics.heightPixels;

            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int height = metrics.heightPixels;

            virtualKeyHeight = realHeight - height;
            Logger.debug("TrashCleanCleanCompleteFragment", "getVirtualKeyHeight realHeight==" + realHeight + " height=" + height);
        }
        return virtualKeyHeight;
    }

    private void onBackExhausted() {
        FastCleanManager fastCleanManager = FastCleanManager.getInstance();
        int fragmentHeight = 0;
        int virtualKeyHeight = getVirtualKeyHeight();
        // Storage is sufficient: only report the height and hide the op area; the trash and move
        // entries get no click listener in this branch.
        if (!fastCleanManager.isStorageNotEnough()) {
            if (cleanType == 0) {
                fragmentHeight = getResources().getDimensionPixelSize(
                        R.dimen.clean_top_fragment_height_01);
            } else if (cleanType == 1) {
                fragmentHeight = getResources().getDimensionPixelSize(
                        R.dimen.clean_top_fragment_height_02);
            }
            if (heightListener != null) {
                // The reported height is reduced by the virtual key height, e.g. a 600 px
                // dimension with 126 px of keys reports 474.
                heightListener.onTopHeightChanged(fragmentHeight - virtualKeyHeight);
            }

            opView.setVisibility(View.GONE);
        } else {
            if (cleanType == 0) {
                fragmentHeight = getResources().getDimensionPixelSize(
                        R.dimen.clean_top_fragment_height_03);
            } else if (cleanType == 1) {
                fragmentHeight = getResources().getDimensionPixelSize(
                        R.dimen.clean_top_fragment_height_04);
            }
            if (heightListener != null) {
                heightListener.onTopHeightChanged(fragmentHeight - virtualKeyHeight);
            }

            UnusedAppSize unusedappSize = fastCleanManager.getNotUsedAppSize(activity);
            // A size of 0 hides its label instead of showing the "1MB " floor that formatSize
            // would give.
            if (unusedappSize.movableSize == 0) {
                simTextView.setVisibility(View.GONE);
            } else {
                simTextView.setText(formatSize(unusedappSize.movableSize));
            }

            if (!FastCleanManager.isDeviceSupportMoveAppToSD(activity)) {
                // Only dims the entry; it stays clickable, and onClick logs a different action for
                // unsupported devices but still opens the move screen.
                ViewHelper.setAlpha(moveToSdkView, 0.5f);
            }

            if (unusedappSize.totalUnusedSize == 0) {
                trashTextView.setVisibility(View.GONE);
            } else {
                trashTextView.setText(formatSize(unusedappSize.totalUnusedSize));
            }
            moveToSdkView.setOnClickListener(this);
            trashView.setOnClickListener(this);
        }
    }

    /**
     * Clamps the label range: anything under 1048576 bytes (1 MiB) shows "1MB ", and anything at
     * or above 1024^4 bytes shows "999.9GB ". The last factor is a long, so the product
     * 1099511627776 is computed without int overflow; sizes in between go to SizeFormatter.
     */
    private String formatSize(long size) {
        StringBuffer sb = new StringBuffer();
        if (size < 1048576) {
            sb.append("1MB ");
        } else if (size >= 1024 * 1024 * 1024 * 1024L) {
            sb.append("999.9GB ");
        } else {
            sb.append(SizeFormatter.format(size));
        }

        return sb.toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_trash_clean_clean_complete, container, false);
        simTextView = (TextView) rootView.findViewById(R.id.scan_complete_sim_txt);
        trashTextView = (TextView) rootView.findViewById(R.id.scan_complete_trash_txt);
        trashView = rootView.findViewById(R.id.trash);
        moveToSdkView = rootView.findViewById(R.id.move_to_sdk);
        cleanFinishView = rootView.findViewById(R.id.clean_finish);
        opView = rootView.findViewById(R.id.op);
        this.inflater = activity.getLayoutInflater();
        cleanFinishView.setOnClickListener(this);
        if (cleanType == 0) {
            cleanFinishView.setVisibility(View.VISIBLE);
        } else if (cleanType == 1) {
            cleanFinishView.setVisibility(View.GONE);
        }

        // Runs after all findViewById calls because it reads and changes those views.
        onBackExhausted();
        getActivity().setResult(3);
        return rootView;
    }

    public void setHeightListener(HeightListener heightListener){
        this.heightListener = heightListener;
    }

    public void setCleanType(int cleanType){
        this.cleanType = cleanType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.trash:
                ActionDataManager.putInt(activity, 82331291);
                TrashCleanUninstallActivity.start(activity, 4);
                break;
            case R.id.move_to_sdk:
                if (FastCleanManager.isDeviceSupportMoveAppToSD(activity)) {
                    ActionDataManager.putInt(activity, 82331292);
                } else {
                    ActionDataManager.putInt(activity, 82331293);
                }
                TrashCleanMoveAppActivity.start(activity, 4);
                break;
            case R.id.clean_finish:
                ActionDataManager.putInt(activity, 82331294);
                activity.finish();
                // Runs after finish() is requested and records the status key that TrashManager
                // builds with true.
                ActionDataManager.setString(activity, 68131267,
                        TrashManager.getInstance(activity).buildStatusKey(true));

                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // A recreated view gets no height callbacks until setHeightListener is called again.
        heightListener = null;
        super.onDestroyView();
    }
}
