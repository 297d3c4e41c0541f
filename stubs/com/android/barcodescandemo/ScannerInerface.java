// Stand-in for the iData scanner SDK's ScannerInerface (not served): keeps the scanner's open state and
// output mode; the device's scanner itself sends each read as the android.intent.action.SCANRESULT
// broadcast that barcode.iDataReceiver reads.
package com.android.barcodescandemo;

import android.content.Context;

public class ScannerInerface {

    private final Context context;
    private boolean opened;
    private int outputMode;

    public ScannerInerface(Context context) {
        this.context = context;
    }

    public void open() {
        opened = true;
    }

    public void setOutputMode(int mode) {
        outputMode = mode;
    }
}
