/*
 * Shows a profile's slots statistics as two stacked text blocks, one for three-reel and one for
 * five-reel machines. setStatistics casts the response to StatisticsResponse_3, so any other
 * subtype throws ClassCastException. A missing three- or five-reel part leaves its block empty.
 * lines builds each block as a title followed by five labelled counts, one per line, with every
 * number passed through NumberFormatter.
 */
package com.brisaro.slots.views;

import android.content.Context;
import android.util.AttributeSet;

import com.brisaro.common.platform.responses.StatisticsResponse;
import com.brisaro.common.views.MyTextView;
import com.brisaro.common.views.StatisticsCommonView;
import com.brisaro.slots.responses.StatisticsResponse_3;
import com.brisaro.slots.responses.StatisticsThreeReelResponse;
import com.brisaro.slots.responses.StatisticsFiveReelResponse;

import unnamed.NumberFormatter;

/**
 * The slots statistics of a profile: spins and amounts for three-reel and five-reel machines.
 * Built by reflection through its only constructor, with (context, null).
 */
public class StatisticsSpecificView extends StatisticsCommonView {

	private final MyTextView threeReelText, fiveReelText;

	public StatisticsSpecificView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// These use MyTextView's code-only constructor, so both blocks get the bold font.
		threeReelText = new MyTextView(context);
		fiveReelText = new MyTextView(context);
		addView(threeReelText);
		addView(fiveReelText);
	}

	@Override
	public void setStatistics(StatisticsResponse statisticsResponse) {
		StatisticsResponse_3 statistics = (StatisticsResponse_3) statisticsResponse;
		StatisticsThreeReelResponse three = statistics.statisticsThreeReelResponse;
		StatisticsFiveReelResponse five = statistics.statisticsFiveReelResponse;
		threeReelText.setText(three == null ? "" : lines("3 reels", three.spinsPlayed, three.spinsWon, three.totalAmountBetted, three.totalAmountWon, three.totalAmountLost));
		fiveReelText.setText(five == null ? "" : lines("5 reels", five.spinsPlayed, five.spinsWon, five.totalAmountBetted, five.totalAmountWon, five.totalAmountLost));
	}

	/**
	 * The arguments are printed in the order given: played, won, bet, won, lost. Callers must pass
	 * the response fields in that order, since all five are plain longs.
	 */
	private static String lines(String title, long spinsPlayed, long spinsWon, long betted, long won, long lost) {
		return title
				+ "\nSpins played: " + NumberFormatter.format(spinsPlayed)
				+ "\nSpins won: " + NumberFormatter.format(spinsWon)
				+ "\nTotal bet: " + NumberFormatter.format(betted)
				+ "\nTotal won: " + NumberFormatter.format(won)
				+ "\nTotal lost: " + NumberFormatter.format(lost);
	}
}
