/*
 * Builds and fills a dialog window from stored settings: the setters record title, message, icon,
 * buttons, header and custom views, and show() inflates the layout and runs setupViews, which
 * binds those values to views found by id through setupMessage, setupButtons and setupTitle. Most
 * settings are read only once, inside show(), so they must be set before it; setTitle, setMessage,
 * setIcon and setIconId also update the bound views if show() has already run. Every button click
 * queues the button's stored Message, if any, and then always queues a dismiss message to this
 * controller's DialogHandler.
 */
package com.baidu.androidstore.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.androidstore.R;

public class DialogController {
    private final Context context;
    /**
     * The dialog sent as the payload of the dismiss message on every button click.
     */
    final DialogInterface dialog;
    private final Window window;
    private CharSequence title;
    private CharSequence message;
    private View customView;
    private int layoutId;
    private boolean cancelable;
    Button positiveButton;
    private CharSequence positiveText;
    /**
     * Template for positive clicks; the click listener sends a copy made with Message.obtain, so
     * this one stays reusable for later clicks.
     */
    Message positiveMessage;
    Button negativeButton;
    private CharSequence negativeText;
    Message negativeMessage;
    Button neutralButton;
    private CharSequence neutralText;
    Message neutralMessage;
    private ScrollView scrollView;
    /**
     * -1 means unset. setupTitle sets an image only for a positive id and hides the icon only for
     * exactly 0, so -1 with no drawable leaves the layout's own icon in place.
     */
    private int iconId = -1;
    private Drawable icon;
    private ImageView iconView;
    private TextView titleView;
    private TextView messageView;
    private View customTitleView;
    private View headerView;
    private boolean titleDividerVisible;
    /**
     * When false, the padding fields below are ignored by setupViews.
     */
    private boolean hasCustomPadding = false;
    private int paddingLeft, paddingTop,paddingRight, paddingBottom;
    private int positiveTextColor, negativeTextColor, neutralTextColor;
    /**
     * Applied to the window in show(), after the content view is set.
     */
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT, height = ViewGroup.LayoutParams.WRAP_CONTENT;
    
    
    /**
     * Receives both the listener messages built by setButton and the dismiss messages posted by
     * the click listener.
     */
    Handler handler;

