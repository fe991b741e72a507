/*
 * Adapter that shows room orders in a list, one inflated row per order, with an optional status
 * panel and action buttons chosen from the order's status. Tapping confirm or cancel opens a
 * confirmation dialog. Accepting it stores the operation and order id in adapter fields and starts
 * a worker thread that calls OrderSvc. The worker posts the API code and message to mHandler,
 * which shows a toast and, on Code_OK, sends two refresh broadcasts. The finish button opens
 * ActivityFinishOrder_ with the order, and the phone icon opens a call dialog.
 */
package com.share.idianhuibusiness.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.share.idianhuibusiness.MyApplication;
import com.share.idianhuibusiness.R;
import com.share.idianhuibusiness.activity.ActivityFinishOrder;
import com.share.idianhuibusiness.activity.ActivityFinishOrder_;
import com.share.idianhuibusiness.activity.ActivityMain;
import com.share.idianhuibusiness.adh.Enum.EnumOrderOperation;
import com.share.idianhuibusiness.adh.Enum.EnumOrderStatus;
import com.share.idianhuibusiness.adh.Enum.SellType;
import com.share.idianhuibusiness.adh.helper.UIHelper;
import com.share.idianhuibusiness.adh.model.APIResult;
import com.share.idianhuibusiness.adh.services.OrderSvc;
import com.share.idianhuibusiness.model.OrderRoom;
import com.share.idianhuibusiness.util.Dialogs;

import java.util.List;

public class ListOrderRoomAdapter extends BaseAdapter {

	private Context context;

	private List<OrderRoom> listOrderRoom;
	private MyApplication mAppContext;

	/**
	 * Read in showViewContent to show or hide llStatus together with its type and status labels.
	 */
	private boolean isShowStatus;// 是否显示状态，以及状态操作内容

	/**
	 * Never reassigned in this class, so every row's type label and every confirm or cancel
	 * request use the Taiwan id.
	 */
	private int sellTypeId = SellType.Taiwan.getId();
	/**
	 * Holds the most recent worker so getDataAsync can interrupt it before starting another.
	 */
	private Thread mThreadLoadCategory = null;

	/**
	 * Set by the dialog listener and read by the worker thread's switch, so it must be assigned
	 * before getDataAsync runs.
	 */
	private EnumOrderOperation orderOperation;

	/**
	 * The list is cast without a check and kept by reference, so its elements must be OrderRoom
	 * and later changes to it show up in getCount and getView.
	 */
	public <O> ListOrderRoomAdapter(Context context, List<O> listOrderRoom,
			boolean isShowStatus, MyApplication appcontext) {
		this.context = context;
		this.listOrderRoom = (List<OrderRoom>) listOrderRoom;
		this.isShowStatus = isShowStatus;
		mAppContext = appcontext;
	}

	@Override
	public int getCount() {
		return listOrderRoom.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated only when there is no recycled view, and the looked-up child views are
		// cached in the row's tag for reuse.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = View.inflate(this.context,
					R.layout.item_list_orderroom, null);
			viewHolder = new ViewHolder();
			viewHolder.txtOrderCode = (TextView) convertView
					.findViewById(R.id.itemlist_orderroom_txt_ordercode);
			viewHolder.txtArriveTime = (TextView) convertView
					.findViewById(R.id.itemlist_orderroom_txt_arrivetime);
			viewHolder.txtPeopleCount = (TextView) convertView
					.findViewById(R.id.itemlist_orderroom_txt_peoplecount);
			viewHolder.txtContactName = (TextView) convertView
					.findViewById(R.id.itemlist_orderroom_txt_contactname);
			viewHolder.txtContactPhone = (TextView) convertView
					.findViewById(R.id.itemlist_orderroom_txt_contactphone);
			viewHolder.txtReark = (TextView) convertView
					.findViewById(R.id.itemlist_orderroom_txt_remark);
			viewHolder.txtStatus = (TextView) convertView
					.findViewById(R.id.itemlist_orderroom_txt_status);
			viewHolder.txtType = (TextView) convertView
					.findViewById(R.id.itemlist_orderroom_txt_type);
			viewHolder.btnConfirm = (Button) convertView
					.findViewById(R.id.itemlist_orderroom_btn_confirm);
			viewHolder.btnFinish = (Button) convertView
					.findViewById(R.id.itemlist_orderroom_btn_finish);
			viewHolder.btnPrint = (Button) convertView
					.findViewById(R.id.itemlist_orderroom_btn_print);
			viewHolder.btnCancel = (Button) convertView
					.findViewById(R.id.itemlist_orderroom_btn_cancel);
			viewHolder.llStatus = (LinearLayout) convertView
					.findViewById(R.id.itemlist_orderroom_ll_status);
			viewHolder.imgCall = (ImageView) convertView
					.findViewById(R.id.itemlist_orderroom_img_call);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		OrderRoom orderRoom = listOrderRoom.get(position);

