package com.synovia.blackbird.print;

import com.synovia.blackbird.support.SheetConstant;

import java.util.HashMap;
import java.util.Map;

public class PrintConst {
    /** #{indexName}: the name of label copy i, "第一联" for 1 up to "第十联" for 10. */
    public static final Map<Integer, String> defaultUnionMap = new HashMap<>();

    static {
        String numbers = "一二三四五六七八九十";
        for (int i = 1; i <= numbers.length(); i++) {
            defaultUnionMap.put(i, "第" + numbers.charAt(i - 1) + "联");
        }
    }

    /** A barcode's or QR code's data for label i: #{labelNo} and #{backSheetNo}, as LPK130Printer fills them. */
    public static String fillCode(String d, int i, int goodsNum) {
        return d.replace(SheetConstant.SPECIAL_LABEL_NO, String.format("%03d", i) + String.format("%03d", goodsNum))
                .replace(SheetConstant.SPECIAL_BACK_SHEET_NO, String.format("%02d", i));
    }

    /** A text for label i, filled as LPK130Printer fills it (#{###} kept or cut by printRebates). */
    public static String fillText(String d, int i, int goodsNum, String printRebates) {
        d = d.replace(SheetConstant.SPECIAL_INDEX, i + "");
        if (d.contains(SheetConstant.SPECIAL_INDEX_NAME)) {
            d = d.replace(SheetConstant.SPECIAL_INDEX_NAME, defaultUnionMap.get(i));
        }
        if (d.contains(SheetConstant.SPECIAL_SIGN)) {
            if (printRebates != null && printRebates.contains("#" + i + "#")) {
                d = d.replace(SheetConstant.SPECIAL_SIGN, "");
            } else {
                d = d.substring(0, d.lastIndexOf(SheetConstant.SPECIAL_SIGN));
            }
        }
        return fillCode(d, i, goodsNum).replace(SheetConstant.SPECIAL_APP_VERSION_NAME, "2.0");
    }
}
