/*
 * Binds a list of orders to rows that show buyer, payment, total, print count, product lines and
 * the action buttons that the order status and sell type allow, and runs the chosen action against
 * the order service off the main thread. A click on a button opens a confirm dialog, starts the
 * print screen, calls the finish callback or opens the call dialog. Confirming a dialog copies the
 * operation, order id and product id into shared fields and starts getDataAsync. The worker thread
 * calls the matching OrderSvc method and posts the result to mHandler, which shows a toast and, on
 * success, edits the caller's own list and redraws. The refresh flag decides whether a handled
 * order is updated in place or removed, and whether a refresh broadcast follows every result.
 */
package com.share.idianhuibusiness.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.share.idianhuibusiness.MyApplication;
import com.share.idianhuibusiness.R;
import com.share.idianhuibusiness.activity.ActivityFinishOrder;
import com.share.idianhuibusiness.activity.ActivityMain;
import com.share.idianhuibusiness.activity.ActivityPrint;
import com.share.idianhuibusiness.activity.ActivityPrint_;
import com.share.idianhuibusiness.adh.Enum.EnumOrderDeliveredStatus;
import com.share.idianhuibusiness.adh.Enum.EnumOrderOperation;
import com.share.idianhuibusiness.adh.Enum.EnumOrderStatus;
import com.share.idianhuibusiness.adh.Enum.EnumPayWay;
import com.share.idianhuibusiness.adh.Enum.EnumProductActive;
import com.share.idianhuibusiness.adh.Enum.SellType;
import com.share.idianhuibusiness.adh.helper.UIHelper;
import com.share.idianhuibusiness.adh.model.APIResult;
import com.share.idianhuibusiness.adh.model.OrderOperationMsg;
import com.share.idianhuibusiness.adh.services.OrderSvc;
import com.share.idianhuibusiness.model.Order;
import com.share.idianhuibusiness.model.OrderProduct;
import com.share.idianhuibusiness.print.PrintManager;
import com.share.idianhuibusiness.util.Dialogs;
import com.share.idianhuibusiness.util.FinalBitmapM;
import com.share.idianhuibusiness.util.OrderPrint;

import java.util.List;

