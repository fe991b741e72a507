/*
 * Loads the orders of one status for one menu into a pull-to-refresh list, one page at a time.
 * Refresh resets page to 1 and load-more increments it. Either way getDataAsync fetches that page
 * on a background thread through OrderSvc and posts the result to mHandler on the main thread. The
 * handler decides whether more pages can be loaded, clears the list on page 1, appends the new
 * rows and redraws. The menu's sell type selects both the adapter and the service call, and
 * msg.what carries that choice to the handler. A broadcast from the finish-order screen starts a
 * new refresh.
 */
package com.share.idianhuibusiness.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velverel.xlistview.XListView;
import com.share.idianhuibusiness.MyApplication;
import com.share.idianhuibusiness.R;
import com.share.idianhuibusiness.activity.ActivityFinishOrder;
import com.share.idianhuibusiness.activity.ActivityFinishOrder_;
import com.share.idianhuibusiness.adapter.ListOrderAdapter;
import com.share.idianhuibusiness.adapter.ListOrderRoomAdapter;
import com.share.idianhuibusiness.adh.Enum.SellType;
import com.share.idianhuibusiness.adh.model.OrderList;
import com.share.idianhuibusiness.adh.services.OrderSvc;
import com.share.idianhuibusiness.logic.BaseFragment;
import com.share.idianhuibusiness.model.FunTreeMenu;
import com.share.idianhuibusiness.model.Order;
import com.share.idianhuibusiness.model.OrderStatus;
import com.share.idianhuibusiness.util.sp.SPStoreInfo;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 每个订单状态下的所对应的数据列表
 * 
 */
