package com.baidu.androidstore.widget;

/**
 * Told when the handle of a DragHandleView is grabbed, moved (offset of the handle from the
 * centre, and the centred handle's left edge) and let go.
 */
public interface DragHandleListener {

    void onDragStart();

    void onDragMove(int offset, int centerLeft);

    void onDragEnd();
}
