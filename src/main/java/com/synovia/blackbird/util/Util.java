package com.synovia.blackbird.util;

import java.nio.charset.Charset;

public class Util {

    /**
     * The bytes read as ASCII text.
     */
    public static String byteASCIIstr(byte[] data) {
        return new String(data, Charset.forName("US-ASCII"));
    }
}
