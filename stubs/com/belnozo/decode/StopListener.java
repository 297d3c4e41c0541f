// Stand-in for the belnozo scanner SDK's StopListener (not served): told when the scanner stopped decoding.
package com.belnozo.decode;

public interface StopListener {
    void onScanStopped();
}
