/*
 * Holds the base addresses of the API and image services and the fixed endpoint URLs the app
 * calls. Each endpoint is built once, at class load, from the scheme, the host, a slash, a
 * controller prefix and an action name. Changing HOST or one prefix therefore moves every endpoint
 * built on it.
 */
package com.share.idianhuibusiness.adh.constant;

public class UrlConstant {

	private static final String URL_SPLITTER = "/";


    /**
     * HOST_URL and PIC_HOST_URL are written out in full rather than built from HTTP, HOST and
     * PIC_HOST, so a host change must be made in both places.
     */
    public static final String HOST_URL = "https://api.shop.example/";
    //图片服务地址
    public static final String PIC_HOST_URL="http://img.shop.example/";

	public static final String HTTP = "https://";
	public static final String HOST = "api.shop.example";

    public static final String PIC_HOST = "img.shop.example";

	/**
	 * Controller prefixes end with a slash and have no leading one, because URL_SPLITTER already
	 * supplies the slash after the host. The cancel endpoint further down is also built on this
	 * prefix.
	 */
	private static final String FUNTREE = "api/shop/User/";

    private static final String LOGIN = "api/shop/Account/";

    private static final String ORDER = "api/shop/OrderManager/";

    private static final String VERSION = "api/shop/Version/";

    private static final String ORDERROOM = "api/shop/OrderRoom/";

    private static final String OPENCLOSE = "api/shop/OpenOrClose/";

	// 获取功能树
	public static final String GET_FUNTREE = HTTP + HOST + URL_SPLITTER +FUNTREE
            +"RoleTree";

    // 获取登录返回信息
    public static final String GET_LOGIN = HTTP + HOST + URL_SPLITTER +LOGIN
            +"Login";

    // 获取订单列表
    public static final String GET_ORDERLIST = HTTP + HOST + URL_SPLITTER +ORDER
            +"Order";


    // 确认接单
    public static final String GET_ORDERCONFIRM = HTTP + HOST + URL_SPLITTER +ORDER
            +"OrderOk";

    // 送餐
    public static final String GET_ORDERDELIVER = HTTP + HOST + URL_SPLITTER +ORDER
            +"Deliver";


    // 打印订单
    public static final String GET_ORDERPRINT = HTTP + HOST + URL_SPLITTER +ORDER
            +"OrderPrint";

    // 取消订单
    public static final String GET_ORDERCANCEL = HTTP + HOST + URL_SPLITTER +ORDER
            +"OrderCancel";

    // 完成订单
    public static final String GET_ORDERCOMPLETE = HTTP + HOST + URL_SPLITTER +ORDER
            +"OrderComplete";

    // 删除订单
    public static final String GET_ORDERSHOPDEL = HTTP + HOST + URL_SPLITTER +ORDER
            +"OrderShopDel";

    // 订单查询
    public static final String GET_ORDERSEARCHLIST = HTTP + HOST + URL_SPLITTER +ORDER
            +"OrderSearch";



    /**
     * Traced through the shared pattern, HTTP, HOST, the splitter, ORDER and the action name join
     * into the scheme, the host, then api/shop/OrderManager/ClosedCycle.
     */
    public static final String GET_CLOSEDCYCLE = HTTP + HOST + URL_SPLITTER +ORDER
            +"ClosedCycle";






    // 获取版本信息
    public static final String GET_VERSION = HTTP + HOST + URL_SPLITTER +VERSION
            +"AndroidUpdate";

    // 获取包房列表
    public static final String GET_ORDERROOMLIST = HTTP + HOST + URL_SPLITTER +ORDERROOM
            +"GetList";

    // 获取包房订单搜索列表
    public static final String GET_ORDERROOMSEARCHLIST = HTTP + HOST + URL_SPLITTER +ORDERROOM
            +"OrderRoomSearch";

    // 取消接口
    public static final String GET_CANCEL = HTTP + HOST + URL_SPLITTER +FUNTREE
            +"Cancel";

    // 开拒单接口
    public static final String GET_OPENCLOSE = HTTP + HOST + URL_SPLITTER +OPENCLOSE
            +"CompanyOpenClose";


}
