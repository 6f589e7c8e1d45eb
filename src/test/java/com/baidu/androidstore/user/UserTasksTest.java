/*
 * Checks user task and point flows against an in-process account server. setUp sets a country
 * where tasks are offered and clears the UserTaskHandler singleton. It then registers and logs in
 * a phone user and waits until the registration task's 20 points are counted both on the server
 * and in UserManager. Events keeps the latest FetchResult from each UserTaskListener callback in
 * volatile fields, which AccountKit.await polls. Each test nulls the field it watches before
 * acting, so a stale result cannot end the wait early.
 */
package com.baidu.androidstore.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.baidu.androidstore.TestStatics;
import com.baidu.androidstore.passport.AccountKit;
import com.baidu.androidstore.user.event.FetchResult;
import com.baidu.androidstore.user.event.RequestType;
import com.baidu.androidstore.user.event.ResultCode;
import com.baidu.androidstore.user.model.TaskStatus;
import com.baidu.androidstore.user.model.UserExtInfo;
import com.baidu.androidstore.user.model.UserLoginStatus;
import com.baidu.androidstore.user.model.UserTaskInfo;
import com.baidu.androidstore.utils.LocaleManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import storeserver.AccountFamily;

/**
 * Tasks and points of a logged-in user: the task list, a task step that earns its points, the
 * daily sign-in once a day, and profile edits.
 */
@RunWith(RobolectricTestRunner.class)
public class UserTasksTest {
    private AccountFamily server;
    private UserManager userManager;
    private String phone;
    private final Events events = new Events();

    /**
     * Each callback writes one field, named for what the tests read there. The sign-in commit
     * result arrives through onTaskSkipped, the sign-in list through onTaskCompleted, one task
     * through canShow and the task list through remove.
     */
    static class Events implements UserTaskListener {
        /**
         * volatile so that writes made by callbacks on other threads are seen by the test thread
         * that polls them.
         */
        volatile FetchResult taskList, task, points, signIn, signInList, ext;

        @Override
        public void onTaskSkipped(FetchResult r) {
            signIn = r;
        }

        @Override
        public void onInfoChanged(UserLoginStatus status) {
        }

        @Override
        public void onTaskCompleted(FetchResult r) {
            signInList = r;
        }

        @Override
        public void onTaskRewarded(FetchResult r) {
            // Only the results of commits; the fetch that follows the login also lands here.
            if (r.type == RequestType.COMMIT) {
                ext = r;
            }
        }

        @Override
        public void canShow(FetchResult r) {
            task = r;
        }

        @Override
        public void onPointInfoFetched(FetchResult r) {
            points = r;
        }

