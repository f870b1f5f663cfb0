/*
 * Shows a row of promotion photo tiles (image, title, digest) followed by one trailing "see more"
 * tile. Tapping a photo tile opens CommonWebViewActivity on the URL carried in that tile's click
 * action. Tapping "see more" opens a promotion page built from promotionId. setPhotoListBeanList
 * must be called before the list lays out, and setPromotionId may be called at any time before the
 * tap.
 */
package com.midanor.ermalu.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.midanor.ermalu.R;
import com.midanor.ermalu.data.home.PromotionBean;
import com.midanor.ermalu.ui.activity.CommonWebViewActivity;

import java.util.List;

public class PromotionIconListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_SEE_MORE = 2;
    private List<PromotionBean.ChildBean.PhotoListBean> photoListBeanList;
    /**
     * Defaults to "0" when setPromotionId is never called.
     */
    private String promotionId = "0";
    private Context context;
    public PromotionIconListAdapter(Context context) {
        this.context = context;
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    public void setPhotoListBeanList(List<PromotionBean.ChildBean.PhotoListBean> photoListBeanList) {
        this.photoListBeanList = photoListBeanList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Returns null for any view type other than the two defined here.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == TYPE_PHOTO) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_home_activities_child_photo, parent, false);
            viewHolder = new PhotoViewHolder(view);
        }
        else if (viewType == TYPE_SEE_MORE){
            View view = LayoutInflater.from(context).inflate(R.layout.item_home_promotion_child_photo_see_more, parent, false);
            viewHolder = new SeeMoreViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The "see more" holder has nothing to bind; its click target is fixed when it is created.
        if (holder instanceof PhotoViewHolder){
            ((PhotoViewHolder)holder).bindData(photoListBeanList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // Adds one for the "see more" tile, so an empty list yields only that tile.
        return photoListBeanList.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 3 photos, getItemCount is 4 and position 3 is the "see more" tile.
        return position == getItemCount() - 1 ? TYPE_SEE_MORE : TYPE_PHOTO;
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder{
        private SimpleDraweeView photo;
        private TextView name;
        private TextView digest;
        private View itemView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photo = (SimpleDraweeView) itemView.findViewById(R.id.promotion_child_photo_drawee_view);
            name = (TextView) itemView.findViewById(R.id.promotion_child_photo_title);
            digest = (TextView) itemView.findViewById(R.id.promotion_child_photo_digest);
            this.itemView = itemView;
        }

        public void bindData(final PromotionBean.ChildBean.PhotoListBean bean){
            Uri imgUri = Uri.parse(bean.getPhoto());
            photo.setImageURI(imgUri);
            name.setText(bean.getName());
            digest.setText(bean.getDigest());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CommonWebViewActivity.class);
                    // The URL is read through the bean's nested click-action value rather than
                    // built from an id.
                    intent.putExtra("url", bean.getActionClick().getValue().getUrl());
                    context.startActivity(intent);
                }
            });
        }
    }

    public class SeeMoreViewHolder extends RecyclerView.ViewHolder {
        public SeeMoreViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CommonWebViewActivity.class);
                    // promotionId is read when the tap happens, so a setPromotionId call made
                    // after the holder is created is still used.
                    intent.putExtra("url", "https://m.shop.example/?control=homeContent2&id=" + promotionId);
                    context.startActivity(intent);
                }
            });
        }
    }
}
