/*
 * Shared numeric result codes, preference key names, a camera request code and image compression
 * levels used across the app. Positive codes sit between 200 and 606; the negative ones run from
 * -994 to -999.
 */
package com.synovia.blackbird.support;

public class Constant {

    public static final int SUCCESS_OK = 200;
    public static final int ERROR_SESSION_TIMEOUT = 401;
    public static final int ERROR_LINE_CONFLICT = 404;

    /**
     * The 6xx values are not in numeric order; compare by constant, not by position.
     */
    public static final int ERROR_LOST = 606;// 丢失
    public static final int ERROR_FAILURE = 602;
    public static final int ERROR_REPEAT = 603;// 重复录入
    public static final int ERROR_NOT_READ = 601;// 未有读取

    /**
     * Negative codes cannot collide with the positive ones above; -999 is listed last but is the
     * lowest.
     */
    public static final int ERROR_BUSI = -998;
    public static final int ERROR_UNAUTHED = -997;
    public static final int ERROR_LOCAL = -996;
    public static final int ERROR_NET_UNENABLED = -995;
    public static final int ERROR_NO_RESULT = -994;
    public static final int ERROR_REMOTE = -999;

    /**
     * Names of stored settings, from login and sheet state to printer pairing, template and device
     * type.
     */
    public enum DataKey {
        apiUser,
        autoLogin,
        lastLoginName,
        lastNewSheet,
        lastApiSheetOperateResult,
        sheetNewMode,
        lastCheckUpdateDate,
        hasNewVersion,
        lastVersionName,
        ImageCompressRate,
        LineChangeMode,
        printBillSetting,
        printTemplateInstance,
        printLabelPairedDeviceAddress,
        printWaybillPairedDeviceAddress,
        printDeviceMode,
        printDeviceType,
        SheetFieldCustom,
    }

    public static final int CAMERA_WITH_DATA = 3023;

    /**
     * Three ascending levels, low 40 through high 80.
     */
    public static final int IMAGE_COMPRESS_LOW = 40;
    public static final int IMAGE_COMPRESS_MIDDLE = 60;
    public static final int IMAGE_COMPRESS_HIGH = 80;
}
