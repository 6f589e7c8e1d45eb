package com.baidu.androidstore.widget;

import android.text.Editable;

/**
 * Text changes of an EditBoxGroupView, tagged with the id given to setTextListener so one listener
 * can serve several boxes.
 */
public interface OnEditTextChangeListener {
    void onTextChanged(int id, CharSequence s, int start, int before, int count);

    void beforeTextChanged(int id, CharSequence s, int start, int count, int after);

    void afterTextChanged(int id, Editable s);
}
