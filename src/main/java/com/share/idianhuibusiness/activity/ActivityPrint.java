/*
 * Previews one order's receipt and prints it on a Bluetooth printer. The order and its type come
 * from the intent, OrderPrint builds the preview and does the printing, and the PrintManager kept
 * on the application object owns the connection and reports state and messages to this screen's
 * handler. Bluetooth must be on before a manager is created: if it is off an enable request is
 * made, and its answer either creates the manager or closes the screen. Printing without a
 * connection opens the device list, and the chosen address is then connected. A print made while
 * connected also records the print on the server and broadcasts a refresh of the order list.
 */
package com.share.idianhuibusiness.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.share.idianhuibusiness.MyApplication;
import com.share.idianhuibusiness.R;
import com.share.idianhuibusiness.adh.services.OrderSvc;
import com.share.idianhuibusiness.logic.TitleActivity;
import com.share.idianhuibusiness.model.Order;
import com.share.idianhuibusiness.print.PrintManager;
import com.share.idianhuibusiness.util.OrderPrint;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_print)
public class ActivityPrint extends TitleActivity {
	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE = 1;
	/**
	 * Together with REQUEST_CONNECT_DEVICE, tells onActivityResult which request has answered.
	 */
	private static final int REQUEST_ENABLE_BT = 2;

	// Member fields
	private OrderPrint orderPrint;
	private Order order;
	/**
	 * Read from the intent with the field's own starting value as default, so a missing extra
	 * gives 0.
	 */
	private int orderType;

	private BluetoothAdapter bluetoothAdapter = null;

	public static final String INTENTKEY_ORDER_PRINTORDER = "intentkey_order_printorder";
	public static final String INTENTKEY_INT_ORDERTYPE = "INTENTKEY_INT_ORDERTYPE";

	@App
	MyApplication myApplication;
	@ViewById(R.id.print_txt_connectstatus)
	TextView txtConnectStatus;
	@ViewById(R.id.print_txt_preview)
	TextView txtPreview;
	@ViewById(R.id.print_img_qr)
	ImageView imgRr;
	@ViewById(R.id.print_btn_connect)
	Button btnConnect;
	@ViewById(R.id.print_btn_print)
	Button btnPrint;

	@AfterViews
	void onInit() {

		// Get the default local Bluetooth adapter
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// If Bluetooth is not enabled, request that it be enabled
		if (bluetoothAdapter.isEnabled() == false) {
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
		}

		// intent传值接收
		order = (Order) getIntent().getSerializableExtra(INTENTKEY_ORDER_PRINTORDER);
		// Passing orderType as the default keeps 0 when the caller sent no type.
		orderType = getIntent().getIntExtra(INTENTKEY_INT_ORDERTYPE, orderType);
		orderPrint = new OrderPrint(this, order, orderType);

		showTitleImgLeft();
		setTitleCenterTxt(R.string.title_printorder);

		// The manager may not exist on first entry. onStart creates it once Bluetooth is on. One
		// that exists reports to this screen from now on.
		if (myApplication.getPrintManager() != null) {
			myApplication.getPrintManager().setHandler(mHandler);
			showConnectStatusByState(myApplication.getPrintManager().getState());
		}
		// The preview joins the order's information with line breaks.
		txtPreview.setText(orderPrint.getInfoByOrder("\n"));

		// 隐藏二维码图片（高度置0）
		imgRr.setVisibility(View.VISIBLE);
		ViewGroup.LayoutParams para;
		para = imgRr.getLayoutParams();
		para.height = 0;
		imgRr.setLayoutParams(para);
	}

