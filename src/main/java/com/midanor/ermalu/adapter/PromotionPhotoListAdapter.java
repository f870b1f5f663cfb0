/*
 * Shows promotion product tiles (image, name, price, struck-through price, sale tag, sold-out
 * overlay) followed by one "see more" tile, much like the icon list. Each product tile opens a
 * product page by id, and "see more" opens a promotion page from promotionId. When a
 * PtrFrameLayout is supplied, each tile's touch listener turns that pull-to-refresh container on
 * or off during a drag, so only short, mostly vertical moves can start a refresh.
 * setPtrFrameLayout must be called before any view holder is created, and setPhotoListBeanList
 * must be called before layout.
 */
package com.midanor.ermalu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.midanor.ermalu.R;
import com.midanor.ermalu.data.home.PromotionBean;
import com.midanor.ermalu.ui.activity.CommonWebViewActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

public class PromotionPhotoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_SEE_MORE = 2;
    private List<PromotionBean.ChildBean.PhotoListBean> photoListBeanList;
    /**
     * Read only in the PhotoViewHolder constructor, so holders created before it is set never get
     * the touch handling.
     */
    private PtrFrameLayout ptrFrameLayout;
    private String promotionId = "0";
    private Context context;
    public PromotionPhotoListAdapter(Context context) {
        this.context = context;
    }

    public void setPtrFrameLayout(PtrFrameLayout ptrFrameLayout) {
        this.ptrFrameLayout = ptrFrameLayout;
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
            View view = LayoutInflater.from(context).inflate(R.layout.item_home_promotion_child_photo, parent, false);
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
        if (holder instanceof PhotoViewHolder){
            ((PhotoViewHolder)holder).bindData(photoListBeanList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // Adds one for the trailing "see more" tile; with 5 photos, position 5 is that tile.
        return photoListBeanList.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == getItemCount() - 1 ? TYPE_SEE_MORE : TYPE_PHOTO;
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder{
        /**
         * Touch origin recorded on ACTION_DOWN, kept per holder, and compared against on every
         * ACTION_MOVE.
         */
        float beginX = 0;
        float beginY = 0;
        private SimpleDraweeView photo;
        private TextView name;
        private TextView price;
        private TextView price_sc;
        private TextView product_tag;
        private View promotion_child_photo_sale_out;
        private View itemView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photo = (SimpleDraweeView) itemView.findViewById(R.id.promotion_child_photo_drawee_view);
            name = (TextView) itemView.findViewById(R.id.promotion_child_photo_title);
            price = (TextView) itemView.findViewById(R.id.promotion_child_photo_price);
            price_sc = (TextView) itemView.findViewById(R.id.promotion_child_photo_price_sc);
            product_tag = (TextView) itemView.findViewById(R.id.promotion_child_photo_sale_tag);
            promotion_child_photo_sale_out = itemView.findViewById(R.id.promotion_child_photo_sale_out);
            this.itemView = itemView;
            if (ptrFrameLayout != null){
                // 竖向滑动时才允许下拉刷新，横向滑动时禁用
                itemView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()){
                            case MotionEvent.ACTION_DOWN:
                                // Refresh is disabled as soon as the finger goes down, so the
                                // container ignores the gesture until the move test below allows
                                // it.
                                ptrFrameLayout.setEnabled(false);
                                beginX = event.getX();
                                beginY = event.getY();
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                // Up or cancel always restores refresh, so the container is never
                                // left disabled after a gesture ends.
                                ptrFrameLayout.setEnabled(true);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                // Example: a move of dx=20, dy=50 gives a ratio of 2.5 and dy
                                // under 100, so refresh is enabled; dy=120 disables it. With dx=0
                                // and dy>0 the float ratio is Infinity, so it counts as vertical.
                                // With dx=0 and dy=0 it is NaN, the comparison is false, and
                                // refresh is disabled.
                                if (Math.abs((event.getY() - beginY)) / Math.abs((event.getX() - beginX)) > 1 && Math.abs((event.getY() - beginY)) < 100){
                                    ptrFrameLayout.setEnabled(true);
                                }else {
                                    ptrFrameLayout.setEnabled(false);
                                }
                                break;
                            default:
                                break;
                        }
                        // Returning false leaves the event unconsumed, so the tile's click
                        // listener still receives taps.
                        return false;
                    }
                });
            }
        }

        public void bindData(final PromotionBean.ChildBean.PhotoListBean bean){
            Uri imgUri = Uri.parse(bean.getPhoto());
            photo.setImageURI(imgUri);
            // Inventory here is numeric: zero or a negative value shows the sold-out overlay.
            promotion_child_photo_sale_out.setVisibility(bean.getInventory() > 0 ? View.INVISIBLE : View.VISIBLE);
            name.setText(bean.getName());
            price.setText("￥" + bean.getPrice());
            price_sc.setText("￥" + bean.getPrice_sc());
            price_sc.setPaintFlags(price_sc.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // An empty or null tag hides the tag view, which keeps its layout space.
            if (TextUtils.isEmpty(bean.getBiaoqian())){
                product_tag.setVisibility(View.INVISIBLE);
            }else {
                product_tag.setVisibility(View.VISIBLE);
                // Turns each literal backslash-n pair in the tag into a real line break.
                product_tag.setText(bean.getBiaoqian().replace("\\n", "\n"));
                // Length is measured on the raw tag before the replacement. A 2-character tag gets
                // 15sp, while a raw "a\nb" counts 4 characters and gets 10sp.
                if (bean.getBiaoqian().length() > 2){
                    product_tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                }else {
                    product_tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                }
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CommonWebViewActivity.class);
                    intent.putExtra("url", "https://m.shop.example/?control=product&id=" + bean.getId());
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
                    // promotionId is read when the tap happens and falls back to "0" if it was
                    // never set.
                    intent.putExtra("url", "https://m.shop.example/?control=homeContent2&id=" + promotionId);
                    context.startActivity(intent);
                }
            });
        }
    }
}
