/*
 * Adds no behaviour of its own: each constructor only forwards to the matching TextView
 * constructor, so layouts can name this class and get a plain TextView.
 */
package com.lanrivan.medco.Controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The TextView the layouts use for labels and text links.
 */
public class ExtendedTextView extends TextView {

    public ExtendedTextView(Context context) {
        super(context);
    }

    public ExtendedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
