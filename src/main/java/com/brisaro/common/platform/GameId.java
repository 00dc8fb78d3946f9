/*
 * Lists the games with their string platform ids.
 */
package com.brisaro.common.platform;

public enum GameId {
	POKER("1"), 
	ROULLETE("2"), 
	SLOTS("3"), 
	BACCARAT("8"),
	BLACKJACK("9");

	private final String id;

	GameId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
	
	/**
	 * Uses only the argument, not this; for example BACCARAT's "8" parses to 8.
	 */
	public int getGameId(GameId gameId){
		return Integer.parseInt(gameId.getId());
	}

}
