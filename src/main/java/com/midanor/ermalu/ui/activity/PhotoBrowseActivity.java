/*
 * Shows a list of image URLs as swipeable full-screen pages. onCreate reads the imgUrls and index
 * extras and gives them to a ViewPager. Its adapter builds one Fresco view per page on demand and
 * removes it when the pager drops that page.
 */
package com.midanor.ermalu.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.midanor.ermalu.R;

/**
 * 图片浏览：imgUrls 一张一页，从 index 开始
 */
public class PhotoBrowseActivity extends BaseActivity {

    private String[] imgUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_browse);
        imgUrls = getIntent().getStringArrayExtra("imgUrls");
        int index = getIntent().getIntExtra("index", 0);
        ViewPager viewPager = (ViewPager) findViewById(R.id.photo_view_pager);
        viewPager.setAdapter(new PhotoAdapter());
        // ViewPager clamps an out-of-range index; when the extra is absent, the pager opens on the
        // first page.
        viewPager.setCurrentItem(index);
    }

    private class PhotoAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The imgUrls extra is required, because without it this array is null.
            return imgUrls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are identified by the view itself, since instantiateItem returns the view it
            // added.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SimpleDraweeView draweeView = new SimpleDraweeView(PhotoBrowseActivity.this);
            draweeView.setImageURI(Uri.parse(imgUrls[position]));
            container.addView(draweeView);
            return draweeView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
