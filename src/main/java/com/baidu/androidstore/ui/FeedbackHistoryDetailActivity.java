/*
 * Shows one feedback thread's message history and lets the user reply with text or a picked image.
 * onCreate builds the views, fills the list from the "content" extra and queries the stored record
 * for the thread's tid. When the record arrives, onRecordsLoaded restores each message's saved
 * send status, the title and the closed state. Each reply appends a tagged entry ("[U-Message]" or
 * "[U-Image]") to the record, persists it, marks it LOADING and submits a FeedbackReplyRequest
 * whose task id is that entry's row, so onSuccess and onFailed can update the same row. Tapping a
 * FAILED row resends it, and onPause writes the success flags back as JSON.
 */
package com.baidu.androidstore.ui;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.androidstore.BaseActivity;
import com.baidu.androidstore.R;
import com.baidu.androidstore.db.feedback.FeedbackDataListener;
import com.baidu.androidstore.db.feedback.FeedbackDataManager;
import com.baidu.androidstore.feedback.FeedbackItem;
import com.baidu.androidstore.ov.FeedbackReplyOv;
import com.baidu.androidstore.request.FeedbackReplyRequest;
import com.baidu.androidstore.request.RequestHelper;
import com.baidu.androidstore.task.TaskListener;
import com.baidu.androidstore.task.TaskManager;
import com.baidu.androidstore.ui.adapter.FeedbackDetailAdapter;
import com.baidu.androidstore.utils.ChannelUtils;
import com.baidu.androidstore.utils.ImagePicker;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.widget.SendStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackHistoryDetailActivity extends BaseActivity implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener, FeedbackDataListener, TaskListener {

    ListView listView;

    private EditText inputBox;
    View sendContainer;
    private View sendButton;
    View closedView;

    private String tid;
    private List<String> contents;

    FeedbackItem currentRecord;

    FeedbackDetailAdapter adapter;
    private List<FeedbackItem> records;

    private FeedbackDataManager recordStore;
    private boolean changed;

    /**
     * Must run after initViews, because it attaches the adapter to listView. The listener is
     * registered before the query so that onRecordsLoaded is in place whenever the query reports.
     */
    private void initData() {
        recordStore = new FeedbackDataManager(this);
        records = new ArrayList<FeedbackItem>();

        tid = getIntent().getStringExtra("tid");
        adapter = new FeedbackDetailAdapter(this);
        recordStore.setListener(this);

        // sqlEscapeString quotes the value for the WHERE clause. String.valueOf turns a null tid
        // into the text "null".
        String where = "tid=" + DatabaseUtils.sqlEscapeString(String.valueOf(tid));
        recordStore.query(where, records);

        String content = getIntent().getStringExtra("content");
        // Each separator-delimited segment becomes one row; for example "a&&&&&#####b" gives two
        // rows. The list is fixed-size and is replaced, not mutated, when new entries are added.
        contents = Arrays.asList(content.split("&&&&&#####"));
        adapter.setItems(contents);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void initViews() {
        View contentView = layoutInflater.inflate(R.layout.activity_feedback_history_detail, null);

        setTitleMode(3);
        setPageTitle(R.string.str_feedback_manager);
        setBodyView(contentView);

        listView = (ListView) findViewById(R.id.list_view);

        inputBox = (EditText) findViewById(R.id.input_box);

        View sendPicButton = findViewById(R.id.send_pic);
        sendButton = findViewById(R.id.btn_send);
        sendPicButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        inputBox.addTextChangedListener(this);
        sendContainer = findViewById(R.id.send_container);
        closedView = findViewById(R.id.closed_tv);
    }

    /**
     * Only the first matching record is used. UI work is posted with runOnUiThread so it runs on
     * the main thread whichever thread calls back.
     */
    @Override
    public void onRecordsLoaded() {
        if (records != null && records.size() > 0) {
            currentRecord = records.get(0);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Saved statuses are applied before notifyDataSetChanged below, so rows draw
                    // with their restored states.
                    if(!TextUtils.isEmpty(currentRecord.statusJson)) {
                        updateStatusFromJson(currentRecord.statusJson);
                    }
                    setPageTitle(currentRecord.title);
                    // For a closed thread the reply bar is hidden and the closed label shown; the
                    // adapter is told as well.
                    if (currentRecord.closed) {
                        sendContainer.setVisibility(View.GONE);
                        closedView.setVisibility(View.VISIBLE);
                    } else {
                        closedView.setVisibility(View.GONE);
                        sendContainer.setVisibility(View.VISIBLE);
                    }
                    adapter.setClosed(currentRecord.closed);
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            Logger.e("FeedbackHistoryDetailActivity",
                    "cannt get feedback record tid :" + tid);
        }
    }

    @Override
    public void onRecordsUpdated() {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the box's own editable text rather than s, so clearing it in sendText also makes
        // the button unclickable.
        if (inputBox.getEditableText().length() > 0) {
            sendButton.setClickable(true);
        } else {
            sendButton.setClickable(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views first: initData needs listView to exist.
        initViews();
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_pic:
                pickImage();
                break;
            case R.id.btn_send:
                sendText();
                break;
        }
    }

    /**
     * Blank input is ignored. createFeedback re-splits the record and resets the adapter's items,
     * so getCount() - 1 is the row of the entry just added.
     */
    private void sendText() {
        String content = inputBox.getText().toString();
        if (!TextUtils.isEmpty(content)) {

            FeedbackReplyOv ov = createFeedback(content, null, false);

            // 回复反馈内容
            FeedbackReplyRequest task = new FeedbackReplyRequest(this, ov);
            task.setHandler(handler);
            RequestHelper.prepare(this, task);
            task.setListener(this);
            task.setTaskId(adapter.getCount() - 1);
            TaskManager.getInstance().submit(task);
            // Clearing the box fires onTextChanged, which makes the send button unclickable again.
            inputBox.setText("");

            adapter.notifyDataSetChanged();
            // Scrolls to the new last row after a 400 ms delay rather than immediately.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(adapter.getCount() - 1);
                }
            }, 400);
        }
    }

    private void pickImage() {
        ImagePicker.pick(this, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the one passed to ImagePicker.pick in pickImage.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String path = ImagePicker.getPath(this, data.getData());
            if (!TextUtils.isEmpty(path)) {
                FeedbackReplyOv ov = createFeedback("", path, false);

                // 回复反馈内容
                FeedbackReplyRequest task = new FeedbackReplyRequest(this, ov);
                task.setHandler(handler);
                RequestHelper.prepare(this, task);
                task.setListener(this);
                task.setTaskId(adapter.getCount() - 1);
                TaskManager.getInstance().submit(task);

                adapter.notifyDataSetChanged();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelection(adapter.getCount() - 1);
                    }
                }, 400);
            } else {
                Logger.e("FeedbackHistoryDetailActivity", "select pic path is empty");
            }
        }
    }


    /**
     * Sets changed so that onPause persists statuses, and builds a type-5 reply payload. When
     * isRetry is false it appends the tagged segment to the record, stamps the update time,
     * re-splits the content into adapter rows and saves it. A retry skips the append so the row is
     * not duplicated, but it still resets the status to LOADING. Status is keyed by the tagged
     * text: sending "hi" adds "&&&&&#####[U-Message]hi" and the key "[U-Message]hi", so two
     * identical messages share one status.
     */
    private FeedbackReplyOv createFeedback(String content, String path, boolean isRetry) {
        changed = true;
        FeedbackReplyOv ov = new FeedbackReplyOv();
        ov.setTid(tid);
        ov.setType(5);
        if (!TextUtils.isEmpty(content)) {
            ov.setContent(content);
        }
        ov.setUuid(ChannelUtils.getUuid(this));

        if (!TextUtils.isEmpty(path)) {
            File f = new File(path);
            ov.setImage(f);
        }

        if (records != null && records.size() > 0) {
            FeedbackItem record = records.get(0);
            ov.setFeedbackId(record.feedbackId);

            if (!TextUtils.isEmpty(content)) {
                if (!isRetry) {
                    record.content += "&&&&&#####[U-Message]" + content;
                }
                adapter.setStatus("[U-Message]" + content, SendStatus.LOADING);
            }
            if (!TextUtils.isEmpty(path)) {
                if (!isRetry) {
                    record.content += "&&&&&#####[U-Image]" + path;
                }
                adapter.setStatus("[U-Image]" + path, SendStatus.LOADING);
            }

            if (!isRetry) {
                record.updateTime = System.currentTimeMillis();
                String[] items = record.content.split("&&&&&#####");
                contents = Arrays.asList(items);
                adapter.setItems(contents);
                recordStore.updateContent(record);
            }

        } else {
            Logger.e("FeedbackHistoryDetailActivity", "cannt get feedback record tid :" + tid);
        }

        return ov;
    }

    @Override
    public void onSuccess(int taskId) {
        String content = adapter.getContentAt(taskId);
        adapter.setStatus(content, SendStatus.SUCCESS);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFailed(int taskId, int status) {
        String content = adapter.getContentAt(taskId);
        adapter.setStatus(content, SendStatus.FAILED);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String content = adapter.getContentAt(position);
        SendStatus status = adapter.getStatus(content);
        if (status != null && status == SendStatus.FAILED) {
            adapter.setStatus(content, SendStatus.LOADING);
            submitFeedback(content, position);
        }

    }

    /**
     * Strips the tag to rebuild the payload; for example "[U-Image]/a.jpg" is resent as the image
     * path "/a.jpg". Content without either tag produces no payload and nothing is sent.
     */
    private void submitFeedback(String content, int taskId) {
        FeedbackReplyOv ov = null;
        if (!TextUtils.isEmpty(content)) {
            if (content.startsWith("[U-Message]")) {
                ov = createFeedback(content.substring("[U-Message]".length()), "", true);
            } else if (content.startsWith("[U-Image]")) {
                ov = createFeedback("", content.substring("[U-Image]".length()), true);
            }

            if (ov != null) {
                // 回复反馈内容
                FeedbackReplyRequest task = new FeedbackReplyRequest(this, ov);
                task.setHandler(handler);
                RequestHelper.prepare(this, task);
                task.setListener(this);
                task.setTaskId(taskId);
                TaskManager.getInstance().submit(task);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Runs only when a record was loaded and something was sent in this session. Each status
        // becomes true only for SUCCESS, so a row still LOADING is saved as false and comes back
        // as FAILED, which makes it retryable.
        if (currentRecord != null && changed) {
            Iterator<String> iterator = adapter.statusKeys();
            JSONObject jsonObject = new JSONObject();
            try {
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    jsonObject.put(key, adapter.getStatus(key) == SendStatus.SUCCESS);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            currentRecord.statusJson = jsonObject.toString();
            recordStore.updateStatus(currentRecord);
        }
    }

    /**
     * A parse error stops the loop, leaving any statuses already applied in place.
     */
    private void updateStatusFromJson(String statusJson) {
        if (adapter != null) {
            try {
                JSONObject jsonObject = new JSONObject(statusJson);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String content = iterator.next();
                    boolean isSuccess = jsonObject.getBoolean(content);
                    adapter.setStatus(content, isSuccess ? SendStatus.SUCCESS : SendStatus.FAILED);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
