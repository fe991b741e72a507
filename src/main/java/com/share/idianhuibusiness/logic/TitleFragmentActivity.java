/*
 * Gives fragment-based screens the same title-bar wrapper and helpers as TitleActivity, built on
 * BaseFragmentActivity. setContentView nests the subclass layout inside the shared title layout
 * and runs view injection. It then sets up the title views and the left-icon listener in private
 * methods. Only after that does it call initData, initView and initListener. Icon taps are
 * forwarded to the empty onClickLeftImg and onClickRightImg, which subclasses override.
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

public class TitleFragmentActivity extends BaseFragmentActivity implements
		TitleIBtnOnClickListener {

	private TextView txtTitleLeft;
	private TextView txtTitleCenter;
	private ImageView imgLeft;
	protected LinearLayout llRight;
/**
 * Read in setContentView after injection. Half of it spaces the right-hand text buttons.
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
		// As in TitleActivity, the layout is wrapped inside the shared title layout instead of
		// being set directly, and the init hooks run once the content is in place.
		super.setContentView(View.inflate(this, R.layout.activity_title, null));
		View viewContent = View.inflate(this, layoutResID, null);
		FrameLayout frameContent = (FrameLayout) findViewById(R.id.title_frame_content);
		frameContent.addView(viewContent);
		// Binds injected view fields against the content before the title setup and the init
		// hooks.
		FinalActivity.initInjectedView(this, viewContent);

		paddingDistance = getResources().getDimensionPixelSize(
				R.dimen.title_img_padding);
		// Title views are found and the left icon wired before initData, so title helpers already
		// work inside initData. Subclass overrides of initView do not need super for the title
		// bar.
		initIBtn();
		initIBtnListener();

		initData();
		initView();
		initListener();
	}

	/**
	 * Looks up the title views in the shared title layout. Any that are missing stay null and the
	 * helpers skip them.
	 */
	private void initIBtn() {
		txtTitleLeft = (TextView) findViewById(R.id.title_txt_left);
		txtTitleCenter = (TextView) findViewById(R.id.title_txt_center);
		imgLeft = (ImageView) findViewById(R.id.title_ibtn_left);
		llRight = (LinearLayout) findViewById(R.id.title_ll_right);
	}

	/**
	 * Forwards left-icon taps to onClickLeftImg. Without a left icon in the layout, nothing is
	 * wired.
	 */
	private void initIBtnListener() {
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
		// Resolves the resource id to text, then uses the same guard as the String overload.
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
	 * Slot ids of the three right-hand icons in left-to-right order. The position in this array is
	 * the index passed to onClickRightImg.
	 */
	private final static int[] rightIbtnIds = { R.id.title_ibtn_right_0,
			R.id.title_ibtn_right_1, R.id.title_ibtn_right_2 };

	/**
	 * 获取指定title右边图标View，用于自定义内容显示，如小红点
	 * 
	 * @param index
	 * @return 只能添加3个，index代表从左到右位置序号，索引从0开始
	 */
	protected View findTitleRightViewByIndex(int index) {
		// index must be 0 to 2; other values throw ArrayIndexOutOfBoundsException.
		return findViewById(rightIbtnIds[index]);
	}

	/**
	 * 添加title右边的文字显示
	 * 
	 * @param txts
	 */
	@Deprecated
	private void addTitleTxtRights(String[] txts) {
		if (txts != null && txts.length > 0 && llRight != null) {
			for (int i=0;i<txts.length;i++) {
				TextView btnR = new TextView(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Uses half the title padding as a left margin, so each text sits apart from the
				// view before it.
				lp.setMargins(paddingDistance/2, 0, 0, 0);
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
		// An array of more than three icons prints a stack trace and returns with no icon shown.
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
					// Slot i gets icon i and a listener that reports i. Slots past the array
					// length keep whatever state they had.
					ImageView imgR = (ImageView) findViewById(rightIbtnIds[i]);
				imgR.setVisibility(View.VISIBLE);
				imgR.setImageResource(iconSourses[i]);
				imgR.setOnClickListener(new OnClickIBtnRight(i));
			}
		}
	}

	/**
	 * Empty by default; subclasses override it to handle the left icon.
	 */
	@Override
	public void onClickLeftImg() {

	}

	@Override
	public void onClickRightImg(int ibtnIndex, View v) {

	}

	/**
	 * Holds one slot index and passes it, with the tapped view, to onClickRightImg.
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
