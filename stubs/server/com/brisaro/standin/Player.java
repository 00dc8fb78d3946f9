package com.brisaro.standin;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** One player of the stand-in server, as it keeps it in memory. */
public class Player {

	public static final int GUEST = 0;
	public static final int FACEBOOK = 1;
	public static final int ABZORBA = 2;
	public static final int TANGO = 3;

	public final long id;
	public final String accessCode;
	/** The account kind, sent as user_type_int (the ids of the app's UserType). */
	public int userType;
	/** The device of the last login. */
	public String udid;
	public String userName;
	public String email;
	public boolean unsubscribeFromEmails;
	public String password;
	public String name;
	public int level = 1;
	public float progress;
	public long chips;
	public long diamonds;
	public String picUrl;
	public int picVersion;
	public String facebookId;
	public String tangoId;
	public final List<Long> friends = new ArrayList<>();
	/** Players who asked this one for friendship. */
	public final List<Long> friendRequests = new ArrayList<>();
	public final List<Long> favorites = new ArrayList<>();
	/** The private messages this player sent or received, oldest first. */
	public final List<Message> messages = new ArrayList<>();
	/** Leaderboard points of this week and of the week before. */
	public long weekPoints;
	public long previousWeekPoints;
	/** Social gifts sent to this player, not collected yet. */
	public final List<Gift> gifts = new ArrayList<>();
	/** The Tango friends (Tango ids) this player invited, with the day of each invitation. */
	public final Map<String, Date> tangoInvitations = new LinkedHashMap<>();
	/** The invitations accepted since the last profile (InvitationAcceptedResponse). */
	public final List<Object> invitationsAccepted = new ArrayList<>();
	/** Players this one muted. */
	public final List<Long> muted = new ArrayList<>();
	/** The reasons other players gave when reporting this one. */
	public final List<String> reports = new ArrayList<>();
	/** The Facebook stories published for this player (SocialRoutes.publish). */
	public final List<String> stories = new ArrayList<>();
	public long hourlyBonusNextTime;
	public long hourlyBonusRowClaims;
	public long dailyBonusNextTime;
	public int luckyWheelBalance;
	public int scratchBalance;
	/** Whether the player gets ads: the banner, interstitials and the Tapdaq native ad. */
	public boolean adsOn;
	public long leaderboardPoints;
	/** 0 no update, 1 optional, 2 mandatory (update_version). */
	public int updateVersion;
	/** Banned until this time (ms); 0 when not banned. */
	public long bannedUntil;
	/** A popup (Popup id) and its text that the server shows the player once. */
	public int popup;
	public String popupText;
	/** The diamonds of the rewarded video on offer to the player; 0 when none. */
	public long videoReward;
	public final Set<Long> accessoriesPurchased = new HashSet<>();
	/** The accessories of the saved avatar; null until one is saved. */
	public List<Long> accessoriesSaved;

	Player(long id, String accessCode, int userType) {
		this.id = id;
		this.accessCode = accessCode;
		this.userType = userType;
	}
}
