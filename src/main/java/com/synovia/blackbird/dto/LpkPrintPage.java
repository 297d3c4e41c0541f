package com.synovia.blackbird.dto;

/** The label page size in dots. Filled by fastjson from a print template. */
public class LpkPrintPage {
    private int w;
    private int h;

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }
}
