/*
 * Wraps a screen's layout inside a shared title-bar layout and gives subclasses helpers for the
 * title bar. These helpers set the left and center text, show the left icon and show up to three
 * right-hand icons. setContentView inflates the title layout and places the subclass layout in its
 * content frame. It then runs view injection and calls initData, initView and initListener in that
 * order. initView looks up the title views and initListener wires the left icon. Taps on the left
 * icon go to onClickLeftImg and taps on the right icons go to onClickRightImg; both are empty
 * here, so subclasses override them.
 */
package com.share.idianhuibusiness.logic;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.share.idianhuibusiness.R;

import net.tsz.afinal.FinalActivity;

/**
 * 顶部带标题的activity
 */
public class TitleActivity extends BaseActivity implements TitleIBtnOnClickListener {

    // 三个右图标
    private static final int[] rightIbtnIds = {R.id.title_ibtn_right_0, R.id.title_ibtn_right_1, R.id.title_ibtn_right_2};
    /**
     * Title views are looked up in initView from the shared title layout. They are null until
     * then, and the setters below silently skip while they are null.
     */
    private TextView txtTitleLeft;
    private TextView txtTitleCenter;
    private ImageView imgLeft;
    /**
     * This is the container of the right-hand icons, found in initView. It is protected so
     * subclasses can reach it, and showTitleImgRights does nothing while it is null.
     */
    protected LinearLayout llRight;
    /**
     * Holds the pixel size of the title_img_padding dimension, read in setContentView. Half of it
     * becomes the left margin between right-hand text buttons.
     */
    private int paddingDistance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        refresh = null;
    }

    @Override
    public void setContentView(int layoutResID) {
        // The given layout is never set directly. The shared activity_title layout is set first,
        // so that findViewById below can find the title frame. It is set as a view, so the init
        // hooks wait until the content is in place.
        super.setContentView(View.inflate(this, R.layout.activity_title, null));
        paddingDistance = getResources().getDimensionPixelSize(R.dimen.title_img_padding);
        View viewContent = View.inflate(this, layoutResID, null);
        FrameLayout frameContent = (FrameLayout) findViewById(R.id.title_frame_content);
        frameContent.addView(viewContent);

        // Binds the activity's injected view fields against the inflated content before the init
        // hooks run, so initData can already use them.
        FinalActivity.initInjectedView(this, viewContent);

        // initData runs before initView, so the title fields are still null on the first layout
        // and title setters called from initData have no effect.
        initData();
        initView();
        initListener();
    }

    /**
     * A subclass that overrides initView must call super, or every title field stays null and all
     * title helpers become no-ops.
     */
    @Override
    protected void initView() {
        txtTitleLeft = (TextView) findViewById(R.id.title_txt_left);
        txtTitleCenter = (TextView) findViewById(R.id.title_txt_center);
        imgLeft = (ImageView) findViewById(R.id.title_ibtn_left);
        llRight = (LinearLayout) findViewById(R.id.title_ll_right);
    }

    @Override
    protected void initListener() {
        // If the layout has no left icon, nothing is wired and onClickLeftImg is never called.
        if (imgLeft != null) {
            imgLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickLeftImg();
                }
            });
        }
    }

    /**
     * 设置左边的文字
     *
     * @param content
     */
    protected void setTitleLeftTxt(String content) {
        if (txtTitleLeft != null && content != null) {
            txtTitleLeft.setText(content);
        }
    }

    /**
     * 设置中间的文字
     *
     * @param content
     */
    protected void setTitleCenterTxt(String content) {
        if (txtTitleCenter != null && content != null) {
            txtTitleCenter.setText(content);
        }
    }

    /**
     * 设置中间的文字
     *
     * @param strResId
     */
    protected void setTitleCenterTxt(int strResId) {
        // Resolves the string resource first, then applies the same guard as the String overload.
        String content = getString(strResId);
        if (txtTitleCenter != null && content != null) {
            txtTitleCenter.setText(content);
        }
    }

    /**
     * 设置左边图片，使显示使用默认的图片
     */
    protected void showTitleImgLeft() {
        if (imgLeft != null) {
            imgLeft.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置左边图片，使显示指定的图标
     */
    protected void showTitleImgLeft(int iconResourse) {
        if (imgLeft != null) {
            imgLeft.setVisibility(View.VISIBLE);
            imgLeft.setImageResource(iconResourse);
        }
    }

    /**
     * 返回标题栏的View
     */
    protected View getTitleView() {
        return findViewById(R.id.title_rl_title);
    }

    /**
     * 获取用于右侧图片显示的View，用于指定的地方显示红点通知等自定义内容
     *
     * @param index 所在从左到右的索引，最多三个，从0开始
     */
    protected View findTitleRightViewByIndex(int index) {
        // index must be 0, 1 or 2; any other value throws ArrayIndexOutOfBoundsException before
        // the lookup.
        return findViewById(rightIbtnIds[index]);
    }

    /**
     * 添加title右边的文字显示
     *
     * @param txts
     */
    @Deprecated
    private void addTitleTxtRights(String[] txts) {
        // Each text button gets a listener that carries its array position, so a tap on the second
        // text reports index 1 to onClickRightImg.
        if (txts != null && txts.length > 0 && llRight != null) {
            for (int i = 0; i < txts.length; i++) {
                TextView btnR = new TextView(this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Only a left margin is set, half the title padding, which spaces each text from
                // the view before it.
                lp.setMargins(paddingDistance / 2, 0, 0, 0);
                btnR.setLayoutParams(lp);
                btnR.setBackgroundColor(this.getResources().getColor(R.color.transparent));
                btnR.setOnClickListener(new OnClickIBtnRight(i));
                btnR.setText(txts[i]);
                btnR.setTextSize(18);
                btnR.setTextColor(this.getResources().getColor(R.color.white));
                llRight.addView(btnR);
            }
            llRight.invalidate();
        }
    }

    /**
     * 添加title右边的显示图片按钮
     *
     * @param iconSourses
     */
    protected void showTitleImgRights(int iconSourses[]) {
        // More than three icons prints a stack trace and returns without showing any, since only
        // three right slots exist.
        if (iconSourses != null && iconSourses.length > 3) {
            try {
                throw new Exception("添加的按钮过多");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        if (iconSourses != null && iconSourses.length > 0 && llRight != null) {
            for (int i = 0; i < iconSourses.length; i++) {
                // Icon i goes into slot i from rightIbtnIds, so an array of two icons fills slots
                // 0 and 1. Slots not covered keep their earlier visibility and icon.
                ImageView imgR = (ImageView) findViewById(rightIbtnIds[i]);
                imgR.setVisibility(View.VISIBLE);
                imgR.setImageResource(iconSourses[i]);
                imgR.setOnClickListener(new OnClickIBtnRight(i));
            }
        }
    }

    /**
     * Empty default; subclasses override it to react to the left icon.
     */
    @Override
    public void onClickLeftImg() {

    }

    /**
     * Empty default. ibtnIndex is the slot, 0 to 2, of the tapped right button, and v is that
     * button.
     */
    @Override
    public void onClickRightImg(int ibtnIndex, View v) {

    }

    /**
     * Click listener that remembers one fixed slot index and forwards it, with the clicked view,
     * to the activity's onClickRightImg.
     */
    private class OnClickIBtnRight implements View.OnClickListener {

        private int ibtnIndex;

        public OnClickIBtnRight(int ibtnIndex) {
            super();
            this.ibtnIndex = ibtnIndex;

        }

        @Override
        public void onClick(View v) {
            onClickRightImg(ibtnIndex, v);

        }

    }

}
