/*
 * ScrollView that reports each new vertical scroll offset to one optional listener set through
 * setCallbacks, after the superclass has handled the change.
 */
package com.brisaro.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

	public interface ScrollListener {
		void onScroll(int scrollY);
	}

	private ScrollListener callbacks;

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (callbacks != null) {
			callbacks.onScroll(t);
		}
	}

	/**
	 * Delegates unchanged but widens access from protected to public, so outside code can read the
	 * total scroll height.
	 */
	@Override
	public int computeVerticalScrollRange() {
		return super.computeVerticalScrollRange();
	}

	public void setCallbacks(ScrollListener listener) {
		callbacks = listener;
	}

}
