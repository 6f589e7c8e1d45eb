package com.baidu.androidstore.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ListView;

import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.TestStatics;
import com.baidu.androidstore.passport.AccountKit;
import com.baidu.androidstore.passport.AccountManager;
import com.baidu.androidstore.ui.HomeKit;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.user.UserTaskHandler;
import com.baidu.androidstore.utils.LocaleManager;
import com.nostra13.universalimageloader.view.RecyclingImageView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import storeserver.AccountFamily;

/**
 * The user centre shows the logged-in user and the points the server counted, and falls back to
 * "not logged in" after a logout; its sections show the user's own state; its task list shows
 * what each task earns, with its icon; its points mall shows the user's points.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {

    /** A registered, logged-in user whose registration task has earned its 20 points, in the centre. */
    private static UserCenterActivity loggedInCentre() throws Exception {
        LocaleManager.setCountryCode(RuntimeEnvironment.getApplication(), "id");
        AccountFamily server = AccountKit.server();
        TestStatics.clear(UserTaskHandler.class, "instance");
        UserManager userManager = UserManager.getInstance();
        String phone = AccountKit.register(server, "secret1");
        // The first task list after the login commits the registration task.
        AccountKit.await(() -> server.pointsOf(phone) == 20 && userManager.getPointInfo().getEarnedPoint() == 20);
        return Robolectric.buildActivity(UserCenterActivity.class).setup().get();
    }

    private static List<String> texts(android.view.View root) {
        return HomeKit.find(root, TextView.class).stream().map(t -> t.getText().toString()).collect(Collectors.toList());
    }

    @Test
    public void panelShowsTheUserAndPoints() throws Exception {
        UserCenterActivity activity = loggedInCentre();
        TextView name = (TextView) activity.findViewById(R.id.tv_person_name);
        TextView points = (TextView) activity.findViewById(R.id.tv_points_earned);
        assertEquals("ID: " + AccountManager.getInstance().getAccount().getUid(), name.getText().toString());
        assertEquals("20", points.getText().toString());
        // the see-through bar's title reads on the panel's header, which starts below the bar
        TextView title = (TextView) activity.findViewById(R.id.tv_bar_title);
        assertTrue(HomeKit.contrast(title, activity.findViewById(R.id.ll_person_view)) >= 4.5
                && HomeKit.contrast(name, activity.findViewById(R.id.ll_person_view)) >= 4.5);

        AccountManager.getInstance().logout();
        AccountKit.await(() -> activity.getString(R.string.no_login_txt).equals(name.getText().toString()));
    }

    @Test
    public void sectionsShowTheUsersOwnState() throws Exception {
        UserCenterActivity activity = loggedInCentre();
        AccountKit.await(() -> texts(activity.findViewById(R.id.user_center_content)).contains("20 points"));
        assertTrue(texts(activity.findViewById(R.id.user_center_content)).contains("Sign in today"));
    }

    @Test
    public void theMallShowsTheUsersPoints() throws Exception {
        // the start reads the client config, which gives the mall's address
        HomeKit.prepare();
        HomeKit.launchToHome();
        UserCenterActivity centre = loggedInCentre();
        centre.findViewById(R.id.ll_mall_view).performClick();
        ScoreWebViewActivity mall = (ScoreWebViewActivity) HomeKit.start(shadowOf(centre).getNextStartedActivity());
        ShadowWebView web = shadowOf((WebView) mall.findViewById(R.id.wvwebview));
        AccountKit.await(() -> web.getLastLoadedUrl() != null);
        // the page, asked for as the web view asks for it (Robolectric's web view fetches nothing)
        URLConnection page = new URL(web.getLastLoadedUrl()).openConnection();
        web.getLastAdditionalHttpHeaders().forEach(page::setRequestProperty);
        try (InputStream in = page.getInputStream()) {
            String shown = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(shown, shown.contains("20 points"));
        }
    }

    @Test
    public void taskListShowsWhatEachTaskEarnsWithItsIcon() throws Exception {
        UserCenterActivity centre = loggedInCentre();
        centre.findViewById(R.id.ll_task_view).performClick();
        TaskListActivity tasks = (TaskListActivity) HomeKit.start(shadowOf(centre).getNextStartedActivity());
        ListView list = (ListView) tasks.findViewById(R.id.lv_task_list);
        String points = "20" + tasks.getString(R.string.points_txt);
        AccountKit.await(() -> texts(list).contains("Share the store") && texts(list).contains(points));
        // Each row's icon is the picture the task names.
        AccountKit.await(() -> HomeKit.find(list, RecyclingImageView.class).stream()
                .allMatch(logo -> logo.getDrawable() instanceof BitmapDrawable));
    }
}
