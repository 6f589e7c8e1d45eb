/*
 * Cycles a TextView through a list of RotateText entries on the main thread, showing each for its
 * own duration. start posts a message to a main-looper handler. Each handled message shows the
 * next entry and posts the following one after that entry's duration. stop removes pending
 * messages, resets the index and drops the view. The view is held through a WeakReference, so the
 * cycle ends by itself once the view is collected, because showNext then returns without posting.
 */
package com.baidu.androidstore.ui.adapter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.List;

public class TextRotator {
    private WeakReference<TextView> viewRef;
    private List<RotateText> texts;
    private boolean running;
    private int index = 0;
    /**
     * Message code taken from this object's hash code; only messages with this code make the
     * handler call showNext.
     */
    int messageWhat = this.hashCode();

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == messageWhat) {
                showNext();
            }
        }
    };

    public void start(TextView textView) {
        // With no texts, start does nothing and running keeps its previous value.
        if (texts == null || texts.size() == 0) {
            return;
        }
        viewRef = new WeakReference<TextView>(textView);
        running = true;
        handler.sendEmptyMessage(messageWhat);
    }

    public void setTexts(List<RotateText> texts) {
        this.texts = texts;
    }

    public boolean isRunning() {
        return running;
    }

    public void showNext() {
        if (viewRef == null) {
            return;
        }
        TextView view = viewRef.get();
        if (view == null || texts == null || texts.size() == 0) {
            return;
        }
        // After stop, a message still in flight clears any pending ones and posts nothing further.
        if (!running) {
            handler.removeMessages(messageWhat);
            return;
        }
        // Wraps around; with 3 texts, index 3 resets to 0, giving the order 0, 1, 2, 0. This also
        // covers a shorter list set through setTexts mid-cycle.
        if (index > texts.size() - 1) {
            index = 0;
        }
        RotateText item = texts.get(index);
        view.setText(item.text);
        index++;
        // The next step is delayed by the duration of the text just shown.
        handler.sendEmptyMessageDelayed(messageWhat, item.duration);
    }

    public void stop() {
        running = false;
        index = 0;
        handler.removeMessages(messageWhat);
        if (viewRef != null) {
            viewRef.clear();
        }
        viewRef = null;
    }
}
