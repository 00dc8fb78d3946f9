/*
 * Names the REST path segments; a '$' in a segment stands for the current game and is filled in
 * from Constants.GAME_ID.
 */
package com.brisaro.common.platform;

public enum RestResource {
	
	ACCOUNT("account"), 
	
	/*
	 *  $ stands for game i.e. /games/$_details should be /games/poker_details for poker 
	 *  and /games/slots_details for slots    
	 */
	$_DETAILS("$_details"), 
	$_STATISTICS("$_statistics"), 
	$_TABLE_PLAYER("$_table_player"), 
	
	/**
	 * With the game set to SLOTS, the bare "$" resolves to "slots".
	 */
	$("$"),
	
	// games
	$_RANKING("$_ranking"), 
	$_VIRTUAL_GIFTS("$_virtual_gifts"), 
	
	POKER_TABLES("poker_tables"), 
	BACCARAT_TABLES("baccarat_tables"),
	ROULETTE_TABLES("roulette_tables"),
	ROULETTE_STRATEGY("strategy"),
	SLOTS_THEMES("slots_themes"),
	BLACKJACK_TABLES("blackjack_tables"),
	BLACKJACK_TOURNAMENT ("blackjack_tournament"),
	BLACKJACK_RANKING_OFFLINE ("blackjack_ranking_offline"),
	
	ANDROID_C2DM("android_c2dm"), 
	GENERAL_USER("general_user"), 
	GENERAL_USER_PROFILE("general_user_profile"), 
	
	PUBLISH("publish"), 
	REST_RESOURCE_ACCESS_CODE("access_code"), 
	// general
	GENERAL("general"), 
	// virtual goods
	VIRTUAL_GIFTS("virtual_gifts"),
	VIRTUAL_GIFTS_CATEGORY ("category_image"), 
	// store
	PAYPAL_PRICE_POINTS("paypal_price_points"), 
	GOOGLE_CHECKOUT("google_checkout"), 
	AMAZON_CHECKOUT("amazon_checkout"), 
	PLAYPHONE_CHECKOUT("playphone_checkout"), 
	IQ("iq"), 
	FORTUMO_CHECKOUT("fortumo_checkout"), 
	YCOINS_CHECKOUT("ycoins_checkout"),
	OFFER_WALL("offer_wall"), 
	BANNER("banner"), 
	
	FACEBO0OK ("facebook"),
	POPUP_ITEMS("popup_items"), 
	REWARDS("rewards"), 
	
	LEADERBOARD("leaderboard"),
	ACCESSORIES ("accessories"),
	
	LUCKY_WHEEL("lucky_wheel"),
	BONUS("bonus"),
	TANGO("tango"),
	COUPON("coupon"), 
	SCRATCH("scratch"), 
	SOCIAL_GIFT("social_gift"),
	
	POKER_TOURNAMENTS_SIT_N_GO("poker_tournaments_sit_n_go"),
	
	REPORT("report"),
	REST_RESOURCE_RSOURCES("resources");
	
	
	private final String resource;

	RestResource(String s) {
		this.resource = s;
	}

	/**
	 * Replaces every '$' with the lowercase name of the current game; for example, $_DETAILS with
	 * POKER gives "poker_details", and ROULLETE gives "roulette". Segments without '$' come back
	 * unchanged. Constants.GAME_ID must be set first, since switching on a null enum throws
	 * NullPointerException.
	 */
	public String getResource() {
		String gameResource;
		switch(Constants.GAME_ID){
		case BLACKJACK :
			gameResource = resource.replace("$","blackjack");
			break;
		case BACCARAT :
			gameResource = resource.replace("$","baccarat");
			break;
		case POKER :
			gameResource = resource.replace("$", "poker");
			break;
		case ROULLETE :
			gameResource = resource.replace("$", "roulette");
			break;
		case SLOTS :
			gameResource = resource.replace("$", "slots");
			break;
		default :
			gameResource = resource;
		}
		return gameResource;
	}

}
