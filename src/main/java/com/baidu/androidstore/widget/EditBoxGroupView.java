/*
 * A compound input row built in code: an optional background, an optional left icon, an EditText
 * and an optional right icon inside one RelativeLayout. Styled attributes read in the constructor
 * choose the icons, hint, spacing and an input mode; mode 0 is a phone-number box whose right icon
 * clears the text and shows only while text is present, and mode 1 is a password box whose right
 * icon toggles masking. Text events go to one external listener tagged with an id, and right-icon
 * clicks reach an optional external listener before the built-in action.
 */
package com.baidu.androidstore.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.androidstore.R;
import com.baidu.androidstore.Styleable;
import com.baidu.androidstore.utils.Logger;

public class EditBoxGroupView extends RelativeLayout {

    static final String logTag = EditBoxGroupView.class.getSimpleName();
    private Context context;
    private boolean showBackground = true;
    /**
     * -1 means no icon; setupViews adds the icon view only for another value.
     */
    private int leftIconRes = -1;
    private int rightIconRes = -1;
    private int hintRes = -1;
    OnEditTextChangeListener textListener;
    private boolean hideRightIcon = false;
    /**
     * True while the password shows as plain text; each right-icon click in mode 1 flips it.
     */
    boolean passwordVisible = false;
    /**
     * input mode: 0 for phone number input, 1 for password input
     */
    int inputMode;
    private int verticalMargin = 0;
    private int textPaddingTop = 0;
    private int leftPadding = 0;
    private int rightPadding = 0;
    private boolean singleLine = true;
    /**
     * Passed back with every text event so one listener can tell several boxes apart.
     */
    int textListenerId = -1;
    View.OnClickListener rightIconClickListener;

    ImageView rightIconView;
    private ImageView leftIconView;

