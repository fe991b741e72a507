/*
 * Static helpers for a PL2303 USB serial link: one ends the driver and the other reads whatever
 * the device returned as a string, and both accept a null driver.
 */
package com.share.idianhuibusiness.print;

import android.util.Log;

import tw.com.prolific.driver.pl2303.PL2303Driver;

public class UsbUtil {
	private static final String TAG = "USBUTIL";

	/**
	 * 关闭串口
	 */
	public static void closeUsbSerial(PL2303Driver pl2303Driver) {
		Log.d(TAG, "Enter  closeUsbSerial");
		if (pl2303Driver != null)
			pl2303Driver.end();
		Log.d(TAG, "Leave  closeUsbSerial");
	}

	/**
	 * 从USB设备读取数据
	 *
	 * @return 设备返回的数据，为null表示未读到数据
	 */
	public static String readDataFromSerial(PL2303Driver pl2303Driver) {

		// Stays null unless bytes arrive, so a disconnected driver, a failed read and an empty
		// read all return null.
		String strHex = null;
		byte[] rbuf = new byte[1024 * 4];// 每次最多读取4K数据
		StringBuffer sbHex = new StringBuffer();

		Log.d(TAG, "Enter readDataFromSerial");

		if (pl2303Driver != null && pl2303Driver.isConnected()) {

			int len = pl2303Driver.read(rbuf);
			if (len < 0) {
				Log.d(TAG, "Fail to bulkTransfer(read data)");
			} else {
				if (len > 0) {
					Log.d(TAG, "read len : " + len);
					for (int j = 0; j < len; j++) {
						// Maps each byte to the char with the same 0..255 value, so ASCII replies
						// such as "OK\r\n" compare equal directly.
						sbHex.append((char) (rbuf[j] & 0x000000FF));
					}
					return sbHex.toString();

				} else {
					Log.d(TAG, "read len : 0 ");
				}
			}
		}
		return strHex;
	}

}
