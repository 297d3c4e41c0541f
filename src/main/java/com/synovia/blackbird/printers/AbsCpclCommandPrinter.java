/*
 * Turns a JSON label template into CPCL commands, one page per label index from startIndex to
 * endIndex inclusive. TemplatePrint parses the template's content once. For each index it builds
 * the page header, texts, lines, barcodes, QR codes and the FORM/PRINT tail through the protected
 * methods, which a subclass may override, and fills placeholders through PrintConst. It then
 * writes the GBK bytes through CommBluetooth or the application's chat service.
 */
package com.synovia.blackbird.printers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.synovia.blackbird.base.ApplicationExt;
import com.synovia.blackbird.dto.LpkPrintBarcode;
import com.synovia.blackbird.dto.LpkPrintPage;
import com.synovia.blackbird.dto.LpkPrintQRcode;
import com.synovia.blackbird.dto.LpkPrintSegment;
import com.synovia.blackbird.dto.LpkPrintText;
import com.synovia.blackbird.print.CommBluetooth;
import com.synovia.blackbird.print.PrintConst;
import com.synovia.blackbird.util.StringUtil;

import java.util.List;

/**
 * Prints LPK130Printer's template as CPCL text (GBK), one write per label. A subclass may put
 * each element in another command language.
 */
public abstract class AbsCpclCommandPrinter {

    /**
     * With connType 1, the SPP socket must already be open through OpenPrinter; otherwise the chat
     * service must be connected. A failed write throws and ends the run part way, and labels
     * already sent stay printed.
     */
    protected void TemplatePrint(int startIndex, int endIndex, int goodsNum, int connType, String templateInstance) throws Exception {
        // content carries the string fields page, text, barcode, line, QRCode and an optional
        // setting. Any of the lists may be null; each is checked before use below.
        JSONObject contentObj = JSON.parseObject(templateInstance).getJSONObject("content");
        LpkPrintPage page = JSON.parseObject(contentObj.getString("page"), LpkPrintPage.class);
        List<LpkPrintText> texts = JSON.parseArray(contentObj.getString("text"), LpkPrintText.class);
        List<LpkPrintBarcode> barcodes = JSON.parseArray(contentObj.getString("barcode"), LpkPrintBarcode.class);
        List<LpkPrintSegment> lines = JSON.parseArray(contentObj.getString("line"), LpkPrintSegment.class);
        List<LpkPrintQRcode> qrCodes = JSON.parseArray(contentObj.getString("QRCode"), LpkPrintQRcode.class);
        String printRebates = null;
        // Without a setting, printRebates stays null and fillText cuts each text at its last
        // #{###}.
        if (StringUtil.isNotEmpty(contentObj.getString("setting"))) {
            printRebates = JSON.parseObject(contentObj.getString("setting")).getString("printRebates");
        }
        // Example: startIndex 2 and endIndex 3 build two labels, filled with i = 2 and i = 3. If
        // startIndex is above endIndex, nothing prints.
        for (int i = startIndex; i <= endIndex; i++) {
            StringBuilder cmd = new StringBuilder();
            page(cmd, page);
            if (texts != null) {
                for (LpkPrintText text : texts) {
                    text(cmd, text, PrintConst.fillText(text.getD(), i, goodsNum, printRebates));
                }
            }
            if (lines != null) {
                for (LpkPrintSegment line : lines) {
                    line(cmd, line);
                }
            }
            if (barcodes != null) {
                for (LpkPrintBarcode barcode : barcodes) {
                    barcode(cmd, barcode, PrintConst.fillCode(barcode.getD(), i, goodsNum));
                }
            }
            if (qrCodes != null) {
                for (LpkPrintQRcode qrCode : qrCodes) {
                    qrCode(cmd, qrCode, PrintConst.fillCode(qrCode.getD(), i, goodsNum));
                }
            }
            end(cmd);
            // The whole label goes out in one write, encoded as GBK so Chinese text reaches the
            // printer as the printer expects it.
            byte[] data = cmd.toString().getBytes("GBK");
            if (connType == 1)
                CommBluetooth.SPPWrite(data);
            else
                ApplicationExt.getInstance().getMBlueChatService().write(data);
        }
    }

    protected void page(StringBuilder cmd, LpkPrintPage page) {
        // Example: w 576 and h 400 give "! 0 200 200 400 1" and "PAGE-WIDTH 576". The header sets
        // no offset, 200 dpi both ways, a height of 400 and one copy.
        cmd.append("! 0 200 200 " + page.getH() + " 1\r\nPAGE-WIDTH " + page.getW() + "\r\n");
    }

    /** CPCL's own font numbers (55 among them); xs is the magnification, 0 the printer's default. */
    protected void text(StringBuilder cmd, LpkPrintText text, String d) {
        // SETMAG stays in effect for later commands, so each text sets its own magnification.
        cmd.append("SETMAG " + text.getXs() + " " + text.getXs() + "\r\n");
        // Rotation is 0, and d comes last without quotes, running to the end of the line.
        cmd.append("TEXT " + text.getF() + " 0 " + text.getX() + " " + text.getY() + " " + d + "\r\n");
    }

    /** A line along the box's longer side, as thick as its shorter one. */
    protected void line(StringBuilder cmd, LpkPrintSegment line) {
        int x = line.getX(), y = line.getY(), w = line.getW(), h = line.getH();
        if (w >= h) {
            cmd.append("LINE " + x + " " + y + " " + (x + w) + " " + y + " " + h + "\r\n");
        } else {
            cmd.append("LINE " + x + " " + y + " " + x + " " + (y + h) + " " + w + "\r\n");
        }
    }

    protected void barcode(StringBuilder cmd, LpkPrintBarcode barcode, String d) {
        // The template's w and r go in as the CPCL narrow bar width and ratio, then height,
        // position and the filled data.
        cmd.append("BARCODE 128 " + barcode.getW() + " " + barcode.getR() + " " + barcode.getH() + " "
                + barcode.getX() + " " + barcode.getY() + " " + d + "\r\n");
    }

    protected void qrCode(StringBuilder cmd, LpkPrintQRcode qrCode, String d) {
        cmd.append("B QR " + qrCode.getX() + " " + qrCode.getY() + " M " + qrCode.getM() + " U " + qrCode.getU()
                + "\r\nMA," + d + "\r\nENDQR\r\n");
    }

    protected void end(StringBuilder cmd) {
        // FORM moves to the next label, and PRINT ends the page and prints it.
        cmd.append("FORM\r\nPRINT\r\n");
    }
}
