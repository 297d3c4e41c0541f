package com.synovia.blackbird.print;

import java.nio.charset.Charset;
import java.util.Vector;

/**
 * Builds the LPK130's page commands. Each page command is 0x1A, a letter, its numbers (16-bit
 * little-endian, or single bytes where the parameter is a byte) and, for text, the GBK bytes
 * ended by 0x00.
 */
public class LpkExtendCommand {
    private static final Charset GBK = Charset.forName("GBK");
    private final Vector<Byte> command = new Vector<>();

    public void clsCommand() {
        command.clear();
    }

    public void PrinterWake() {
        add(0, 0, 0, 0, 0);
    }

    public void PrinterReset() {
        add(0x1B, 0x40);
    }

    public void FSCreatePage(int w, int h) {
        add(0x1A, 'P');
        word(w, h);
    }

    public void FSAddText(int x, int y, int wSize, int hSize, String text) {
        add(0x1A, 'T');
        word(x, y, wSize, hSize);
        text(text);
    }

    public void FSAddSegment(byte width, int x1, int y1, int x2, int y2) {
        add(0x1A, 'L', width);
        word(x1, y1, x2, y2);
    }

    public void FSDrawCode128(int x, int y, byte m, byte r, byte w, byte h, String text) {
        add(0x1A, 'B');
        word(x, y);
        add(m, r, w, h);
        text(text);
    }

    /** m model, r rotation, e error correction level, u module size. */
    public void FSQRCode(int x, int y, byte m, byte r, byte e, byte u, String text) {
        add(0x1A, 'Q');
        word(x, y);
        add(m, r, e, u);
        text(text);
    }

    /** Ends the page and prints it; mode 0 prints it as built. */
    public void FSOutputPage(byte mode) {
        add(0x1A, 'O', mode);
    }

    public Vector<Byte> getCommand() {
        return command;
    }

    private void add(int... bytes) {
        for (int b : bytes) {
            command.add((byte) b);
        }
    }

    private void word(int... values) {
        for (int v : values) {
            add(v, v >> 8);
        }
    }

    private void text(String text) {
        for (byte b : text.getBytes(GBK)) {
            command.add(b);
        }
        command.add((byte) 0);
    }
}
