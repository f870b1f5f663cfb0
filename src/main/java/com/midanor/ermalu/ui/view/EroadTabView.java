/*
 * RelativeLayout with only the constructor that takes XML attributes, so code creating it must
 * pass an AttributeSet.
 */
package com.midanor.ermalu.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class EroadTabView extends RelativeLayout {

	public EroadTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
