/*
 * Copies a boxed Byte array into a primitive one, element by element.
 */
package com.synovia.blackbird.util;

public class ByteUtils {

    /**
     * Unboxes the array; null gives null.
     */
    public static byte[] toPrimitive(Byte[] array) {
        if (array == null) {
            return null;
        }
        byte[] result = new byte[array.length];
        for (int i = 0; i < array.length; i++) {
            // A null element fails to unbox and throws NullPointerException.
            result[i] = array[i];
        }
        return result;
    }
}
