/*
 * Describes one game server: its id, address, port, game mode, networking kind and whether it is
 * the default. Every field is final and assigned once in the constructor.
 */
package com.brisaro.common.platform.responses;

import com.brisaro.common.platform.responses.enumerations.GameMode;
import com.brisaro.common.platform.responses.enumerations.Networking;

public class GameServerResponse {
	
	public GameServerResponse(int id, String ip, int port, GameMode gameMode, Networking networking, boolean is_default) {

		this.id = id;
		this.ip = ip;
		this.port = port;
		this.gameMode = gameMode;
		this.networking = networking;
		this.is_default = is_default;
	}


	public final int id, port;
	public final boolean is_default;
	public final String ip;	
	public final GameMode gameMode;
	public final Networking networking;
}
