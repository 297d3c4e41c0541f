package com.synovia.blackbird.printers;

import com.synovia.blackbird.dto.LpkPrintBarcode;
import com.synovia.blackbird.dto.LpkPrintPage;
import com.synovia.blackbird.dto.LpkPrintQRcode;
import com.synovia.blackbird.dto.LpkPrintSegment;
import com.synovia.blackbird.dto.LpkPrintText;

/**
 * The GP-3120TL speaks TSPL: the same template walk as the CPCL printers, each element as a TSPL
 * command (203 dpi, 8 dots to the millimetre).
 */
public class GP3120TLPrinter extends AbsCpclCommandPrinter implements IPrinter {

    @Override
    public void print(int startIndex, int endIndex, int goodsNum, int connType, String templateInstance) throws Exception {
        TemplatePrint(startIndex, endIndex, goodsNum, connType, templateInstance);
    }

    @Override
    protected void page(StringBuilder cmd, LpkPrintPage page) {
        cmd.append("SIZE " + page.getW() / 8 + " mm," + page.getH() / 8 + " mm\r\nGAP 2 mm,0 mm\r\nCLS\r\n");
    }

    /** The printer's Chinese font, scaled by xs (at least 1). */
    @Override
    protected void text(StringBuilder cmd, LpkPrintText text, String d) {
        int scale = Math.max(1, text.getXs());
        cmd.append("TEXT " + text.getX() + "," + text.getY() + ",\"TSS24.BF2\",0," + scale + "," + scale + "," + quote(d) + "\r\n");
    }

    @Override
    protected void line(StringBuilder cmd, LpkPrintSegment line) {
        cmd.append("BAR " + line.getX() + "," + line.getY() + "," + line.getW() + "," + line.getH() + "\r\n");
    }

    @Override
    protected void barcode(StringBuilder cmd, LpkPrintBarcode barcode, String d) {
        cmd.append("BARCODE " + barcode.getX() + "," + barcode.getY() + ",\"128\"," + barcode.getH() + ",0,0,"
                + barcode.getW() + "," + barcode.getW() + "," + quote(d) + "\r\n");
    }

    @Override
    protected void qrCode(StringBuilder cmd, LpkPrintQRcode qrCode, String d) {
        cmd.append("QRCODE " + qrCode.getX() + "," + qrCode.getY() + ",M," + qrCode.getU() + ",A,0," + quote(d) + "\r\n");
    }

    @Override
    protected void end(StringBuilder cmd) {
        cmd.append("PRINT 1\r\n");
    }

    /** A TSPL string: a quote inside it is written \["]. */
    private static String quote(String d) {
        return "\"" + d.replace("\"", "\\[\"]") + "\"";
    }
}