public class OrderListFragment<O> extends BaseFragment implements
		XListView.XListViewListener, ListOrderAdapter.ToFinishOrder {

	/**
	 * Both argument keys must be set before the view is created, since initData and initView use
	 * their values directly.
	 */
	public static String BUNDLEKEY_FUNTREEMENU_MENU = "bundlekey_funtreemenu_menu";
	public static String BUNDLEKEY_ORDERSTATUS_STATUS = "bundlekey_orderstatus_status";

	@ViewInject(id = R.id.fraorderlist_xlist_order)
	private XListView xlistViewOrder;

	/**
	 * Mirrors whether load-more is enabled; it starts off, and the handler updates it from each
	 * reply.
	 */
	private boolean isPullLoad = false;
	/**
	 * One-based page for the next request; the loader thread reads it when it runs, not when it is
	 * created.
	 */
	private int page = 1;
	private Thread mThreadLoadData = null;

	private MyApplication myApplication = null;
	private FunTreeMenu menu;
	private OrderStatus orderStatus;
	private SPStoreInfo spStoreInfo;
	private BaseAdapter orderAdapter;
	/**
	 * The same list instance is given to the adapter; it holds room rows or order rows depending
	 * on sell type, so additions use unchecked casts.
	 */
	private List<O> listOrder;

	private BroadcastReceiver receiverFinishOrderRefresh = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			xlistViewOrder.startRefresh();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setContentView(R.layout.fragment_orderlist);
		View baseV = super.onCreateView(inflater, container, savedInstanceState);

		// Starts the first load as soon as the view exists; the base call above has already set
		// the adapter and the list listener.
		xlistViewOrder.startRefresh();
		// 订单完成刷新 接收器
		IntentFilter intentFilter = new IntentFilter(
				ActivityFinishOrder.ACTION_FINISHORDER_AUTHCODE);
		// Registered on the activity; onDestroyView unregisters it.
		getActivity().registerReceiver(receiverFinishOrderRefresh, intentFilter);

		return baseV;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 与onCreateView中的注册成对
		getActivity().unregisterReceiver(receiverFinishOrderRefresh);
	}

	@Override
	protected void initData() {
		super.initData();

		myApplication = (MyApplication) getActivity().getApplication();
		menu = (FunTreeMenu) getArguments().getSerializable(
				BUNDLEKEY_FUNTREEMENU_MENU);
		orderStatus = (OrderStatus) getArguments().getSerializable(
				BUNDLEKEY_ORDERSTATUS_STATUS);
		spStoreInfo = new SPStoreInfo(getActivity());
		listOrder = new ArrayList<O>();

		// The Taiwan sell type gets the room adapter. Every other type gets the order adapter,
		// which also receives this fragment as its finish-order callback.
		if (menu.getSellTypeId() == SellType.Taiwan.getId()) // 民宿
			orderAdapter = new ListOrderRoomAdapter(getActivity(), listOrder,
					false, myApplication);
		else
			// 外卖、堂吃
			orderAdapter = new ListOrderAdapter(getActivity(), listOrder,
					menu.getSellTypeId(), false, myApplication, this, false);
	}

	@Override
	protected void initView() {
		super.initView();
		// The key joins view id, sell type id and status id as text, e.g. id 123, type 2, status 5
		// gives "12325", so each tab keeps its own last refresh time.
		xlistViewOrder.setSpKeyRefreshTime(String.valueOf(xlistViewOrder
				.getId()) + menu.getSellTypeId() + orderStatus.getId());
		xlistViewOrder.setPullRefreshEnable(true);
		xlistViewOrder.setPullLoadEnable(isPullLoad);
		xlistViewOrder.setEnableScrollLoad(true);
		xlistViewOrder.setAdapter(orderAdapter);
	}

	@Override
	protected void initListener() {
		super.initListener();
		xlistViewOrder.setXListViewListener(this);
	}

	@Override
	public void onListViewRefresh(XListView xListView) {
		page = 1;
		getDataAsync();
	}

	@Override
	public void onListViewLoadMore(XListView xListView) {
		// The page advances before the request, and the handler steps it back if the request
		// fails.
		++page;
		getDataAsync();
	}

	@Override
	public void onToFinishOrder(Order orderOperation) {
		Intent intentFinish = new Intent(getActivity(),
				ActivityFinishOrder_.class);
		intentFinish.putExtra(ActivityFinishOrder.INTENTKEY_O_ORDER, orderOperation);
		intentFinish.putExtra(ActivityFinishOrder.INTENTKEY_INT_ORDERSTATUSID, orderStatus.getId());
		intentFinish.putExtra(ActivityFinishOrder.INTENTKEY_STRING_TREEFUNNAME, menu.getFunName());
		getActivity().startActivity(intentFinish);
	}

	private void getDataAsync() {
		try {
			// Interrupting flags the older thread, which then drops its reply, so an older reply
			// never reaches mHandler after a newer request has started.
			if (mThreadLoadData != null) {
				mThreadLoadData.interrupt();
				mThreadLoadData = null;
			}

			mThreadLoadData = new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					OrderList order = new OrderList();
					try {
						if (menu.getSellTypeId() == SellType.Taiwan.getId()) {
							order = OrderSvc.GetOrderRoomList(myApplication,
									orderStatus.getId(), page,
									spStoreInfo.getStoreId());
							msg.what = 0; // 民宿
						} else {
							order = OrderSvc.GetOrderList(myApplication,
									menu.getSellTypeId(), orderStatus.getId(),
									page, spStoreInfo.getStoreId());
							msg.what = 1; // 外卖、堂吃
						}

						msg.obj = order;
					} catch (Exception e) {
						// Any exception from the service call sends code 2 with no object, and the
						// handler then skips parsing.
						msg.what = 2;
					}
					if (!isInterrupted())
						mHandler.sendMessage(msg);
				}
			};
			mThreadLoadData.start();
		} catch (Exception e) {
			mThreadLoadData.interrupt();
			Log.e("OrderList", e.getMessage());
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Stores the menu name in a static field of the application class on every reply.
			MyApplication.MenuFunName = menu.getFunName();
			// Stops both indicators, whichever action started the load, including on failure.
			xlistViewOrder.stopRefresh();
			xlistViewOrder.stopLoadMore();
			// 2: 加载失败，下次加载更多仍取这一页
			if (msg.what == 2) {
				// Kept at 1 or above; e.g. a failed load-more of page 3 puts page back to 2, so
				// the next load-more asks for 3 again.
				if (page > 1)
					page--;
				return;
			}

			OrderList order = (OrderList) msg.obj;
			// Load-more stays on only when the server reports pages beyond the current one, e.g. 4
			// pages at index 2 turns it on, while 2 of 2 or zero items turns it off.
			if (order.TotalItemCount == 0) {
				isPullLoad = false;
				xlistViewOrder.setPullLoadEnable(isPullLoad);
			} else if (order.TotalPageCount > order.CurrentPageIndex) {
				isPullLoad = true;
				xlistViewOrder.setPullLoadEnable(isPullLoad);
			} else {
				isPullLoad = false;
				xlistViewOrder.setPullLoadEnable(isPullLoad);
			}

			// Page 1 replaces the rows instead of appending, so a refresh drops old rows; the
			// index comes from the reply, not from the page field.
			if (order.CurrentPageIndex == 1)
				listOrder.clear();
			// Only the list that matches the sell type code is appended; a null list adds nothing,
			// but the view still redraws.
			if (order != null && msg.what == 0 && order.LstRoom != null)
				listOrder.addAll((List<O>) order.LstRoom);
			if (order != null && msg.what == 1 && order.Lst != null)
				listOrder.addAll((List<O>) order.Lst);

			orderAdapter.notifyDataSetChanged();
		}
	};
}
