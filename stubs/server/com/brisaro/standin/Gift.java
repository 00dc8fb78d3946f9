package com.brisaro.standin;

import java.util.Date;

/** A social gift of chips from one player to another, on the stand-in server. */
public class Gift {

	public final long id;
	public final Player from;
	public final long chips;
	public final Date date = new Date();

	public Gift(long id, Player from, long chips) {
		this.id = id;
		this.from = from;
		this.chips = chips;
	}
}
