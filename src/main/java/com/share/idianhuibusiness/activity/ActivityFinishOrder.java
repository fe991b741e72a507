/*
 * Shows one order's details and completes the order with a verification code typed by the user.
 * onInit reads the Order from the launching intent. It then fills the header, receiver contact,
 * pay way and total, and adds one inflated row per product. The confirm button sends the order id
 * and code to OrderSvc.OrderValidateComplete on a background thread, and the result comes back on
 * the UI thread. On success the activity sends a broadcast that echoes the caller's tree function
 * name and status id, then closes.
 */
package com.share.idianhuibusiness.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.share.idianhuibusiness.MyApplication;
import com.share.idianhuibusiness.R;
import com.share.idianhuibusiness.adh.Enum.EnumPayWay;
import com.share.idianhuibusiness.adh.Enum.EnumProductActive;
import com.share.idianhuibusiness.adh.helper.UIHelper;
import com.share.idianhuibusiness.adh.model.APIResult;
import com.share.idianhuibusiness.adh.services.OrderSvc;
import com.share.idianhuibusiness.logic.TitleActivity;
import com.share.idianhuibusiness.model.Order;
import com.share.idianhuibusiness.model.OrderProduct;
import com.share.idianhuibusiness.util.Dialogs;
import com.share.idianhuibusiness.util.FinalBitmapM;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_finishorder)
public class ActivityFinishOrder extends TitleActivity {
	// sender[订单状态变化]
	public static final String ACTION_FINISHORDER_AUTHCODE = "action_finishorder_authcode";// 验证成功广播
	/**
	 * Both values are read from the launching intent and copied unchanged into the success
	 * broadcast, so the caller decides what the receiver gets.
	 */
	public static final String INTENTKEY_STRING_TREEFUNNAME = "intentkey_string_treefunname";
	public static final String INTENTKEY_INT_ORDERSTATUSID = "intentkey_int_orderstatusid";

	// application
	@App
	MyApplication mAppContext;

	// data
	public static final String INTENTKEY_O_ORDER = "intentkey_o_order";// 订单
	public static final String INTENTKEY_BOOLEAN_ORDERSREFRESH = "intentkey_Boolean_ordersrefresh";// 订单列表是否需要刷新
	/**
	 * Set from the intent in onInit and dereferenced by the display, call and confirm paths, so
	 * the launching intent must carry INTENTKEY_O_ORDER.
	 */
	private Order order;
	private FinalBitmapM finalBitmapM;

	// layout[订单信息]
	@ViewById(R.id.finishorder_ll_ordernormal)
	LinearLayout llOrderInfoNormal;
	@ViewById(R.id.finishorder_order_txt_ordercode)
	TextView txtOrderCode;
	@ViewById(R.id.finishorder_order_txt_time)
	TextView txtOrderTime;
	@ViewById(R.id.finishorder_order_txt_receivername)
	TextView txtReceiverName;
	@ViewById(R.id.finishorder_order_txt_receiverphone)
	TextView txtReceiverPhone;
	@ViewById(R.id.finishorder_order_img_call)
	ImageView imgCall;
	@ViewById(R.id.finishorder_order_txt_receiveraddress)
	TextView txtReceiverAddress;// 地址
	@ViewById(R.id.finishorder_order_txt_payway)
	TextView txtPayWay; // 付款方式

	// layout[产品列表]
	@ViewById(R.id.finishorder_order_ll_products)
	LinearLayout llProducts;
	@ViewById(R.id.finishorder_order_txt_totalprice)
	TextView txtTotalPrice;

	// layout[验证码]
	@ViewById(R.id.finishorder_edt_authcode)
	EditText edtAuthCode;
	@ViewById(R.id.finishorder_btn_confirm)
	Button btnConfirm;

	@AfterViews
	void onInit() {
		// The order has to be read before showOrderViewContent runs, since every field shown comes
		// from it.
		order=(Order) getIntent().getSerializableExtra(INTENTKEY_O_ORDER);
		// Created before the content is shown because addShowProducts loads each product picture
		// through this loader.
		finalBitmapM=FinalBitmapM.createDefault(context);
		showOrderViewContent();

		setTitleCenterTxt(R.string.title_finishorder);
		showTitleImgLeft();
	}

	@Override
	public void onClickLeftImg() {
		super.onClickLeftImg();
		finish();
	}

