/*
 * Builds the discount section header view once in the constructor and keeps its time text, content
 * type text and background container. getView hands back that same view on every call, and the
 * setters change it in place.
 */
package com.midanor.ermalu.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midanor.ermalu.R;

public class DailyDiscountHeaderLayout {
	private Context mContext;
	private LayoutInflater mInflater;

	private View mView;
	private TextView mTv_time;
	private TextView mTv_contentType;
	private LinearLayout mLinear_bg;

	public DailyDiscountHeaderLayout(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		initView();
	}

	private void initView() {
		mView = mInflater.inflate(R.layout.item_promotion_header, null);
		mTv_time = (TextView) mView.findViewById(R.id.tab3_dis_time0);
		mTv_contentType = (TextView) mView.findViewById(R.id.tab3_discount_text2);
		mLinear_bg = (LinearLayout) mView.findViewById(R.id.tab3_linear1);
	}

	public View getView() {
		return mView;
	}

	public void setBackground(Drawable drawable) {
		mLinear_bg.setBackgroundDrawable(drawable);
	}

	/**
	 * A null or empty argument leaves that field's current text unchanged.
	 */
	public void setContent(String contentType, String time) {
		if (!TextUtils.isEmpty(contentType))
			mTv_contentType.setText(contentType);
		if (!TextUtils.isEmpty(time))
			mTv_time.setText(time);
	}
}
