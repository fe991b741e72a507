/*
 * An order search screen that starts with only the input row showing, then fetches one page of
 * matching orders on a background thread and shows them in a list under a header giving the
 * keyword and total count. The sell type from the intent picks both the list adapter and the
 * service call, so onInit must run before any fetch. The page, keyWord and listOrder fields are
 * shared by the search click, the list's refresh and load-more callbacks, the background fetch and
 * the UI-thread result handler. A broadcast from the finish-order screen triggers a list refresh.
 */
package com.share.idianhuibusiness.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velverel.xlistview.XListView;
import com.share.idianhuibusiness.MyApplication;
import com.share.idianhuibusiness.R;
import com.share.idianhuibusiness.adapter.ListOrderAdapter;
import com.share.idianhuibusiness.adapter.ListOrderRoomAdapter;
import com.share.idianhuibusiness.adh.Enum.SellType;
import com.share.idianhuibusiness.adh.model.OrderList;
import com.share.idianhuibusiness.adh.services.OrderSvc;
import com.share.idianhuibusiness.logic.TitleActivity;
import com.share.idianhuibusiness.model.Order;
import com.share.idianhuibusiness.util.InputUtil;
import com.share.idianhuibusiness.util.sp.SPStoreInfo;
import com.share.idianhuibusiness.view.dialog.DialogProgress;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_search)
public class ActivitySearch<O> extends TitleActivity

		implements XListView.XListViewListener,
		ListOrderAdapter.ToFinishOrder {
	@ViewById(R.id.search_ll_input)
	LinearLayout llInput;
	@ViewById(R.id.search_btn_search)
	Button btnSearch;
	@ViewById(R.id.search_edt_searchcontent)
	EditText edtContent;
	@ViewById(R.id.search_xlist_result)
	XListView xListViewResult;
	@ViewById(R.id.search_img_null)
	ImageView imgNull;

	// txt_key:搜索关键字 txt_resultcount:搜索结果数量
	private TextView txt_key, txt_resultcount;
	/**
	 * Owned jointly with the adapter built in onInit: setDataCallBack changes it in place and then
	 * notifies the adapter, so it must not be replaced with a new list afterwards.
	 */
	private List<O> listOrder;
	@App
	MyApplication myApplication;
	/**
	 * Stays 0 when the intent carries no sell type. It is compared with SellType.Taiwan in onInit,
	 * getDataAsync and setDataCallBack, and those checks must agree so that the adapter matches
	 * the list field (LstRoom or Lst) added to listOrder.
	 */
	private int sellTypeId = 0;
	private BaseAdapter orderAdapter;
	private String keyWord;
	private SPStoreInfo spStoreInfo;

	/**
	 * One-based page to request: a new search or a refresh resets it to 1, and load-more
	 * increments it before fetching.
	 */
	private int page = 1;
	private DialogProgress dialogProgress;
	public static final String INTENTKEY_INT_SELLTYPEID = "intentkey_int_selltypeid";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@AfterViews
	void onInit() {
		sellTypeId = getIntent().getIntExtra(
				ActivitySearch.INTENTKEY_INT_SELLTYPEID, sellTypeId);
		spStoreInfo = new SPStoreInfo(context);
		listOrder = new ArrayList<>();
		if (sellTypeId == SellType.Taiwan.getId())
			orderAdapter = new ListOrderRoomAdapter(context, listOrder, true,
					myApplication);
		else
			orderAdapter = new ListOrderAdapter(context, listOrder, sellTypeId,
					true, myApplication, this, true);

		showTitleImgLeft();
		setTitleCenterTxt(R.string.title_searchresult);
		// Starts in input mode with the title and results hidden; showResult switches to results
		// only once a response arrives.
		dissmissResult();
		xListViewResult.setPullRefreshEnable(false);
		xListViewResult.setPullLoadEnable(false);
		xListViewResult.setEnableScrollLoad(true);
		// The header owns txt_key and txt_resultcount, which Click and setDataCallBack write to,
		// so it is inflated here before any search can run.
		addTotalView();
		xListViewResult.setAdapter(orderAdapter);
		IntentFilter myIntentFilter = new IntentFilter(
				ActivityFinishOrder.ACTION_FINISHORDER_AUTHCODE);
		// Paired with the unregister in onDestroy; both use the application context field, so the
		// pair must stay balanced.
		context.registerReceiver(receiverFinishOrderRefresh, myIntentFilter);
		xListViewResult.setXListViewListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		context.unregisterReceiver(receiverFinishOrderRefresh);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onBackPressed() {
		// Back first returns from the results to the input row, and only a press in input mode
		// closes the screen.
		if (xListViewResult.getVisibility() == View.VISIBLE)
			dissmissResult();
		else
			finish();
	}

	public void onClickLeftImg() {
		super.onClickLeftImg();
		if (xListViewResult.getVisibility() == View.VISIBLE)
			dissmissResult();
	}

	@Click({ R.id.search_btn_search, R.id.search_img_null })
	void Click(View v) {
		switch (v.getId()) {
		case R.id.search_btn_search:
			// Empty text makes the button act as cancel, matching the label modifySearchTxt sets
			// when the field is empty.
			if (edtContent.getText().length() == 0) {
				finish();
				return;
			}
			// A new dialog is made for each search; setDataCallBack dismisses whichever one is
			// current.
			dialogProgress = new DialogProgress(context);
			dialogProgress.show();
			keyWord = edtContent.getText().toString();
			txt_key.setText(keyWord);
			page = 1;
			getDataAsync();
			break;
		case R.id.search_img_null:
			finish();
			break;
		}
	}

	private BroadcastReceiver receiverFinishOrderRefresh = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String refresh = intent
					.getStringExtra(ActivityFinishOrder.INTENTKEY_BOOLEAN_ORDERSREFRESH);
			// A refresh runs only when the extra is absent; any string value, including "false",
			// skips it.
			if (refresh == null) {
				xListViewResult.startRefresh();
			}
		}
	};

	@Override
	public void onToFinishOrder(Order orderOperation) {
		Intent intentFinish = new Intent(context, ActivityFinishOrder_.class);
		intentFinish.putExtra(ActivityFinishOrder.INTENTKEY_O_ORDER, orderOperation);
		intentFinish.putExtra(ActivityFinishOrder.INTENTKEY_INT_ORDERSTATUSID,
				orderOperation.getStatus());
		intentFinish.putExtra(ActivityFinishOrder.INTENTKEY_STRING_TREEFUNNAME,
				MyApplication.MenuFunName);
		context.startActivity(intentFinish);
	}

	@Override
	public void onListViewRefresh(XListView xListView) {
		page = 1;
		getDataAsync();
	}

	@Override
	public void onListViewLoadMore(XListView xListView) {
		page++;
		getDataAsync();
	}

	@AfterTextChange(R.id.search_edt_searchcontent)
	void modifySearchTxt(Editable value) {
		if (value.length() == 0)
			btnSearch.setText(getString(R.string.search_btn_cancel));
		else
			btnSearch.setText(getString(R.string.search_btn_search));
	}

	// 订单搜索
	private void showResult() {
		InputUtil.hideInput(context, edtContent);
		getTitleView().setVisibility(View.VISIBLE);
		xListViewResult.setVisibility(View.VISIBLE);
		llInput.setVisibility(View.GONE);
	}

	private void dissmissResult() {
		getTitleView().setVisibility(View.GONE);
		xListViewResult.setVisibility(View.GONE);
		llInput.setVisibility(View.VISIBLE);
	}

	private void addTotalView() {
		View view = View.inflate(context, R.layout.view_search_total, null);
		xListViewResult.removeHeaderView();
		xListViewResult.addHeaderView(view);
		txt_key = (TextView) view.findViewById(R.id.search_txt_key);
		txt_resultcount = (TextView) view
				.findViewById(R.id.search_txt_resultcount);
	}

	@Background
	void getDataAsync() {
		try {
			OrderList order = new OrderList();
			// The initial OrderList is replaced in both branches; only the room search omits the
			// sell type argument.
			if (sellTypeId == SellType.Taiwan.getId())
				order = OrderSvc.GetOrderRoomSearchList(myApplication,
						keyWord, page, spStoreInfo.getStoreId());
			else
				order = OrderSvc.GetOrderSearchList(myApplication,
						sellTypeId, keyWord, page, spStoreInfo.getStoreId());
			// Hands off to the UI thread, since setDataCallBack touches views and the adapter's
			// list.
			setDataCallBack(order);
		} catch (Exception ex) {
			// 失败时同样结束进度显示
			setDataCallBack(null);
		}
	}

	@UiThread
	void setDataCallBack(OrderList order) {
		if (dialogProgress != null)
			dialogProgress.dismiss();
		showResult();
		xListViewResult.stopRefresh();
		xListViewResult.stopLoadMore();
		// A null result or zero total shows a count of 0 and turns load-more off. A new search or
		// a refresh (page 1) then shows no orders.
		if (order == null || order.TotalItemCount == 0) {
			if (page == 1)
				listOrder.clear();
			txt_resultcount.setText(String.valueOf(0));
			xListViewResult.setPullLoadEnable(false);
			orderAdapter.notifyDataSetChanged();
			return;
		}
		// For example, TotalPageCount 3 and CurrentPageIndex 2 keep load-more on, while at page 3
		// it turns off.
		if (order.TotalPageCount > order.CurrentPageIndex)
			xListViewResult.setPullLoadEnable(true);
		else
			xListViewResult.setPullLoadEnable(false);
		// Clearing follows the page index the server reports, not the local page field, so a
		// page-1 response replaces earlier results.
		if (order.CurrentPageIndex == 1)
			listOrder.clear();
		txt_resultcount.setText(String.valueOf(order.TotalItemCount));
		// Unchecked casts: the element type added must be the one the adapter chosen in onInit
		// expects.
		if (sellTypeId == SellType.Taiwan.getId())
			listOrder.addAll((Collection<? extends O>) order.LstRoom);
		else
			listOrder.addAll((Collection<? extends O>) order.Lst);
		orderAdapter.notifyDataSetChanged();

	}
}
