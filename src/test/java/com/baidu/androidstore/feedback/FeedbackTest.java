package com.baidu.androidstore.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.TestStatics;

import com.baidu.androidstore.cache.userinfo.FeedbackHistoryDao;
import com.baidu.androidstore.feedback.model.FeedbackInfo;
import com.baidu.androidstore.feedback.ui.FeedbackAddActivity;
import com.baidu.androidstore.feedback.ui.FeedbackHistoryDetailActivity;
import com.baidu.androidstore.feedback.ui.FeedbackHistoryDetailAdapter;
import com.baidu.androidstore.feedback.ui.FeedbackMainActivity;
import com.baidu.androidstore.feedback.ui.HistoryAdapter;
import com.baidu.androidstore.passport.AccountKit;
import com.baidu.androidstore.ui.HomeKit;
import com.baidu.androidstore.widget.LoadState;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import storeserver.AccountFamily;

/**
 * Feedback: a submitted report is stored on the server and in the history, a reply comes back on
 * the refresh broadcast, and the FAQ loads.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private AccountFamily server;
    private Context context;

    @Before
    public void setUp() {
        server = AccountKit.server();
        context = RuntimeEnvironment.getApplication();
        TestStatics.sign(context);
    }

    private List<FeedbackInfo> history() {
        List<FeedbackInfo> list = new ArrayList<FeedbackInfo>();
        new FeedbackHistoryDao(context).queryFeedbacks(null, list);
        return list;
    }

    private FeedbackInfo submit(String text) throws InterruptedException {
        // The feedback screen's send button opens the send screen; the user picks a category there.
        FeedbackMainActivity main = Robolectric.buildActivity(FeedbackMainActivity.class).setup().get();
        main.findViewById(R.id.btn_send_feedback).performClick();
        FeedbackAddActivity add = Robolectric.buildActivity(FeedbackAddActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RadioGroup causes = (RadioGroup) add.findViewById(R.id.rg_cause);
        AccountKit.await(() -> causes.getChildCount() == 4);
        add.findViewById(R.id.tv_category).performClick();
        causes.getChildAt(0).performClick();

        // Submit with no text asks to describe the problem and sends nothing.
        String before = server.lastFeedback();
        View submit = add.findViewById(R.id.btn_submit);
        submit.performClick();
        assertEquals(add.getString(R.string.feedback_descibe_problem_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(submit.isClickable());
        assertEquals(before, server.lastFeedback());

        ((EditText) add.findViewById(R.id.et_content)).setText(text);
        submit.performClick();
        AccountKit.await(() -> add.getString(R.string.str_submitted_succeed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, server.lastFeedback());
        AccountKit.await(() -> !history().isEmpty());
        FeedbackInfo saved = history().get(0);
        assertEquals("Download problem", saved.reply);
        return saved;
    }

    @Test
    public void submittedFeedbackGetsItsReplyOnRefresh() throws Exception {
        FeedbackInfo saved = submit("The app closes when I open it");
        assertEquals("[U-Message]The app closes when I open it", saved.title);
        assertFalse(saved.hasImage);

        // The feedback screen lists it from the history, before its reply has come.
        ActivityController<FeedbackMainActivity> main = Robolectric.buildActivity(FeedbackMainActivity.class).setup();
        ListView list = (ListView) main.get().findViewById(R.id.feedback_list);
        AccountKit.await(() -> list.getAdapter().getCount() == 1);
        assertEquals(saved.userId, ((HistoryAdapter) list.getAdapter()).getItemAt(0).userId);

        assertTrue(server.reply(saved.userId, "Fixed in the next version", false));
        refreshUntilTheReplyIsStored();
        assertTrue(history().get(0).isRead);

        // Its row, tapped while the list holds the record from before the reply, writes that copy
        // over the stored reply; the next refresh brings the reply again.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AccountKit.await(() -> !history().get(0).title.contains("[R-Message]"));
        refreshUntilTheReplyIsStored();

        // The row opened the conversation, which finds the record by its tid; an answer sent there is shown.
        ActivityController<FeedbackHistoryDetailActivity> detail = Robolectric.buildActivity(
                FeedbackHistoryDetailActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        ((EditText) detail.get().findViewById(R.id.input_box)).setText("Thanks");
        detail.get().findViewById(R.id.btn_send).performClick();
        assertEquals("[U-Message]Thanks", lastItem(detail.get()));
        ListView answers = (ListView) detail.get().findViewById(R.id.list_view);
        AccountKit.await(() -> ((FeedbackHistoryDetailAdapter) answers.getAdapter())
                .getStatus("[U-Message]Thanks") == LoadState.SUCCESS);

        // Back on the list, once it has reloaded the history (the row ends with the answer; until
        // then it holds the old record), the row opens the conversation again: the answer is kept,
        // under the report's own words as the title.
        detail.pause().stop().destroy();
        main.pause().stop().restart().resume();
        AccountKit.await(() -> list.getAdapter().getCount() == 1
                && ((HistoryAdapter) list.getAdapter()).getItemAt(0).title.endsWith("[U-Message]Thanks"));
        FeedbackHistoryDetailActivity reopened = openRow(main.get(), list).get();
        assertEquals("[U-Message]Thanks", lastItem(reopened));
        assertEquals("The app closes when I open it",
                ((TextView) reopened.findViewById(R.id.tv_bar_title)).getText().toString());
    }

    private void refreshUntilTheReplyIsStored() throws InterruptedException {
        context.sendBroadcast(new Intent("com.baidu.androidstore.feedback.refresh_immediately")
                .setPackage(context.getPackageName()));
        AccountKit.await(() -> history().get(0).title.contains("[R-Message]Fixed in the next version"));
    }

    private static ActivityController<FeedbackHistoryDetailActivity> openRow(FeedbackMainActivity activity, ListView list) {
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return Robolectric.buildActivity(FeedbackHistoryDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
    }

    private static Object lastItem(FeedbackHistoryDetailActivity detail) {
        ListView answers = (ListView) detail.findViewById(R.id.list_view);
        return answers.getAdapter().getItem(answers.getAdapter().getCount() - 1);
    }

    @Test
    public void newerFeedbackIsListedFirstAcrossMonths() throws Exception {
        // Two reports sent thirty days apart, the older one saved first.
        long now = System.currentTimeMillis();
        FeedbackHistoryDao dao = new FeedbackHistoryDao(context);
        dao.saveFeedback(record("tid-old", "[U-Message]Sent last month", now - 30L * 24 * 3600 * 1000));
        dao.saveFeedback(record("tid-new", "[U-Message]Sent today", now));

        try {
            FeedbackMainActivity main = Robolectric.buildActivity(FeedbackMainActivity.class).setup().get();
            ListView list = (ListView) main.findViewById(R.id.feedback_list);
            AccountKit.await(() -> rowOf(list, "tid-old") >= 0 && rowOf(list, "tid-new") >= 0);
            assertTrue(rowOf(list, "tid-new") < rowOf(list, "tid-old"));
        } finally {
            // the history outlives the test: the other tests expect only their own reports
            dao.deleteByTid("tid-old");
            dao.deleteByTid("tid-new");
        }
    }

    @Test
    public void aConversationWithAnUntaggedLineStillOpens() throws Exception {
        // A stored report whose first line carries no tag, then its reply.
        FeedbackHistoryDao dao = new FeedbackHistoryDao(context);
        dao.saveFeedback(record("tid-plain", "The app closes&&&&&#####[R-Message]Fixed", System.currentTimeMillis()));

        try {
            FeedbackMainActivity main = Robolectric.buildActivity(FeedbackMainActivity.class).setup().get();
            ListView list = (ListView) main.findViewById(R.id.feedback_list);
            AccountKit.await(() -> rowOf(list, "tid-plain") >= 0);
            list.performItemClick(list.getAdapter().getView(rowOf(list, "tid-plain"), null, list), 0, 0);
            FeedbackHistoryDetailActivity detail = Robolectric.buildActivity(FeedbackHistoryDetailActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            ListView answers = (ListView) detail.findViewById(R.id.list_view);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // the list lays out both lines; the reply shows
            assertEquals(2, answers.getChildCount());
            assertEquals("Fixed", ((TextView) answers.getChildAt(1).findViewById(R.id.user_content)).getText().toString());
        } finally {
            dao.deleteByTid("tid-plain");
        }
    }

    @Test
    public void aRepliedImageLinkLoadsAsALink() throws Exception {
        // A conversation whose reply is an image on the web; the row asks for that link as it is.
        FeedbackMainActivity main = Robolectric.buildActivity(FeedbackMainActivity.class).setup().get();
        FeedbackHistoryDetailAdapter adapter = new FeedbackHistoryDetailAdapter(main);
        List<String> items = new ArrayList<String>();
        items.add("[R-Image]http://feedback.example/reply.png");
        adapter.setItems(items);
        View row = adapter.getView(0, null, null);
        assertEquals("http://feedback.example/reply.png",
                ReflectionHelpers.getField(row.findViewById(R.id.image), "url"));
    }

    @Test
    public void theReportPageReusedForTheNoticeShowsItsHistory() throws Exception {
        // The app-report page is open when the reply notice brings the feedback screen back
        // with the tools page's type; its history button then opens the history list.
        ActivityController<FeedbackMainActivity> main = Robolectric.buildActivity(FeedbackMainActivity.class,
                new Intent(context, FeedbackMainActivity.class).putExtra("extra_feedback_task_type", 3)).setup();
        main.newIntent(new Intent(context, FeedbackMainActivity.class).putExtra("extra_jump_type", 1));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.get().findViewById(R.id.btn_history_feedback).performClick();
        assertTrue(main.get().findViewById(R.id.feedback_list).isShown());
    }

    /** The row of the history list that shows the report with this tid, or -1. */
    private static int rowOf(ListView list, String tid) {
        HistoryAdapter adapter = (HistoryAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (tid.equals(adapter.getItemAt(i).userId)) {
                return i;
            }
        }
        return -1;
    }

    private static FeedbackInfo record(String tid, String title, long sendTime) {
        FeedbackInfo info = new FeedbackInfo();
        info.userId = tid;
        info.title = title;
        info.sendTime = sendTime;
        return info;
    }

    @Test
    public void faqListLoads() throws Exception {
        // The app-report page (type 3, as an app's report button opens the screen) lists the FAQ
        // from the server under its buttons.
        FeedbackMainActivity.start(context, "3");
        Activity main = HomeKit.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ListView faqs = (ListView) main.findViewById(R.id.listview_feedback_faq);
        AccountKit.await(() -> faqs.getAdapter().getCount() == 3);
        String[] titles = {"How do I update an app?", "Why did a download fail?", "How do I earn points?"};
        assertEquals(titles.length, faqs.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            TextView row = HomeKit.find(faqs.getChildAt(i), TextView.class).get(0);
            assertTrue(row.isShown());
            assertEquals(titles[i], row.getText().toString());
        }
    }
}
