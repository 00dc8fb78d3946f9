/*
 * Maps each game to the namespace string used for its Facebook requests.
 */
package com.brisaro.common.platform;

public enum FacebookNameSpaces{
	
	POKER("samplelivepoker"),
	ROULETTE("sampleliveroulette"), 
	BLACKJACK("sampleliveblackjack"),
	SLOTS("sampleliveslots"),
	BACCARAT("samplelivebaccarat");
	
	private final String namespace;       

	FacebookNameSpaces(String s) {
	    namespace = s;
	}

	/**
	 * Returning the namespace means string concatenation yields the namespace, not the constant
	 * name.
	 */
	public String toString(){
	   return this.namespace;
	}
	
	/**
	 * Each of the five GameId values maps to its matching namespace, with ROULLETE going to
	 * ROULETTE.
	 */
	public static CharSequence getStringForGame(GameId gameId) {
        switch (gameId) {
        case POKER:
        	return POKER.toString();
        case ROULLETE:
        	return ROULETTE.toString();
        case BLACKJACK:
        	return BLACKJACK.toString();
        case SLOTS:
        	return SLOTS.toString();
        case BACCARAT:
        	return BACCARAT.toString();
        default:
        	return "";
        }
    }
	
}
