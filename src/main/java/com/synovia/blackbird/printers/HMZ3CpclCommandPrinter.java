package com.synovia.blackbird.printers;

/**
 * The HM-Z3 speaks CPCL: all output comes from AbsCpclCommandPrinter.TemplatePrint.
 */
public class HMZ3CpclCommandPrinter extends AbsCpclCommandPrinter implements IPrinter {

    @Override
    public void print(int startIndex, int endIndex, int goodsNum, int connType, String templateInstance) throws Exception {
        TemplatePrint(startIndex, endIndex, goodsNum, connType, templateInstance);
    }
}
