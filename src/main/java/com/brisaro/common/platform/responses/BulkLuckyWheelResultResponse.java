package com.brisaro.common.platform.responses;

import java.util.List;

/**
 * The results of a lucky wheel spin request, one per spin asked for. The code is read with
 * LuckyWheelResultResponse.LuckyVerticalWheelSpinResponseCode.
 */
public class BulkLuckyWheelResultResponse {
    public int code;
    public List<LuckyWheelResultResponse> luckyWheelResultsResponse;
}
