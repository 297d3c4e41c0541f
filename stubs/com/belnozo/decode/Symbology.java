// Stand-in for the belnozo scanner SDK's Symbology (not served): the barcode formats, each switched through
// its own scanner property (the IDs are this stand-in's own numbering).
package com.belnozo.decode;

public enum Symbology {
    EAN8(0x10000), EAN13(0x10001), UPCA(0x10002), UPCE(0x10003), CODE39(0x10004), CODE128(0x10005),
    INTERLEAVED25(0x10006), CODABAR(0x10007), QRCODE(0x10008), DATAMATRIX(0x10009), PDF417(0x1000A);

    private final int propertyID;

    Symbology(int propertyID) {
        this.propertyID = propertyID;
    }

    public int toPropertyID() {
        return propertyID;
    }
}
