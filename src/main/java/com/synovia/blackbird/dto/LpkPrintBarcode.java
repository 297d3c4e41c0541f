package com.synovia.blackbird.dto;

/** A Code 128 barcode: d its data, m mode, r ratio, w bar width, h height. Filled by fastjson from a print template. */
public class LpkPrintBarcode {
    private String d;
    private int x;
    private int y;
    private int m;
    private int r;
    private int w;
    private int h;

    public String getD() {
        return d;
    }

    public void setD(String d) {
        this.d = d;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getM() {
        return m;
    }

    public void setM(int m) {
        this.m = m;
    }

    public int getR() {
        return r;
    }

    public void setR(int r) {
        this.r = r;
    }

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
