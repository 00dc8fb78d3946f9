package com.brisaro.common.platform.validators;

public class PasswordValidator {

    // 5 to 15 characters without spaces, the same length bounds as the user name.
    private static final Validator passwordRule = new Validator("^\\S{5,15}$");

    public static boolean isValid(String password) {
        return password != null && passwordRule.validate(password);
    }
}
