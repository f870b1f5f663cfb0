/*
 * Checks phone number format and password length for forms.
 */
package com.midanor.ermalu.utils;

public class FormValidation {

    /**
     * 以 1 开头的 11 位手机号码
     */
    public static boolean isMobile(String mobile) {
        // matches must fit the whole string: 11 digits starting with 1.
        return mobile.matches("1\\d{10}");
    }

    /**
     * 6 至 16 位密码
     */
    public static boolean isPassword(String password) {
        return password.length() >= 6 && password.length() <= 16;
    }
}
