// Stand-in for the belnozo scanner SDK's DecodeResult (not served): a decoded barcode.
package com.belnozo.decode;

public interface DecodeResult {
    String getText();
}
