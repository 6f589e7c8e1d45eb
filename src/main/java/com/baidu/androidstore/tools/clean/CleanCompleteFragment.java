/*
 * Shows the final page of a clean: either the freed size drawn as a number image with an MB or GB
 * unit, or a message that nothing was cleaned, plus up to four recommended apps. The activity
 * configures it through setters and onShow before it is attached. onAttach stores the host
 * activity, onCreateView binds the views and fills the recommendation gallery, and onViewCreated
 * picks size or message and starts the animations. The done button opens the main activity at its
 * first tab, and the title bar closes the host.
 */
package com.baidu.androidstore.tools.clean;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.AppDetailActivity;
import com.baidu.androidstore.ui.MainActivity;
import com.baidu.androidstore.ui.appstatus.BaseNavigationActivity;
import com.baidu.androidstore.ui.fragment.BaseAppFragment;
import com.baidu.androidstore.utils.format.SizeFormatter;
import com.baidu.androidstore.widget.NumberImageView;
import com.nostra13.universalimageloader.view.RecyclingImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CleanCompleteFragment extends BaseAppFragment implements
        android.view.View.OnClickListener {

    private ViewGroup rootView;
    View completeLayout;
    private View sizeLayout;
    private NumberImageView sizeNumberView;
    private ImageView sizeUnitView;
    private Button doneButton;
    private TextView doneText;
    private List<TrashItem> items = new ArrayList<TrashItem>();
    private long totalSize;

    private Handler handler = new Handler();
    /**
     * Set by onShow; when true the size block is hidden and a no-package message is shown.
     */
    private boolean noPackages;

    private View recommendView;
    private ViewStub recommendStub;
    private List<AppInfoOv> recommendApps;

    View bottomLayout;

    /**
     * Null until onAttach runs; view setup, recommendations and click handling all read it.
     */
    BaseNavigationActivity hostActivity;
    protected LayoutInflater layoutInflater;

    private Button backButton;
    private TextView titleView;


    @Override
    protected void loadData() {
    }

    public void onShow() {
        noPackages = true;
    }


    /**
     * Hides the whole size block and swaps in the no-package text; totalSize is ignored on this
     * path.
     */
    private void onBackExhausted() {
        sizeLayout.setVisibility(View.GONE);
        doneText.setText(R.string.clean_no_package_clean);
    }

    /**
     * Clamps the shown size to a range: below 1 MiB (1048576 bytes) it shows 1 MB, at or above 1
     * TiB it shows 999.9 GB, and otherwise it shows the formatter's number and unit. Example: 512
     * KB shows 1 MB and 2 TiB shows 999.9 GB.
     */
    private void updateSizeDisplay() {
        long size = totalSize;
        if (size < 1024L * 1024L) {
            sizeNumberView.setNumber(1);
            sizeUnitView.setImageResource(R.drawable.size_unit_mb);
        } else if (size >= 1024L * 1024L * 1024L * 1024L) {
            sizeNumberView.setNumber(999.9f);
            sizeUnitView.setImageResource(R.drawable.size_unit_gb);
        } else {
            // The formatted text is split at the space into number and unit; if the number does
            // not parse, the exception is swallowed and the number view keeps its previous value,
            // and a unit other than MB or GB leaves the unit image as it was.
            String sizeDisplay = SizeFormatter.format(size, " ", Locale.US);
            String[] sizeParts = sizeDisplay.split(" ");
            try {
                float sizenumber = Float.parseFloat(sizeParts[0]);
                sizeNumberView.setNumber(sizenumber);
            } catch (Exception e) {
            }
            if ("MB".equals(sizeParts[1])) {
                sizeUnitView.setImageResource(R.drawable.size_unit_mb);
            } else if ("GB".equals(sizeParts[1])) {
                sizeUnitView.setImageResource(R.drawable.size_unit_gb);
            }
        }
    }

    private void closeActivity() {
        CleanActivity activity = (CleanActivity) hostActivity;
        // Skips finish when there is no host yet or it is already finishing; the cast requires the
        // host to be a CleanActivity.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Does nothing for a null or empty list; the stub is inflated once and the inflated view is
     * kept, so a second call rebinds the same four slots.
     */
    private void showRecommendApps() {
        if (recommendApps != null && !recommendApps.isEmpty()) {
            if (recommendView == null) {
                recommendStub = (ViewStub) rootView.findViewById(R.id.ll_scanning_recommend_gallery);
                if (recommendStub != null) {
                    recommendView = recommendStub.inflate();
                }
            }

            if (recommendView != null) {
                // Slot k shows the k-th app when the list has more than k entries and is hidden
                // otherwise, and apps past the fourth are not shown. Example: three apps fill
                // slots one to three and hide slot four.
                View one = recommendView.findViewById(R.id.clean_complete_recommend_one);
                if (recommendApps.size() > 0) {
                    one.setVisibility(View.VISIBLE);
                    bindRecommendItem(one, recommendApps.get(0));
                } else {
                    one.setVisibility(View.GONE);
                }
                View second = recommendView.findViewById(R.id.clean_complete_recommend_second);
                if (recommendApps.size() > 1) {
                    second.setVisibility(View.VISIBLE);
                    bindRecommendItem(second, recommendApps.get(1));
                } else {
                    second.setVisibility(View.GONE);
                }
                View three = recommendView.findViewById(R.id.clean_complete_recommend_three);
                if (recommendApps.size() > 2) {
                    three.setVisibility(View.VISIBLE);
                    bindRecommendItem(three, recommendApps.get(2));
                } else {
                    three.setVisibility(View.GONE);
                }
                View four = recommendView.findViewById(R.id.clean_complete_recommend_four);
                if (recommendApps.size() > 3) {
                    four.setVisibility(View.VISIBLE);
                    bindRecommendItem(four, recommendApps.get(3));
                } else {
                    four.setVisibility(View.GONE);
                }

                // The bottom padding equals the sum of the two dimension values, each converted to
                // pixels by getDimension and truncated to int.
                int size = (int)hostActivity.getResources().getDimension(R.dimen.dimen_app_list_icon_size) + (int)hostActivity.getResources().getDimension(R.dimen.dimen_user_icon_size);
                if (null != completeLayout) {
                    completeLayout.setPadding(0, 0, 0, size);
                }
            }
        }
    }

    private void bindRecommendItem(View view, AppInfoOv appInfo) {

        // Null views or apps are skipped; the app is kept as the view's tag so the click handler
        // can read it back.
        if (view != null && appInfo != null) {
            RecyclingImageView icon = (RecyclingImageView) view.findViewById(R.id.iv_app_retale_logo);
            TextView name = (TextView) view.findViewById(R.id.tv_app_retale_name);
            icon.setImageUrlDiskCached(appInfo.getIcon());
            name.setText(appInfo.getName());

            view.setTag(appInfo);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (v.getTag() != null) {
                        AppInfoOv info = (AppInfoOv) v.getTag();
                        // Records a statistics event before opening the detail page for the tagged
                        // app's doc id and package name.
                        ActionDataManager.putInt(hostActivity, 82331188);
                        AppDetailActivity.start(hostActivity, info.getDocId(), info.getPackageName(), 34, "", -1);

                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_clean_complete,
                container, false);
        completeLayout = rootView.findViewById(R.id.clean_complete_layout);
        sizeLayout = rootView.findViewById(R.id.clean_size_layout);
        sizeNumberView = (NumberImageView) rootView.findViewById(R.id.clean_size_numbers);
        sizeUnitView = (ImageView) rootView.findViewById(R.id.clean_size_unit);
        doneButton = (Button) rootView.findViewById(R.id.clean_complete_button);
        doneButton.setOnClickListener(this);
        doneText = (TextView) rootView.findViewById(R.id.clean_complete_text);
        bottomLayout = rootView.findViewById(R.id.rl_scanning_bottom);

        // hostActivity is already set here, because the fragment lifecycle runs onAttach before
        // onCreateView.
        layoutInflater = hostActivity.getLayoutInflater();
        showRecommendApps();

        backButton = (Button) rootView.findViewById(R.id.clean_title_bar_back);
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }

        titleView = (TextView) rootView.findViewById(R.id.clean_title_bar_title);
        if (titleView != null) {
            titleView.setText(R.string.menu_package_manager);
            titleView.setOnClickListener(this);
        }

        return rootView;
    }

    public void setTotalSize(long size) {
        totalSize = size;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a BaseNavigationActivity.
        hostActivity = (BaseNavigationActivity) activity;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // noPackages must be set by onShow before this runs; changing it later has no effect on
        // the page already shown.
        if (noPackages) {
            onBackExhausted();
        } else {
            updateSizeDisplay();
        }

        // Fades the complete block from transparent to opaque after a 300 ms delay over 400 ms,
        // and marks it VISIBLE at the end so it stays shown once the animation finishes.
        AlphaAnimation anim = new AlphaAnimation(0, 1);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                completeLayout.setVisibility(View.VISIBLE);
            }

        });
        anim.setStartOffset(300);
        anim.setDuration(400);
        completeLayout.startAnimation(anim);

        // The bottom bar slides in from a resource animation and is likewise set VISIBLE when that
        // animation ends.
        Animation from = AnimationUtils.loadAnimation(hostActivity, R.anim.clean_button_slide_down_in);
        from.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomLayout.setVisibility(View.VISIBLE);
            }
        });
        bottomLayout.startAnimation(from);
    }

    @Override
    public void onProgress(String pname, int progress) {
    }

    @Override
    public void onAppStateChanged(String pname, AppState state) {

    }

    public void setItems(List<TrashItem> items) {
        this.items = items;
    }

    public void setRecommendApps(List<AppInfoOv> apps) {
        recommendApps = apps;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onClick(View v) {

        // Title and back both close the activity; the done button records a statistics event,
        // opens the main activity at tab 0 and then finishes the host.
        switch (v.getId()) {
            case R.id.clean_title_bar_title:
            case R.id.clean_title_bar_back:
                closeActivity();
                break;
            case R.id.clean_complete_button:
                ActionDataManager.putInt(hostActivity, 82331189);
                MainActivity.startAtTab(hostActivity, 0);

                hostActivity.finish();
                break;
            default:
                break;
        }
    }


}
