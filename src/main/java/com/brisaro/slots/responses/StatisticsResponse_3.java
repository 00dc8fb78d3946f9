/*
 * Adds separate three-reel and five-reel statistics to the platform statistics response; both
 * start null.
 */
package com.brisaro.slots.responses;

import com.brisaro.common.platform.responses.StatisticsResponse;

public class StatisticsResponse_3 extends StatisticsResponse {

    public StatisticsThreeReelResponse statisticsThreeReelResponse;
    public StatisticsFiveReelResponse statisticsFiveReelResponse;

    public StatisticsResponse_3() {}
}
