/*
 * Renders a JSON label template into LPK130 page commands once for each index from startIndex
 * through endIndex inclusive, and sends each page's bytes over Bluetooth. The template's content
 * object supplies the page size, lists of text, line, barcode and QR code elements, and an
 * optional setting object whose printRebates string decides which indices keep the text after the
 * #{###} marker. For each index, placeholders are substituted, every element's y is shifted up 48
 * points, and one reused command buffer is cleared, filled and output before sending. An empty
 * command buffer shows a toast and stops the loop.
 */
package com.synovia.blackbird.printers;

import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.synovia.blackbird.base.ApplicationExt;
import com.synovia.blackbird.dto.LpkPrintBarcode;
import com.synovia.blackbird.dto.LpkPrintPage;
import com.synovia.blackbird.dto.LpkPrintQRcode;
import com.synovia.blackbird.dto.LpkPrintSegment;
import com.synovia.blackbird.dto.LpkPrintText;
import com.synovia.blackbird.print.CommBluetooth;
import com.synovia.blackbird.print.LpkExtendCommand;
import com.synovia.blackbird.print.PrintConst;
import com.synovia.blackbird.support.SheetConstant;
import com.synovia.blackbird.util.ByteUtils;
import com.synovia.blackbird.util.StringUtil;

import java.util.List;
import java.util.Vector;

public class LPK130Printer implements IPrinter{

	/**
	 * 打印方法
	 * @param startIndex 从startIndex开始打印
	 * @param endIndex 打印到endIndex结束
	 * @throws Exception
	 */
	@Override
	public void print(int startIndex, int endIndex, int goodsNum, int connType, String templateInstance) throws Exception {
		LPK130TemplatePrint(startIndex, endIndex, goodsNum,connType, templateInstance);
	}

