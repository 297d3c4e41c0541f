// Stand-in for the belnozo scanner SDK's ReadListener (not served): told when a barcode was decoded.
package com.belnozo.decode;

public interface ReadListener {
    void onRead(DecodeResult result);
}
