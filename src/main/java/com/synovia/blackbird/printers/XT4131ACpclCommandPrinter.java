/*
 * Printer for the XT4131A type that passes each print call through two forwarding methods to
 * AbsCpclCommandPrinter's TemplatePrint, adding no behaviour of its own; the CPCL output therefore
 * comes entirely from the parent class.
 */
package com.synovia.blackbird.printers;

public class XT4131ACpclCommandPrinter extends AbsCpclCommandPrinter implements IPrinter{

	/**
	 * 打印方法
	 * @param startIndex 从startIndex开始打印
	 * @param endIndex 打印到endIndex结束
	 * @throws Exception
	 */
	@Override
	public void print(int startIndex, int endIndex, int goodsNum, int connType, String templateInstance) throws Exception {
		XT4131ATemplatePrint(startIndex, endIndex, goodsNum,connType, templateInstance);
	}

	/**
	 * Calls the overridable TemplatePrint rather than super directly, so the override below sits
	 * on this path.
	 */
	private void XT4131ATemplatePrint(int startIndex, int endIndex, int goodsNum,int connType, String templateInstance) throws Exception {
		TemplatePrint(startIndex, endIndex, goodsNum,connType, templateInstance);
	}

	@Override
	protected void TemplatePrint(int startIndex, int endIndex, int goodsNum,int connType, String templateInstance) throws Exception {
		super.TemplatePrint(startIndex, endIndex, goodsNum, connType, templateInstance);
	}
}
