// Stand-in for the belnozo scanner SDK's DeinitListener (not served): told when the scanner module finished shutting down.
package com.belnozo.decode;

public interface DeinitListener {
    void onScanDeinit();
}
