/*
 * Banner page holder: createView inflates the page layout and keeps its image view, then UpdateUI
 * parses each item's string as a URI and loads it there. createView must run before UpdateUI,
 * which uses the stored view.
 */
package com.midanor.ermalu.ui.view;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.bigkoo.convenientbanner.holder.Holder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.midanor.ermalu.R;

public class BannerImageHolderView implements Holder<String>{
	private SimpleDraweeView draweeView;

	@Override
	public View createView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.banner_drawee_view, null, false);
		draweeView = (SimpleDraweeView) view.findViewById(R.id.banner_drawee_view);
		return view;
	}

	@Override
	public void UpdateUI(Context context, int position, String data) {
		Uri imgUri = Uri.parse(data);
		draweeView.setImageURI(imgUri);
	}
}
