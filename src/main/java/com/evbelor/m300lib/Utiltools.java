/*
 * Static helpers for ASCII text and byte arrays. One checks that a string holds only letters,
 * digits and spaces. One sums a byte array. One joins two byte arrays into a new array, the first
 * followed by the second.
 */
package com.evbelor.m300lib;

public class Utiltools {

	// 判断字符串是不是数字 字母或者空格
	public static boolean StringNumberLetterBlank(String str) {
		// An empty string never enters the loop, so it returns this initial true.
		boolean temp = true;
		char xx;
		for (int i = 0; i < str.length(); i++) {
			xx = str.charAt(i);// 得到index位置的字符
			if ((xx >= 'A' && xx <= 'Z') || // 字母
					(xx >= 'a' && xx <= 'z') || // 字母
					(xx >= '0' && xx <= '9') || // 数字
					(xx == ' ')) // 空格
			{
				temp = true;
			} else {
				temp = false;
				break;
			}
		}
		return temp;
	}

	/**
	 * 字节数组多项相加
	 */
	public static int sumByte(byte[] bytes) {
		int sum = 0;
		for (int i = 0; i < bytes.length; i++) {
			// Each byte is added as a signed value, so {0x01, 0xFF} sums to 1 + (-1) = 0.
			sum += bytes[i];
		}
		return sum;
	}

	public static byte[] mergeData(byte[] data1, byte[] data2) {
		byte[] data3 = new byte[data1.length + data2.length];
		System.arraycopy(data1, 0, data3, 0, data1.length);
		System.arraycopy(data2, 0, data3, data1.length, data2.length);
		return data3;
	}

}
