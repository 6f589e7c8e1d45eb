/*
 * Supplies a UserTaskListener that reacts to two task outcomes. A successful remove result asks
 * UserTaskHandler for sign-in text, and a successful skipped result shows a PointsToast with a
 * task name from UserManager and the points in the result. The controller does not register the
 * listener itself; a caller passes getListener() to whatever delivers the callbacks. The other
 * callbacks are left empty.
 */
package com.baidu.androidstore.user.ui;

import android.content.Context;

import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.user.UserTaskHandler;
import com.baidu.androidstore.user.UserTaskListener;
import com.baidu.androidstore.user.event.FetchResult;
import com.baidu.androidstore.user.event.ResultCode;
import com.baidu.androidstore.user.model.UserLoginStatus;
import com.baidu.androidstore.user.model.UserSignInInfo;
import com.baidu.androidstore.user.model.UserTaskInfo;

public class SignInController {

    Context context;

    public SignInController(Context context) {
        // Keeps the application context, so the listener, which may outlive the caller, holds no
        // reference to an activity that was passed in.
        this.context = context.getApplicationContext();
    }

    private final UserTaskListener listener = new UserTaskListener() {
        @Override
        public void onInfoChanged(UserLoginStatus login) {

        }

        @Override
        public void onPointInfoFetched(FetchResult result) {

        }

        @Override
        public void remove(FetchResult result) {
            if (result != null && result.status == ResultCode.SUCCESS) {
                UserTaskHandler.getInstance(context).getSignInText(1);
            }
        }

        @Override
        public void canShow(FetchResult result) {

        }

        @Override
        public void onTaskCompleted(FetchResult result) {

        }

        @Override
        public void onTaskRewarded(FetchResult result) {

        }

        @Override
        public void onTaskSkipped(FetchResult result) {
            if (result != null && result.status == ResultCode.SUCCESS) {
                // result.data is taken to be a UserSignInInfo here; the toast is skipped when it
                // is null or when UserManager returns no task 3.
                UserSignInInfo item = (UserSignInInfo) result.data;

                UserTaskInfo oneScore = UserManager.getInstance().getTask(3);

                if (oneScore != null && item != null) {
                    PointsToast toast = new PointsToast(context,
                            oneScore.getTaskName(), item.getPoints());
                    toast.show();
                }
            }
        }
    };

    public UserTaskListener getListener() {
        return listener;
    }
}
