package com.valtarix.fenrotra.utilities;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Checks for the contact details typed in the online request wizard.
 */
public class ValidationsUtils {

    /**
     * An Israeli mobile number written without dashes: 05 and eight more digits, e.g. "0501234567".
     */
    private static final Pattern MOBILE_PHONE_PATTERN = Pattern.compile("^05\\d{8}$");

    private ValidationsUtils() {
    }

    /**
     * True for a non-empty, well formed e-mail address ("name@example.co.il").
     */
    public static boolean validateEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        return Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * True for a mobile number that can receive SMS. The caller removes dashes first, so
     * "050-1234567" arrives as "0501234567".
     */
    public static boolean validatePhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        return MOBILE_PHONE_PATTERN.matcher(phone.trim()).matches();
    }
}
