/*
 * Pairs a game server reply with a game mode in two mutable fields.
 */
package com.brisaro.common.platform.responses;

import com.brisaro.common.platform.responses.enumerations.GameMode;

public class OnlineUserInfoResponse {

    public GameServerResponse gameServerResponse;
    public GameMode gameMode;
}
