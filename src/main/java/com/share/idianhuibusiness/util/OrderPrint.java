/*
 * Builds a text receipt for one order and sends it to the Bluetooth printer that the application
 * holds. print gets the PrintManager from MyApplication and sends the text from getInfoByOrder. It
 * then requires three printer replies in turn, with a carriage-return command after the second and
 * third. It returns false when the printer is not connected or when any reply check fails.
 */
package com.share.idianhuibusiness.util;

import android.app.Activity;
import android.text.TextUtils;

import com.share.idianhuibusiness.MyApplication;
import com.share.idianhuibusiness.R;
import com.share.idianhuibusiness.adh.Enum.EnumPayWay;
import com.share.idianhuibusiness.adh.Enum.SellType;
import com.share.idianhuibusiness.model.Order;
import com.share.idianhuibusiness.model.OrderProduct;
import com.share.idianhuibusiness.print.BlueToothPrint;
import com.share.idianhuibusiness.print.PrintManager;

import java.text.SimpleDateFormat;

public class OrderPrint {
	private Activity activity;
	private Order order;
	private int orderType;

	public OrderPrint(Activity activity, Order order, int orderType) {
		this.activity = activity;
		this.order = order;
		this.orderType = orderType;
	}

	/**
	 * 默认打印订单方法
	 * 
	 * @return 是否打印成功
	 */
	public boolean print() {
		PrintManager printManager = ((MyApplication) activity.getApplication())
				.getPrintManager();
		BlueToothPrint blueToothPrint = new BlueToothPrint(printManager);
		if (null != printManager && null != blueToothPrint) {
			if (printManager.getState() == PrintManager.STATE_CONNECTED) {

				// An empty newLine means nothing is appended after the order code.
				String sendMsg = getInfoByOrder("");
				blueToothPrint.sendMessage(sendMsg);

				// Each isRecv check must pass in order; the first failure returns false before any
				// later command is sent.
				if (!blueToothPrint.isRecv(4500, "OK\r\n")) {
					return false;
				}
				if (!blueToothPrint.isRecv(6500, "OK\r\n")) {
					return false;
				}
				blueToothPrint.cmdCR();
				if (!blueToothPrint.isRecv(1500, "OK\r\n")) {
					return false;
				}
				blueToothPrint.cmdCR();

				return true;
			}
		}
		return false;
	}

	/**
	 * 根据order对象，产生需要打印的指令内容
	 * 
	 * @return
	 */
	public String getInfoByOrder(String newLine) {

		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String nowTime = formatter.format(System.currentTimeMillis());

		// The template gets nine values in this order: name, order-type label, code plus newLine,
		// buyer name, phone, pay-type label, address, add time and print time. Buyer tel falls
		// back to phone when it is empty. The two labels are picked from string arrays by each
		// enum's index.
		String printContent = String.format(
				activity.getString(R.string.print_format_printcontent),
				order.getName(),
				activity.getResources().getStringArray(R.array.order_type)[SellType
						.getEnumById(orderType).getIndex()],
				order.getOrderCode() + newLine, order.getBuyerUserName(),
				TextUtils.isEmpty(order.getBuyerTel()) ? order
						.getBuyerPhone() : order.getBuyerTel(),
				activity.getResources().getStringArray(R.array.pay_type)[EnumPayWay
						.getEnumById(order.getPayTypeId()).getIndex()], order
						.getBuyerAddress(), order.getAddtime(), nowTime);

		for (int i = 0; i < order.getShopOrder().size(); i++) {
			OrderProduct orderProduct = order.getShopOrder().get(i);
			String name = orderProduct.getProName();

			// One line is appended per product: price as two-place text, then quantity, name and
			// property value.
			printContent += String.format(activity
					.getString(R.string.print_format_product), String.format(

			"%.2f", orderProduct.getNowPrice()), orderProduct.getBuyNum(),
					name, orderProduct.getPropertyValue());
		}

		printContent += String.format(activity
				.getString(R.string.print_format_totalprice), String.format(
				"%.2f", order.getAccountPrice()));
		printContent += "\n\n\n";
		return printContent;
	}
}
