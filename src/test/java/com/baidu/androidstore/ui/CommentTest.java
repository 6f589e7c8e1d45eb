/*
 * Tests the comment list and the comment writer for app "10024". The successful path runs against
 * the store that UiKit.ready() prepares. The encoding and refusal cases use a LocalServer that
 * answers only the SentComment path and records what it receives. openList builds a fresh list
 * activity on each call and waits for data rows; row and listHolds search its items by content.
 * openWriter opens the writer. Each writer test fills the inputs, clicks submit, and checks the
 * result intent, the toast, the request body or the submit button's clickable state.
 */
package com.baidu.androidstore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.model.CommentInfoOv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Comments: the comment list shows what the store holds for an app; a comment written on the
 * comment screen is sent to the store, handed back to the caller, and then comes back in the list.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

    private static final String APP = "10024";

    @Before
    public void setUp() {
        UiKit.ready();
    }

    private ListView openList() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class);
        intent.putExtra("resource_type", 0);
        intent.putExtra("resource_id", APP);
        intent.putExtra("comment_num", 10);
        CommentListActivity activity = Robolectric.buildActivity(CommentListActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lv_app_comments);
        // The adapter's count includes header and footer views, so the wait lasts until at least
        // one comment row is there.
        UiKit.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount()
                + list.getFooterViewsCount());
        return list;
    }

    private boolean listHolds(ListView list, String content) {
        return row(list, content) != null;
    }

    /** The row the list shows for the comment with this content, or null. */
    private android.view.View row(ListView list, String content) {
        // Items are checked by content, and the first match wins. Non-comment items, such as
        // header views, are skipped by the instanceof test.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof CommentInfoOv && content.equals(((CommentInfoOv) item).getContent())) {
                // getView with no recycled view builds a fresh row, so its texts show exactly what
                // the adapter binds for that item.
                return list.getAdapter().getView(i, null, list);
            }
        }
        return null;
    }

    private static String text(android.view.View row, int id) {
        // Throws NullPointerException if the row has no view with that id.
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    /** The comment writer for the app. */
    private static SentCommentActivity openWriter() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SentCommentActivity.class);
        intent.putExtra("resource_id", APP);
        intent.putExtra("need_ranking", false);
        return Robolectric.buildActivity(SentCommentActivity.class, intent).setup().get();
    }

    @Test
    public void aSentCommentComesBackInTheList() throws Exception {
        // An existing comment is found and the new one is absent. Each openList reads the store
        // again, so finding it later shows the send added it.
        assertTrue(listHolds(openList(), "Hard to stop playing."));
        assertFalse(listHolds(openList(), "Nice puzzles"));

        final SentCommentActivity writer = openWriter();
        ((EditText) writer.findViewById(R.id.et_comment_input)).setText("Nice puzzles");
        ((EditText) writer.findViewById(R.id.et_user_input)).setText("Eve");
        writer.findViewById(R.id.btn_comment_submit).performClick();
        // Finishing marks that the store answered the upload.
        UiKit.await(writer::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(writer).getResultCode());
        // The comment sent is handed back to the caller as a parcel under "extra_comment_info".
        CommentInfoOv sent = shadowOf(writer).getResultIntent().getParcelableExtra("extra_comment_info");
        assertEquals("Eve", sent.getUserName());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.str_submitted_succeed),
                ShadowToast.getTextOfLatestToast());
        // the list shows it under the name given and with today's date
        android.view.View row = row(openList(), "Nice puzzles");
        assertEquals("Eve", text(row, R.id.tv_comment_name));
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()),
                text(row, R.id.tv_comment_time));
    }

    @Test
    public void aCommentWithAmpersandPlusAndPercentReachesTheStoreAsWritten() throws Exception {
        com.baidu.androidstore.http.LocalServer store = new com.baidu.androidstore.http.LocalServer()
                .only("/Applist/SentComment").answer(200, "{\"retCode\":0}", false);
        try {
            final SentCommentActivity writer = openWriter();
            ((EditText) writer.findViewById(R.id.et_comment_input)).setText("Tom & Jerry + friends, 100% fun");
            writer.findViewById(R.id.btn_comment_submit).performClick();
            // Waits until the server has recorded at least one request.
            UiKit.await(() -> !store.seen.isEmpty());
            // the body is a url-encoded form, read as any form is read
            String data = null;
            // Splitting on & is safe only because an & inside a value arrives as %26.
            for (String pair : store.seen.get(0).body.split("&")) {
                if (pair.startsWith("data=")) {
                    // URLDecoder turns + into a space and decodes %XX sequences. The content
                    // survives only if the writer sent & as %26, + as %2B and % as %25.
                    data = java.net.URLDecoder.decode(pair.substring(5), "UTF-8");
                }
            }
            // The form's data field holds JSON, whose content field must match the typed text
            // exactly.
            assertEquals("Tom & Jerry + friends, 100% fun", new org.json.JSONObject(data).getString("content"));
        } finally {
            store.stop();
        }
    }

    @Test
    public void aRefusedCommentKeepsTheWriterOpen() throws Exception {
        com.baidu.androidstore.http.LocalServer refusing = new com.baidu.androidstore.http.LocalServer()
                .only("/Applist/SentComment").answer(200, "{\"retCode\":7,\"msg\":\"too short\"}", false);
        try {
            final SentCommentActivity writer = openWriter();
            ((EditText) writer.findViewById(R.id.et_comment_input)).setText("ok");
            final android.view.View submit = writer.findViewById(R.id.btn_comment_submit);
            submit.performClick();
            // Submit is off as soon as the click returns, before any answer arrives, so a second
            // tap cannot send twice.
            assertFalse(submit.isClickable());
            // The refusal ends the upload, and submit becomes clickable again.
            UiKit.await(() -> !refusing.seen.isEmpty() && submit.isClickable());
            assertTrue(refusing.seen.get(0).body.contains("ok"));
            // After a refusal the writer stays open and shows the failure toast, so the text can
            // be changed and sent again.
            assertFalse(writer.isFinishing());
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.str_submitted_failed),
                    ShadowToast.getTextOfLatestToast());
        } finally {
            refusing.stop();
        }
    }

    @Test
    public void editingWhileTheCommentUploadsKeepsSubmitOff() throws Exception {
        com.baidu.androidstore.http.LocalServer refusing = new com.baidu.androidstore.http.LocalServer()
                .only("/Applist/SentComment").answer(200, "{\"retCode\":7,\"msg\":\"too short\"}", false);
        try {
            final SentCommentActivity writer = openWriter();
            EditText input = (EditText) writer.findViewById(R.id.et_comment_input);
            input.setText("ok");
            final android.view.View submit = writer.findViewById(R.id.btn_comment_submit);
            submit.performClick();
            // the user goes on typing while the comment is on its way
            input.setText("ok, good");
            assertFalse(submit.isClickable());
            // the answer ends the upload and the edited text may be sent
            UiKit.await(() -> !refusing.seen.isEmpty() && submit.isClickable());
            // Only one request reached the server, so editing during the upload did not send the
            // comment again.
            assertEquals(1, refusing.seen.size());
        } finally {
            refusing.stop();
        }
    }
}
