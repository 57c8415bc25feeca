/*
 * Masks phone and ID numbers for display by keeping a few leading and trailing characters. Null,
 * empty or short input is returned unchanged.
 */
package com.gc.savecert.utils;

import android.text.TextUtils;

/**
 * 手机号、身份证号脱敏显示。
 */
public class DigitUtil {

    /**
     * 13812341234 → 138****1234. Values shorter than 11 characters are returned as they are.
     */
    public static String phoneHide(String phone) {
        if (TextUtils.isEmpty(phone) || phone.length() < 11) {
            return phone;
        }
        // The last four characters are always kept, so a 13-character value shows its first three
        // characters, four stars and its last four, and drops the six in between.
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /**
     * Keeps the first 4 and last 4 characters and masks the rest with one '*' each, so an
     * 18-character number gives 1101**********1234. Values of 8 characters or less are returned
     * as they are.
     */
    public static String idCardHide(String idCard) {
        if (TextUtils.isEmpty(idCard) || idCard.length() <= 8) {
            return idCard;
        }
        StringBuilder sb = new StringBuilder(idCard.substring(0, 4));
        // The number of stars is the length minus 8, so a 9-character value gets one star.
        for (int i = 4; i < idCard.length() - 4; i++) {
            sb.append('*');
        }
        sb.append(idCard.substring(idCard.length() - 4));
        return sb.toString();
    }
}
