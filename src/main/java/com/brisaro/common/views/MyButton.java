/*
 * Button subclass that takes its typeface from the fonts held by the CommonApplication singleton,
 * choosing regular or bold from the custom "type" attribute of R.styleable.MyButton. Each
 * constructor skips font setup in edit mode (layout preview); the three constructors that take
 * attributes or a style go through applyTypeface, while the context-only one sets the bold font
 * directly.
 */
package com.brisaro.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.brisaro.common.CommonApplication;

import com.brisaro.tango.slots.R;

public class MyButton extends Button {

    public MyButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode())
            applyTypeface(context, attrs);
    }

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode())
            applyTypeface(context, attrs);
    }

    public MyButton(Context context, int style) {
        super(context, null, style);

        if (!isInEditMode())
            applyTypeface(context, null);
    }

    public MyButton(Context context) {
        super(context);

        if (!isInEditMode())
            setTypeface(CommonApplication.getInstance().boldFont);
    }

    // type 0 selects the regular font, anything else the bold one
    private void applyTypeface(Context context, AttributeSet attrs) {

        final TypedArray props = context.obtainStyledAttributes(attrs, R.styleable.MyButton);
        // The default of 1 (bold) also covers a null attribute set, as from the style-only
        // constructor, where no attribute is read.
        int type = 1;
        if (attrs != null) {
            type = props.getInt(R.styleable.MyButton_type, 1);
        }
        if (type == 0) {
            setTypeface(CommonApplication.getInstance().regularFont);
        } else if (type == 1) {
            setTypeface(CommonApplication.getInstance().boldFont);
        } else {
            setTypeface(CommonApplication.getInstance().boldFont);
        }
        // Recycling hands the TypedArray back to the framework pool, so it must come after the
        // last read from props.
        props.recycle();

    }
}
