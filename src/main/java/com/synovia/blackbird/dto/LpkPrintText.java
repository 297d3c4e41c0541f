package com.synovia.blackbird.dto;

/** A text: d its words (placeholders filled per label), f font, xs scale, x and y. Filled by fastjson from a print template. */
public class LpkPrintText {
    private String d;
    private int f;
    private int xs;
    private int x;
    private int y;

    public String getD() {
        return d;
    }

    public void setD(String d) {
        this.d = d;
    }

    public int getF() {
        return f;
    }

    public void setF(int f) {
        this.f = f;
    }

    public int getXs() {
        return xs;
    }

    public void setXs(int xs) {
        this.xs = xs;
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
