/*
 * Base LinearLayout for statistics screens; each subclass decides how a StatisticsResponse is
 * shown by implementing setStatistics.
 */
package com.brisaro.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.brisaro.common.platform.responses.StatisticsResponse;

public abstract class StatisticsCommonView extends LinearLayout {

	public StatisticsCommonView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract void setStatistics(StatisticsResponse statisticsResponse);
}
