/*
 * Pull-to-refresh header that turns one inner view as the frame reports pull offsets.
 * onUIPositionChange maps each offset to an angle and applies it at once with a zero-length
 * rotation. onUIRefreshBegin replaces that with an endless spin of one turn per 500 ms. onUIReset
 * and construction clear any animation.
 */
package com.midanor.ermalu.ui.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import com.midanor.ermalu.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class HorseHeaderView extends FrameLayout implements PtrUIHandler {

	private View mRotateView;
	/**
	 * Angles are in degrees, taken from the pull offset on each position change.
	 */
	private double mCurrAngle = 0.0d;
	private double mPrevAngle = 0.0d;

	public HorseHeaderView(Context context) {
		super(context);
		initViews();
	}

	public HorseHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public HorseHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {
		View layout = LayoutInflater.from(getContext()).inflate(R.layout.horse_ptr_header, this);
		mRotateView = layout.findViewById(R.id.horse_ptr_rotate_view);
		resetView();
	}

	private void resetView() {
		mRotateView.clearAnimation();
	}

	@Override
	public void onUIReset(PtrFrameLayout frame) {
		resetView();
	}

	@Override
	public void onUIRefreshPrepare(PtrFrameLayout frame) {
	}

	@Override
	public void onUIRefreshBegin(PtrFrameLayout frame) {
		mRotateView.clearAnimation();
		// Pivot at the view's centre; 0 to 359 degrees keeps repeated turns from showing a
		// duplicate frame.
		RotateAnimation rotate = new RotateAnimation(0.0f, 359.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(500);
		rotate.setInterpolator(new LinearInterpolator());
		rotate.setRepeatCount(RotateAnimation.INFINITE);
		mRotateView.startAnimation(rotate);
	}

	@Override
	public void onUIRefreshComplete(PtrFrameLayout frame) {

	}

	@Override
	public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
		final int currentPos = ptrIndicator.getCurrentPosY();
		// The previous angle is negated as the start; after an offset of 30 gives 60, an offset of
		// 40 rotates from -60 to 80.
		mPrevAngle = -mCurrAngle;
		mCurrAngle = currentPos * 2;

		// While refreshing, the continuous spin is left running instead of being replaced by a
		// drag rotation.
		if (!frame.isRefreshing()) {
			animate(mPrevAngle, mCurrAngle, 0);
		}
	}

	private void animate(double fromDegrees, double toDegrees, long durationMillis) {
		RotateAnimation rotate = new RotateAnimation((float) fromDegrees, (float) toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// A duration of 0 with fill-after jumps straight to the end angle and holds it.
		rotate.setDuration(durationMillis);
		rotate.setFillEnabled(true);
		rotate.setFillAfter(true);
		mRotateView.startAnimation(rotate);
	}
}
