/*
 * Adapts UserManager task callbacks to one PassportBaseActivity. It carries an account name set by
 * the activity and forwards rewarded tasks to the activity's onUserTask hook. A successful remove
 * callback either finishes the activity or shows the login-failed banner, and the remaining
 * callbacks do nothing.
 */
package com.baidu.androidstore.passport.ui;

import com.baidu.androidstore.passport.model.ErrorCode;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.user.event.FetchResult;
import com.baidu.androidstore.user.event.ResultCode;
import com.baidu.androidstore.user.model.UserLoginStatus;
import com.baidu.androidstore.utils.Logger;

public class UserTaskListener implements com.baidu.androidstore.user.UserTaskListener {

  final PassportBaseActivity activity;
  private String accountName;
  private int status;

  protected UserTaskListener(PassportBaseActivity activity) {

    this.activity = activity;
    accountName = "";
    status = 0;
  }

  public String getAccountName() {

    return accountName;
  }

  public void setAccountName(String accountName) {
    this.accountName = accountName;
  }

  @Override
  public void onPointInfoFetched(FetchResult data) {

  }

  @Override
  public void canShow(FetchResult data) {

  }

  @Override
  public void onInfoChanged(UserLoginStatus loginStatus) {

  }

  @Override
  public void onTaskCompleted(FetchResult result) {

  }

  /**
   * Ends loading, then passes the data on with the account name that registerUser set.
   */
  @Override
  public void onTaskRewarded(FetchResult data) {

    if (activity.loadingDialog != null)
      activity.loadingDialog.endLoading();
    activity.onUserTask(data, getAccountName());
  }

  @Override
  public void onTaskSkipped(FetchResult data) {

  }

  /**
   * Unsuccessful results are ignored, leaving any loading indicator running. A success with status
   * SUCCESS reports an event and finishes the activity, and any other status shows the
   * LOGIN_FAILED message.
   */
  @Override
  public void remove(FetchResult data) {

    if (data.success) {
      if (activity.loadingDialog != null)
        activity.loadingDialog.endLoading();
      if (data.status == ResultCode.SUCCESS) {
        Logger.debug(PassportBaseActivity.TAG, "onUserTaskListSync Finished : Success");
        ActionDataManager.putInt(activity.getApplicationContext(), 82331339);
        activity.finish();
      } else {
        Logger.debug(PassportBaseActivity.TAG, "onUserTaskListSync Finished failed: " + data.status);
        activity.accountErrorListener.showErrorCode(ErrorCode.LOGIN_FAILED);
      }

    }

  }


}
