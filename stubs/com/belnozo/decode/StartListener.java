// Stand-in for the belnozo scanner SDK's StartListener (not served): told when the scanner started decoding.
package com.belnozo.decode;

public interface StartListener {
    void onScanStarted();
}
