/*
 * An EditText whose three constructors pass straight to the superclass, plus a setHint overload
 * that sets the hint and its colour in one call.
 */
package com.brisaro.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class DialogEditText extends EditText {

    public DialogEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DialogEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogEditText(Context context) {
        super(context);
    }

    // Sets the hint text and the colour it is shown in.
    public void setHint(String hint, int hintColor) {
        // Resolves to the inherited one-argument setHint, not to this overload.
        setHint(hint);
        setHintTextColor(hintColor);
    }
}
