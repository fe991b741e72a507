/*
 * Builds byte command sequences for a receipt printer and writes them over one of two transports,
 * chosen by connectType: the shared PrintManager or a PL2303 USB serial driver. Each cmd method
 * writes a fixed command prefix, sometimes followed by an argument byte, and the feed methods may
 * append a paper-detect command depending on the detectPaper profile. Callers that need an
 * acknowledgement pair a write with isRecv, which waits for an expected reply string. On the
 * PrintManager path this relies on pushCmd(byte[]) clearing PrintManager's reply state before each
 * write. printBitmap converts an image to a one-bit dot matrix and streams it in batches, waiting
 * for a reply after each.
 */
package com.share.idianhuibusiness.print;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import tw.com.prolific.driver.pl2303.PL2303Driver;

public class BlueToothPrint {
	private static final String TAG = BlueToothPrint.class.getSimpleName();

	public static final byte[] BYTES_CMD_INIT = new byte[] { (byte) 0x1b, (byte) 0x40 };
	public static final byte[] BYTES_CMD_DETECT_PAPER = new byte[] { (byte) 0x10, (byte) 0x04, (byte) 0x04 };
	public static final byte[] BYTES_CMD_CONSTRAST = new byte[] { (byte) 0x10, (byte) 0x05, (byte) 0x05 };
	public static final byte[] BYTES_CMD_LF = new byte[] { 0x0a };
	public static final byte[] BYTES_CMD_CR = new byte[] { 0x0d };
	public static final byte[] BYTES_CMD_FORWARD_N_POINT = new byte[] { (byte) 0x1b, (byte) 0x4a };
	public static final byte[] BYTES_CMD_FORWARD_N_LINE = new byte[] { (byte) 0x1b, (byte) 0x66, (byte) 0x01 };
	public static final byte[] BYTES_CMD_BACKWARD_N_POINT = new byte[] { (byte) 0x1b, (byte) 0x4b };
	public static final byte[] BYTES_CMD_ENABLE_UNDERLINE = new byte[] { (byte) 0x1b, (byte) 0x2b, (byte) 0x01 };
	public static final byte[] BYTES_CMD_DISABLE_UNDERLINE = new byte[] { (byte) 0x1b, (byte) 0x2b, (byte) 0x00 };
	public static final byte[] BYTES_CMD_LINESPACE = new byte[] { (byte) 0x1b, (byte) 0x31 };
	public static final byte[] BYTES_CMD_ENABLE_ANTI_WHITE = new byte[] { (byte) 0x1b, (byte) 0x69, (byte) 0x01 };
	public static final byte[] BYTES_CMD_DISABLE_ANTI_WHITE = new byte[] { (byte) 0x1b, (byte) 0x69, (byte) 0x00 };

	public static final byte[] BYTES_CMD_INCREASE_FONT_SIZE = new byte[] { (byte) 0x1b, (byte) 0x57 };
	public static final byte[] BYTES_CMD_INCREASE_FONT_HORIZONTAL_SIZE = new byte[] { (byte) 0x1b, (byte) 0x55 };
	public static final byte[] BYTES_CMD_INCREASE_FONT_VERTICAL_SIZE = new byte[] { (byte) 0x1b, (byte) 0x56 };
	public static final byte[] PRINT_BARCORD = new byte[] { (byte) 0x1E, (byte) 0x42 };

	public static final byte BYTE_RESPONE_HAS_PAPER = (byte) 0x00;
	public static final byte BYTE_RESPONE_NO_PAPER = (byte) 0x6c;
	public static final byte BYTE_RESPONE_4F = (byte) 0x4F;
	public static final byte BYTE_DEFAUTL_CONSTRAST = (byte) 0x08;
	public static final byte BYTE_DEFAUTL_FONT_SIZE = (byte) 0x1;
	public static final byte BYTE_DEFAUTL_LINESPACE = (byte) 3;

	public static enum PAPER_DETECT_PROFILE {
		EVERY_POINT_LINE, EVERY_LINE, NONE
	};

