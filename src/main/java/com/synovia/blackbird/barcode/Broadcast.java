package com.synovia.blackbird.barcode;

import android.content.Context;

/**
 * The kaicom scanner's settings channel: one per process, holding the application context.
 */
public class Broadcast {

    private static Broadcast instance;
    private final Context context;

    private Broadcast(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized Broadcast getInstance(Context context) {
        if (instance == null) {
            instance = new Broadcast(context);
        }
        return instance;
    }
}
