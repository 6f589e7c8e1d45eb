/*
 * Shows a number as a row of digit images: up to three integer digits, a tenths digit and a dot
 * image. initViews loads the digit drawables from a typed array, finds the five image views in the
 * inflated layout and starts the display at 0. The two setNumber overloads fill the digit slots
 * from lowest to highest and hide slots they don't need. When a value has more digits than there
 * are slots, they show nines.
 */
package com.baidu.androidstore.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.androidstore.R;
import com.baidu.androidstore.Styleable;

/**
 * 图片数字显示组件
 */
public class NumberImageView extends LinearLayout {
    /**
     * Indexes 0-9 hold the digit drawables. An array of length 11 also supplies the dot image at
     * index 10.
     */
    private int[] digitResIds;
    /** 最多4个数字 */
    private ImageView[] digitViews;
    private ImageView dotView;
    /**
     * Stays -1 when the attribute is absent, and then the layout's own widths are kept.
     */
    private int digitWidth;

    public NumberImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    private void applyDigitWidth() {
        if (digitWidth > 0) {
            for (int i = 0; i < 4; i++) {
                LayoutParams digitParams = (LayoutParams) digitViews[i]
                        .getLayoutParams();
                digitParams.width = digitWidth;
                digitViews[i].setLayoutParams(digitParams);
            }
        }
    }

    private void initViews(Context context, AttributeSet attrs) {
        digitViews = new ImageView[4];
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.NumberImageView);
        int digitId = typedArray.getResourceId(Styleable.NumberImageView_numberImagesSrc, -1);
        int digitWidth = typedArray.getDimensionPixelSize(Styleable.NumberImageView_numberWidth, -1);
        typedArray.recycle();

        if (digitId == -1) {
            digitId = R.array.update_number_images;
        }
        this.digitWidth = digitWidth;
        // An entry that doesn't resolve to a resource falls back to the number_0 drawable.
        TypedArray digitArray = context.getResources().obtainTypedArray(digitId);
        digitResIds = new int[digitArray.length()];
        for (int i = 0; i < digitResIds.length; i++) {
            digitResIds[i] = digitArray.getResourceId(i, R.drawable.number_0);
        }
        digitArray.recycle();
        inflate(context, R.layout.number_image_view, this);
        digitViews[3] = (ImageView) findViewById(R.id.number_image_f);
        digitViews[2] = (ImageView) findViewById(R.id.number_image_m);
        digitViews[1] = (ImageView) findViewById(R.id.number_image_s);
        // Slot 0 is the tenths digit, and slots 1-3 are the integer digits from lowest to highest.
        // Both setNumber methods rely on this order.
        digitViews[0] = (ImageView) findViewById(R.id.number_image_d);
        dotView = (ImageView) findViewById(R.id.number_image_dot);

        if (digitResIds.length == 11) {
            dotView.setImageResource(digitResIds[10]);
        }
        // 如果设置了数字宽度,应用到每个imageView中
        applyDigitWidth();
        // The int literal selects setNumber(int), so the view starts as a single 0 with no dot.
        setNumber(0);
    }

    public void setNumber(float floatNum) {
        // Works in truncated tenths. 12.5 becomes 125 and shows 1, 2, dot, 5. 3.0 becomes 30,
        // whose zero tenths digit and dot are hidden, leaving 3. A negative value hides every
        // digit but leaves the dot visible.
        int number = (int) (floatNum * 10);
        dotView.setVisibility(VISIBLE);

        for (int i = 0; i < 4; i++) {

            if (number > 9) {
                int digit = number % 10;
                number /= 10;
                if (i == 0 && digit == 0) {
                    // 去掉小数部分为0的小数点
                    digitViews[i].setVisibility(GONE);
                    dotView.setVisibility(GONE);

                } else {
                    digitViews[i].setVisibility(VISIBLE);
                    digitViews[i].setImageResource(digitResIds[digit]);
                }

            } else if (number > 0) {
                // For 0.5 (number 5), the tenths slot shows 5 and number is set to 0, so the next
                // slot shows a leading 0. The value -1 then hides every higher slot.
                digitViews[i].setVisibility(VISIBLE);
                digitViews[i].setImageResource(digitResIds[number]);
                // 只有小数位时,整数部分补一个0
                if (i == 0) {
                    number = 0;
                } else {
                    number = -1;
                }

            } else if (number == 0) {
                digitViews[i].setVisibility(VISIBLE);
                digitViews[i].setImageResource(digitResIds[number]);
                if (i == 0) {
                    // 去掉小数部分为0的小数点
                    dotView.setVisibility(GONE);
                }
                number = -1;

            } else {
                digitViews[i].setVisibility(GONE);
            }
        }
        // A leftover value means more than four digits. For example, 1000.0 gives 10000, and every
        // slot's image becomes 9; the visibility set in the loop is kept.
        if (number > 0) {
            // 超出显示范围时全部显示9
            for (int i = 0; i < 4; i++) {
                digitViews[i].setImageResource(digitResIds[9]);
            }
        }
    }

    public void setNumber(int number) {
        // 去掉小数点
        digitViews[0].setVisibility(GONE);
        dotView.setVisibility(GONE);
        for (int i = 1; i < 4; i++) {

            if (number > 9) {
                int digit = number % 10;
                number /= 10;

                digitViews[i].setVisibility(VISIBLE);
                digitViews[i].setImageResource(digitResIds[digit]);

            } else if (number >= 0) {
                digitViews[i].setVisibility(VISIBLE);
                digitViews[i].setImageResource(digitResIds[number]);
                number = -1;

            } else {
                digitViews[i].setVisibility(GONE);
            }
        }
        if (number > 0) {
            // 超出显示范围时全部显示9
            for (int i = 1; i < 4; i++) {
                digitViews[i].setImageResource(digitResIds[9]);
            }
        }
    }

}