	private PL2303Driver driver;
	/**
	 * Chooses which feed commands append BYTES_CMD_DETECT_PAPER: EVERY_LINE adds it after cmdLF,
	 * cmdCR and cmdForwardLine, EVERY_POINT_LINE after cmdForward and cmdBackward, and NONE after
	 * neither.
	 */
	private PAPER_DETECT_PROFILE detectPaper = PAPER_DETECT_PROFILE.NONE;
	/**
	 * 0 routes writes and reply checks through printManager, 1 through driver; any other value
	 * makes pushCmd write nothing and isRecv return false.
	 */
	private int connectType = 0;
	private PrintManager printManager;

	public BlueToothPrint(PrintManager printManager) {
		this.printManager = printManager;
	}

	/**
	 * 发送空白行命令
	 */
	public void cmdLF() {
		pushCmd(BYTES_CMD_LF);
		if (PAPER_DETECT_PROFILE.EVERY_LINE.equals(detectPaper)) {
			pushCmd(BYTES_CMD_DETECT_PAPER);
		}
	}

	/**
	 * 发送回车命令
	 */
	public void cmdCR() {
		pushCmd(BYTES_CMD_CR);
		if (PAPER_DETECT_PROFILE.EVERY_LINE.equals(detectPaper)) {
			pushCmd(BYTES_CMD_DETECT_PAPER);
		}
	}

	/**
	 * 向前走纸n个点行
	 */
	public void cmdForward(byte n) {
		pushCmd(BYTES_CMD_FORWARD_N_POINT);
		// The argument byte goes out as its own one-byte write, which, unlike the array overload,
		// leaves printManager's reply state untouched.
		pushCmd(n);
		if (PAPER_DETECT_PROFILE.EVERY_POINT_LINE.equals(detectPaper)) {
			pushCmd(BYTES_CMD_DETECT_PAPER);
		}
	}

	/**
	 * 走纸n行
	 */
	public void cmdForwardLine(byte n) {
		pushCmd(BYTES_CMD_FORWARD_N_LINE);
		pushCmd(n);
		if (PAPER_DETECT_PROFILE.EVERY_LINE.equals(detectPaper)) {
			pushCmd(BYTES_CMD_DETECT_PAPER);
		}
	}

	/**
	 * 向后走纸n个点行
	 */
	public void cmdBackward(byte n) {
		pushCmd(BYTES_CMD_BACKWARD_N_POINT);
		pushCmd(n);
		if (PAPER_DETECT_PROFILE.EVERY_POINT_LINE.equals(detectPaper)) {
			pushCmd(BYTES_CMD_DETECT_PAPER);
		}
	}

	/**
	 * 打开下划线
	 */
	public void cmdEnableUnderLine() {
		pushCmd(BYTES_CMD_ENABLE_UNDERLINE);
	}

	/**
	 * 关闭下划线
	 */
	public void cmdDisableUnderLine() {
		pushCmd(BYTES_CMD_DISABLE_UNDERLINE);
	}

	/**
	 * 重置行距
	 */
	public void cmdLineSpace() {
		cmdLineSpace(BYTE_DEFAUTL_LINESPACE);
	}

	/**
	 * 设置行距
	 */
	public void cmdLineSpace(byte n) {
		pushCmd(BYTES_CMD_LINESPACE);
		pushCmd(n);
	}

	/**
	 * 打开反白打印功能
	 */
	public void cmdEnableAntiWhite() {
		pushCmd(BYTES_CMD_ENABLE_ANTI_WHITE);
	}

	/**
	 * 关闭反白打印功能
	 */
	public void cmdDisableAntiWhite() {
		pushCmd(BYTES_CMD_DISABLE_ANTI_WHITE);
	}

	/**
	 * 字体X轴方向放大n倍
	 */
	public void cmdIncreaseHorizontalFontSize(byte n) {
		pushCmd(BYTES_CMD_INCREASE_FONT_HORIZONTAL_SIZE);
		sendFontSize(n);
	}

	/**
	 * 字体Y轴方向放大n倍
	 */
	public void cmdIncreaseVerticalFontSize(byte n) {
		pushCmd(BYTES_CMD_INCREASE_FONT_VERTICAL_SIZE);
		sendFontSize(n);
	}