        @Override
        public void remove(FetchResult r) {
            taskList = r;
        }
    }

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Tasks are offered in the supported countries only.
        LocaleManager.setCountryCode(context, "id");
        server = AccountKit.server();
        // Clearing the singleton means getInstance builds a new handler for this test instead of
        // one left from an earlier test.
        TestStatics.clear(UserTaskHandler.class, "instance");
        userManager = UserManager.getInstance();
        // The listener is added before the login, so the first task list that the login triggers
        // cannot be missed.
        userManager.addListener(events);
        // The login makes the user manager load the user's data.
        phone = AccountKit.register(server, "secret1");
        // The task list arrives through remove(); it must succeed before the registration reward
        // is awaited.
        AccountKit.await(() -> events.taskList != null);
        assertSame(ResultCode.SUCCESS, events.taskList.status);
        // The first list after a login commits the registration task (20 points); its reward is
        // in before a test goes on, so that no answer of it comes after the test's end.
        AccountKit.await(() -> server.pointsOf(phone) == 20 && userManager.getPointInfo().getEarnedPoint() == 20);
    }

    @Test
    public void finishedTaskStepsEarnTheirPoints() throws Exception {
        UserTaskHandler handler = UserTaskHandler.getInstance(RuntimeEnvironment.getApplication());
        events.points = null;
        // getCleanText(1) returns the task id and commits one clean-task step. That step is worth
        // 10 points, taking the total from 20 to 30, which is awaited on UserManager and then
        // checked on the server.
        assertEquals("t_clean", handler.getCleanText(1));
        AccountKit.await(() -> events.points != null && userManager.getPointInfo().getEarnedPoint() == 30);
        assertEquals(30, server.pointsOf(phone));
        // Task 9 records one step taken, and its status stays INCOMPLETED.
        assertEquals(1, userManager.getTask(9).getCurStep());
        assertSame(TaskStatus.INCOMPLETED, userManager.getTask(9).getStatus());
    }

    @Test
    public void ringtoneShareAndInstallTasksEarnTheirPoints() throws Exception {
        UserTaskHandler handler = UserTaskHandler.getInstance(RuntimeEnvironment.getApplication());
        // an app of each install task's list, as the install of a downloaded app names it
        String recommended = userManager.getTask(11).getApps().keySet().iterator().next();
        // keySet().iterator().next() takes any one app of each task's list, so the test does not
        // depend on the order of the apps map.
        String sponsored = userManager.getTask(13).getApps().keySet().iterator().next();
        assertEquals("t_ringtone", handler.getRingtoneText(1, "ringtone"));
        assertEquals("t_share_app", handler.getShareAppText(1));
        // The four commits together take the server's total from 20 to 90, that is 70 points in
        // all.
        assertEquals("t_install_recommend", handler.getInstallRecommendText(1, recommended, "10036"));
        assertEquals("t_install_ads", handler.getInstallAdsText(1, sponsored, "10004"));
        AccountKit.await(() -> server.pointsOf(phone) == 90);
        // Task 13's COMPLETED status reaches UserManager separately from the server's points, so
        // it gets its own wait.
        AccountKit.await(() -> userManager.getTask(13).getStatus() == TaskStatus.COMPLETED);
    }

    @Test
    public void signInCountsOncePerDay() throws Exception {
        // The first sign-in of the day succeeds and adds 5 points, from 20 to 25. The refreshed
        // sign-in list is also awaited, so no answer from it arrives after the test ends.
        userManager.commitSignIn();
        AccountKit.await(() -> events.signIn != null);
        assertSame(ResultCode.SUCCESS, events.signIn.status);
        AccountKit.await(() -> events.signInList != null && userManager.getSignInList().getSignInInfos() != null);
        assertEquals(25, server.pointsOf(phone));

        events.signIn = null;
        // A second sign-in on the same day gets a non-success result, and the server's total stays
        // 25.
        userManager.commitSignIn();
        AccountKit.await(() -> events.signIn != null);
        assertNotSame(ResultCode.SUCCESS, events.signIn.status);
        assertEquals(25, server.pointsOf(phone));
    }

    @Test
    public void theSignInListComesTaggedAsAFetch() throws Exception {
        events.signInList = null;
        // A refreshed list arrives through the same callback as after a sign-in, so its type tells
        // it apart: here it is FETCH.
        userManager.refreshSignInList();
        AccountKit.await(() -> events.signInList != null);
        assertSame(ResultCode.SUCCESS, events.signInList.status);
        assertSame(RequestType.FETCH, events.signInList.type);
    }

    @Test
    public void aFetchedTaskComesTaggedAsAFetch() throws Exception {
        // A fetch of one task, asked of the sync service as the user manager asks for its data.
        UserTaskInfo task = new UserTaskInfo(userManager.getPassportUid());
        task.setId("t_clean");
        events.task = null;
        Context context = RuntimeEnvironment.getApplication();
        // The task travels as the info_data extra of the sync service's start intent; the answer
        // comes back through canShow.
        context.startService(new Intent(context, UserSyncService.class).putExtra("action", 0).putExtra("info_data", task));
        AccountKit.await(() -> events.task != null);
        assertSame(ResultCode.SUCCESS, events.task.status);
        assertSame(RequestType.FETCH, events.task.type);
    }

    @Test
    public void profileEditsAreSavedAndAForbiddenNicknameIsRefused() throws Exception {
        UserExtInfo edit = new UserExtInfo(userManager.getPassportUid());
        edit.setNickname("Neo");
        edit.setGender(2);
        // The commit result arrives through onTaskRewarded, which keeps only COMMIT results. After
        // success, UserManager holds the new nickname and gender.
        userManager.commitExtInfo(edit);
        AccountKit.await(() -> events.ext != null);
        assertSame(ResultCode.SUCCESS, events.ext.status);
        assertEquals("Neo", userManager.getExtInfo().getNickname());
        assertEquals(2, userManager.getExtInfo().getGender());

        events.ext = null;
        UserExtInfo bad = new UserExtInfo(userManager.getPassportUid());
        bad.setNickname("admin");
        // A refused nickname still produces a result, but a failed one. Its data is the submitted
        // info with error info naming the refused word. The stored nickname stays the one saved
        // before.
        userManager.commitExtInfo(bad);
        AccountKit.await(() -> events.ext != null);
        assertNotSame(ResultCode.SUCCESS, events.ext.status);
        UserExtInfo failed = (UserExtInfo) events.ext.data;
        assertNotNull(failed);
        assertEquals("admin", failed.getErrorInfo().getInvalidWord());
        assertEquals("Neo", userManager.getExtInfo().getNickname());
    }
}
