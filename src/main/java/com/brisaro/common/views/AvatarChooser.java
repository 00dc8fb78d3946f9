package com.brisaro.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The scrolling row of avatar sets; the centred item is the selected one.
 */
public class AvatarChooser extends Gallery {

	public AvatarChooser(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
