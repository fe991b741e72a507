/*
 * Stand-in for the SlidingMenu library (not served by a registry): a layout with the menu behind
 * and the activity's content above it. Showing the menu slides the content aside, leaving the
 * behind offset of it in view; a horizontal drag opens or closes the menu where the touch mode
 * allows it, and a tap on the content beside an open menu closes it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;
	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout menuFrame;
	private final FrameLayout contentFrame;
	private int touchModeAbove = TOUCHMODE_FULLSCREEN;
	private int behindOffset;
	private float fadeDegree;
	private boolean menuShowing;
	private float downX;
	private boolean dragging;

	public SlidingMenu(Activity activity) {
		super(activity);
		menuFrame = new FrameLayout(activity);
		contentFrame = new FrameLayout(activity);
		addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		menuFrame.setVisibility(View.INVISIBLE);
	}

	/** The menu always lies on the left, the only mode the app asks for. */
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	/** How much of the content stays in view beside the open menu. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		LayoutParams params = (LayoutParams) menuFrame.getLayoutParams();
		params.rightMargin = behindOffset;
		menuFrame.setLayoutParams(params);
	}

	/** How far the menu fades while it is closed by dragging: 0 none, 1 fully. */
	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	/** Moves the activity's content into this layout and puts the layout in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			contentFrame.addView(child);
		}
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		menuFrame.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, menuFrame, true);
	}

	public void showMenu() {
		showMenu(true);
	}

	public void showMenu(boolean animate) {
		menuShowing = true;
		menuFrame.setVisibility(View.VISIBLE);
		slideTo(openOffset());
	}

	public void showContent() {
		menuShowing = false;
		menuFrame.setVisibility(View.INVISIBLE);
		slideTo(0);
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	private int openOffset() {
		return Math.max(getWidth() - behindOffset, 0);
	}

	private void slideTo(float offset) {
		contentFrame.setTranslationX(offset);
		float open = openOffset() == 0 ? 1 : offset / openOffset();
		menuFrame.setAlpha(1 - fadeDegree * (1 - open));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		slideTo(menuShowing ? openOffset() : 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			dragging = false;
			// A touch on the content beside the open menu belongs to the menu.
			return menuShowing && downX >= openOffset();
		}
		if (ev.getAction() == MotionEvent.ACTION_MOVE && canDrag()
				&& Math.abs(ev.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			dragging = true;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float offset = (menuShowing ? openOffset() : 0) + ev.getX() - downX;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				menuFrame.setVisibility(View.VISIBLE);
				slideTo(Math.min(Math.max(offset, 0), openOffset()));
			}
			return true;
		default:
			if (dragging && offset > openOffset() / 2f) {
				showMenu();
			} else {
				showContent();
			}
			dragging = false;
			return true;
		}
	}

	private boolean canDrag() {
		return menuShowing || touchModeAbove == TOUCHMODE_FULLSCREEN;
	}
}
