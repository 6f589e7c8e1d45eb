/*
 * Shows a card that reminds the user of pending app updates, with the number of updates and up to
 * four app icons. The card comes from a ViewStub that is inflated on the first show() call. Each
 * show() then waits for the next global layout of the icon row before it calls refresh().
 * refresh() reads the update map from AppManager: it hides the card when that map is empty or the
 * card was clicked, and otherwise rebuilds the count and icons. A click opens the update screen
 * and sets clicked, so the card stays hidden until show() runs again. Statistics events are
 * recorded on first inflation and on click.
 */
package com.baidu.androidstore.ui;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppManager;
import com.baidu.androidstore.appmanager.AppUpdateInfo;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.utils.Logger;
import com.nostra13.universalimageloader.core.DisplayOptions;
import com.nostra13.universalimageloader.view.RecyclingImageView;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Controller for updates remind card view
 */
public class UpdateRemindController implements OnClickListener {

    /**
     * Becomes true once the stub is inflated and the child views are found. refresh, updateCount
     * and updateIcons check it because those views are null before then.
     */
    private boolean viewReady = false;
    private TextView updateCountText;
    LinearLayout iconContainer;
    private View reminderView;
    private final ViewStub viewStub;
    final Context context;
    private boolean clicked;
    private final AppManager updateManager;
    /**
     * Taken from AppManager when the controller is built. Its size is read again on every refresh
     * rather than cached.
     */
    private final ConcurrentHashMap<String, AppUpdateInfo> updateApps;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the controller, so the
     * delayed icon loads run on that thread.
     */
    private Handler handler = new Handler();

    public UpdateRemindController(Context context, ViewStub viewStub) {
        // Keeps the application context instead of the caller's, so the controller does not hold
        // on to a particular Activity.
        this.context = context.getApplicationContext();
        this.viewStub = viewStub;
        this.updateManager = AppManager.getInstance(this.context);
        this.updateApps = updateManager.getUpdateApps();
    }

    public void show() {
        if (viewStub != null) {
            // Clearing the click flag lets a card that was hidden by a click appear again on the
            // next refresh.
            clicked = false;
            // A ViewStub can be inflated only once. viewReady stops a second inflate, which would
            // fail after the stub has replaced itself.
            if (!viewReady) {
                reminderView = viewStub.inflate().findViewById(R.id.ll_update_remind);
                reminderView.setVisibility(View.VISIBLE);
                reminderView.setOnClickListener(this);
                updateCountText = (TextView) reminderView.findViewById(R.id.txtUpdateCount);
                iconContainer = (LinearLayout) reminderView.findViewById(R.id.iconContainer);
                viewReady = true;
                // Records a statistics event, only on the first inflation.
                ActionDataManager.putInt(context, 82331228);
            }
            // A one-shot listener is added on every show() call. Running refresh after layout
            // means iconContainer.getWidth() holds a measured width when icon sizes are computed.
            iconContainer.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself before refreshing, so the layout changes made by
                    // refresh do not trigger it again.
                    iconContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    refresh();
                }
            });
        }
    }

    public void refresh() {
        if (!viewReady) {
            return;
        }

        // With no updates, or after a click, the card is set to GONE.
        if (updateApps.size() > 0 && !clicked) {
            try {
                updateCount();
                updateIcons();
                reminderView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                // If binding throws, the error is printed and the VISIBLE call is skipped, so the
                // card keeps whatever visibility it had before.
                e.printStackTrace();
            }
        } else {
            reminderView.setVisibility(View.GONE);
        }
    }

    private void updateCount() {
        if (viewReady) {
            int count = updateApps.size();

            // The count becomes its decimal text, e.g. 3 gives "3".
            String textNews = count + "";
            Logger.d("UpdateRemindControllerForCard", "updateCount:" + textNews);
            updateCountText.setText(textNews);
        }
    }


    private void updateIcons() {
        if (viewReady) {
            int appCount = updateApps.size();

            Logger.d("UpdateRemindControllerForCard",
                    "updateRemindApps :" + appCount);

            if (appCount != 0) {
                Iterator<AppUpdateInfo> it = updateApps.values().iterator();
                // Old icons are removed first so that repeated refreshes do not pile up extra
                // views.
                iconContainer.removeAllViews();

                int padding = context.getResources().getDimensionPixelSize(R.dimen.update_reminder_icon_padding);
                // Four icons share the width with three gaps of one padding each. For example, a
                // width of 400 with a padding of 16 gives (400 - 48) / 4 = 88 px per icon.
                int iconWidth = (iconContainer.getWidth() - padding * 3) / 4;
                int index = 0;

                RecyclingImageView view;
                AppUpdateInfo updateInfo;
                while (it.hasNext()) {
                    updateInfo = it.next();
                    view = new RecyclingImageView(context);

                    LayoutParams lp = new LayoutParams(iconWidth, iconWidth);
                    lp.gravity = Gravity.CENTER_VERTICAL;

                    // The first icon gets only a right half-gap and the fourth only a left
                    // half-gap; middle icons get both. Two neighbouring halves add up to one
                    // padding, which matches the width formula. With fewer than four apps, the
                    // last icon after index 0 keeps both halves.
                    if (index == 0) {
                        lp.rightMargin = padding / 2;
                        lp.leftMargin = 0;
                    } else if (index == 3) {
                        lp.leftMargin = padding / 2;
                        lp.rightMargin = 0;
                    } else {
                        lp.leftMargin = lp.rightMargin = padding / 2;
                    }

                    iconContainer.addView(view, lp);

                    final RecyclingImageView finalView = view;
                    final AppUpdateInfo finalUpdateInfo = updateInfo;
                    // The icon is loaded 200 ms later on the handler. The final copies let the
                    // runnable capture this loop's view and entry.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finalView.setPackageIcon(finalUpdateInfo.iconUrl, DisplayOptions.builder().context(context));
                        }
                    }, 200);

                    index++;
                    // Stops after four icons. Which four appear follows the map's iteration order,
                    // and ConcurrentHashMap does not keep insertion order.
                    if (index >= 4) {
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        AppUpdateActivity.start(context, 2);
        // Marks the card as clicked so that the next refresh hides it.
        clicked = true;
        ActionDataManager.putInt(context, 82331112);
    }
}