		// Both methods run on every bind because a recycled row still holds the previous order's
		// text and button visibility.
		showViewContent(orderRoom, viewHolder);
		showOperationByOrderStatus(orderRoom, viewHolder);

		// A new listener is attached on every bind so that a recycled row acts on the order it now
		// shows. All five views share one listener class, which dispatches on view id.
		viewHolder.btnConfirm
				.setOnClickListener(new OrderOperationOnClickListener(orderRoom));
		viewHolder.btnCancel
				.setOnClickListener(new OrderOperationOnClickListener(orderRoom));
		viewHolder.btnFinish
				.setOnClickListener(new OrderOperationOnClickListener(orderRoom));
		viewHolder.btnPrint
				.setOnClickListener(new OrderOperationOnClickListener(orderRoom));
		viewHolder.imgCall
				.setOnClickListener(new OrderOperationOnClickListener(orderRoom));

		return convertView;
	}

	private void showViewContent(OrderRoom orderRoom, ViewHolder viewHolder) {
		viewHolder.txtOrderCode.setText(orderRoom.getOrderCode());
		viewHolder.txtArriveTime.setText(orderRoom.getToStoreTime());
		viewHolder.txtPeopleCount.setText(String.valueOf(orderRoom
				.getPeopleNum()));
		viewHolder.txtContactName.setText(orderRoom.getUserName());
		viewHolder.txtContactPhone.setText(orderRoom.getPhone());
		viewHolder.txtReark.setText(orderRoom.getRemark());

		if (isShowStatus) {
			viewHolder.llStatus.setVisibility(View.VISIBLE);

			// The SellType index selects an entry in the order_type array, so the array needs at
			// least index + 1 entries.
			viewHolder.txtType.setText(this.context
					.getResources()
					.getStringArray(R.array.order_type)[SellType
					.getEnumById(sellTypeId).getIndex()]);

			// The status id maps to an EnumOrderStatus, and that enum's index selects the label in
			// order_state.
			viewHolder.txtStatus.setText(this.context
					.getResources()
					.getStringArray(R.array.order_state)[EnumOrderStatus
					.getEnumById(orderRoom.getStatus()).getIndex()]);
		} else {
			viewHolder.llStatus.setVisibility(View.GONE);
		}
	}

	private class OrderOperationOnClickListener implements View.OnClickListener {
		/**
		 * Holds the row's OrderRoom. Inside this class the name hides the adapter's
		 * EnumOrderOperation field of the same name.
		 */
		private OrderRoom orderOperation;

		public OrderOperationOnClickListener(OrderRoom orderOperation) {
			this.orderOperation = orderOperation;
		}

		@Override
		public void onClick(View v) {
			int vId = v.getId();
			switch (vId) {
			case R.id.itemlist_orderroom_img_call:
				Dialogs.showDialogCall(context, orderOperation.getPhone());
				break;
			// Confirm and cancel only open a dialog here. No request is sent until the dialog's
			// positive button is pressed.
			case R.id.itemlist_orderroom_btn_confirm:
				showDialogOperation(orderOperation,
						ListOrderRoomAdapter.this.context
								.getString(R.string.dialog_title_confirmorder),
						ListOrderRoomAdapter.this.context
								.getString(R.string.dialog_msg_confirmorder),
						EnumOrderOperation.Confirm);
				break;
			case R.id.itemlist_orderroom_btn_cancel:
				showDialogOperation(orderOperation,
						ListOrderRoomAdapter.this.context
								.getString(R.string.dialog_title_prompt),
						ListOrderRoomAdapter.this.context
								.getString(R.string.dialog_msg_cancelorder),
						EnumOrderOperation.Cancel);
				break;
			// Finish skips the dialog and passes the order itself as an extra, so OrderRoom must
			// be a type that putExtra accepts.
			case R.id.itemlist_orderroom_btn_finish:
				Intent intentFinish = new Intent(context,
						ActivityFinishOrder_.class);
				intentFinish.putExtra(ActivityFinishOrder.INTENTKEY_O_ORDER, orderOperation);
				context.startActivity(intentFinish);
				break;
			case R.id.itemlist_orderroom_btn_print:
				break;
			}
		}
	}

	/**
	 * Set together with orderOperation just before getDataAsync starts, and read from the worker
	 * thread.
	 */
	private String orderId = "";

	/**
	 * The positive button carries the order and operation in its listener. The negative button has
	 * no listener, so it only closes the dialog. Any exception while building or showing the
	 * dialog is logged and nothing is sent.
	 */
	private void showDialogOperation(OrderRoom orderOperation, String title,
			String msg, EnumOrderOperation operationCode) {
		try {
			new AlertDialog.Builder(this.context)
					.setTitle(title)
					.setMessage(msg)
					.setPositiveButton(
							this.context
									.getString(R.string.dialog_btn_confirm),
							new DialogOperationOperationOnClickListener(
									orderOperation, operationCode))
					.setNegativeButton(
							this.context.getString(R.string.dialog_btn_cancel),
							null).show();
		} catch (Exception e) {
			Log.e("showDialogOperation", e.toString());
		}
	}

	private class DialogOperationOperationOnClickListener implements
			DialogInterface.OnClickListener {
		private OrderRoom order;
		private EnumOrderOperation dialogOperationCode;

		public DialogOperationOperationOnClickListener(OrderRoom order,
				EnumOrderOperation dialogOperationCode) {
			this.order = order;
			this.dialogOperationCode = dialogOperationCode;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Copies the operation and order id into adapter fields because the worker reads those
			// fields, not parameters.
			if (null != dialogOperationCode) {
				orderOperation = dialogOperationCode;
				orderId = this.order.getID();
				getDataAsync();
			}
		}
	}

	/**
	 * All four buttons are hidden first, then shown by status. WaitingConfirm shows confirm and
	 * cancel, WaitingPayment shows cancel only, and any other status shows none. Finish and print
	 * are never made visible here.
	 */
	private void showOperationByOrderStatus(OrderRoom orderRoom,
			ViewHolder viewHolder) {
		viewHolder.btnConfirm.setVisibility(View.GONE);
		viewHolder.btnFinish.setVisibility(View.GONE);
		viewHolder.btnPrint.setVisibility(View.GONE);
		viewHolder.btnCancel.setVisibility(View.GONE);

		switch (EnumOrderStatus.getEnumById(orderRoom.getStatus())) {
		case WaitingConfirm:
			viewHolder.btnConfirm.setVisibility(View.VISIBLE);
			viewHolder.btnCancel.setVisibility(View.VISIBLE);
			break;
		case WaitingPayment:
			viewHolder.btnCancel.setVisibility(View.VISIBLE);
			break;
		case Cancel:
			// nothing to do
			break;
		default:
			break;
		}
	}

	/**
	 * Caches a row's child views so findViewById runs once per inflated row.
	 */
	static class ViewHolder {
		TextView txtOrderCode;
		TextView txtArriveTime;
		TextView txtPeopleCount;
		TextView txtContactName;
		TextView txtContactPhone;
		TextView txtReark;
		TextView txtStatus;
		TextView txtType;
		Button btnConfirm;
		Button btnFinish;
		Button btnPrint;
		Button btnCancel;
		LinearLayout llStatus;
		ImageView imgCall;
	}

	/**
	 * 使用Handler改变UI
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the looper that was current when the adapter was built, because the Handler
			// uses the no-argument constructor. msg.obj must be non-null for toString.
			UIHelper.ToastMessage(mAppContext, msg.obj.toString());
			// Only a Code_OK result sends the main-screen refresh broadcast and the finish-order
			// broadcast.
			if (msg.what == APIResult.Code_OK) {
				Intent broadcastRefreshSliding = new Intent(
						ActivityMain.ACTION_REFRESHSLIDING);
				context.sendBroadcast(broadcastRefreshSliding);

				Intent intentBroad = new Intent(ActivityFinishOrder.ACTION_FINISHORDER_AUTHCODE);
				context.sendBroadcast(intentBroad);
			}
		}
	};

	/**
	 * 提交订单操作
	 */
	private void getDataAsync() {
		try {
			// interrupt only sets the old thread's flag. If that thread is inside a blocking call,
			// it may still finish and post its own result.
			if (mThreadLoadCategory != null) {
				mThreadLoadCategory.interrupt();
				mThreadLoadCategory = null;
			}
			mThreadLoadCategory = new Thread() {
				@Override
				public void run() {
					// Starts from an empty APIResult so the default branch still reaches the code
					// that sends a message.
					APIResult<Boolean> result = new APIResult<Boolean>();
					Message msg = new Message();
					try {
						switch (orderOperation) {
						case Confirm:
							result = OrderSvc.OrderConfirm(mAppContext,
									orderId, sellTypeId);
							break;
						case Cancel:
							result = OrderSvc.OrderCancel(mAppContext, orderId,
									sellTypeId);
							break;
						default:
							break;
						}

						// Only the code and text go to the handler, so no view is touched from
						// this thread.
						msg.obj = result.getMsg();
						msg.what = result.getCode();
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						// Any failure in the service call is reported through the same handler
						// path with Code_Failed and a fixed failure text.
						result.setCode(APIResult.Code_Failed);
						msg.obj = "操作失败!";
						msg.what = result.getCode();
						mHandler.sendMessage(msg);
					}
				}
			};
			mThreadLoadCategory.start();
		} catch (Exception e) {
			mThreadLoadCategory.interrupt();
			Log.e("CategoryListInitPage", e.getMessage());
		}
	}

}
