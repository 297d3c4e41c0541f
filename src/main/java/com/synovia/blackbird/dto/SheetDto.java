/*
 * Holds three values the page passes for a sheet: its number, a back sheet number and a goods
 * count. The count is an Integer, so a missing value stays null instead of becoming 0.
 */
package com.synovia.blackbird.dto;

/**
 * A sheet as the page passes it.
 */
public class SheetDto {

    private String sheetNo;
    private String backSheetNo;
    private Integer goodsNum;

    public String getSheetNo() {
        return sheetNo;
    }

    public void setSheetNo(String sheetNo) {
        this.sheetNo = sheetNo;
    }

    public String getBackSheetNo() {
        return backSheetNo;
    }

    public void setBackSheetNo(String backSheetNo) {
        this.backSheetNo = backSheetNo;
    }

    public Integer getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(Integer goodsNum) {
        this.goodsNum = goodsNum;
    }
}