	/**
	 * Shared by all three buttons; it tells them apart by comparing the clicked view with each
	 * button field.
	 */
	View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	Message m = null;
        	if(v == positiveButton && positiveMessage != null) {
        		m = Message.obtain(positiveMessage);
        	}
        	else if(v == negativeButton && negativeMessage != null) {
        		m = Message.obtain(negativeMessage);
        	}
        	else if(v == neutralButton && neutralMessage != null) {
        		m = Message.obtain(neutralMessage);
        	}
        	if(m != null) {
        		m.sendToTarget();
        	}
        	// The dismiss is queued after any button message. When that message also targets this
        	// handler, the click callback therefore runs before the dialog is dismissed.
        	handler.obtainMessage(DialogHandler.MSG_DISMISS_DIALOG, dialog).sendToTarget();
        }
	};
	public DialogController(Context context, DialogInterface di, Window window) {
		this.context = context;
		this.dialog = di;
		this.window = window;
		// Each controller gets its own handler, which holds the dialog only weakly.
		this.handler = new DialogHandler(di);
		layoutId = R.layout.store_dialog;
	}
	
	private void arrangePanels(LinearLayout topPanel, LinearLayout contentPanel, View customPanel, boolean hasButtons, boolean hasTitle, View buttonPanel) {
	}
	
	/**
	 * Gives a lone button a weight of 0.5 and shows the side spacers, so the spacers take the
	 * remaining width and the button sits in the middle.
	 */
	private void centerButton(Button button) {
        LayoutParams params = (LayoutParams) button.getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.weight = 0.5f;
        button.setLayoutParams(params);
        View leftSpacer = window.findViewById(R.id.leftSpacer);
        if (leftSpacer != null) {
            leftSpacer.setVisibility(View.VISIBLE);
        }
        View rightSpacer = window.findViewById(R.id.rightSpacer);
        if (rightSpacer != null) {
            rightSpacer.setVisibility(View.VISIBLE);
        }
	}
	
	private static boolean isCompactTheme(Context context) {
		return false;
	}
	
    /**
     * Depth-first search that returns true at the first view reporting itself as a text editor; a
     * ViewGroup with no children, or any other leaf, yields false.
     */
    static boolean hasEditText(View v) {
        if (v.onCheckIsTextEditor()) {
            return true;
        } else if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            // The post-decrement test walks the indexes from the last down to 0; for example, with
            // 3 children it visits 2, 1, 0.
            for (int i = vg.getChildCount(); i-->0;) {
                if (hasEditText(vg.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
	
    /**
     * @param topPanel
     * @return false if there is neither a custom title view nor a title
     */
    private boolean setupTitle(LinearLayout topPanel) {
        boolean hasTitle = true;

        // A custom title view takes precedence over the text title and icon; it is inserted at
        // index 0 so it sits above the default template, which is then hidden.
        if (customTitleView != null) {
            // custom title view
            final LayoutParams params
                    = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            topPanel.addView(customTitleView, 0, params);
            // hide the default title template
            final View titleTemplate = window.findViewById(R.id.title_template);
            titleTemplate.setVisibility(View.GONE);
        } else {
        	// TextUtils.isEmpty treats both null and "" as no title, and in that case the whole
        	// top panel is hidden.
        	final boolean hasTextTitle = !TextUtils.isEmpty(title);
            iconView = (ImageView) window.findViewById(R.id.icon);
            if (hasTextTitle) {
                titleView = (TextView) window.findViewById(R.id.title);
                titleView.setText(title);
                // Icon priority: a positive resource id, then a drawable, then an id of exactly 0,
                // which hides the icon.
                if (iconId > 0) {
                    iconView.setImageResource(iconId);
                } else if (icon != null) {
                    iconView.setImageDrawable(icon);
                } else if (iconId == 0) {
                    // The title takes over the hidden icon's padding, so the text keeps the icon's
                    // spacing from the edges.
                    titleView.setPadding(iconView.getPaddingLeft(),
                            iconView.getPaddingTop(),
                            iconView.getPaddingRight(),
                            iconView.getPaddingBottom());
                    iconView.setVisibility(View.GONE);
                }
            } else {
                // hide the title template
                final View titleTemplate = window.findViewById(R.id.title_template);
                titleTemplate.setVisibility(View.GONE);
                iconView.setVisibility(View.GONE);
                topPanel.setVisibility(View.GONE);
                hasTitle = false;
            }
        }
        return hasTitle;
    }
	
    private void setupViews() {
        final FrameLayout customHeader = (FrameLayout) window.findViewById(R.id.customHeader);
        // With a header, the header fills the custom header frame; without one, the parent panel
        // gets a minimum height from resources instead.
        if (headerView != null) {
            // Add the header view
            customHeader.setVisibility(View.VISIBLE);
            final ViewGroup.LayoutParams headerParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            customHeader.addView(headerView, headerParams);
        } else {
            // Otherwise, make sure that the dialog (without header view) has at least the minimum
            // height
            final int minHeightId = R.dimen.store_dialog_parent_panel_min_height;
            final int minHeight = context.getResources().getDimensionPixelSize(minHeightId);
            final View parentPanel = window.findViewById(R.id.parentPanel);
            parentPanel.setMinimumHeight(minHeight);
        }
        
        final LinearLayout contentPanel = (LinearLayout) window.findViewById(R.id.contentPanel);
        // The message and buttons are set up before the title, and the divider step below reads
        // the message and customView fields directly.
        setupMessage(contentPanel);
        final boolean hasButtons = setupButtons();

        final LinearLayout topPanel = (LinearLayout) window.findViewById(R.id.topPanel);

        final boolean hasTitle = setupTitle(topPanel);

        final View buttonPanel = window.findViewById(R.id.buttonPanel);
        // Hidden only when setupButtons found no button with non-empty text.
        if (!hasButtons) {
            buttonPanel.setVisibility(View.GONE);
        }

        FrameLayout customPanel = null;
        if (customView != null) {
        	customPanel = (FrameLayout) window.findViewById(R.id.customPanel);
            final FrameLayout custom = (FrameLayout) window.findViewById(R.id.custom);
            // ViewGroup.addView throws if the child already has a parent, so a view reused across
            // dialogs is detached first.
            if(customView.getParent() != null && customView.getParent() instanceof ViewGroup) {
            	((ViewGroup)customView.getParent()).removeView(customView);
            }
            custom.addView(customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Padding applies only to views set through setCustomView, not
            // setCustomViewWithoutPadding.
            if (hasCustomPadding) {
                custom.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }
        } else {
            final View customPanelView = window.findViewById(R.id.customPanel);
            customPanelView.setVisibility(View.GONE);
        }

        if (hasTitle) {
            /* Only display the divider if we have a title and a
             * custom view or a message.
             */
            View divider = null;
            if (message != null || customView != null) {
                divider = window.findViewById(R.id.titleDivider);
            }
            if (divider != null) {
                // Even when a title and content are present, the divider is gone unless
                // setTitleDividerVisible(true) was called, since the flag defaults to false.
                divider.setVisibility(titleDividerVisible ? View.VISIBLE : View.GONE);
            }
        }
        
        arrangePanels(topPanel, contentPanel, customPanel, hasButtons, hasTitle, buttonPanel);
    }
	
    private void setupMessage(LinearLayout contentPanel) {
        // Stored for dispatchKeyDown and dispatchKeyUp; it is assigned even when the message view
        // is missing.
        scrollView = (ScrollView) window.findViewById(R.id.scrollView);
        scrollView.setFocusable(false);
        messageView = (TextView) window.findViewById(R.id.message);
        // A layout without a message view leaves the content panel as it is.
        if (messageView == null) {
            return;
        }
        // Only null hides the panel; an empty string is still shown, as an empty message area.
        if (message != null) {
            messageView.setText(message);
        } else {
            messageView.setVisibility(View.GONE);
            scrollView.removeView(messageView);
            contentPanel.setVisibility(View.GONE);
        } 
    }
	
    /**
     * Layout positions map as follows: left is the negative button, middle the neutral one, right
     * the positive one. Each button gets the click listener even when it is hidden.
     */
    private boolean setupButtons() {
        // Bits of the shown buttons: positive 1, negative 2, neutral 4
        int whichButtons = 0;

        negativeButton = (Button) window.findViewById(R.id.leftButton);
        negativeButton.setOnClickListener(buttonClickListener);

        // Null and empty text both hide the button and leave its bit clear.
        if (TextUtils.isEmpty(negativeText)) {
            negativeButton.setVisibility(View.GONE);
        } else {

            negativeButton.setText(negativeText);
            negativeButton.setVisibility(View.VISIBLE);

            whichButtons = whichButtons | 2;
        }
        
        // A color of 0 counts as unset and keeps the layout's color, so a fully transparent color
        // of 0 can never be applied.
        if(negativeTextColor != 0) {
        	negativeButton.setTextColor(negativeTextColor);
        }
        neutralButton = (Button) window.findViewById(R.id.middleButton);
        neutralButton.setOnClickListener(buttonClickListener);
        final View middleDivider = window.findViewById(R.id.middleDivider);

        if (TextUtils.isEmpty(neutralText)) {
            neutralButton.setVisibility(View.GONE);
            middleDivider.setVisibility(View.GONE);
        } else {

            neutralButton.setText(neutralText);
            neutralButton.setVisibility(View.VISIBLE);

            if ((whichButtons & 1) != 0) {
                middleDivider.setVisibility(View.VISIBLE);
            }

            whichButtons = whichButtons | 4;
        }
        if(neutralTextColor != 0) {
        	neutralButton.setTextColor(neutralTextColor);
        }
        positiveButton = (Button) window.findViewById(R.id.rightButton);
        positiveButton.setOnClickListener(buttonClickListener);
        final View rightDivder = window.findViewById(R.id.rightDivder);

        if (TextUtils.isEmpty(positiveText)) {
            positiveButton.setVisibility(View.GONE);
            rightDivder.setVisibility(View.GONE);
        } else {
            positiveButton.setText(positiveText);
            positiveButton.setVisibility(View.VISIBLE);

            // The right divider shows when the negative or the neutral button is already visible;
            // for example, negative plus positive gives whichButtons 2 at this check and 3 at the
            // end.
            if ((whichButtons & 2) != 0
                    || (whichButtons & 4) != 0) {
                rightDivder.setVisibility(View.VISIBLE);
            }

            whichButtons = whichButtons | 1;
        }
        if(positiveTextColor != 0) {
        	positiveButton.setTextColor(positiveTextColor);
        }
       
        if (isCompactTheme(context)) {
            // If the compact padding style is set and there is only
            // one button, center it
            if (whichButtons == 1) {
                centerButton(positiveButton);
            } else if (whichButtons == 2) {
                centerButton(negativeButton);
            } else if (whichButtons == 4) {
                centerButton(neutralButton);
            }
        }

        // True when at least one button has non-empty text.
        return whichButtons != 0;
    }
	
	public void show() {
		// Window features must be requested before setContentView, or the window throws.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		// Unless the custom view contains a text editor, FLAG_ALT_FOCUSABLE_IM keeps the window
		// from interacting with the input method.
		if (!(customView != null && hasEditText(customView))) {
			window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM ,
            		WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
		window.setContentView(layoutId);
		// After setContentView, which gives a floating window a wrap-content layout.
		window.setLayout(width, height);
		// Must come after setContentView, because setupViews looks up views in the inflated
		// layout.
		setupViews();
	}

	/**
	 * Before show() this only records the id. Afterwards a positive id replaces the image, 0 hides
	 * the icon, and a negative id leaves the view unchanged.
	 */
	public void setIconId(int iconId) {
		this.iconId = iconId;
		if(iconView != null) {
			if(this.iconId > 0) {
				iconView.setImageResource(iconId);
			}
			else if(iconId == 0) {
				iconView.setVisibility(View.GONE);
			}
		}
			
	}

	/**
	 * Takes effect only if called before show(), which applies the size once.
	 */
	public void setLayout(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Only the three DialogInterface button constants are accepted; any other id throws. The color
	 * is applied when the buttons are set up in show().
	 */
	public void setButtonTextColor(int buttonId, int color) {
		switch(buttonId) {
			case DialogInterface.BUTTON_POSITIVE:
				this.positiveTextColor = color;
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				this.negativeTextColor = color;
				break;
			case DialogInterface.BUTTON_NEUTRAL:
				this.neutralTextColor = color;
				break;
			default:
				throw new IllegalArgumentException("Button does not exist");
		}
	}

	/**
	 * An explicit Message wins over the listener. Otherwise the listener becomes a handler message
	 * with what set to whichButton and obj set to the listener, which is the shape DialogHandler
	 * dispatches on. Null or empty text leaves the button hidden.
	 */
	public void setButton(int whichButton, CharSequence text,DialogInterface.OnClickListener listener, Message msg) {
		if(msg == null && listener != null){
			msg = handler.obtainMessage(whichButton, listener);
		}
		switch(whichButton){
			case DialogInterface.BUTTON_POSITIVE:
				positiveText = text;
				positiveMessage = msg;
				break;
			case DialogInterface.BUTTON_NEUTRAL:
				neutralText = text;
				neutralMessage = msg;
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				negativeText = text;
				negativeMessage = msg;
				break;
			default:
				throw new IllegalArgumentException("Button does not exist");
		}
	}

	/**
	 * A null drawable is recorded but never clears an image already shown.
	 */
	public void setIcon(Drawable icon) {
		this.icon = icon;
		if(null != iconView && this.icon != null) {
			iconView.setImageDrawable(icon);
		}
		
	}

	/**
	 * Also turns on the custom padding that setupViews applies to the custom frame.
	 */
	public void setCustomView(View view, int viewSpacingLeft,
			int viewSpacingTop, int viewSpacingRight, int viewSpacingBottom) {
		customView = view;
        hasCustomPadding = true;
        paddingLeft = viewSpacingLeft;
        paddingTop = viewSpacingTop;
        paddingRight = viewSpacingRight;
        paddingBottom = viewSpacingBottom;
	}

	public void setTitle(CharSequence title) {
		this.title = title;
		if(titleView != null) {
			titleView.setText(title);
		}
		
	}
	
	public void setTitleDividerVisible(boolean titleDividerVisible) {
		this.titleDividerVisible = titleDividerVisible;
	}

	/**
	 * Returns false before show(), when the scroll view has not been looked up yet.
	 */
	public boolean dispatchKeyDown(int keyCode, KeyEvent event) {
		return scrollView != null && scrollView.executeKeyEvent(event);
	}

	/**
	 * Resolves a theme attribute to its resource id; when the attribute is not resolved to a
	 * resource, the TypedValue keeps its resourceId of 0.
	 */
	public int resolveAttrResourceId(int iconAttr) {
		TypedValue out = new TypedValue();
		context.getTheme().resolveAttribute(iconAttr, out, true);
		return out.resourceId;
	}

	public void setCustomTitle(View view) {
		this.customTitleView = view;
	}

	public void setMessage(CharSequence message) {
		this.message = message;
		if(messageView != null) {
			messageView.setText(message);
		}		
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public boolean dispatchKeyUp(int keyCode, KeyEvent event) {
		return scrollView != null && scrollView.executeKeyEvent(event);
	}

	/**
	 * Returns null before show() has created the buttons, and for any id other than the three
	 * button constants.
	 */
	public Button getButton(int whichButton) {
		Button button = null;
		switch(whichButton){
		case DialogInterface.BUTTON_POSITIVE:
			button = positiveButton;
			break;
		case DialogInterface.BUTTON_NEUTRAL:
			button = neutralButton;
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			button = negativeButton;
			break;
		}
		return button;
	}

	public void setCustomViewWithoutPadding(View view) {
		customView = view;
		hasCustomPadding = false;
	}
	
	public void setHeaderView(View headerView) {
		this.headerView = headerView;
	}
}