	/**
	 * The template must hold a content object, or the getString calls below fail; an element list
	 * absent from content comes back null, which the null checks before each loop allow for.
	 */
	private void LPK130TemplatePrint(int startIndex, int endIndex, int goodsNum,int connType, String templateInstance) throws Exception {
		JSONObject templateObj = JSON.parseObject(templateInstance);
		JSONObject contentObj = templateObj.getJSONObject("content");
		LpkPrintPage apiPrintPage = JSON.parseObject(contentObj.getString("page"),LpkPrintPage.class);
		List<LpkPrintText> apiPrintTextList = JSON.parseArray(contentObj.getString("text"),LpkPrintText.class);
		List<LpkPrintBarcode> apiPrintBarcodeList = JSON.parseArray(contentObj.getString("barcode"),LpkPrintBarcode.class);
		List<LpkPrintSegment> apiPrintSegmentList = JSON.parseArray(contentObj.getString("line"),LpkPrintSegment.class);
		List<LpkPrintQRcode> apiPrintQRCodeList = JSON.parseArray(contentObj.getString("QRCode"),LpkPrintQRcode.class);

		//-----------------------------------------------------------------
		String printRebates = null;
		// Without a setting object printRebates stays null, so text holding #{###} is cut at the
		// marker on every index.
		if (StringUtil.isNotEmpty(contentObj.getString("setting"))){
			JSONObject settingJSONObj = JSON.parseObject(contentObj.getString("setting"));
			printRebates = settingJSONObj.getString("printRebates");
		}

		// A single command object serves all pages; clsCommand at the top of each pass drops the
		// previous page's bytes so each write carries exactly one page.
		LpkExtendCommand lpkExtendCommand = new LpkExtendCommand();
		//--------LOOP PRINT PAGE------------------------------------------
		for(int i=startIndex;i<=endIndex;i++){
			lpkExtendCommand.clsCommand();//清除指令缓存
			lpkExtendCommand.PrinterWake();
			lpkExtendCommand.PrinterReset();
			lpkExtendCommand.FSCreatePage(apiPrintPage.getW(), apiPrintPage.getH());

			String indexStr = i+"";
			// Index and goods count are each zero-padded to three digits and joined, e.g. i=2,
			// goodsNum=15 gives "002015"; values above 999 widen their part.
			String labelNoStr = String.format("%03d", i)+String.format("%03d", goodsNum);
			// Two-digit padding, e.g. i=7 gives "07".
			String backSheetNoStr = String.format("%02d", i);

			if (apiPrintTextList!=null && apiPrintTextList.size()>0){
				for (LpkPrintText apiPrintText:apiPrintTextList){
					String printTextReal = apiPrintText.getD();
					if (printTextReal.contains(SheetConstant.SPECIAL_INDEX)) { //#{index}
						printTextReal = printTextReal.replace(SheetConstant.SPECIAL_INDEX,indexStr);
					}
					if (printTextReal.contains(SheetConstant.SPECIAL_INDEX_NAME)) {//#{indexName}
						printTextReal = printTextReal.replace(SheetConstant.SPECIAL_INDEX_NAME,PrintConst.defaultUnionMap.get(i));
					}
					if (printTextReal.contains(SheetConstant.SPECIAL_LABEL_NO)) {//#{labelNo}
						printTextReal = printTextReal.replace(SheetConstant.SPECIAL_LABEL_NO,labelNoStr);
					}
					// If printRebates contains "#i#" (e.g. "#1#3#" when i=3) only the marker is
					// removed; otherwise the text is cut at the last marker, dropping it and all
					// that follows.
					if (printTextReal.contains(SheetConstant.SPECIAL_SIGN)) {//"#{###}"
						if (printRebates!=null && printRebates.contains("#"+i+"#"))
							printTextReal = printTextReal.replace(SheetConstant.SPECIAL_SIGN,"");
						else
							printTextReal = printTextReal.substring(0, printTextReal.lastIndexOf(SheetConstant.SPECIAL_SIGN));
					}
					if (printTextReal.contains(SheetConstant.SPECIAL_BACK_SHEET_NO)){//#{backSheetNo}
						printTextReal = printTextReal.replace(SheetConstant.SPECIAL_BACK_SHEET_NO,backSheetNoStr);
					}
					if (printTextReal.contains(SheetConstant.SPECIAL_APP_VERSION_NAME)){//#{appVersionName}
						printTextReal = printTextReal.replace(SheetConstant.SPECIAL_APP_VERSION_NAME, "2.0");
					}
					int f = apiPrintText.getF();
					int xs = apiPrintText.getXs();
					int wSize = 0; int hSize = 0;
					// Font 55 takes priority over xs and sets width 16, height 0; an xs outside 1
					// to 3 leaves both at 0, the same as xs 1.
					if (f==55){//55码字体
						wSize = 16;
					}else if (xs==1){
						wSize = 0; hSize = 0;
					}else if (xs==2){
						wSize = 0; hSize = 10;
					}else if (xs==3){
						wSize = 34; hSize = 10;
					}
					// Y轴统一向上偏移48点
					lpkExtendCommand.FSAddText(apiPrintText.getX(), apiPrintText.getY()-48, wSize ,hSize, printTextReal);
				}
			}

			if (apiPrintSegmentList!=null && apiPrintSegmentList.size()>0){
				for (LpkPrintSegment apiPrintSegment:apiPrintSegmentList){
					// A segment starts at its top-left corner and is drawn along its longer side,
					// with the shorter side as the stroke width.
					int x1,y1,x2,y2;
					x1 = x2 = apiPrintSegment.getX();
					y1 = y2 = apiPrintSegment.getY();
					int w = apiPrintSegment.getW();
					int h = apiPrintSegment.getH();
					// 线宽取较短的一边
					int width;
					// Example: w=200, h=2 gives a line from (x,y) to (x+200,y) with width 2; a
					// square (w equal to h) counts as horizontal.
					if (w>=h){//宽度大于长度，表示横线
						x2 = x1+w; y2 = y1;
						width = h;
					}else{//竖线
						x2 = x1; y2 = y1+h;
						width = w;
					}
					lpkExtendCommand.FSAddSegment((byte)width,x1,y1-48,x2,y2-48);
				}
			}

			if (apiPrintBarcodeList!=null && apiPrintBarcodeList.size()>0){
				for (LpkPrintBarcode apiPrintBarcode:apiPrintBarcodeList){
					String printBarcodeReal = apiPrintBarcode.getD();
					if (printBarcodeReal.contains(SheetConstant.SPECIAL_LABEL_NO)) {//#{labelNo}
						printBarcodeReal = apiPrintBarcode.getD().replace(SheetConstant.SPECIAL_LABEL_NO,labelNoStr);
					}
					if (printBarcodeReal.contains(SheetConstant.SPECIAL_BACK_SHEET_NO)){//#{backSheetNo}
						printBarcodeReal = printBarcodeReal.replace(SheetConstant.SPECIAL_BACK_SHEET_NO,backSheetNoStr);
					}
					int x = apiPrintBarcode.getX();
					int y = apiPrintBarcode.getY()-48;
					int m = apiPrintBarcode.getM();
					int r = apiPrintBarcode.getR();
					int w = apiPrintBarcode.getW();
					int h = apiPrintBarcode.getH();
					// Module, rotation, width and height are cast to byte, so template values must
					// fit a byte to arrive unchanged.
					lpkExtendCommand.FSDrawCode128(x, y,(byte)m,(byte)r,(byte)w, (byte)h,printBarcodeReal);
				}
			}

			if (apiPrintQRCodeList!=null && apiPrintQRCodeList.size()>0){
				for (LpkPrintQRcode apiPrintQRCode:apiPrintQRCodeList){
					String printQRCodeReal = apiPrintQRCode.getD();
					if (printQRCodeReal.contains(SheetConstant.SPECIAL_LABEL_NO)) {//#{labelNo}
						printQRCodeReal = apiPrintQRCode.getD().replace(SheetConstant.SPECIAL_LABEL_NO,labelNoStr);
					}
					if (printQRCodeReal.contains(SheetConstant.SPECIAL_BACK_SHEET_NO)){//#{backSheetNo}
						printQRCodeReal = printQRCodeReal.replace(SheetConstant.SPECIAL_BACK_SHEET_NO,backSheetNoStr);
					}
					int m = apiPrintQRCode.getM();
					int u = apiPrintQRCode.getU();
					// Only m and u come from the template; the other two byte arguments are fixed
					// for every QR code.
					lpkExtendCommand.FSQRCode(apiPrintQRCode.getX(),apiPrintQRCode.getY()-48,(byte)m,       (byte)0,        (byte)2,    (byte)u,  		printQRCodeReal);
				}
			}
			lpkExtendCommand.FSOutputPage((byte)0x00);

			// The Vector of boxed Bytes is turned into a primitive array for the Bluetooth write
			// calls.
			Vector<Byte> dataVector = lpkExtendCommand.getCommand();
			Byte[] dataByte = dataVector.toArray(new Byte[dataVector.size()]);
			byte[] data = ByteUtils.toPrimitive(dataByte);
			// On empty data the loop ends; pages for earlier indices have already been sent and
			// are not undone.
			if (data==null || data.length==0) {
				Toast.makeText(ApplicationExt.getInstance().getApplicationContext(), "打印数据不正确！", Toast.LENGTH_LONG).show();
				break;
			}
			// connType 1 writes through the SPP channel; any other value uses the application's
			// chat service.
			if (connType==1)
				CommBluetooth.SPPWrite(data);
			else
				ApplicationExt.getInstance().getMBlueChatService().write(data);
		}
	}

}
