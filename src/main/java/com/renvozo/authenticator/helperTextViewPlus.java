package com.renvozo.authenticator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * This class extends {@code TextView} in order to add a function to set typeface from string.
 *
 */
public class helperTextViewPlus extends TextView {

    public helperTextViewPlus(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }

    public helperTextViewPlus(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    /**
     * This constructor skips applyAttributes, so the default typeface stays.
     */
    public helperTextViewPlus(final Context context) {
        super(context);
    }

    /**
     * Loads the font and applies it to this {@code TextView}
     *
     * @param context the current context
     * @param attrs {@code AttributeSet} containing specified font
     */
    private void applyAttributes(final Context context, final AttributeSet attrs) {
        TypedArray a;
        String fontName;

        a = context.obtainStyledAttributes(attrs, R.styleable.IW_FontAttrs);
        // The font name is null when the layout does not set it.
        fontName = a.getString(R.styleable.IW_FontAttrs_iwFont);
        loadTypeface(context, fontName);
        // The TypedArray must not be used after recycle.
        a.recycle();
    }

    /**
     * Loads the font according to the font name if it exists and setup the TextView.
     *
     * @param context the current context
     * @param fontName the font name
     * @return {@code true} if font is loaded, {@code false} otherwise
     */
    private boolean loadTypeface(final Context context, final String fontName) {
        Typeface tf;
        try {
            tf = Typeface.createFromAsset(context.getAssets(), fontName);
        } catch (Exception e) {
            UiFunctions.logException("TextView", "Could not get typeface: " + e.getMessage(), e);
            return false;
        }
        setTypeface(tf);
        return true;
    }
}