	/**
	 * 字体X轴、Y轴方向放大n倍
	 */
	public void cmdIncreaseFontSize(byte n) {
		// Prefix and n go out as one array, so n is not clamped to 1..6 as in the horizontal and
		// vertical variants; e.g. n=2 sends the two prefix bytes followed by 0x02.
		pushCmd(composite(BYTES_CMD_INCREASE_FONT_SIZE, n));
	}

	/**
	 * Returns a new array one byte longer than bytes with b appended; bytes itself is not changed.
	 */
	private byte[] composite(byte[] bytes, byte b) {
		byte[] rst = new byte[bytes.length + 1];
		System.arraycopy(bytes, 0, rst, 0, bytes.length);
		rst[bytes.length] = b;
		return rst;
	}

	/**
	 * 重置字体大小
	 */
	public void cmdResetFontSize() {
		cmdIncreaseFontSize(BYTE_DEFAUTL_FONT_SIZE);
	}

	private void sendFontSize(byte n) {
		pushCmd(restictFontSize(n));
	}

	/**
	 * Clamps to 1..6: 0 becomes 1, 9 becomes 6 and 3 stays 3; because byte is signed, values from
	 * 0x80 up count as negative and become 1.
	 */
	private byte restictFontSize(byte n) {
		if (n < 1)
			n = 1;
		if (n > 6)
			n = 6;
		return n;
	}

	/**
	 * 初始化打印机
	 */
	public void cmdInit() {
		pushCmd(BYTES_CMD_INIT);
	}

	/**
	 * 发送检测纸张信号
	 */
	public void cmdDetectPaper() {
		pushCmd(BYTES_CMD_DETECT_PAPER);
	}

	/**
	 * 设置打印浓度
	 */
	public void cmdContrast(byte n) {
		pushCmd(BYTES_CMD_CONSTRAST);
		pushCmd(n);
	}

	public void cmdContrast() {
		cmdContrast(BYTE_DEFAUTL_CONSTRAST);
	}

	public PAPER_DETECT_PROFILE getDetectPaper() {
		return detectPaper;
	}

	public void setDetectPaper(PAPER_DETECT_PROFILE detectPaper) {
		this.detectPaper = detectPaper;
	}

	/**
	 * Only logs; neither hook changes any printer or object state.
	 */
	public static void fireHasPaper() {
		Log.d(TAG, " has paper, go on");
	}

	public static void fireNoPaper() {
		Log.e(TAG, " no paper, TODO");
	}

