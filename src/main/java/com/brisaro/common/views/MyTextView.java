/*
 * Sets the text typeface from the application's shared fonts when the view is built. The two
 * constructors that take attributes read the MyButton styleable through applyTypeface. The
 * code-only constructor has no attributes, so it goes straight to the bold font.
 */
package com.brisaro.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brisaro.common.CommonApplication;

import com.brisaro.tango.slots.R;

/**
 * A TextView in the app's fonts, chosen like MyButton's: attribute type 0 gives the regular font,
 * anything else (and the default) the bold one.
 */
public class MyTextView extends TextView {

    public MyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The font lookup goes through CommonApplication.getInstance(), so it runs only outside
        // the layout editor.
        if (!isInEditMode())
            applyTypeface(context, attrs);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode())
            applyTypeface(context, attrs);
    }

    public MyTextView(Context context) {
        super(context);

        if (!isInEditMode())
            setTypeface(CommonApplication.getInstance().boldFont);
    }

    private void applyTypeface(Context context, AttributeSet attrs) {

        // The type value is read from MyButton's styleable, so a MyTextView in a layout uses the
        // same attribute name as a MyButton.
        final TypedArray props = context.obtainStyledAttributes(attrs, R.styleable.MyButton);
        int type = props.getInt(R.styleable.MyButton_type, 1);
        if (type == 0) {
            setTypeface(CommonApplication.getInstance().regularFont);
        } else {
            setTypeface(CommonApplication.getInstance().boldFont);
        }
        // This returns the TypedArray for reuse, so it must come after the last read from props.
        props.recycle();
    }
}
