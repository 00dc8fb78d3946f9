/*
 * Builds one shared server and player store, registers each route group on that server, then
 * starts it and the local SNTP responder.
 */
package com.brisaro.standin;

import java.io.IOException;

/** Builds the stand-in server with all its routes and starts it, with the time server beside it. */
public class StandIn {

	public final GameServer server = new GameServer();
	public final Players players = new Players();
	public final PushRoutes push = new PushRoutes();
	public final SeasonalRoutes seasonal = new SeasonalRoutes();

	private StandIn() throws IOException {
	}

	public static StandIn start() throws IOException {
		StandIn standIn = new StandIn();
		new AccountRoutes(standIn.players).register(standIn.server);
		new ProfileRoutes(standIn.players, standIn.server.port(), standIn.seasonal).register(standIn.server);
		new PurchaseRoutes(standIn.players).register(standIn.server);
		new BonusRoutes(standIn.players).register(standIn.server);
		new ScratchRoutes(standIn.players).register(standIn.server);
		new LuckyWheelRoutes(standIn.players).register(standIn.server);
		new AccessoryRoutes(standIn.players).register(standIn.server);
		new SettingsRoutes(standIn.players).register(standIn.server);
		new ThemeRoutes(standIn.players).register(standIn.server);
		new SocialRoutes(standIn.players).register(standIn.server);
		new GiftRoutes(standIn.players).register(standIn.server);
		standIn.push.register(standIn.server);
		standIn.seasonal.register(standIn.server);
		standIn.server.start();
		TimeServer.start();
		return standIn;
	}
}
