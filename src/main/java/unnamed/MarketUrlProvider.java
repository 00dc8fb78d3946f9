/*
 * Returns the game market URL held in the application's cached main server response.
 */
package unnamed;

import com.brisaro.common.CommonApplication;

public class MarketUrlProvider {

    public static String getMarketUrl() {
        return CommonApplication.getInstance().mainResponse.game_market_url;
    }
}