    EditText editText;
    /**
     * the click listener will call the external click listener if exists
     */
    View.OnClickListener internalClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // forward the event to the external listener first
            if (rightIconClickListener != null) {
                // Runs before the built-in handling, so the external listener still sees the text
                // that a mode 0 click is about to clear.
                rightIconClickListener.onClick(v);
            }
            switch (inputMode) {

            case 1:
                // Worked case: with the password shown, a click masks it again, sets the show
                // button image and flips the flag to false; the next click reverses all three.
                if (passwordVisible) {
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    rightIconView.setBackgroundResource(R.drawable.login_password_show_btn);
                    rightIconView.setVisibility(View.VISIBLE);
                } else {
                    editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    rightIconView.setBackgroundResource(R.drawable.login_password_hide_btn);
                    rightIconView.setVisibility(View.VISIBLE);
                }
                // Moves the cursor to the end of the text after the transformation method is
                // changed.
                editText.setSelection(editText.getText().length());
                passwordVisible = !passwordVisible;

                Logger.debug(logTag, "onClick USER_PWD hide pwd " + passwordVisible);
                break;
            case 0:
                // Clearing fires the text watcher, which hides the right icon because the length
                // is now 0.
                editText.setText("");
                break;

            default:
                break;
            }
        }

    };

    TextWatcher internalTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (textListener != null) {
                // The box id goes out with the event first; the mode 0 icon visibility then
                // follows the new length.
                textListener.onTextChanged(textListenerId, s, start, before, count);
            }
            if (inputMode == 0) {
                if (rightIconView != null) {
                    rightIconView.setVisibility((s.length() == 0) ? View.GONE : View.VISIBLE);
                }
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            if (textListener != null) {
                textListener.beforeTextChanged(textListenerId, s, start, count, after);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

            if (textListener != null) {
                textListener.afterTextChanged(textListenerId, s);
            }
        }
    };

    public EditBoxGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        // Attributes must be read first, because setupViews builds the children from the fields
        // they set.
        setupViews();
    }

    /**
     * Register an callback to be invoked when input data is changing
     * 
     * @param listener
     *            , the call back will be executed when the events occurred
     */
    public void setTextListener(OnEditTextChangeListener listener, int id) {
        this.textListener = listener;
        this.textListenerId = id;
    }

    public String getEditText() {
        // Returns an empty string rather than null when no EditText exists.
        return editText != null ? editText.getText().toString() : "";
    }

    public void setRigthIcon(int resid) {
        // Only stores the id; the views are built once in the constructor, so an icon already
        // built is not changed.
        rightIconRes = resid;
    }

    public void setLeftIcon(int resid) {
        leftIconRes = resid;
    }

    public void setRightIconClickListener(View.OnClickListener listener) {
        rightIconClickListener = listener;
    }

    public EditText getEditTextView() {
        return editText;
    }

    private void readAttributes(Context context, AttributeSet attrs) {

        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.EditBoxGroupView);

        showBackground = a.getBoolean(Styleable.EditBoxGroupView_setbkground, true);

        leftIconRes = a.getResourceId(Styleable.EditBoxGroupView_leftIcon, -1);
        hintRes = a.getResourceId(Styleable.EditBoxGroupView_defaultText, -1);
        rightIconRes = a.getResourceId(Styleable.EditBoxGroupView_rightIcon, -1);
        hideRightIcon = a.getBoolean(Styleable.EditBoxGroupView_rightIconHide, false);
        inputMode = a.getInt(Styleable.EditBoxGroupView_viewStyle, -1);

        verticalMargin = a.getDimensionPixelSize(Styleable.EditBoxGroupView_iconPaddingTop, 0);
        textPaddingTop = a.getDimensionPixelSize(Styleable.EditBoxGroupView_iconPaddingBotton, 0);
        leftPadding = a.getDimensionPixelSize(Styleable.EditBoxGroupView_iconPaddingLeft, 0);
        rightPadding = a.getDimensionPixelSize(Styleable.EditBoxGroupView_iconPaddingRight, 0);
        singleLine = a.getBoolean(Styleable.EditBoxGroupView_singline, true);

        a.recycle();
    }

    private void setupViews() {

        if (showBackground) {
            // Added first so the later children are drawn over it.
            addBackground();
        }

        if (leftIconRes != -1) {
            addLeftIcon();
        }
        addEditText();
        if (rightIconRes != -1) {
            addRightIcon();
        }
    }

    private void addBackground() {
        ImageView bgView = new ImageView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        bgView.setBackgroundResource(R.drawable.btn_login_input_bg);
        addView(bgView, lp);
    }

    private void addLeftIcon() {
        leftIconView = new ImageView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.setMargins(leftPadding, verticalMargin, 0, verticalMargin);
        leftIconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        leftIconView.setImageResource(leftIconRes);
        // Id 1 lets the EditText be placed to its right; ids 2 and 3 mark the EditText and the
        // right icon.
        leftIconView.setId(1);
        addView(leftIconView, lp);
    }

    private void addEditText() {
        editText = new EditText(context);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);

        // The RIGHT_OF rule is added under the same condition setupViews uses to create the left
        // icon.
        if (leftIconRes != -1) {
            lp.addRule(RelativeLayout.RIGHT_OF, (1));
        }

        // Removes the EditText's own background so the row's background image shows; setBackground
        // exists from API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            editText.setBackground(null);
        } else {
            editText.setBackgroundDrawable(null);
        }

        if (hintRes != -1) {
            editText.setHint(hintRes);
        }
        int hintColor = context.getResources().getColor(R.color.login_hint_text_color);
        editText.setHintTextColor(hintColor);

        int textColor = context.getResources().getColor(R.color.login_text_common_color);
        editText.setTextColor(textColor);

        float textSize = context.getResources().getDimensionPixelSize(
                R.dimen.login_edit_view_text_size);
        // The size is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled a second
        // time.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        editText.setSingleLine(singleLine);
        editText.setId(2);
        // to listen to the events of entering characters
        editText.addTextChangedListener(internalTextWatcher);
        // Mode 1 masks the input and turns off long clicks on the field; mode 0 uses the phone
        // keyboard.
        if (inputMode == 1) {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            editText.setLongClickable(false);
        } else if (inputMode == 0) {
            editText.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
        }

        editText.setFocusableInTouchMode(true);
        editText.setFocusable(true);
        editText.setClickable(true);
        addView(editText, lp);
    }

    private void addRightIcon() {
        rightIconView = new ImageView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.setMargins(0, verticalMargin, rightPadding, verticalMargin);
        lp.setMargins(0, 0, context.getResources().getDimensionPixelSize(R.dimen.login_icon_margin), 0);
        rightIconView.setBackgroundResource(rightIconRes);
        rightIconView.setId((3));
        // A hidden icon still gets the click listener, and in mode 0 the text watcher makes it
        // visible once text is entered.
        if (hideRightIcon) {
            rightIconView.setVisibility(View.GONE);
        }
        rightIconView.setOnClickListener(internalClickListener);
        addView(rightIconView, lp);
    }
}
