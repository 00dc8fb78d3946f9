/*
 * Wraps one regular expression, compiled once in the constructor, and reports whether a whole
 * string matches it rather than just a part of it.
 */
package com.brisaro.common.platform.validators;

import java.util.regex.Pattern;

public class Validator
{

    private final Pattern pattern;

    public Validator(String pattern) {
        this.pattern = Pattern.compile(pattern);
    }

    public boolean validate(final String hex)
    {
        return pattern.matcher(hex).matches();

    }

}
