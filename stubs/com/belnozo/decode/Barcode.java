// Stand-in for the belnozo scanner SDK's Barcode (not served): the result the service reports for one read.
package com.belnozo.decode;

public class Barcode implements DecodeResult {

    private final String text;

    public Barcode(String text, int symbology, byte[] rawData) {
        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }
}
