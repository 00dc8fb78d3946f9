package com.brisaro.standin;

import java.util.Date;

/** A private message between two players of the stand-in server. */
public class Message {

	public final long id;
	public final long from;
	public final long to;
	public final String text;
	public final Date date = new Date();
	public boolean read;

	public Message(long id, long from, long to, String text) {
		this.id = id;
		this.from = from;
		this.to = to;
		this.text = text;
	}

	/** The other player of the thread, seen from this player. */
	public long other(long playerId) {
		return from == playerId ? to : from;
	}
}
