/*
 * Hands out one printer per device type string from a single shared factory, creating each lazily
 * on first request and caching it for later calls. Only the four type constants produce a printer;
 * any other type, null included, returns null and nothing is cached.
 */
package com.synovia.blackbird.printers;

import java.util.concurrent.ConcurrentHashMap;

public class PrinterFactory {

    // 客户端指定的打印机类型
    private static final String DEVICE_TYPE_GP3120TL = "GP3120TL";
    private static final String DEVICE_TYPE_HMZ3 = "HMZ3";
    private static final String DEVICE_TYPE_LPK130 = "LPK130";
    private static final String DEVICE_TYPE_ZICOX = "XT4131A";

    private static final PrinterFactory printerFactory = new PrinterFactory();

    /**
     * Holds one instance per type, so every caller asking for the same type shares it.
     */
    private ConcurrentHashMap<String, IPrinter> printers = new ConcurrentHashMap<>();

    private PrinterFactory() {

    }

    public static PrinterFactory getInstance() {
        return printerFactory;
    }

    public IPrinter getPrinter(String type) {
        // A null type skips the lookup because ConcurrentHashMap rejects null keys; createPrinter
        // then returns null, so nothing is stored.
        IPrinter currentPrinter = type == null ? null : printers.get(type);
        if (currentPrinter == null) {
            currentPrinter = printerFactory.createPrinter(type);
            if (currentPrinter != null) {
                printers.put(type, currentPrinter);
            }
        }
        return currentPrinter;

    }

    private IPrinter createPrinter(String type) {
        // Comparing constant.equals(type) lets a null type fall through to null without a
        // NullPointerException.
        return (DEVICE_TYPE_GP3120TL.equals(type))
                ? new GP3120TLPrinter()
                : (DEVICE_TYPE_HMZ3.equals(type)) ? new HMZ3CpclCommandPrinter()
                : (DEVICE_TYPE_LPK130.equals(type)) ? new LPK130Printer()
                : (DEVICE_TYPE_ZICOX.equals(type)) ? new XT4131ACpclCommandPrinter()
                : null;
    }
}
