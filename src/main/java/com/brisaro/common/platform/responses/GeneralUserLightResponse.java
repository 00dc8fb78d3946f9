/*
 * Holds a flat, mutable snapshot of one user's account data, mixing raw strings, ints, dates and
 * enum values. It can be filled at once through the full constructor, or created empty and filled
 * field by field. GeneralUserProfileResponse embeds it.
 */
package com.brisaro.common.platform.responses;

import com.brisaro.common.platform.responses.enumerations.OnOrOffStatus;
import com.brisaro.common.platform.responses.enumerations.Platform;
import com.brisaro.common.platform.responses.enumerations.Sex;

import java.util.Date;

/**
 * <p/>
 * The general user light response
 * <p/>
 */
@SuppressWarnings("unused")
public class GeneralUserLightResponse {
	public int code;
	public long id, location_id, diamonds, country_id;
	/**
	 * birthdate is kept as a String while date_reg and general_date_last_login are Date objects,
	 * so the two kinds of date need different handling.
	 */
	public String fname, lname, inapp_name, birthdate, user_status, user_description, games_flags, games_released_flags,
					email;

	public OnOrOffStatus pushNotificationStatus;

	public Sex sex;
	public Date date_reg, general_date_last_login;

	public Platform platform;

	/**
	 * user_type_int and avatar_type_int are stored as plain ints, and no enum conversion happens
	 * here.
	 */
	public int user_type_int;

	public int avatar_type_int, unsubscribe_from_emails;

	/**
	 * The parameter order differs from the field declaration order, and several long parameters
	 * sit close together, such as location_id, country_id and diamonds. Swapping two of them still
	 * compiles and silently stores the wrong values, so callers must match positions exactly.
	 */
	public GeneralUserLightResponse(final int code, final long id, final String fname, final String lname, final String inapp_name, final Sex sex, final String birthdate, final Date date_reg,
					final long location_id, final int user_type_int, final Date general_date_last_login, final String user_status, final String user_description,
					final long country_id,
					final long diamonds, final Platform platform, final String games_flags, final String games_released_flags, final int avatar_type_int, final String email,
					final int unsubscribe_from_emails, final OnOrOffStatus pushNotificationStatus) {
		this.code = code;
		this.id = id;
		this.fname = fname;
		this.lname = lname;
		this.inapp_name = inapp_name;
		this.sex = sex;
		this.birthdate = birthdate;
		this.date_reg = date_reg;
		this.location_id = location_id;
		this.user_type_int = user_type_int;
		this.general_date_last_login = general_date_last_login;
		this.user_status = user_status;
		this.user_description = user_description;
		this.country_id = country_id;
		this.diamonds = diamonds;
		this.platform = platform;
		this.games_flags = games_flags;
		this.games_released_flags = games_released_flags;
		this.avatar_type_int = avatar_type_int;
		this.unsubscribe_from_emails = unsubscribe_from_emails;
		this.email = email;
		this.pushNotificationStatus = pushNotificationStatus;
	}

	/**
	 * Leaves every field at its Java default, 0 for numbers and null for references, so callers
	 * must assign fields before reading them.
	 */
	public GeneralUserLightResponse() {
	}
}
