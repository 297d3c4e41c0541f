// Stand-in for the belnozo scanner SDK's DecodeException (not served): an unchecked error carrying its error number.
package com.belnozo.decode;

public class DecodeException extends RuntimeException {

    public int error_number;

    public DecodeException(String message) {
        super(message);
    }

    public DecodeException(String message, int errorNumber) {
        super(message);
        error_number = errorNumber;
    }
}
