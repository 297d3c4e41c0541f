/*
 * Placeholder tokens that the label printer replaces per index, e.g. #{labelNo} becomes the
 * six-digit label number.
 */
package com.synovia.blackbird.support;

public class SheetConstant {
    public static final String SPECIAL_INDEX = "#{index}";
    public static final String SPECIAL_INDEX_NAME = "#{indexName}";
    public static final String SPECIAL_LABEL_NO = "#{labelNo}";
    public static final String SPECIAL_SIGN = "#{###}";
    public static final String SPECIAL_BACK_SHEET_NO = "#{backSheetNo}";
    public static final String SPECIAL_APP_VERSION_NAME = "#{appVersionName}";
}
