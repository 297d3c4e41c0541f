// Stand-in for the belnozo scanner SDK's InitListener (not served): told when the scanner module finished starting.
package com.belnozo.decode;

public interface InitListener {
    void onScanInit();
}
