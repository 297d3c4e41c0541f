// Stand-in for the yudianbank statistics SDK's StatisticManager (not served): keeps the events in memory, sends nothing.
package com.yudianbank.sdk.statistic;

import java.util.ArrayList;
import java.util.List;

public class StatisticManager {

    private static StatisticManager instance;
    private final List<String> events = new ArrayList<String>();

    public static synchronized StatisticManager getInstance() {
        if (instance == null) {
            instance = new StatisticManager();
        }
        return instance;
    }

    /**
     * Kept as "eid:data" (data as UTF-8 text, empty when null).
     */
    public synchronized void onEvent(int eid, byte[] data) {
        events.add(eid + ":" + (data == null ? "" : new String(data, java.nio.charset.Charset.forName("UTF-8"))));
    }

    /**
     * Kept as "eid:end".
     */
    public synchronized void onPageEndEvent(int eid) {
        events.add(eid + ":end");
    }
}
