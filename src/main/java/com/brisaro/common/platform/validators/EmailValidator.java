package com.brisaro.common.platform.validators;

import android.util.Patterns;

public class EmailValidator {

    // The same address pattern the email dialog checks with.
    private static final Validator emailRule = new Validator(Patterns.EMAIL_ADDRESS.pattern());

    public static boolean isValid(String email) {
        return email != null && emailRule.validate(email);
    }
}