	private void showOrderViewContent() {
		// 基本信息
		llOrderInfoNormal.setVisibility(View.VISIBLE);

		txtOrderCode.setText(order.getOrderCode());
		txtOrderTime.setText(order.getAddtime());

		txtReceiverName.setText(order.getBuyerUserName());
		// The landline number wins when it is non-empty; with an empty tel and a mobile "X" the
		// field shows "X". call() uses the same rule, so the displayed number is the one dialled.
		txtReceiverPhone
				.setText(TextUtils.isEmpty(order.getBuyerTel()) ? order
						.getBuyerPhone() : order.getBuyerTel());
		txtReceiverAddress.setText(order.getBuyerAddress());

		// The enum found for the order's pay type id supplies an index into the pay_type string
		// array, so that array's order must match the enum indexes.
		txtPayWay.setText(context.getResources().getStringArray(R.array.pay_type)[EnumPayWay.getEnumById(order.getPayTypeId()).getIndex()]);
		// An account price of 12.5 becomes "12.50", which is then placed into the format_price
		// string.
		txtTotalPrice.setText(String.format(
				context.getString(R.string.format_price),
				String.format("%.2f", order.getAccountPrice())));

		// 产品列表
		addShowProducts(order, llProducts);
	}

	// 显示订单中的产品
	private void addShowProducts(Order order, LinearLayout llProducts) {
		// Clearing first means a repeated call rebuilds the rows instead of appending duplicates.
		llProducts.removeAllViews();
		for (int i = 0; i < order.getShopOrder().size(); i++) {
			View rlOrderProduct = View.inflate(context,
					R.layout.view_orderproduct, null);
			// Each row is attached, then searched by id within itself, so the repeated child ids
			// of the rows never clash.
			llProducts.addView(rlOrderProduct);
			ImageView imgShow = (ImageView) rlOrderProduct
					.findViewById(R.id.rlorderproduct_img_show);
			ImageView imgGroupBuy = (ImageView) rlOrderProduct
					.findViewById(R.id.rlorderproduct_img_groupbuy);
			TextView txtName = (TextView) rlOrderProduct
					.findViewById(R.id.rlorderproduct_txt_name);
			TextView txtPrice = (TextView) rlOrderProduct
					.findViewById(R.id.rlorderproduct_txt_price);
			TextView txtCount = (TextView) rlOrderProduct
					.findViewById(R.id.rlorderproduct_txt_count);

			OrderProduct orderProduct = order.getShopOrder().get(i);
			// The picture address is a fixed image host prefix with the product's picture path
			// appended.
			finalBitmapM.display(imgShow, "http://img.storefront.example/"
					+ orderProduct.getProPic());
			// Only an active type that maps to an enum value gets a badge, and the badge uses that
			// value's icon; otherwise the badge is set GONE so it takes no space.
			if (EnumProductActive.getEnumById(orderProduct.getActiveType()) != null) {
				imgGroupBuy.setVisibility(View.VISIBLE);
				imgGroupBuy.setImageResource(EnumProductActive.getEnumById(
						orderProduct.getActiveType()).getIcon());
			} else {
				imgGroupBuy.setVisibility(View.GONE);
			}
			txtName.setText(orderProduct.getProName());
			txtPrice.setText(String.format(context.getResources().getString(
					R.string.format_price), String.format("%.2f",
					orderProduct.getNowPrice())));
			txtCount.setText(String.format(context.getResources().getString(
					R.string.orderlist_format_count), orderProduct.getBuyNum()));
		}
	}

	@Click(R.id.finishorder_order_img_call)
	void call() {
		Dialogs.showDialogCall(context,
				TextUtils.isEmpty(order.getBuyerTel()) ? order.getBuyerPhone()
						: order.getBuyerTel());
	}

	@Click(R.id.finishorder_btn_confirm)
	void orderConfirm() {
		String authcode = edtAuthCode.getText().toString();
		// An empty code is ignored without any message, and no request is made.
		if (!TextUtils.isEmpty(authcode)) {
			orderConfirmAsync(order.getID(), authcode);
		}
	}

	@Background
	void orderConfirmAsync(final String id, String authcode) {
		try {
			APIResult<Boolean> result = new APIResult<Boolean>();
			try {
				result = OrderSvc.OrderValidateComplete(mAppContext, id,authcode);
			} catch (Exception e) {
				result.setCode(APIResult.Code_Failed);
			}
			refreshOrderState(result);
		} catch (Exception e) {
		}
	}

	@UiThread
	void refreshOrderState(APIResult<Boolean> result) {
		if (result != null) {
			try {
				if (result.getCode() == APIResult.Code_OK) {
					// sender[订单状态变化]
					Intent intentBroad = new Intent();
					intentBroad.setAction(ACTION_FINISHORDER_AUTHCODE);
					intentBroad.putExtra(INTENTKEY_STRING_TREEFUNNAME, getIntent().getStringExtra(INTENTKEY_STRING_TREEFUNNAME));
					// Defaults to 0 when the caller did not supply a status id.
					intentBroad.putExtra(INTENTKEY_INT_ORDERSTATUSID, getIntent().getIntExtra(INTENTKEY_INT_ORDERSTATUSID, 0));
					sendBroadcast(intentBroad);

					finish();
				}
			} catch (Exception e) {
			}
			// Sits outside the success branch, so the server message is toasted on success as well
			// as on failure.
			UIHelper.ToastMessage(mAppContext, result.getMsg());
		}
	}

}
