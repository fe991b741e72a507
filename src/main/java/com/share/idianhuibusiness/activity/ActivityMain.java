/*
 * Runs the merchant's main screen: a left sliding menu with a store header (avatar, name, open or
 * closed state) above an expandable menu of order categories, and a content frame that shows the
 * order fragment for the picked category. On setup the store is read back from the cached JSON. A
 * silent re-login runs when push ids are stored, an update check starts, and the menu is fetched
 * in the background and drawn on the UI thread. Each @Background method hands its result to a
 * @UiThread counterpart that updates the views and the cached JSON. The store object, the menu
 * list and the adapter are shared, so showViewContent must run only after store holds the fetched
 * menu.
 */
package com.share.idianhuibusiness.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.mobstat.StatService;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.share.idianhuibusiness.MyApplication;
import com.share.idianhuibusiness.R;
import com.share.idianhuibusiness.adapter.EListMenuAdapter;
import com.share.idianhuibusiness.adh.api.ApiClient;
import com.share.idianhuibusiness.adh.helper.UIHelper;
import com.share.idianhuibusiness.adh.model.APIResult;
import com.share.idianhuibusiness.adh.model.LoginReturn;
import com.share.idianhuibusiness.adh.services.CompanyStatusSvc;
import com.share.idianhuibusiness.adh.services.FunTreeSvc;
import com.share.idianhuibusiness.adh.services.LoginSvc;
import com.share.idianhuibusiness.adh.services.OrderSvc;
import com.share.idianhuibusiness.adh.update.DownloadManager;
import com.share.idianhuibusiness.fragment.OrderFragment;
import com.share.idianhuibusiness.i.OnMenuPickListener;
import com.share.idianhuibusiness.logic.TitleFragmentActivity;
import com.share.idianhuibusiness.model.FunTreeMenu;
import com.share.idianhuibusiness.model.Store;
import com.share.idianhuibusiness.util.EncrypeAES;
import com.share.idianhuibusiness.util.FileUtil;
import com.share.idianhuibusiness.util.ThreadDelay;
import com.share.idianhuibusiness.util.sp.SPJson;
import com.share.idianhuibusiness.util.sp.SPStoreInfo;
import com.share.idianhuibusiness.view.dialog.DialogProgress;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_main)
public class ActivityMain extends TitleFragmentActivity implements
		ExpandableListView.OnGroupClickListener,
		ExpandableListView.OnChildClickListener, OnMenuPickListener {
	/**
	 * Broadcast action that makes this screen fetch the store menu again; it is heard only while
	 * the receiver is registered, from onInit until onDestroy.
	 */
	public static final String ACTION_REFRESHSLIDING = "action_refreshsliding";

	private SlidingMenu slidingMenu;
	private ExpandableListView elistViewMenu;
	private EListMenuAdapter menuAdapter;
	private DialogProgress dialogProgress;
	/**
	 * Store parsed from the cached JSON; it carries the fetched menu, and both a confirmed status
	 * change and a successful login update or replace it.
	 */
	private Store store;
	private List<FunTreeMenu> listMenu;// 分组数据由于需要返回侧边栏显示因此在主页中保存

	@App
	MyApplication myApplication;
	@ViewById(R.id.main_ll_hint)
	LinearLayout llHint;

	// 侧边栏头部控件
	private RoundedImageView rimgAvatar;
	private TextView txtStoreName;
	private TextView txtStoreStatus;
	private ImageView imgStoreStatus;
	private LinearLayout llStoreStatus;

	private SPStoreInfo spStoreInfo;
	private SPJson spJson;

	/**
	 * Set to 1 by a back press while the menu shows, and reset to 0 by a one-second delay thread;
	 * a second press in that window exits.
	 */
	private int backTime = 0;
	/**
	 * Sell type id of the last picked child menu, passed on to the search screen; it stays 0 until
	 * a child is picked.
	 */
	private int pickSellType = 0;

	private BroadcastReceiver refreshSlidingReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 请求网络更新店铺运营信息与菜单
			GetFunTreeAsync(true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Runs after view injection, and the order of steps matters: the preferences and store must
	 * exist before LoginAsync and GetFunTreeAsync read them, and initSlidingMenu must run before
	 * setAdapter, the list listeners and SetClick, because it is what assigns elistViewMenu and
	 * the header views.
	 */
	@AfterViews
	void onInit() {

		spStoreInfo = new SPStoreInfo(context);
		spJson = new SPJson(context);
		store = getStoreBySPJson();// 因为需要在菜单中显示，因此可能因为被回收而重新初始化丢失，比较好用的是存在SP中
		listMenu = new ArrayList<FunTreeMenu>();
		menuAdapter = new EListMenuAdapter(context, listMenu);

		// The password is stored encrypted, decrypted here, and encrypted again by saveLoginInfo
		// on success.
		if (!TextUtils.isEmpty(spStoreInfo.getBDUserID())
				&& !TextUtils.isEmpty(spStoreInfo.getBDChannelID())) {
			// 已有百度推送信息时，向服务器重新登陆，保存登陆状态
			LoginAsync(spStoreInfo.getStoreCode(), spStoreInfo.getUserName(),
					EncrypeAES.decryptAES(spStoreInfo.getPassword()));
		}

		IntentFilter filterRefreshSliding = new IntentFilter(
				ACTION_REFRESHSLIDING);
		// Pairs with the unregisterReceiver call in onDestroy.
		registerReceiver(refreshSlidingReceiver, filterRefreshSliding);

		// 检测更新
		DownloadManager downManger = new DownloadManager(myApplication,
				context, true);
		downManger.checkDownloadAsync();

		// 获取控件并设置基本属性
		initSlidingMenu();
		showTitleImgLeft(R.drawable.view_title_menu);
		// Set after initSlidingMenuChildView added the header, because on older Android versions a
		// list header must be added before setAdapter.
		elistViewMenu.setAdapter(menuAdapter);

		// 显示进度条并拉取主页
		dialogProgress = new DialogProgress(context);
		// GetFunTreeAsync dismisses this once the menu request has answered.
		dialogProgress.show();
		GetFunTreeAsync(true);
		// 显示侧边栏
		slidingMenu.showMenu(false);

		// 设置list控件的点击事件
		elistViewMenu.setOnGroupClickListener(this);
		elistViewMenu.setOnChildClickListener(this);

		// 设置点击事件
		SetClick();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(refreshSlidingReceiver);
	}

	/**
	 * Fetches the menu tree for the stored store id in the background, passing isAuto straight to
	 * the service. It then puts the tree on store and posts setFunTree to redraw. The print-count
	 * upload runs afterwards on this same thread, so it does not hold back the redraw.
	 */
	@Background
	void GetFunTreeAsync(Boolean isAuto) {
		// 拉取最新菜单
		ArrayList<FunTreeMenu> list = FunTreeSvc.GetFunTrees(myApplication,
				isAuto, spStoreInfo.getStoreId());
		if (dialogProgress != null) {
			dialogProgress.dismiss();
		}
		store.setFunTreeView(list);
		setFunTree();

		// 获取、同步本地已打印小票数量从打印cache中
		OrderSvc.UploadAllPrintCountCache(myApplication,
				spStoreInfo.getStoreId());
	}

	/**
	 * Posted to the UI thread because showViewContent changes views.
	 */
	@UiThread
	void setFunTree() {
		showViewContent();
	}

	/**
	 * 设置点击事件
	 */
	private void SetClick() {
		llStoreStatus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onFClick(v);
			}
		});
	}

	/**
	 * Back first opens the menu if it is closed. With the menu open, two presses within about a
	 * second exit through the application's finish. Example: a press at 0 s shows the toast and
	 * sets backTime to 1, and a press at 0.5 s exits; a press at 1.2 s instead only shows the
	 * toast again.
	 */
	@Override
	public void onBackPressed() {
		if (slidingMenu.isMenuShowing() == false) {
			slidingMenu.showMenu();
		} else {
			// 1s内再次点击则退出
			if (backTime == 0) {
				Toast.makeText(context, "再点击一次返回键退出程序！",
						Toast.LENGTH_SHORT).show();
				backTime = 1;
				new ThreadDelay(1000, new ThreadDelay.DelayListener() {

					@Override
					public void onDelayFinish() {
						backTime = 0;
					}
				}).start();
			} else {
				((MyApplication) getApplication()).finish();
			}
		}
	}

	@Override
	public void onClickLeftImg() {
		super.onClickLeftImg();

		if (slidingMenu.isMenuShowing() == false) {
			slidingMenu.showMenu();
		}
	}

	/**
	 * Index 0 is the search icon set by onMenuPick; it opens search filtered by pickSellType, with
	 * no transition animation.
	 */
	@Override
	public void onClickRightImg(int ibtnIndex, View v) {
		super.onClickRightImg(ibtnIndex, v);

		switch (ibtnIndex) {
		case 0:
			// 搜索活动
			try {
				Intent intentSearch = new Intent(context, ActivitySearch_.class);
				intentSearch.putExtra(ActivitySearch.INTENTKEY_INT_SELLTYPEID, pickSellType);
				startActivity(intentSearch);
			} catch (Exception e) {
				Log.e("Main", e.toString());
			}
			overridePendingTransition(0, 0);// 去掉过渡动画
			break;
		}
	}

	/**
	 * Requests the opposite of the store's current open state; the header changes only once
	 * saveCompanyStatus sees the server confirm.
	 */
	@Override
	public void onFClick(View v) {
		super.onFClick(v);

		switch (v.getId()) {
		case R.id.slidingmenu_ll_storestatus:
			// 切换状态
			CompanyOpenCloseAsync(!store.isDayStatus());
			break;
		}
	}

	/**
	 * The last group acts as the logout entry: it starts CancelAsync and consumes the click so the
	 * group does not expand. Example: with 4 groups, position 3 logs out and positions 0 to 2
	 * expand or collapse as usual.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		if (groupPosition == listMenu.size() - 1) {
			// 拉取登出
			CancelAsync();
			return true;
		}

		return false;// 返回false，为了允许默认处理点击事件（即子类默认展开等操作）
	}

	/**
	 * Looks up the clicked child inside its group and delegates to onMenuPick; returning true
	 * stops any further handling by the list.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		FunTreeMenu menuGroup = listMenu.get(groupPosition);

		onMenuPick(menuGroup, menuGroup.getChild().get(childPosition));
		return true;
	}

	/**
	 * 子菜单点击事件，或外部通过OnmenuPickListener跳转
	 */
	@Override
	public void onMenuPick(FunTreeMenu menuGroup, FunTreeMenu menuChild) {
		showTitleImgRights(new int[] { R.drawable.view_title_search });

		pickSellType = menuChild.getSellTypeId();
		setTitleCenterTxt(menuChild.getName());

		// Gives each group and sell type pair its own fragment tag, e.g. sell type 3 under a group
		// with fun name A gives A_3.
		String tag = menuGroup.getFunName() + "_" + menuChild.getSellTypeId();

		Bundle bundle = new Bundle();
		bundle.putSerializable(OrderFragment.BUNDLEKEY_FUNTREEMENU_MENU,
				menuChild);

		showFragment(R.id.main_frame_fragment, tag, bundle, new OrderFragment());

		// Hides the hint layout once a category fragment is shown; nothing in this class shows it
		// again.
		llHint.setVisibility(View.GONE);

		slidingMenu.showContent();
	}

	/**
	 * 显示店铺相关信息，并适配侧边栏菜单
	 */
	private void showViewContent() {
		setTitleCenterTxt(store.getName());

		// 异步加载头像
		ImageLoader imageLoader = ImageLoader.getInstance();

		// The loader is configured again on each call, with its disk cache under
		// FileUtil.cacheDir; this method runs after every menu fetch and every successful login.
		ImageLoaderConfiguration configure = new ImageLoaderConfiguration.Builder(
				context).diskCache(new UnlimitedDiscCache(FileUtil.cacheDir))
				.build();
		imageLoader.init(configure);

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.view_empty)
				.showImageOnFail(R.drawable.view_empty)
				.showImageForEmptyUri(R.drawable.view_empty).build();

		// The store's picture path is appended to a fixed image base; while loading, on failure
		// and for an empty path the view_empty drawable is shown.
		imageLoader.displayImage("http://img.storefront.example/" + store.getProPic(),
				rimgAvatar, options);

		txtStoreName.setText(store.getName());
		if (store.isDayStatus()) {
			imgStoreStatus.setImageResource(R.drawable.view_sliding_open);
			txtStoreStatus.setText(getString(R.string.main_txt_open));
		} else {
			imgStoreStatus.setImageResource(R.drawable.view_sliding_close);
			txtStoreStatus.setText(getString(R.string.main_txt_close));
		}

		// The list is cleared and refilled in place rather than replaced, because menuAdapter
		// holds this same list object since onInit.
		listMenu.clear();
		if (store.getFunTreeView() != null)
			listMenu.addAll(store.getFunTreeView());
		menuAdapter.notifyDataSetChanged();

		// 展开所有组
		for (int i = 0; i < menuAdapter.getGroupCount(); i++) {
			elistViewMenu.expandGroup(i);
		}
	}

	/**
	 * Builds the left menu in code: it can be swiped open from anywhere on the screen, leaves
	 * slidingmenu_offset of the content visible, and fades by 0.35.
	 */
	private void initSlidingMenu() {
		slidingMenu = new SlidingMenu(this);

		// 配置滑动菜单
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

		// 设置左侧菜单
		slidingMenu.setMenu(R.layout.sliding_menu);
		initSlidingMenuChildView(slidingMenu);
	}

	/**
	 * 在SlidingMenu的setMenu()/setContent()后才能获取到控件，获取并赋值变量
	 * 
	 * @param sm
	 */
	private void initSlidingMenuChildView(SlidingMenu sm) {
		// 侧边栏控件
		elistViewMenu = (ExpandableListView) sm
				.findViewById(R.id.slidingmenu_elist_menu);

		// 侧边栏头部
		View headerView = View.inflate(context, R.layout.view_slidingmenu_header, null);
		// These views come from the inflated header, not from the menu layout; showViewContent,
		// changeStoreStatusShow and SetClick use the fields.
		rimgAvatar = (RoundedImageView)headerView.findViewById(R.id.slidingmenu_rimg_avatar);
		txtStoreName = (TextView)headerView.findViewById(R.id.slidingmenu_txt_storename);
		txtStoreStatus = (TextView)headerView.findViewById(R.id.slidingmenu_txt_storestatus);
		imgStoreStatus = (ImageView)headerView.findViewById(R.id.slidingmenu_img_storestatus);
		llStoreStatus = (LinearLayout)headerView.findViewById(R.id.slidingmenu_ll_storestatus);

		// 添加头部到Header
		elistViewMenu.addHeaderView(headerView);
	}

	/**
	 * 获取店铺基本信息从SPJson本地存储中
	 * 
	 * @return
	 */
	private Store getStoreBySPJson() {
		// The same key is written by saveLoginInfo and saveCompanyStatus. All three
		// places must agree.
		Store store = JSON.parseObject(spJson
				.getJsonString(SPJson.KEY_JSON_STOREINFO), Store.class);
		return store;
	}

	/**
	 * Same open and closed branch as in showViewContent, applied to the header alone after a
	 * confirmed status change.
	 */
	private void changeStoreStatusShow(boolean isOpen) {
		if (isOpen) {
			imgStoreStatus.setImageResource(R.drawable.view_sliding_open);
			txtStoreStatus.setText(getString(R.string.main_txt_open));
		} else {
			imgStoreStatus.setImageResource(R.drawable.view_sliding_close);
			txtStoreStatus.setText(getString(R.string.main_txt_close));
		}
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	/**
	 * A request that throws becomes a Code_Failed result, so saveCompanyStatus still runs and
	 * shows that result's message.
	 */
	@Background
	void CompanyOpenCloseAsync(Boolean status) {
		try {
			APIResult<Boolean> resultRaw = new APIResult<Boolean>();
			try {
				resultRaw = CompanyStatusSvc.PostChangeStatus(myApplication,
						status);
			} catch (Exception e) {
				resultRaw.setCode(APIResult.Code_Failed);
			}
			saveCompanyStatus(resultRaw, status);
		} catch (Exception e) {
		}
	}

	@UiThread
	void saveCompanyStatus(APIResult<Boolean> resultRaw, Boolean status) {
		// Only a Code_OK result updates the header, the in-memory store and its cached JSON, and
		// logs an open or close analytics event; any other code, or an exception while applying
		// it, falls through to the toast.
		if (null != resultRaw) {
			try {
				if (APIResult.Code_OK == resultRaw.getCode()) {
					// 缓存中修改状态
					changeStoreStatusShow(status);
					store.setDayStatus(status);
					spJson.setJsonString(SPJson.KEY_JSON_STOREINFO,
							JSON.toJSONString(store));

					if(status) {
						StatService.onEvent(context, "aidianhuiStore_open", "aidianhuiStore_open");
					}
					else{
						StatService.onEvent(context, "aidianhuiStore_close", "aidianhuiStore_close");
					}

					return;
				}
			} catch (Exception e) {
			}

			// 如果请求失败，弹出提示信息
			UIHelper.ToastMessage(myApplication, resultRaw.getMsg());
		}
	}

	/**
	 * Posts the stored credentials together with the push user and channel ids; a request that
	 * throws becomes a Code_Failed result for saveLoginInfo.
	 */
	@Background
	void LoginAsync(String storeCode, String userName, String password) {
		try {
			APIResult<LoginReturn> loginResultRaw = new APIResult<LoginReturn>();
			try {
				loginResultRaw = LoginSvc.PostLogin(myApplication, storeCode,
						userName, password, spStoreInfo.getBDUserID(),
						spStoreInfo.getBDChannelID());
			} catch (Exception e) {
				loginResultRaw.setCode(APIResult.Code_Failed);
			}

			// 处理请求结果
			saveLoginInfo(loginResultRaw, storeCode, userName, password);
		} catch (Exception e) {
		}
	}

	@UiThread
	void saveLoginInfo(APIResult<LoginReturn> loginResultRaw, String storeCode,
			String userName, String password) {
		if (null != loginResultRaw) {
			try {
				// On success, credentials and ids are persisted with the password encrypted again,
				// and the stored store JSON and the store in memory are replaced by the login
				// response. On failure, the user is sent to the login screen and this screen
				// closes.
				if (APIResult.Code_OK == loginResultRaw.getCode()) {
					// 保存登陆基本信息与店铺ID等信息
					LoginReturn loginInfo = loginResultRaw.getData();
					spStoreInfo.setStoreCode(storeCode);
					spStoreInfo.setUserName(userName);
					spStoreInfo.setPassword(EncrypeAES.encryptAES(password));
					spStoreInfo.setStoreId(loginInfo.getCompanyID());
					spStoreInfo.setMasterId(loginInfo.getMasterId());
					spJson.setJsonString(SPJson.KEY_JSON_STOREINFO,
							loginResultRaw.getJsonData());
					// 内存中的店铺也换成新的登陆信息，菜单保留
					Store loginStore = getStoreBySPJson();
					loginStore.setFunTreeView(store.getFunTreeView());
					store = loginStore;

					showViewContent();
					return;
				}
			} catch (Exception e) {
			}

			// 如果请求失败，弹出提示信息
			UIHelper.ToastMessage(myApplication, loginResultRaw.getMsg());

			Intent intent = new Intent(context, ActivityLogin_.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * cancelLoginInfo runs whatever the server answers, so the local session is cleared even when
	 * the logout request fails.
	 */
	@Background
	void CancelAsync() {
		APIResult<Boolean> cancelResultRaw = new APIResult<Boolean>();
		try {
			cancelResultRaw = LoginSvc.PostCancel(myApplication);
		} catch (Exception e) {
			try {
				cancelResultRaw.setCode(APIResult.Code_Failed);
			} catch (Exception e1) {
			}
		}

		cancelLoginInfo(cancelResultRaw);
	}

	@UiThread
	void cancelLoginInfo(APIResult<Boolean> cancelResultRaw) {

		// Clears the API client's header values before the stored login is wiped, then opens the
		// login screen and closes this one.
		ApiClient.cleanHeaderValue();

		try {
			spStoreInfo.logout();
			StatService.onEvent(context, "aidianhuiStore_loginout", "aidianhuiStore_loginout");

			Intent intentLogin = new Intent(context, ActivityLogin_.class);
			startActivity(intentLogin);
			finish();
		} catch(Exception e){
		}
	}
}
