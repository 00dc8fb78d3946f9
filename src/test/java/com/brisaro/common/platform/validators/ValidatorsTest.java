/*
 * Feeds each static validator one accepted input and several rejected ones, null among them; no
 * device, server or shared state is involved.
 */
package com.brisaro.common.platform.validators;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules the login screen's sign-up, login and password reminder check before they send. */
public class ValidatorsTest {

	@Test
	public void userNameIsFiveToFifteenLowercaseLettersDigitsOrDashes() {
		assertTrue(UserNameValidator.isValid("player_1"));
		// Four letters is one short of the five-character minimum; the sixteen letters below are
		// one past fifteen.
		assertFalse(UserNameValidator.isValid("abcd"));
		assertFalse(UserNameValidator.isValid("abcdefghijklmnop"));
		assertFalse(UserNameValidator.isValid("Player1"));
		assertFalse(UserNameValidator.isValid(null));
	}

	@Test
	public void passwordIsFiveToFifteenCharactersWithoutSpaces() {
		assertTrue(PasswordValidator.isValid("Secret#1"));
		assertFalse(PasswordValidator.isValid("abcd"));
		// Nine characters pass on length alone, so only the space rejects it.
		assertFalse(PasswordValidator.isValid("two words"));
		assertFalse(PasswordValidator.isValid(null));
	}

	@Test
	public void emailNeedsAnAddressAndAHost() {
		assertTrue(EmailValidator.isValid("player@games.example"));
		assertFalse(EmailValidator.isValid("player.games.example"));
		assertFalse(EmailValidator.isValid("player@"));
		assertFalse(EmailValidator.isValid(null));
	}
}
