/*
 * Holds a dialog's builder fields and copies them into a DialogController in apply(). apply() must
 * run before the controller's show(), because the controller reads most values only while building
 * its views. A custom title view replaces every title and icon setting, and null or zero fields
 * are skipped so that the controller keeps its defaults.
 */
package com.baidu.androidstore.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DialogParams {
    public final Context context;
    public final LayoutInflater inflater;
    
    public CharSequence message;
    public CharSequence title;
    public Drawable icon;
    /**
     * The default of 0 is passed on by apply, so with no drawable the controller hides the icon; a
     * value below 0 skips that call and leaves the layout's icon.
     */
    public int iconId = 0;        
    public int iconAttr = 0; 
    
    public DialogInterface.OnKeyListener keyListener;

    public View view;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public CharSequence negativeText;
    public DialogInterface.OnClickListener negativeListener;
    public CharSequence neutralText;
    public DialogInterface.OnClickListener neutralListener;
    public boolean cancelable;
    public DialogInterface.OnCancelListener cancelListener;
    public DialogInterface.OnDismissListener dismissListener;

    public View customView;
    public boolean hasCustomPadding = false;
    public int paddingLeft, paddingTop, paddingRight, paddingBottom;
    public boolean created;
    public int alternateIconAttr = -1;
    
    public boolean cancelableOnTouchOutside = true;
    /**
     * Passed to the controller as the title divider flag, but only when a title is set.
     */
    public boolean flagged =  false; 
    
    public int positiveTextColor = 0, negativeTextColor = 0, neutralTextColor = 0;
    public int width = ViewGroup.LayoutParams.WRAP_CONTENT, height = ViewGroup.LayoutParams.WRAP_CONTENT;
    public View headerView;
    
    public DialogParams(Context context) {
        this.context = context;
        this.created = true;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    public void apply(DialogController dialog) {
        if (view != null) {
            dialog.setCustomTitle(view);
        } else {
        	if (title != null) {
        		dialog.setTitle(title);
        		dialog.setTitleDividerVisible(flagged);
        	}
            if (icon != null) {
                dialog.setIcon(icon);
            }
            if (iconId >= 0) {
                dialog.setIconId(iconId);
            }
            // A positive theme attribute is resolved afterwards and overrides iconId; an attribute
            // that resolves to 0 also hides the icon.
            if (iconAttr > 0) {
                dialog.setIconId(dialog.resolveAttrResourceId(iconAttr));
            }
        }
        
        if (message != null) {
            dialog.setMessage(message);
        }
        
        // Each listener travels with its text, and setButton wraps it into a handler message for
        // the controller.
        if (positiveText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText,
                    positiveListener, null);
        }
        if (negativeText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText,
                    negativeListener, null);
        }
        if (neutralText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, neutralText,
                    neutralListener, null);
        }
        if(positiveTextColor != 0) {
        	dialog.setButtonTextColor(DialogInterface.BUTTON_POSITIVE, positiveTextColor);
        }
        if(negativeTextColor != 0) {
        	dialog.setButtonTextColor(DialogInterface.BUTTON_NEGATIVE, negativeTextColor);
        }
        if(neutralTextColor != 0) {
        	dialog.setButtonTextColor(DialogInterface.BUTTON_NEUTRAL, neutralTextColor);
        }
        // Only true is forwarded; false leaves the controller's field at its own default.
        if (cancelable) {
            dialog.setCancelable(true);
        }
        if (headerView != null) {
        	dialog.setHeaderView(headerView);
        }
        // Always forwarded, so the WRAP_CONTENT defaults reach the window even when unchanged.
        dialog.setLayout(width, height);
        
        // hasCustomPadding picks between the padded and the unpadded setter.
        if (customView != null) {
            if (hasCustomPadding) {
                dialog.setCustomView(customView, paddingLeft, paddingTop, paddingRight,
                        paddingBottom);
            } else {
                dialog.setCustomViewWithoutPadding(customView);
            }
        }
    }
}
