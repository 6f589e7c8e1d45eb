package com.baidu.androidstore.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baidu.androidstore.Styleable;

/**
 * 横向滑动容器,内容左侧预留一段padding
 */
public class ParallaxHorizontalGridView extends ParallaxHorizontalScrollView {
    /**
     * The context is kept because an inflated view creates the container in onFinishInflate.
     */
    private final Context context;
    /**
     * The code-only constructor keeps this 200px default.
     */
    private int contentPaddingLeft = 200; // 内容距离左边的padding
    private LinearLayout contentLayout;

    public ParallaxHorizontalGridView(Context context) {
        super(context);
        this.context = context;
        createContainer(context);
    }

    public ParallaxHorizontalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.ParallaxHorizontalGridView);
        contentPaddingLeft = a.getDimensionPixelSize(Styleable.ParallaxHorizontalGridView_contentPaddingLeft, 200);
        a.recycle();
        this.context = context;
    }

    public ParallaxHorizontalGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.ParallaxHorizontalGridView);
        contentPaddingLeft = a.getDimensionPixelSize(Styleable.ParallaxHorizontalGridView_contentPaddingLeft, 200);
        a.recycle();
        this.context = context;
    }

    /**
     * 创建内容容器并添加到自身
     *
     * @param ctx 上下文
     */
    private void createContainer(Context ctx) {
        // Runs from onFinishInflate, or from the one-argument constructor. Until then contentLayout is null, and only
        // setContainerOnClickListener checks for that.
        contentLayout = new LinearLayout(ctx);
        contentLayout.setClickable(true);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // The padding is read once, here. A later setContentPaddingLeft does not change a
        // container that already exists.
        contentLayout.setPadding(contentPaddingLeft, 0, 0, 0);
        addView(contentLayout, contentLayoutParams);
    }

    /**
     * 获取容器中的第几个View
     *
     * @param index 下标值
     * @return -- 容器中作为该下标值的子View
     */
    public View getItemAt(int index) {
        return contentLayout.getChildAt(index);
    }

    /**
     * 清空容器中所有View（子View）
     */
    public void removeAllItems() {
        contentLayout.removeAllViews();
    }

    /**
     * 为容器添加点击事件
     *
     * @param l 点击事件
     */
    public void setContainerOnClickListener(OnClickListener l) {
        if (contentLayout != null) {
            contentLayout.setClickable(true);
            contentLayout.setOnClickListener(l);
        }
    }

    /**
     * 为容器中添加View，注意参数
     *
     * @param item  添加的子View
     * @param index 添加下标
     * @param layoutParams 需要传入添加View的LayoutParams，以定制View的参数
     */
    public void addItem(View item, final int index, LinearLayout.LayoutParams layoutParams) {
        // The index and params are passed straight to LinearLayout.addView, so -1 appends.
        contentLayout.addView(item, index, layoutParams);
    }

    /**
     * 获取容器
     *
     * @return -- 容器的返回
     */
    public ViewGroup getContainer() {
        return contentLayout;
    }

    @Override
    protected void onFinishInflate() {
        createContainer(context);
    }

    /**
     * 设置容器内容距离左边的padding
     *
     * @param padding 距离左边的padding
     */
    public void setContentPaddingLeft(int padding) {
        // This only affects a container created afterwards.
        this.contentPaddingLeft = padding;
    }
}
