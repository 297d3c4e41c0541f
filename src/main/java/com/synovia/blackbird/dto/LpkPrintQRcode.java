package com.synovia.blackbird.dto;

/** A QR code: d its data, m model, u module size. Filled by fastjson from a print template. */
public class LpkPrintQRcode {
    private String d;
    private int m;
    private int u;
    private int x;
    private int y;

    public String getD() {
        return d;
    }

    public void setD(String d) {
        this.d = d;
    }

    public int getM() {
        return m;
    }

    public void setM(int m) {
        this.m = m;
    }

    public int getU() {
        return u;
    }

    public void setU(int u) {
        this.u = u;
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
}
