/*
 * Runs print jobs. It looks up an IPrinter for the type through PrinterFactory and calls print
 * with the label range, goods count, connection type and template, turning any exception into a
 * failed RunResult. The list form decodes each item and runs the items in order, stopping at the
 * first failure.
 */
package com.synovia.blackbird.print;

import com.synovia.blackbird.printers.IPrinter;
import com.synovia.blackbird.printers.PrinterFactory;
import com.synovia.blackbird.support.Base64;
import com.synovia.blackbird.support.RunResult;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs a print job on the printer of the given type; printType is the connection (1 SPP, else
 * the chat service).
 */
public class PrintSheet {

    public RunResult requestCommands(String address, String type, int start, int end, int goodsAmount, int printType, String template) {
        IPrinter printer = PrinterFactory.getInstance().getPrinter(type);
        // An unknown printer type fails before anything is printed.
        if (printer == null) {
            return new RunResult(false, "不支持的打印机类型：" + type);
        }
        try {
            printer.print(start, end, goodsAmount, printType, template);
            return new RunResult(true, "");
        } catch (Exception e) {
            // The exception's message becomes the result text, and it may be null.
            return new RunResult(false, e.getMessage());
        }
    }

    /** Each item has the "print" handler's keys: start, end, goodsAmount and a Base64 template. */
    public RunResult requestCommands(String address, String type, int printType, JSONArray list) {
        try {
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                // Example: {"start":"1","end":"3","goodsAmount":"3","template":"<Base64>"} prints
                // labels 1 to 3. The numbers arrive as strings; text that is not a number throws
                // and is caught below. The decoded bytes become a String in the platform default
                // charset.
                RunResult result = requestCommands(address, type,
                        Integer.parseInt(item.getString("start")),
                        Integer.parseInt(item.getString("end")),
                        Integer.parseInt(item.getString("goodsAmount")), printType,
                        new String(Base64.decode(item.getString("template"))));
                // Items already printed stay printed; the rest are skipped.
                if (!result.isSuccess()) {
                    return result;
                }
            }
            return new RunResult(true, "");
        } catch (Exception e) {
            return new RunResult(false, e.getMessage());
        }
    }
}
