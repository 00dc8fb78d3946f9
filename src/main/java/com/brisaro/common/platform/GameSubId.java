/*
 * Lists the distribution variants of a game, each with a string sub-id from "0" to "9".
 */
package com.brisaro.common.platform;

public enum GameSubId {
	ABZORBA_ANDROID("0"), 
	ABZORBA_ANDROID_CLASSIC("1"), 
	ABZORBA_AMAZON("2"), 
	MOARBILE_CLASSIC("3"), 
	ABZORBA_AMAZON_PRO("4"), 
	TANGO("5"), 
	FORTUMO("6"), 
	INTERNET_Q("7"), 
	PLAYPHONE("8"),  
	YCOINS ("9");  

	private final String id;

	GameSubId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

}
