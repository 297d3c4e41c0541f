// Stand-in for the belnozo scanner SDK's ConfigException (not served): a property error with its error number.
package com.belnozo.device.configuration;

import com.belnozo.decode.DecodeException;

public class ConfigException extends DecodeException {

    public ConfigException(String message, int errorNumber) {
        super(message, errorNumber);
    }
}
