/*
 * Shows one feedback thread as a list of items and lets the user add text or image replies, each
 * submitted through HttpTaskManager as a FeedbackReplySubmitTask. The thread's items live in the
 * record's title, joined by a fixed separator. Each new reply is appended there, saved, and shown
 * with a loading state keyed by its tagged text. A task's id is the item's list position, so the
 * success and failure callbacks can map it back to that item's state. Tapping a failed item
 * resends it. On pause the item states are written as JSON into the record's replyTime and saved,
 * and they are read back when the DAO reports the record loaded.
 */
package com.baidu.androidstore.feedback.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.cache.userinfo.DaoListener;
import com.baidu.androidstore.cache.userinfo.FeedbackHistoryDao;
import com.baidu.androidstore.feedback.model.FeedbackInfo;
import com.baidu.androidstore.feedback.model.FeedbackNote;
import com.baidu.androidstore.feedback.task.FeedbackReplySubmitTask;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.ui.appstatus.BaseNavigationActivity;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.content.community.BitmapUtils;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.widget.LoadState;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackHistoryDetailActivity extends BaseNavigationActivity implements TextWatcher,
        View.OnClickListener, AdapterView.OnItemClickListener, DaoListener, TaskCallback{
    private EditText inputBox;
    private View sendButton;
    /**
     * Filled by the DAO query started in setupMockPage. Only element 0 is ever read.
     */
    private List<FeedbackInfo> feedbackRecords;
    /**
     * Set only in onLoaded, so onPause saves nothing until the DAO has delivered a record.
     */
    FeedbackInfo currentRecord;
    /**
     * Built with Arrays.asList, so it is fixed-size. New items replace the whole list instead of
     * being added to it.
     */
    private List<String> contentList;
    private FeedbackHistoryDao feedbackManager;
    private String feedbackId;
    FeedbackHistoryDetailAdapter adapter;

    ListView listView;
    View sendContainer;
    View closedView;

    /**
     * Set by createSubmitRequest. onPause writes states back only once it is true.
     */
    private boolean hasPendingSend;

    /**
     * Builds the note and, for a new reply, appends the tagged item to the record's title, stamps
     * sendTime, rebuilds the list and saves asynchronously. For example, title "A" plus content
     * "hi" becomes "A&&&&&#####[U-Message]hi", which splits into ["A", "[U-Message]hi"]. A resend
     * only marks the item LOADING, so the title is not duplicated.
     */
    private FeedbackNote createSubmitRequest(String content, String picPath, boolean isResend) {
        hasPendingSend = true;
        FeedbackNote note = new FeedbackNote();
        note.setImagePath(feedbackId);
        note.setType(5);
        if (!TextUtils.isEmpty(content)) {
            note.setContent(content);
        }
        note.setTitle(DeviceUtils.getDeviceModel(this));
        if (!TextUtils.isEmpty(picPath)) {
            note.setFile(new File(picPath));
        }
        // Without a loaded record the note is still returned, but no item or status is added.
        if (feedbackRecords != null && feedbackRecords.size() > 0) {
            FeedbackInfo record = feedbackRecords.get(0);
            note.setContact(record.userId);
            if (!TextUtils.isEmpty(content)) {
                if (!isResend) {
                    record.title += "&&&&&#####[U-Message]" + content;
                }
                // Status keys are the same tagged strings as the list items, so getContent and
                // getStatus line up. Two identical replies share one key and one state.
                adapter.putStatus("[U-Message]" + content,
                        LoadState.LOADING);
            }
            if (!TextUtils.isEmpty(picPath)) {
                if (!isResend) {
                    record.title += "&&&&&#####[U-Image]" + picPath;
                }
                adapter.putStatus("[U-Image]" + picPath,
                        LoadState.LOADING);
            }
            if (!isResend) {
                record.sendTime = System.currentTimeMillis();
                // Rebuilding from the full title leaves the new item last, which the callers rely
                // on when they use getCount() - 1 as the task id.
                contentList = Arrays.asList(record.title.split("&&&&&#####"));
                adapter.setItems(contentList);
                feedbackManager.saveAsync(record);
            }
        } else {
            Logger.error("FeedbackHistoryDetailActivity",
                    "cannt get feedback record tid :" + feedbackId);
        }

        return note;
    }

    /**
     * Strips the tag and rebuilds the request with isResend true. It reuses the item's position as
     * the task id so the callbacks update that same row. Content that carries neither tag is
     * ignored.
     */
    private void resendItem(String content, int taskId) {
        FeedbackNote note = null;
        if (!TextUtils.isEmpty(content)) {
            if (content.startsWith("[U-Message]")) {
                note = createSubmitRequest(content.substring(
                        "[U-Message]".length()), "", true);
            } else if (content.startsWith("[U-Image]")) {
                note = createSubmitRequest("", content.substring(
                        "[U-Image]".length()), true);
            }
            if (note != null) {
                FeedbackReplySubmitTask task = new FeedbackReplySubmitTask(this, note);
                task.setHandler(mainHandler);
                ObtainDataUtils.addPrevPageReferer(this, task);
                task.setListener(this);
                task.setTaskId(taskId);
                HttpTaskManager.getInstance().execute(task);
                adapter.notifyDataSetChanged();
            }
        }
    }

    // Item states are stored as a JSON object mapping item content to a success flag
    private void restoreItemStates(String statusJSON) {
        // Does nothing when there is no adapter. If the JSON is malformed, the states parsed
        // before the error are kept. For example, {"[U-Message]hi":false} marks that item FAILED.
        if (adapter != null) {
            JSONObject obj = null;
            try {
                obj = new JSONObject(statusJSON);
                Iterator<String> keys = obj.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    boolean st = obj.getBoolean(k);
                    adapter.putStatus(k, st ? LoadState.SUCCESS : LoadState.FAILED);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Must run after initViews, because it attaches the adapter to listView. The adapter is
     * attached only when the "content" extra is present. The DAO fills feedbackRecords and then
     * calls onLoaded.
     */
    private void setupMockPage() {
        String content;
        feedbackManager = new FeedbackHistoryDao(this);
        feedbackRecords = new ArrayList<FeedbackInfo>();
        feedbackId = getIntent().getStringExtra("tid");
        adapter = new FeedbackHistoryDetailAdapter(this);

        feedbackManager.setListener(this);
        // The DAO binds the tid to its "tid=?". A null tid becomes the text "null".
        feedbackManager.queryFeedbacks(String.valueOf(feedbackId), feedbackRecords);
        content = getIntent().getStringExtra("content");
        if (content != null) {
            contentList = Arrays.asList(content.split("&&&&&#####"));
            adapter.setItems(contentList);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        }
    }

    private void initViews() {
        // The layout is inflated without a parent and handed to the navigation base via
        // addContentView.
        View view = layoutInflater.inflate(R.layout.activity_feedback_history_detail, null);

        setNavigationMode(3);
        setNavigationTitle(R.string.str_feedback_manager);
        addContentView(view);

        listView = (ListView) findViewById(R.id.list_view);

        inputBox = (EditText) findViewById(R.id.input_box);
        View sendPic = findViewById(R.id.send_pic);
        sendButton = findViewById(R.id.btn_send);


        sendPic.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        inputBox.addTextChangedListener(this);

        sendContainer = findViewById(R.id.send_container);
        closedView = findViewById(R.id.closed_tv);

    }

    /**
     * Empty input is ignored, even though the button's clickability already follows the text.
     */
    private void sendTextMessage() {
        String newContent = inputBox.getText().toString();
        if (!TextUtils.isEmpty(newContent)) {
            FeedbackNote note = createSubmitRequest(newContent, null, false);
            FeedbackReplySubmitTask task = new FeedbackReplySubmitTask(this, note);
            task.setHandler(mainHandler);
            ObtainDataUtils.addPrevPageReferer(this, task);
            task.setListener(this);
            // The id is the index of the item just appended; for example, three items after
            // appending gives id 2.
            task.setTaskId(adapter.getCount() - 1);
            HttpTaskManager.getInstance().execute(task);
            inputBox.setText("");
            adapter.notifyDataSetChanged();
            // Scrolls to the last row 400 ms later, after the refresh above has been requested.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(adapter.getCount() - 1);
                }
            }, 400);
        }

    }

    private void pickImage() {
        // Request code 1 is the one onActivityResult checks for.
        UiUtils2.pickImage(this, 1);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    protected void restartActivity() {

    }

    @Override
    public void onLoaded() {
        if (feedbackRecords != null && feedbackRecords.size() > 0) {
            currentRecord = feedbackRecords.get(0);
            // This callback may not run on the UI thread, so view changes are posted to it. Item
            // states are restored inside the post as well.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // replyTime carries the JSON map of item states written by onPause, not a
                    // time.
                    if (!TextUtils.isEmpty(currentRecord.replyTime)) {
                        restoreItemStates(currentRecord.replyTime);
                    }
                    setNavigationTitle(HistoryAdapter.extractTitle(currentRecord.title));
                    // When hasImage is set, the input row is hidden, the closed view is shown, and
                    // the adapter is marked finished.
                    if (currentRecord.hasImage) {
                        sendContainer.setVisibility(View.GONE);
                        closedView.setVisibility(View.VISIBLE);
                    } else {
                        closedView.setVisibility(View.GONE);
                        sendContainer.setVisibility(View.VISIBLE);
                    }
                    adapter.setFinished(currentRecord.hasImage);
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            Logger.error("FeedbackHistoryDetailActivity",
                    "cannt get feedback record tid :" + feedbackId);
        }
    }

    @Override
    public void onChanged() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 1 is handled. The picked URI is resolved to a file path,
        // and an empty path is logged without sending.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String picPath = BitmapUtils.resolveUriPath(this, data.getData());
            if (!TextUtils.isEmpty(picPath)) {
                // Follows the same steps as sendTextMessage, but without clearing the input.
                FeedbackNote note = createSubmitRequest("", picPath, false);
                FeedbackReplySubmitTask task = new FeedbackReplySubmitTask(this, note);
                task.setHandler(mainHandler);
                ObtainDataUtils.addPrevPageReferer(this, task);
                task.setListener(this);
                task.setTaskId(adapter.getCount() - 1);
                HttpTaskManager.getInstance().execute(task);
                adapter.notifyDataSetChanged();
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelection(adapter.getCount() - 1);
                    }
                }, 400);

            } else {
                Logger.error("FeedbackHistoryDetailActivity", "select pic path is empty");
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_pic:
                pickImage();
                break;
            case R.id.btn_send:
                sendTextMessage();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setupMockPage();
    }

    @Override
    public void onFailed(int requestId, int errorCode) {
        // requestId is the list position given to setTaskId, mapped back to the item's tagged
        // text.
        String content = adapter.getContent(requestId);
        adapter.putStatus(content, LoadState.FAILED);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        String content = adapter.getContent(position);
        LoadState state = adapter.getStatus(content);
        // Only FAILED items resend. Setting LOADING first means further taps are ignored until the
        // task reports back.
        if (state != null && state == LoadState.FAILED) {
            adapter.putStatus(content, LoadState.LOADING);
            resendItem(content, position);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only SUCCESS is stored as true, so items still loading or failed are saved as false and
        // restored as FAILED, which makes them retryable.
        if (currentRecord != null) {
            if (hasPendingSend) {
                // Persist each item's send state so it can be restored later
                Iterator<String> iterator = adapter.getStatusKeys();
                JSONObject obj = new JSONObject();
                try {
                    while (iterator.hasNext()) {
                        String k = iterator.next();
                        LoadState st = adapter.getStatus(k);
                        obj.put(k, st == LoadState.SUCCESS);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                currentRecord.replyTime = obj.toString();
                feedbackManager.saveFeedback(currentRecord);
            }
        }
    }

    @Override
    public void onSuccess(int requestId) {
        String content = adapter.getContent(requestId);
        // The matching item is marked sent, and the list is redrawn to show it.
        adapter.putStatus(content, LoadState.SUCCESS);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The send button is clickable only while the box holds text.
        if (inputBox.getEditableText().length() > 0) {
            sendButton.setClickable(true);
        } else {
            sendButton.setClickable(false);
        }
    }
}
