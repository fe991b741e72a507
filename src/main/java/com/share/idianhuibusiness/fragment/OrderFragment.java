/*
 * Shows one order list per order status of a menu, as tabs over a pager, and controls when the
 * sliding side menu can be swiped open. The menu arrives serialized in the arguments. initData
 * builds one OrderListFragment for each entry of its order status list and passes each child the
 * menu and its status. initView then hands that list to the pager adapter and binds the tab
 * indicator. The side menu can be swiped full screen only while the first tab shows, so swipes on
 * later tabs move the pager instead; the page listener and onShow both apply that rule.
 */
package com.share.idianhuibusiness.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.share.idianhuibusiness.R;
import com.share.idianhuibusiness.activity.ActivityMain;
import com.share.idianhuibusiness.adapter.FraPagerOrderListAdatper;
import com.share.idianhuibusiness.logic.BaseFragment;
import com.share.idianhuibusiness.model.FunTreeMenu;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 订单主界面
 * 
 */
public class OrderFragment extends BaseFragment {

	@ViewInject(id = R.id.fraorder_indicator)
	private TabPageIndicator pageIndicator;
	@ViewInject(id = R.id.fraorder_pager)
	private ViewPager viewPager;

	private List<BaseFragment> listFragmentsChild;
	private SlidingMenu slidingMenu;
	private FunTreeMenu menu;

	/**
	 * Argument key the creator must fill before the view is created, since initData reads the menu
	 * from it and uses it at once.
	 */
	public static String BUNDLEKEY_FUNTREEMENU_MENU = "bundlekey_funtreemenu_menu";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only records the layout; the base call below inflates it and then runs initData,
		// initView and initListener in that order.
		setContentView(R.layout.fragment_order);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	@SuppressWarnings("static-access")
	public void onShow(boolean isFirst) {
		super.onShow(isFirst);
		// Skipped on the first show; later shows reapply the touch mode from the current tab, e.g.
		// coming back while tab 2 is selected sets TOUCHMODE_NONE.
		if (!isFirst) {
			if (viewPager.getCurrentItem() == 0) {
				slidingMenu.setTouchModeAbove(slidingMenu.TOUCHMODE_FULLSCREEN);
			} else {
				slidingMenu.setTouchModeAbove(slidingMenu.TOUCHMODE_NONE);
			}
		}
	}

	@Override
	protected void initData() {
		super.initData();

		menu = (FunTreeMenu) getArguments().getSerializable(
				BUNDLEKEY_FUNTREEMENU_MENU);
		listFragmentsChild = new ArrayList<BaseFragment>();
		// One child per order status, in list order, so tab i shows status i; an empty status list
		// gives an empty pager.
		for (int i = 0; i < menu.getOrderStatusView().size(); i++) {
			BaseFragment fra = new OrderListFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable(OrderListFragment.BUNDLEKEY_FUNTREEMENU_MENU,
					menu);
			bundle.putSerializable(
					OrderListFragment.BUNDLEKEY_ORDERSTATUS_STATUS,
					menu.getOrderStatusView().get(i));
			fra.setArguments(bundle);

			listFragmentsChild.add(fra);
		}
	}

	@Override
	protected void initView() {
		super.initView();

		// The children are nested in this fragment, so they go through the child fragment manager.
		viewPager.setAdapter(new FraPagerOrderListAdatper(
				getChildFragmentManager(), menu, listFragmentsChild));
		pageIndicator.setViewPager(viewPager);

		// The host activity must be ActivityMain, or this cast throws.
		slidingMenu = ((ActivityMain) getActivity()).getSlidingMenu();
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	@Override
	protected void initListener() {
		super.initListener();

		// The indicator is bound to the pager above and passes its page events on, so the listener
		// is set on the indicator.
		pageIndicator.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			@SuppressWarnings("static-access")
			public void onPageSelected(int position) {
				if (position == 0) {
					slidingMenu
							.setTouchModeAbove(slidingMenu.TOUCHMODE_FULLSCREEN);
				} else {
					slidingMenu.setTouchModeAbove(slidingMenu.TOUCHMODE_NONE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

}