	/**
	 * Prints a fixed sample page step by step; each step runs only when the previous one gets
	 * "OK\r\n" within its timeout in milliseconds, so the first missing reply silently ends the
	 * test.
	 */
	public void printTest() {
		String str = "产品名称:便携式蓝牙打印机\n产品型号:SP300系列\n通信接口:蓝牙/USB/RS232\n波 特 率:115200/可选\n设计生产:示例打印设备公司\n服务网址:www.printer.example \n";
		sendMessage(str);
		if (isRecv(3500, "OK\r\n")) {
			cmdForwardLine((byte) (1));
			if (isRecv(1500, "OK\r\n")) {
				str = "以下为测试内容:\n1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ,.;:\"?/"
						+ "<>{}[]~!@#$%^&*()_-+=|\n  蓝牙，是一种支持设备短距离通信（一般10m内）的无线电技术。能在包括移动电话、PDA、无线耳机、笔记本电脑、相关外设等众多设备之间进行无线信息交换。"
						+ "利用“蓝牙”技术，能够有效地简化移动通信终端设备之间的通信，也能够成功地简化设备与因特网Internet之间的通信，从而数据传输变得更加迅速高效，为无线通信拓宽道路。"
						+ "蓝牙采用分散式网络结构以及快跳频和短包技术，支持点对点及点对多点通信，工作在全球通用的2.4GHz ISM（即工业、科学、医学）频段。其数据速率为1Mbps。采用时分双工传输方案实现全双工传输。\n";
				sendMessage(str);
				if (isRecv(5500, "OK\r\n")) {
					cmdForwardLine((byte) (1));
					if (isRecv(1500, "OK\r\n")) {

						cmdIncreaseHorizontalFontSize((byte) (0x01));
						sendMessage("字符横向放大");
						if (isRecv(1500, "OK\r\n")) {
							cmdIncreaseVerticalFontSize((byte) (0x01));
							sendMessage("字符纵向放大");
							if (isRecv(1500, "OK\r\n")) {
								cmdIncreaseFontSize((byte) (0x01));
								sendMessage("字符横纵向放大");
								if (isRecv(1500, "OK\r\n")) {
									cmdIncreaseHorizontalFontSize((byte) (0x02));
									sendMessage("字符横向放大2倍");
									if (isRecv(1500, "OK\r\n")) {
										cmdIncreaseVerticalFontSize((byte) (0x02));
										sendMessage("字符纵向放大2倍");
										if (isRecv(1500, "OK\r\n")) {
											cmdIncreaseFontSize((byte) (0x02));
											sendMessage("字符横纵向放大2倍");
											if (isRecv(1500, "OK\r\n")) {

												sendMessage("打印条形码");
												if (isRecv(1000, "OK\r\n")) {
													// 条形码命令及数据，以换行结束
													pushCmd(new byte[] { 0x1e, 0x42, '4', 'P', '2', '0', 0x0d, '6', '9', '2',
															'8', '4', '2', '6', '4', '0', '0', '0', '6', '5', 0x0a });
													if (isRecv(2500, "OK\r\n")) {
														cmdForwardLine((byte) (1));
														isRecv(1500, "OK\r\n");
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 打印一维条形码
	 */
	public void printBarcode(byte type, byte hight, byte width, byte hri, byte[] barcode) {

		// Layout: the two PRINT_BARCORD bytes, then type, height, width, hri, the data length, the
		// data, and a closing 0x0A, hence length + 8; a 13-byte barcode gives a 21-byte command.
		byte[] send = new byte[barcode.length + 8];
		System.arraycopy(PRINT_BARCORD, 0, send, 0, PRINT_BARCORD.length);
		send[PRINT_BARCORD.length] = type;
		send[PRINT_BARCORD.length + 1] = hight;
		send[PRINT_BARCORD.length + 2] = width;
		send[PRINT_BARCORD.length + 3] = hri;
		// The length occupies one byte, so lengths above 255 keep only their low eight bits.
		send[PRINT_BARCORD.length + 4] = (byte) barcode.length;
		System.arraycopy(barcode, 0, send, PRINT_BARCORD.length + 5, barcode.length);
		send[send.length - 1] = 0x0A;
		pushCmd(send);
	}

	public void sendMessage(String message) {
		// An empty message writes nothing, not even the line feed.
		if (message.length() > 0) {
			byte[] send;
			try {
				send = message.getBytes("GB2312");
			} catch (UnsupportedEncodingException e) {
				// Falls back to the platform default charset if GB2312 is unsupported.
				send = message.getBytes();
			}
			pushCmd(send);
			// The line feed is a separate array write, so on the printManager path it clears the
			// reply state again, and a following isRecv waits for a reply that comes after the
			// feed.
			pushCmd(BYTES_CMD_LF);
		}
	}

	/**
	 * 将图片缩放到376点宽，转为单色点阵后打印
	 */
	public void printBitmap(Bitmap bmp) {
		bmp.prepareToDraw();
		// 缩放
		float scale = 376.0F / bmp.getWidth();
		Bitmap scaled = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * scale),
				(int) (bmp.getHeight() * scale), false);
		Bitmap bitmap = scaled.copy(Bitmap.Config.ARGB_8888, true);
		bitmap.prepareToDraw();
		int c;
		byte gg, b, rr;
		int[] colors = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(colors, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		// One bit per pixel, with eight consecutive pixels packed per byte in row-major order; for
		// the 376-point width that is 47 bytes per row.
		byte[] res = new byte[bitmap.getWidth() / 8 * bitmap.getHeight()];
		for (int i = 0, ik = 0; i < res.length; i++, ik += 8) {
			byte ret = 0;
			for (int k = 0; k < 8; k++) {
				c = colors[ik + k];
				// Shifting one bit further and masking with 0x7f keeps the high seven bits of each
				// channel, so each channel is 0..127 and still rises with brightness. The weights
				// sum to 0.91, so grey ranges from 0 to about 115.6.
				rr = (byte) ((c >>> 17) & 0x7f);
				gg = (byte) ((c >>> 9) & 0x7f);
				b = (byte) ((c >>> 1) & 0x7f);

				double grey = rr * 0.3 + gg * 0.5 + b * 0.11;

				if (grey < 64) {
					// Dark pixels set their bit, with the leftmost pixel in the most significant
					// bit; black gives grey 0 and sets the bit, while white gives about 115.6 and
					// leaves it clear.
					ret = (byte) (ret | (1 << (7 - k)));
				}
			}
			res[i] = ret;
		}
		printBmpGrey(res, bitmap.getWidth(), bitmap.getHeight());
	}

	/**
	 * 每次最多发送20行点阵数据，等待打印机返回"m"后继续
	 */
	private void printBmpGrey(byte[] bytes, int w, int h) {

		// Header sent before each batch; byte 4 is overwritten with that batch's row count, and
		// the same array is reused for every batch.
		byte[] head = new byte[] { 0x1c, 0x39, 0x77, 0x01, 0x14, 0x00, 0x00 };
		byte[] BmpArr = new byte[1410];
		// Bytes per row, rounded up: 376 gives 47, and 380 would give 48.
		int Widthbyte = w / 8;
		if (w % 8 > 0)
			Widthbyte++;
		// The inner loop moves m on, row by row.
		for (int m = 0; m < h;) {
			int rows = 0;
			// Copies up to 20 rows into BmpArr at a fixed 47-byte stride; e.g. h=45 is sent as
			// batches of 20, 20 and 5 rows.
			for (int i = 0; i < 20; i++) {
				System.arraycopy(bytes, m * Widthbyte, BmpArr, i * 47, Widthbyte);
				m++;
				rows++;
				if (m >= h)
					break;
			}
			head[4] = (byte) rows;
			pushCmd(head);
			// Only the filled rows go out, rows × 47 bytes.
			byte[] chunk = new byte[rows * 47];
			System.arraycopy(BmpArr, 0, chunk, 0, rows * 47);
			pushCmd(chunk);
			pushCmd((byte) 0x0d);
			// Waits up to 2000 ms for "m" after each batch; if it does not arrive, the remaining
			// rows are not sent.
			if (isRecv(2000, "m") == false)
				return;
		}

	}

	/**
	 * 写入数据
	 *
	 * @param bytes
	 */
	public void pushCmd(byte[] bytes) {
		if (connectType == 0) {
			// Clears the previous reply before writing, so that isRecv compares only what arrives
			// after this command.
			printManager.BluetoothRecvBufLen = 0;
			printManager.returnStr = "";
			printManager.write(bytes);
		} else if (connectType == 1) {
			int res = driver.write(bytes);
			// A negative result from the driver is logged and the write is dropped.
			if (res < 0) {
				Log.d(TAG, "setup2: fail to controlTransfer: " + res);
				return;
			}
		}
	}

	/**
	 * 写入数据
	 *
	 * @param n
	 */
	public void pushCmd(byte n) {
		byte[] bytes = new byte[1];
		bytes[0] = n;
		if (connectType == 0) {
			printManager.write(bytes);
		} else if (connectType == 1) {
			driver.write(bytes);
		}
	}

	/**
	 * 判断数据的情况
	 *
	 * @param timeout
	 * @param str
	 * @return
	 */
	public boolean isRecv(long timeout, String str) {
		Date dt = new Date();
		Long time = dt.getTime();
		// Busy-polls printManager.returnStr until it equals str exactly or more than timeout
		// milliseconds have passed, then returns the final comparison.
		if (connectType == 0) {
			while (!printManager.returnStr.equals(str)) {
				Date dt1 = new Date();
				Long time1 = dt1.getTime();
				if (time1 - time > timeout)
					break;
			}
			return printManager.returnStr.equals(str);
		} else if (connectType == 1) {
			// The USB path reads at most twice: once, and once more only if the first read did not
			// match and the timeout has not yet passed, with no wait in between; a null read never
			// equals str.
			if (!str.equals(UsbUtil.readDataFromSerial(driver))) {
				Date dt1 = new Date();
				Long time1 = dt1.getTime();
				if (time1 - time <= timeout)
					return str.equals(UsbUtil.readDataFromSerial(driver));
			}
		}
		return false;
	}

}
