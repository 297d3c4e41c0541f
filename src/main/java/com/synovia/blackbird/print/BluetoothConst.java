package com.synovia.blackbird.print;

import java.util.UUID;

public class BluetoothConst {
    // Serial Port Profile: the printers and the scale speak it over RFCOMM.
    public static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
}
