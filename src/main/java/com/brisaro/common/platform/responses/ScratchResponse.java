package com.brisaro.common.platform.responses;

import java.util.List;

/**
 * One scratch ticket: what it wins, what it almost wins, and the points shown on its areas.
 */
public class ScratchResponse {

	public long id, amount_won, amount_almost_won;
	public List<ScratchWinningPointResponse> scratchWinningPointsResponse;
}
