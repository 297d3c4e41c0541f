/*
 * Signs a sheet by hashing three of its fields, joined with "|", into a fixed-width MD5 hex
 * string.
 */
package com.synovia.blackbird.util;

import com.synovia.blackbird.dto.SheetDto;

import java.math.BigInteger;
import java.security.MessageDigest;

public class SheetUtils {

    /**
     * Lower-case MD5 hex of sheetNo|backSheetNo|goodsNum (UTF-8).
     */
    public static String signSheetDto(SheetDto sheet) {
        String text = sheet.getSheetNo() + "|" + sheet.getBackSheetNo() + "|" + sheet.getGoodsNum();
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // Formatting the unsigned BigInteger with %032x keeps leading zeros, so the result is
            // always 32 characters even when the digest starts with a zero byte.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
