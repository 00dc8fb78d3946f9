package com.brisaro.standin;

import java.util.ArrayList;
import java.util.List;

/** One player of the stand-in server, as it keeps it in memory. */
public class Player {

	public static final int GUEST = 0;
	public static final int FACEBOOK = 1;
	public static final int ABZORBA = 2;
	public static final int TANGO = 3;

	public final long id;
	public final String accessCode;
	/** The account kind, sent as user_type_int (the ids of the app's UserType). */
	public final int userType;
	/** The device of the last login. */
	public String udid;
	public String userName;
	public String email;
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
	public long hourlyBonusNextTime;
	public long hourlyBonusRowClaims;
	public long dailyBonusNextTime;
	public int luckyWheelBalance;
	public int scratchBalance;

	Player(long id, String accessCode, int userType) {
		this.id = id;
		this.accessCode = accessCode;
		this.userType = userType;
	}
}
