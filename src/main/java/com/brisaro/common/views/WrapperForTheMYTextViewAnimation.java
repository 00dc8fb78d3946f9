/*
 * Shows one or two long values as formatted text in MyTextView widgets, keeping each value beside
 * its view so the getter returns what was last shown. Each setter stores the value and at once
 * rewrites the text through NumberFormatter, in money or plain number format depending on
 * useFormatMoney, which defaults to true.
 */
package com.brisaro.common.views;

import unnamed.NumberFormatter;

public class WrapperForTheMYTextViewAnimation
{
	private MyTextView tv1;
	private Long tv1Value;
	private MyTextView tv2;
	private Long tv2Value;
	private boolean useFormatMoney = true;

	public WrapperForTheMYTextViewAnimation(MyTextView tv1, MyTextView tv2)
	{
		this.tv1 = tv1;
		this.tv2 = tv2;
		tv1Value = 0l;
		tv2Value = 0l;
		setTv1Value(tv1Value);
		setTv2Value(tv2Value);
	}
	public WrapperForTheMYTextViewAnimation(MyTextView tv1, boolean useFormatMoney)
	{
		this.tv1 = tv1;
		// Assigned before the first setTv1Value so that even the initial zero is drawn in the
		// requested format.
		this.useFormatMoney = useFormatMoney;
		tv1Value = 0l;
		setTv1Value(tv1Value);
	}
	public WrapperForTheMYTextViewAnimation(MyTextView tv1, MyTextView tv2, boolean useFormatMoney)
	{
		this.tv1 = tv1;
		this.tv2 = tv2;
		this.useFormatMoney = useFormatMoney;
		tv1Value = 0l;
		tv2Value = 0l;
		setTv1Value(tv1Value);
		setTv2Value(tv2Value);
	}
	public WrapperForTheMYTextViewAnimation(MyTextView tv1)
	{
		this.tv1 = tv1;
		tv1Value = 0l;
		setTv1Value(tv1Value);

	}
	/**
	 * The value must be non-null, since longValue() is called on it.
	 */
	public void setTv1Value(Long tv1Value)
	{
		this.tv1Value = tv1Value;
		if(useFormatMoney)
			tv1.setText(NumberFormatter.formatMoney(tv1Value.longValue()));
		else
			tv1.setText(NumberFormatter.formatNumber(tv1Value.longValue()));
	}

	public Long getTv1Value()
	{
		return tv1Value;
	}

	public void setTv2Value(Long tv2Value)
	{
		this.tv2Value = tv2Value;
		if(useFormatMoney)
			tv2.setText(NumberFormatter.formatMoney(tv2Value.longValue()));
		else
			
			tv2.setText(NumberFormatter.formatNumber(tv2Value.longValue()));
	}

	public Long getTv2Value()
	{
		return tv2Value;
	}

	/**
	 * These strings match setTv1Value/getTv1Value and setTv2Value/getTv2Value by bean naming, so a
	 * lookup of the property by name reaches those accessors.
	 */
	public String getPropertyName1()
	{
		return "tv1Value";
	}
	public String getPropertyName2()
	{
		return "tv2Value";
	}
}
