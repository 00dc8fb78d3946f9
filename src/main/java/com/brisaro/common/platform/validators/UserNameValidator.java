/*
 * Accepts a name only when it is non-null and is 5 to 15 lowercase letters, digits, underscores or
 * hyphens.
 */
package com.brisaro.common.platform.validators;

public class UserNameValidator {

    private static final Validator userNameRule = new Validator("^[a-z0-9_-]{5,15}$");

    public static boolean isValid(String name) {
        return name != null && userNameRule.validate(name);
    }
}
