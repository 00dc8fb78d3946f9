package com.brisaro.standin;

import java.io.IOException;

/** Builds the stand-in server with all its routes and starts it. */
public class StandIn {

	public static GameServer start() throws IOException {
		GameServer server = new GameServer();
		Players players = new Players();
		new AccountRoutes(players).register(server);
		new ProfileRoutes(players, server.port()).register(server);
		server.start();
		return server;
	}
}
