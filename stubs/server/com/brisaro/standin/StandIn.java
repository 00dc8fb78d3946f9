package com.brisaro.standin;

import java.io.IOException;

/** Builds the stand-in server with all its routes and starts it, with the time server beside it. */
public class StandIn {

	public final GameServer server = new GameServer();
	public final Players players = new Players();

	private StandIn() throws IOException {
	}

	public static StandIn start() throws IOException {
		StandIn standIn = new StandIn();
		new AccountRoutes(standIn.players).register(standIn.server);
		new ProfileRoutes(standIn.players, standIn.server.port()).register(standIn.server);
		standIn.server.start();
		TimeServer.start();
		return standIn;
	}
}
