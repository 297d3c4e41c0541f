// Stand-in for the belnozo scanner SDK's ErrorManager (not served): turns a scanner error into the error
// number the SDK's calls return, logging it.
package com.belnozo.device;

import android.util.Log;

import com.belnozo.decode.DecodeException;

public class ErrorManager {

    public enum EMSingleton {
        INSTANCE;

        public static EMSingleton getInstance() {
            return INSTANCE;
        }

        public int throwException(DecodeException e) {
            Log.e("ErrorManager", String.valueOf(e.getMessage()));
            return e.error_number;
        }
    }
}
