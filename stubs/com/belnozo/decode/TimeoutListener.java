// Stand-in for the belnozo scanner SDK's TimeoutListener (not served): told when a decoding session timed out.
package com.belnozo.decode;

public interface TimeoutListener {
    void onScanTimeout();
}