	/**
	 * Only a manager in STATE_NONE is started, so one that is listening, connecting or connected
	 * is left as it is.
	 */
	@Override
	public synchronized void onResume() {
		super.onResume();
		// 打印服务处于未启动状态（0）时启动服务
		if (myApplication.getPrintManager() != null
				&& myApplication.getPrintManager().getState() == PrintManager.STATE_NONE) {
			myApplication.getPrintManager().start();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// If BT is not on, request that it be enabled.
		if (!bluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
			// Otherwise, set up the print manager
		} else if (myApplication.getPrintManager() == null) {
			initBluetooth();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * A chosen device address is connected through the application's manager. If the enable
	 * request is refused, a toast is shown and the screen closes, since printing needs Bluetooth.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE:
			// When DeviceListActivity returns with a device to connect
			if (resultCode == Activity.RESULT_OK) {
				// Get the device MAC address
				String address = data.getExtras().getString(
						ActivityDeviceList.EXTRA_DEVICE_ADDRESS);
				if (address != null) {
					// Get the BLuetoothDevice object
					BluetoothDevice device = bluetoothAdapter
							.getRemoteDevice(address);
					// Attempt to connect to the device
					myApplication.getPrintManager().connect(device);
				}
			}
			break;
		case REQUEST_ENABLE_BT:
			// When the request to enable Bluetooth returns
			if (resultCode == Activity.RESULT_OK) {
				initBluetooth();
			} else {
				// User did not enable Bluetooth or an error occurred
				Toast.makeText(this, R.string.toast_notconnectedbluetootandfinish,
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	@Override
	public void onClickLeftImg() {
		super.onClickLeftImg();

		finish();
	}

	private void initBluetooth() {
		// Initialize the PrintManager to perform bluetooth connections, once: both enable
		// requests may answer
		if (myApplication.getPrintManager() == null)
			myApplication.setPrintManager(new PrintManager(myApplication, mHandler));
	}

	/**
	 * Maps a manager state to the status text, and for connected appends the stored device name;
	 * any other state value leaves the text unchanged.
	 */
	private void showConnectStatusByState(int state) {
		switch (state) {
		case PrintManager.STATE_CONNECTED:// 已连接
			txtConnectStatus.setText(R.string.print_txt_connected);
			txtConnectStatus.append(myApplication.getPrintManager()
					.getConnectedDeviceName());
			break;
		case PrintManager.STATE_CONNECTING:// 连接中
			txtConnectStatus.setText(R.string.print_txt_connecting);
			break;
		case PrintManager.STATE_LISTEN:
		case PrintManager.STATE_NONE:// 未连接
			txtConnectStatus.setText(R.string.print_txt_notconnected);
			break;
		}
	}

	// The Handler that gets information back from the PrintManager
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 4:// 设备名称
				// save the connected device's name
				String connectedDeviceName = msg.getData().getString(
						"device_name");
				Toast.makeText(getApplicationContext(),
						"连接到" + connectedDeviceName, Toast.LENGTH_SHORT)
						.show();
				myApplication.getPrintManager().setConnectedDeviceName(connectedDeviceName);
				break;
			case 1:// 状态变化
				int state = msg.arg1;
				showConnectStatusByState(state);
				break;
			case 5:// 提示信息
				Toast.makeText(getApplicationContext(),
						msg.getData().getString("Bluetooth_Toast"),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Without a connection the device list opens, and the user presses print again once connected;
	 * after a print, the count is posted and the list refresh is broadcast.
	 */
	@Click(R.id.print_btn_print)
	void printOrder() {
		if (myApplication.getPrintManager().getState() != PrintManager.STATE_CONNECTED) {
			Intent intentDeviceList = new Intent(this, ActivityDeviceList.class);
			startActivityForResult(intentDeviceList, REQUEST_CONNECT_DEVICE);
		} else {
			orderPrint.print();

			// 提交打印次数，需要更新intent上层订单单据
			setOrderPrintCountAsync();
		}
	}

	@Click(R.id.print_btn_connect)
	void getDeviceList() {
		Intent intentDeviceList = new Intent(this, ActivityDeviceList.class);
		startActivityForResult(intentDeviceList, REQUEST_CONNECT_DEVICE);
	}

	/**
	 * 手动发起打印后同步打印次数，并通知刷新订单列表
	 */
	@Background
	void setOrderPrintCountAsync() {
		// 手动调用打印接口
		OrderSvc.OrderPrint(myApplication, order.getID(), order.getCompanyId());

		// The refresh is posted whatever the service call did.
		refreshOrderPrintState();
	}

	@UiThread
	void refreshOrderPrintState() {
		// 发出通知，刷新订单列表状态
		Intent intentBroad = new Intent();
		intentBroad
				.setAction(ActivityFinishOrder.ACTION_FINISHORDER_AUTHCODE);
		intentBroad.putExtra(ActivityFinishOrder.INTENTKEY_STRING_TREEFUNNAME,
				getIntent().getStringExtra(
						ActivityFinishOrder.INTENTKEY_STRING_TREEFUNNAME));
		intentBroad.putExtra(ActivityFinishOrder.INTENTKEY_INT_ORDERSTATUSID, getIntent()
				.getIntExtra(ActivityFinishOrder.INTENTKEY_INT_ORDERSTATUSID, 0));
		sendBroadcast(intentBroad);
	}
}