public class ListOrderAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, read resources, build dialogs, send broadcasts and start activities;
     * the Delivery branch of the handler casts it to Activity, so the adapter must be built with
     * an Activity.
     */
    private Context context;
    /**
     * The field holds the caller's list itself, not a copy. The handler removes orders and edits
     * their products and status in this same list, so the caller sees those changes.
     */
    private List<Order> listOrder;
    /**
     * Sell type shared by every order in this list. It picks the type label, which buttons a
     * Successful order gets and how its status reads. It is also passed to confirm, cancel and
     * delete calls and to the print screen.
     */
    private int sellTypeId = -1;
    /**
     * 是否显示订单状态
     */
    private boolean isShowStatus;
    /**
     * Loads product pictures into the row images.
     */
    private FinalBitmapM finalBitmapM;
    /**
     * Passed in by the caller; used for toasts and for every OrderSvc request.
     */
    private MyApplication mAppContext;
    /**
     * Taken from the context's application context; used for the printer manager and the cached
     * print counts.
     */
    private MyApplication myApplication = null;
    /**
     * The most recent worker thread; getDataAsync interrupts it before starting a new one.
     */
    private Thread mThreadLoadCategory = null;
    /**
     * orderId, productId and orderOperation describe the pending request. A dialog's confirm click
     * writes them, and the worker thread reads them when it runs.
     */
    private String orderId = "";
    private String productId = "";
    private EnumOrderOperation orderOperation;
    /**
     * Stays null with the short constructor, in which case the finish button does nothing.
     */
    private ToFinishOrder toFinishOrder;
    /**
     * True keeps handled orders in the list and updates their status; false removes them. When
     * true, a broadcast also goes to ActivityFinishOrder after each result.
     */
    private Boolean refresh = null;
    /**
     * Sentinel meaning no new status was chosen. It stays -1 in this class, and the handler
     * compares orderStatus against it.
     */
    private int statusValue = -1;
    /**
     * Scratch status that the handler builds up for one successful result.
     */
    private int orderStatus = -1;
    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that builds the adapter. handleMessage runs there, so every list edit and
     * notifyDataSetChanged happens on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // getDataAsync always puts an OrderOperationMsg in obj. The toast shows its text
            // whether the request succeeded or failed.
            OrderOperationMsg operationMsg = (OrderOperationMsg) msg.obj;
            UIHelper.ToastMessage(mAppContext, operationMsg.getMsg());
            // Only Code_OK changes the list; any other code only shows the toast and, with
            // refresh, the broadcast.
            if (msg.what == APIResult.Code_OK) {
                // Start from the sentinel so that a status left over from an earlier message is
                // not reused.
                orderStatus = statusValue;
                switch (operationMsg.getOrderOperation()) {
                    // Confirm and Cancel have no break. After the cancel status and the
                    // sliding-menu broadcast, they fall through into the Complete branch, which
                    // applies the status or removes the row.
                    case Confirm:
                    case Cancel:
                        if (refresh) {
                            // Only Cancel keeps this value. For Confirm it is overwritten further
                            // down with WaitingPayment or Successful.
                            orderStatus = EnumOrderStatus.Cancel.getId();
                        }
                        // Sent for Confirm and Cancel whatever refresh is, so ActivityMain can
                        // refresh its sliding view.
                        Intent broadcastRefreshSliding = new Intent(ActivityMain.ACTION_REFRESHSLIDING);
                        context.sendBroadcast(broadcastRefreshSliding);
                    case Complete:
                        // Index of the handled order; used only on the removal path.
                        int orderOperationPosition = getOrderPositionByOrderId(operationMsg.getOrderId());
                        if (refresh) {
                            // Still holding the sentinel means neither Cancel nor Confirm set a
                            // status, which is the Complete case, so the order becomes Complete.
                            if (orderStatus == statusValue) {
                                orderStatus = EnumOrderStatus.Complete.getId();
                            }
                            int currentOrderPosition = getOrderPositionByOrderId(operationMsg.getOrderId());
                            Order currentOrders = listOrder.get(currentOrderPosition);
                            // Trace for Confirm with refresh: -1, then Cancel's id at the top,
                            // then Complete is skipped because the value is no longer the
                            // sentinel, then WaitingPayment here. It becomes Successful if the pay
                            // way is one of the two cash-on-delivery kinds.
                            if (operationMsg.getOrderOperation() == EnumOrderOperation.Confirm) {
                                orderStatus = EnumOrderStatus.WaitingPayment.getId();
                                EnumPayWay payWay = EnumPayWay.getEnumById(currentOrders.getPayTypeId());
                                if (payWay == EnumPayWay.CashOnDelivery_ReceiptAndPayment
                                        || payWay == EnumPayWay.CashOnDelivery_ComputerVersion) {
                                    orderStatus = EnumOrderStatus.Successful.getId();
                                }
                            }
                            // The status is written only when a branch chose one.
                            if (orderStatus != statusValue) {
                                currentOrders.setStatus(orderStatus);
                            }
                        } else {
                            // Without refresh the order leaves the list, and the notify below
                            // redraws the shorter list.
                            listOrder.remove(orderOperationPosition);
                        }

                        notifyDataSetChanged();
                        break;
                    case Delete:
                        // The order is found by the message's order id, then the product within it
                        // by the message's product id.
                        int orderPosition = getOrderPositionByOrderId(operationMsg.getOrderId());
                        Order changeOrder = listOrder.get(orderPosition);
                        int productPosition = getProductPositionByOrderId(changeOrder, operationMsg.getProductId());
                        OrderProduct product = changeOrder.getShopOrder().get(productPosition);
                        // The product was read before it is removed, so its count and price are
                        // still at hand to lower the total. For example, 50.00 minus 2 × 7.50
                        // gives 35.00.
                        listOrder.get(orderPosition).getShopOrder().remove(productPosition);
                        listOrder.get(orderPosition).setAccountPrice(changeOrder.getAccountPrice()
                                - product.getBuyNum() * product.getNowPrice());
                        notifyDataSetChanged();
                        break;
                    case Delivery:
                        int orderDeliveryPosition = getOrderPositionByOrderId(operationMsg.getOrderId());
                        // The Order reference is kept, so it can still be printed after it is
                        // removed from the list.
                        Order orderDelivery = listOrder.get(orderDeliveryPosition);
                        if (refresh) {
                            orderDelivery.setStatus(EnumOrderStatus.Delivered.getId());
                        } else {
                            listOrder.remove(orderDeliveryPosition);
                        }
                        // 刷新订单
                        notifyDataSetChanged();
                        // 打印
                        OrderPrint orderPrint = new OrderPrint((Activity) context, orderDelivery, sellTypeId);
                        // A ticket is printed only when a printer manager exists and reports
                        // STATE_CONNECTED; the print is then recorded through OrderSvc.OrderPrint.
                        // Otherwise the delivery is shown without printing.
                        if (myApplication.getPrintManager() != null
                                && myApplication.getPrintManager().getState() == PrintManager.STATE_CONNECTED) {
                            orderPrint.print();
                            OrderSvc.OrderPrint(mAppContext, orderDelivery.getID(), orderDelivery.getCompanyId());
                        }
                        break;
                    default:
                        break;
                }
            }
            // Runs for every message, success or failure, whenever refresh is true. The extra is
            // the string "True", not a boolean.
            if (refresh) {
                Intent intentBroad = new Intent(ActivityFinishOrder.ACTION_FINISHORDER_AUTHCODE);
                intentBroad.putExtra(ActivityFinishOrder.INTENTKEY_BOOLEAN_ORDERSREFRESH, "True");
                context.sendBroadcast(intentBroad);
            }
        }
    };

    /**
     * 点击完成订单时的回调，传回要完成的订单
     */
    public interface ToFinishOrder {
        /**
         * Receives the order whose finish button was tapped.
         */
        void onToFinishOrder(Order order);
    }


    /**
     * The list is cast without a check, so it must hold Order objects or reading an element throws
     * ClassCastException. This constructor leaves the finish callback unset.
     */
    public <O> ListOrderAdapter(Context context, final List<O> listOrder, int sellTypeId, boolean isShowStatus, MyApplication mAppContext) {
        super();
        this.context = context;
        this.listOrder = (List<Order>) listOrder;
        this.sellTypeId = sellTypeId;
        this.isShowStatus = isShowStatus;
        // Each adapter gets its own bitmap loader.
        this.finalBitmapM = FinalBitmapM.createDefault(context);
        this.myApplication = (MyApplication) context.getApplicationContext();
        this.mAppContext = mAppContext;
    }

    /**
     * Adds the finish callback and the refresh mode to the basic setup.
     */
    public <O> ListOrderAdapter(Context context, final List<O> listOrder, int sellTypeId, boolean isShowStatus, MyApplication mAppContext,
                                ToFinishOrder toFinishOrder, Boolean refresh) {
        this(context, listOrder, sellTypeId, isShowStatus, mAppContext);
        this.toFinishOrder = toFinishOrder;
        this.refresh = refresh;
    }

    @Override
    public int getCount() {
        // The row count follows listOrder, so orders removed by the handler drop out after
        // notifyDataSetChanged.
        return listOrder.size();
    }

    /**
     * Returns null here, and getItemId returns 0. getView reads listOrder by position directly, so
     * neither value drives the display.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Views are looked up once, when a row is first inflated; a recycled convertView reuses
        // the holder stored in its tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_list_order, null);
            viewHolder = new ViewHolder();
            viewHolder.txtOrderCode = (TextView) convertView.findViewById(R.id.itemlist_order_txt_ordercode);
            viewHolder.txtOrderTime = (TextView) convertView.findViewById(R.id.itemlist_order_txt_time);
            viewHolder.txtReceiverName = (TextView) convertView.findViewById(R.id.itemlist_order_txt_receivername);
            viewHolder.txtReceiverPhone = (TextView) convertView.findViewById(R.id.itemlist_order_txt_receiverphone);
            viewHolder.txtReceiverAddress = (TextView) convertView.findViewById(R.id.itemlist_order_txt_receiveraddress);
            viewHolder.txtPayWay = (TextView) convertView.findViewById(R.id.itemlist_order_txt_payway);
            viewHolder.txtTotalPrice = (TextView) convertView.findViewById(R.id.itemlist_order_txt_totalprice);
            viewHolder.txtStatus = (TextView) convertView.findViewById(R.id.itemlist_order_txt_status);
            viewHolder.txtType = (TextView) convertView.findViewById(R.id.itemlist_order_txt_type);
            viewHolder.btnConfirm = (Button) convertView.findViewById(R.id.itemlist_order_btn_confirm);
            viewHolder.btnFinish = (Button) convertView.findViewById(R.id.itemlist_order_btn_finish);
            viewHolder.btnPrint = (Button) convertView.findViewById(R.id.itemlist_order_btn_print);
            viewHolder.btnSend = (Button) convertView.findViewById(R.id.itemlist_order_btn_send);
            viewHolder.btnCancel = (Button) convertView.findViewById(R.id.itemlist_order_btn_cancel);
            viewHolder.llProducts = (LinearLayout) convertView.findViewById(R.id.itemlist_order_ll_products);
            viewHolder.llStatus = (LinearLayout) convertView.findViewById(R.id.itemlist_order_ll_status);
            viewHolder.imgCall = (ImageView) convertView.findViewById(R.id.itemlist_order_img_call);
            viewHolder.txtOrderPrintCount = (TextView) convertView.findViewById(R.id.itemlist_order_txt_printcount);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Order order = listOrder.get(position);
        showViewContent(order, viewHolder);
        // Listeners are created again on every bind because a recycled row may now show a
        // different order. Each one captures the order for this position.
        viewHolder.btnConfirm.setOnClickListener(new OrderOperationOnClickListener(order));
        viewHolder.btnCancel.setOnClickListener(new OrderOperationOnClickListener(order));
        viewHolder.btnFinish.setOnClickListener(new OrderOperationOnClickListener(order));
        viewHolder.btnPrint.setOnClickListener(new OrderOperationOnClickListener(order));
        viewHolder.btnSend.setOnClickListener(new OrderOperationOnClickListener(order));
        viewHolder.imgCall.setOnClickListener(new OrderOperationOnClickListener(order));
        return convertView;
    }

    /**
     * 根据数据显示内容
     */
    private void showViewContent(Order order, ViewHolder viewHolder) {
        viewHolder.txtOrderCode.setText(order.getOrderCode());
        viewHolder.txtOrderTime.setText(order.getAddtime());
        viewHolder.txtReceiverName.setText(order.getBuyerUserName());
        // Shows the buyer's tel, or the buyer's phone when tel is null or empty.
        viewHolder.txtReceiverPhone.setText(TextUtils.isEmpty(order.getBuyerTel()) ?
                order.getBuyerPhone() : order.getBuyerTel());
        viewHolder.txtReceiverAddress.setText(order.getBuyerAddress());
        // The pay way enum's index selects an entry of the pay_type array, so the order of the
        // array must match those indexes.
        viewHolder.txtPayWay.setText(context.getResources().getStringArray(R.array.pay_type)
                [EnumPayWay.getEnumById(order.getPayTypeId()).getIndex()]);
        // The total is formatted to two decimals, so 35.0 becomes "35.00", before it goes into
        // format_price.
        viewHolder.txtTotalPrice.setText(String.format(context.getString(R.string.format_price), String.format("%.2f", order.getAccountPrice())));
        // The count shown is the order's own print count plus the count that OrderSvc keeps cached
        // for this order and company.
        viewHolder.txtOrderPrintCount.setText(String.format(context.getString(R.string.format_printcount), (order.getPrintCount()
                + OrderSvc.GetOrderPrintCountCache(myApplication, order.getID(),order.getCompanyId()))));
        if (isShowStatus) {
            viewHolder.llStatus.setVisibility(View.VISIBLE);
            viewHolder.txtType.setText(context.getResources().getStringArray(R.array.order_type)
                    [SellType.getEnumById(sellTypeId).getIndex()]);
            viewHolder.txtStatus.setText(context.getResources().getStringArray(R.array.order_state)
                    [EnumOrderStatus.getEnumById(order.getStatus()).getIndex()]);
            // A Successful order is relabelled by sell type. Delivery, TakeOu and ToStorePickup
            // read as waiting for delivery; EatInOrder and SceneConsumption read as waiting to be
            // consumed. Other sell types keep the order_state label.
            if (EnumOrderStatus.getEnumById(order.getStatus()).getId() ==
                    EnumOrderStatus.Successful.getId()) {
                switch (SellType.getEnumById(sellTypeId)) {
                    case Delivery:
                    case TakeOu:
                    case ToStorePickup:
                        viewHolder.txtStatus.setText(context.getResources().getStringArray(R.array.order_eliveredtype)
                                [EnumOrderDeliveredStatus.WaitingDelivered.getIndex()]);
                        break;
                    case EatInOrder:
                    case SceneConsumption:
                        viewHolder.txtStatus.setText(context.getResources().getStringArray(R.array.order_eliveredtype)
                                [EnumOrderDeliveredStatus.WaitingConsume.getIndex()]);
                    default:
                        break;
                }
            }
        } else {
            viewHolder.llStatus.setVisibility(View.GONE);
        }
        // The product lines and buttons are rebuilt from scratch on every bind.
        addShowProducts(order, viewHolder);
        showOperationByOrderStatus(order, viewHolder);
    }


    /**
     * 显示商品
     */
    private void addShowProducts(final Order order, ViewHolder viewHolder) {
        // A recycled row may still hold the product views of the order it showed before.
        viewHolder.llProducts.removeAllViews();
        for (int i = 0; i < order.getShopOrder().size(); i++) {
            View rlOrderProduct = View.inflate(context, R.layout.view_orderproduct, null);
            // The line is added before the try, so a product whose binding throws still appears,
            // partly filled.
            viewHolder.llProducts.addView(rlOrderProduct);
            ImageView imgShow = (ImageView) rlOrderProduct.findViewById(R.id.rlorderproduct_img_show);
            ImageView imgGroupBuy = (ImageView) rlOrderProduct.findViewById(R.id.rlorderproduct_img_groupbuy);
            TextView txtName = (TextView) rlOrderProduct.findViewById(R.id.rlorderproduct_txt_name);
            TextView txtAttribute = (TextView) rlOrderProduct.findViewById(R.id.rlorderproduct_txt_attribute);
            TextView txtPrice = (TextView) rlOrderProduct.findViewById(R.id.rlorderproduct_txt_price);
            TextView txtCount = (TextView) rlOrderProduct.findViewById(R.id.rlorderproduct_txt_count);
            Button btnDelete = (Button) rlOrderProduct.findViewById(R.id.rlorderproduct_btn_delete);
            OrderProduct product = order.getShopOrder().get(i);
            try {
                finalBitmapM.display(imgShow,
                        "http://img.orders.example/" + product.getProPic());
                // The activity icon is shown only when the product's active type maps to a known
                // EnumProductActive.
                if (EnumProductActive.getEnumById(product.getActiveType()) != null) {
                    imgGroupBuy.setVisibility(View.VISIBLE);
                    imgGroupBuy.setImageResource(EnumProductActive.getEnumById(product.getActiveType()).getIcon());
                } else {
                    imgGroupBuy.setVisibility(View.GONE);
                }
                txtName.setText(product.getProName());
                txtAttribute.setText(product.getPropertyValue());
                txtPrice.setText(String.format(context.getResources().getString(R.string.format_price),
                        String.format("%.2f", product.getNowPrice())));
                txtCount.setText(String.format(context.getResources().getString(R.string.orderlist_format_count)
                        , product.getBuyNum()));
                // A product can be deleted only while the order is waiting for confirmation.
                if (order.getStatus() == EnumOrderStatus.WaitingConfirm.getId()) {
                    btnDelete.setVisibility(View.VISIBLE);
                } else {
                    btnDelete.setVisibility(View.GONE);
                }
                // Each delete button captures its own order and product.
                btnDelete.setOnClickListener(new ProductDeleteOnClickListener(order, order.getShopOrder().get(i)));
            } catch (Exception ex) {
                // A failing product is logged, and the loop goes on with the next one.
                Log.e("ListOrderAdapter==>addShowProducts", ex.toString());
            }
        }
    }

    /**
     * 根据订单状态显示对应操作
     */
    private void showOperationByOrderStatus(Order order, ViewHolder viewHolder) {
        // Everything is hidden first, so buttons from the order a recycled row showed before do
        // not linger.
        viewHolder.btnConfirm.setVisibility(View.GONE);
        viewHolder.btnFinish.setVisibility(View.GONE);
        viewHolder.btnPrint.setVisibility(View.GONE);
        viewHolder.btnSend.setVisibility(View.GONE);
        viewHolder.btnCancel.setVisibility(View.GONE);
        viewHolder.txtOrderPrintCount.setVisibility(View.GONE);
        // WaitingConfirm shows confirm and cancel, and WaitingPayment shows cancel. Successful
        // shows send or finish by sell type, and Delivered shows finish. Print and the print count
        // go with send and finish. Any other status shows no buttons.
        switch (EnumOrderStatus.getEnumById(order.getStatus())) {
            case WaitingConfirm:
                viewHolder.btnConfirm.setVisibility(View.VISIBLE);
                viewHolder.btnCancel.setVisibility(View.VISIBLE);
                break;
            case WaitingPayment:
                viewHolder.btnCancel.setVisibility(View.VISIBLE);
                break;
            case Successful:
                // A Successful order with a sell type outside these five shows no buttons.
                if (sellTypeId == SellType.ToStorePickup.getId() || sellTypeId == SellType.TakeOu.getId()
                        || sellTypeId == SellType.Delivery.getId()) {
                    viewHolder.btnSend.setVisibility(View.VISIBLE);
                    viewHolder.btnPrint.setVisibility(View.VISIBLE);
                    viewHolder.txtOrderPrintCount.setVisibility(View.VISIBLE);
                } else if (sellTypeId == SellType.EatInOrder.getId()
                        || sellTypeId == SellType.SceneConsumption.getId()) {
                    viewHolder.btnFinish.setVisibility(View.VISIBLE);
                    viewHolder.btnPrint.setVisibility(View.VISIBLE);
                    viewHolder.txtOrderPrintCount.setVisibility(View.VISIBLE);
                }
                break;
            case Delivered:
                viewHolder.btnFinish.setVisibility(View.VISIBLE);
                viewHolder.btnPrint.setVisibility(View.VISIBLE);
                viewHolder.txtOrderPrintCount.setVisibility(View.VISIBLE);
                break;
            default:

                break;
        }
    }

    /**
     * 显示弹出框的详细内容
     */
    private void showDialogOperation(Order orderOperation, String title, String msg, EnumOrderOperation operationCode) {
        // The positive button runs the operation on this order; the negative button has no
        // listener and only closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(context.getString(R.string.dialog_btn_confirm),
                        new DialogOperationOperationOnClickListener(orderOperation, operationCode))
                .setNegativeButton(context.getString(R.string.dialog_btn_cancel), null).show();
    }


    /**
     * dialog确认动作监听器
     */
    private class DialogOperationOperationOnClickListener implements DialogInterface.OnClickListener {
        /**
         * 当前要操作的订单
         */
        private Order order;
        /**
         * 当前要操作的订单商品
         */
        private OrderProduct orderProduct;

        /**
         * Operation to run on confirm; null makes the click do nothing.
         */
        private EnumOrderOperation dialogOperationCode;

        public DialogOperationOperationOnClickListener(Order order, EnumOrderOperation dialogOperationCode) {
            super();
            this.order = order;
            this.dialogOperationCode = dialogOperationCode;
        }

        /**
         * Used for product deletion, where the product id must go to the service as well.
         */
        public DialogOperationOperationOnClickListener(Order order, OrderProduct orderProduct, EnumOrderOperation dialogOperationCode) {
            super();
            this.order = order;
            this.orderProduct = orderProduct;
            this.dialogOperationCode = dialogOperationCode;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (dialogOperationCode != null) {
                // These shared fields are read by the worker thread when it runs.
                orderOperation = dialogOperationCode;
                orderId = order.getID();
                // productId changes only for product operations; otherwise it keeps its earlier
                // value, and only Delete reads it.
                if (orderProduct != null) {
                    productId = orderProduct.getProId();
                }
                getDataAsync();
            }
        }
    }

    /**
     * 删除订单商品按钮监听器
     */
    private class ProductDeleteOnClickListener implements View.OnClickListener {

        /**
         * 当前要操作的订单
         */
        private Order orderOperation;
        /**
         * 当前要删除的订单商品
         */
        private OrderProduct productDelete;

        public ProductDeleteOnClickListener(Order orderOperation, OrderProduct productDelete) {
            super();
            this.orderOperation = orderOperation;
            this.productDelete = productDelete;
        }


        @Override
        public void onClick(View v) {
            // Checks run in order: an order with one product or fewer cannot lose a product, and a
            // product with a known activity type cannot be deleted. Only then is the dialog shown.
            if (orderOperation.getShopOrder().size() <= 1) {
                Toast.makeText(context, context.getString(R.string.toast_orderlist_cantdelete), Toast.LENGTH_SHORT).show();
            } else if (EnumProductActive.getEnumById(productDelete.getActiveType()) != null) {
                Toast.makeText(context, context.getString(R.string.toast_orderlist_cantdeleteactive), Toast.LENGTH_SHORT).show();
            } else {
                new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.dialog_title_deleteproduct))
                        .setMessage(context.getString(R.string.dialog_msg_deleteproduct))
                        .setPositiveButton(context.getString(R.string.dialog_btn_confirm),
                                new DialogOperationOperationOnClickListener(orderOperation, productDelete, EnumOrderOperation.Delete))
                        .setNegativeButton(context.getString(R.string.dialog_btn_cancel), null).show();
            }
        }
    }

    /**
     * 订单操作事件监听器
     */
    private class OrderOperationOnClickListener implements View.OnClickListener {
        /**
         * 当前要操作的订单
         */
        private Order orderOperation;

        public OrderOperationOnClickListener(Order orderOperation) {
            super();
            this.orderOperation = orderOperation;
        }

        @Override
        public void onClick(View v) {
            // One listener class serves six views, so the action is picked by view id.
            switch (v.getId()) {
                case R.id.itemlist_order_btn_confirm:
                    showDialogOperation(orderOperation,
                            context.getString(R.string.dialog_title_confirmorder),
                            context.getString(R.string.dialog_msg_confirmorder),
                            EnumOrderOperation.Confirm);
                    break;
                case R.id.itemlist_order_btn_cancel:
                    showDialogOperation(orderOperation,
                            context.getString(R.string.dialog_title_prompt),
                            context.getString(R.string.dialog_msg_cancelorder),
                            EnumOrderOperation.Cancel);
                    break;
                case R.id.itemlist_order_btn_send:
                    showDialogOperation(orderOperation,
                            context.getString(R.string.dialog_title_prompt),
                            context.getString(R.string.dialog_msg_delivery),
                            EnumOrderOperation.Delivery);
                    break;
                case R.id.itemlist_order_btn_finish:
                    // Finish makes no service call here; it only hands the order to the callback,
                    // if one is set.
                    if (toFinishOrder != null) {
                        toFinishOrder.onToFinishOrder(orderOperation);
                    }
                    break;
                case R.id.itemlist_order_btn_print:
                    // Starts ActivityPrint_ with the extra keys defined on ActivityPrint, passing
                    // the sell type and the whole order.
                    Intent intentPrint = new Intent(context, ActivityPrint_.class);
                    intentPrint.putExtra(ActivityPrint.INTENTKEY_INT_ORDERTYPE, sellTypeId);
                    intentPrint.putExtra(ActivityPrint.INTENTKEY_ORDER_PRINTORDER, orderOperation);
                    context.startActivity(intentPrint);
                    break;
                case R.id.itemlist_order_img_call:
                    // Uses the same tel-then-phone choice as the row display.
                    Dialogs.showDialogCall(context, TextUtils.isEmpty(orderOperation.getBuyerTel()) ?
                            orderOperation.getBuyerPhone() : orderOperation.getBuyerTel());
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Caches a row's views so findViewById runs only when the row is inflated.
     */
    static class ViewHolder {
        TextView txtOrderCode, txtOrderTime, txtReceiverName, txtReceiverPhone, txtReceiverAddress,
                txtPayWay, txtTotalPrice, txtStatus, txtOrderPrintCount, txtType;
        Button btnConfirm, btnFinish, btnPrint, btnCancel, btnSend;
        LinearLayout llProducts, llStatus;
        ImageView imgCall;
    }

    /**
     * Linear scan that returns the first index whose ID matches, or -1 when none does. The handler
     * uses the result directly as a list index.
     */
    private int getOrderPositionByOrderId(String orderId) {
        for (int i = 0; i < listOrder.size(); i++) {
            if (listOrder.get(i).getID().equals(orderId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same scan over the order's products, matching on product id.
     */
    private int getProductPositionByOrderId(Order order, String productId) {
        for (int i = 0; i < order.getShopOrder().size(); i++) {
            if (order.getShopOrder().get(i).getProId().equals(productId)) {
                return i;
            }
        }
        return -1;
    }

    private void getDataAsync() {
        try {
            if (mThreadLoadCategory != null) {
                // The previous worker is interrupted and dropped before the new one is created.
                mThreadLoadCategory.interrupt();
                mThreadLoadCategory = null;
            }
            mThreadLoadCategory = new Thread() {

                @Override
                public void run() {
                    try {
                        // Starts empty, so when the switch hits default this result's code becomes
                        // msg.what.
                        APIResult<Boolean> result = new APIResult<>();
                        Message msg = new Message();
                        // The request's ids and operation are copied into the message when the
                        // thread runs, so the handler acts on the values this request used.
                        OrderOperationMsg operationMsg = new OrderOperationMsg();
                        operationMsg.setOrderId(orderId);
                        operationMsg.setProductId(productId);
                        operationMsg.setOrderOperation(orderOperation);
                        try {
                            // Each operation maps to one OrderSvc call. Delivery and Complete send
                            // no sell type, and only Delete sends the product id.
                            switch (orderOperation) {
                                case Confirm:
                                    result = OrderSvc.OrderConfirm(mAppContext, orderId, sellTypeId);
                                    break;
                                case Cancel:
                                    result = OrderSvc.OrderCancel(mAppContext, orderId, sellTypeId);
                                    break;
                                case Delete:
                                    result = OrderSvc.OrderDelete(mAppContext, orderId, sellTypeId, productId);
                                    break;
                                case Delivery:
                                    result = OrderSvc.OrderDeliver(mAppContext, orderId);
                                    break;
                                case Complete:
                                    result = OrderSvc.OrderComplete(mAppContext, orderId);
                                    break;
                                default:
                                    break;
                            }
                            operationMsg.setMsg(result.getMsg());
                            msg.obj = operationMsg;
                            msg.what = result.getCode();
                            // Posts to the handler's thread, where the list is edited.
                            mHandler.sendMessage(msg);
                        } catch (Exception e) {
                            // When the call throws, the message goes out with code 1 and the failure
                            // text, so the handler skips all list changes.
                            result.setCode(APIResult.Code_Failed);
                            operationMsg.setMsg("操作失败!");
                            msg.obj = operationMsg;
                            msg.what = result.getCode();
                            mHandler.sendMessage(msg);
                        }

                    } catch (Exception e) {
                        // 忽略
                    }
                }
            };
            mThreadLoadCategory.start();
        } catch (Exception e) {
            // If creating or starting the thread throws, the thread is interrupted and the error
            // is logged.
            mThreadLoadCategory.interrupt();
            Log.e("CategoryListInitPage", e.getMessage());
        }
    }
}
