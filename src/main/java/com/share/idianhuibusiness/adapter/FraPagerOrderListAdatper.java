/*
 * A pager adapter that takes its fragments from the given list by position, and its page count and
 * titles from the menu's order status views, so the list and the status views must line up by
 * index.
 */
package com.share.idianhuibusiness.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.share.idianhuibusiness.logic.BaseFragment;
import com.share.idianhuibusiness.model.FunTreeMenu;

import java.util.List;

public class FraPagerOrderListAdatper extends FragmentPagerAdapter {
	private List<BaseFragment> listFragmentsChild;
	private FunTreeMenu menu;

	public FraPagerOrderListAdatper(FragmentManager fm, FunTreeMenu treeMenu,
			List<BaseFragment> listFragmentsChild) {
		super(fm);
		this.menu = treeMenu;
		this.listFragmentsChild = listFragmentsChild;
	}

	@Override
	public Fragment getItem(int position) {
		// The list must hold at least as many fragments as getCount reports, or this throws.
		return listFragmentsChild.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The modulo keeps the index in range; with 4 statuses, position 5 gets the title of
		// status 1.
		return menu.getOrderStatusView().get(
				position % menu.getOrderStatusView().size()).getName();
	}

	@Override
	public int getCount() {
		return menu.getOrderStatusView().size();
	}
}
