/*
 * Shows the shop home page as one vertical list whose rows are banners, icon grids, promotion
 * cards, product cards and image blocks. Each HomeBean row carries a type, which picks the holder,
 * and an index into the matching per-type list that supplies the row's data. The setters must fill
 * the row list, every per-type list and the pull-to-refresh layout before the list draws or is
 * touched, and none of them refreshes the view. The banner and promotion holders switch that
 * refresh layout on and off while they are dragged. Their touch listeners share one pair of start
 * coordinates held by the adapter.
 */
package com.midanor.ermalu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.midanor.ermalu.R;
import com.midanor.ermalu.data.home.BannerBean;
import com.midanor.ermalu.data.home.DomBean;
import com.midanor.ermalu.data.home.HomeBean;
import com.midanor.ermalu.data.home.LikeIconBean;
import com.midanor.ermalu.data.home.ProductBean;
import com.midanor.ermalu.data.home.PromotionBean;
import com.midanor.ermalu.ui.activity.CommonWebViewActivity;
import com.midanor.ermalu.ui.view.BannerImageHolderView;
import com.midanor.ermalu.utils.FunctionParser;
import com.midanor.ermalu.utils.Util;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomePagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * These view type codes must match the values HomeBean.getType returns, because
     * getItemViewType passes that value straight through.
     */
    public static final int TYPE_BANNER = 0;
    public static final int TYPE_LIKE = 1;
    public static final int TYPE_PROMOTION = 2;
    public static final int TYPE_PRODUCT = 3;
    public static final int TYPE_DOM = 4;


    private Context context;
    /**
     * Each entry is one visible row; its type picks the holder and its index points into one of
     * the per-type lists below.
     */
    private List<HomeBean> homeBeanList;


    /**
     * Each list is read only through HomeBean indexes, so every index of a given type must be
     * below the size of that type's list.
     */
    private List<BannerBean> bannerBeanList;
    private List<LikeIconBean> likeIconBeanList;
    private List<PromotionBean.ChildBean> promotionBeanList;
    private List<ProductBean> productBeanList;
    private List<DomBean> domBeanList;
    /**
     * It is used by every banner and promotion touch listener and passed to each product-type
     * photo list adapter, so it must be set before any row is touched or bound.
     */
    private PtrFrameLayout ptrFrameLayout;

    /**
     * Both touch listeners write these on ACTION_DOWN and read them on ACTION_MOVE; one field pair
     * is enough because only one gesture runs at a time.
     */
    float beginX = 0;
    float beginY = 0;

    public void setPtrFrameLayout(PtrFrameLayout ptrFrameLayout) {
        this.ptrFrameLayout = ptrFrameLayout;
    }


    /**
     * Only the reference is stored, so a caller that swaps or edits the list must call
     * notifyDataSetChanged itself.
     */
    public void setHomeBeanList(List<HomeBean> homeBeanList) {
        this.homeBeanList = homeBeanList;
    }

    public HomePagerAdapter(Context context) {
        this.context = context;
    }


    /**
     * Inflates the layout for the type that getItemViewType reported; the five checks are
     * exclusive because the constants differ.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        if(viewType == TYPE_BANNER){
            View view = LayoutInflater.from(context).
                inflate(R.layout.item_home_banner, parent, false);
            viewHolder = new BannerViewHolder(view);

        }
        if(viewType == TYPE_LIKE){
            View view = LayoutInflater.from(context).
                inflate(R.layout.item_home_likeicon, parent, false);
            viewHolder = new LikeViewHolder(view);
        }
        if(viewType == TYPE_PROMOTION){
            View view = LayoutInflater.from(context).
                inflate(R.layout.item_home_promotion_child_item, parent, false);
            viewHolder = new PromotionViewHolder(view);
        }

        if(viewType == TYPE_PRODUCT){
            View view = LayoutInflater.from(context).
                inflate(R.layout.item_home_product, parent, false);
            viewHolder = new ProductViewHolder(view);
        }

        if(viewType == TYPE_DOM){
            View view = LayoutInflater.from(context).
                inflate(R.layout.item_home_dom, parent, false);
            viewHolder = new DomViewHolder(view);
        }



        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The row's index selects an element from the list that belongs to its type; for example,
        // a row with type TYPE_PRODUCT and index 2 binds productBeanList.get(2).
        int index = homeBeanList.get(position).getIndex();

        // The holder's class, not the row type, picks the list, which works because
        // onCreateViewHolder builds exactly one holder class per type.
        if(holder instanceof BannerViewHolder){
            ((BannerViewHolder)holder).bindData(bannerBeanList.get(index));
        }

        if(holder instanceof LikeViewHolder){
            ((LikeViewHolder)holder).bindData(likeIconBeanList.get(index));
        }

        if(holder instanceof PromotionViewHolder){
            ((PromotionViewHolder)holder).bindData(promotionBeanList.get(index));
        }

        if(holder instanceof ProductViewHolder){
            ((ProductViewHolder)holder).bindData(productBeanList.get(index));
        }

        if(holder instanceof DomViewHolder){
            ((DomViewHolder)holder).bindData(domBeanList.get(index));
        }


    }

    @Override
    public int getItemCount() {
        return homeBeanList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return homeBeanList.get(position).getType();
    }

    /**
     * Lays out one or two images side by side, each sized from the width it receives and the
     * aspect ratio in its data.
     */
    public class DomViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout domContainer;

        private SimpleDraweeView domSdvLeft;
        private SimpleDraweeView domSdvRight;

        public DomViewHolder(View itemView) {
            super(itemView);
            domContainer = (LinearLayout) itemView.findViewById(R.id.dom_container);
            domSdvLeft = (SimpleDraweeView) itemView.findViewById(R.id.dom_sdv_left);
            domSdvRight = (SimpleDraweeView) itemView.findViewById(R.id.dom_sdv_right);

        }
        /**
         * The height keeps the image's ratio using integer arithmetic: with a screen 1080 px wide
         * and two items, width is 540, and a size of [300, 200] gives 540 * 200 / 300 = 360. The
         * size list needs two entries with a non-zero first entry, and the margin list needs four
         * entries given in dp.
         */
        public void setDomItemView(SimpleDraweeView sdv, final DomBean.ListBean listBean, int width){
            int w = listBean.getSize().get(0);
            int h = listBean.getSize().get(1);
            int height = width * h / w;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
            // margins come as top, right, bottom, left
            List<Integer> margins = listBean.getMargin();
            lp.setMargins(Util.dp2px(context, margins.get(3)), Util.dp2px(context, margins.get(0)), Util.dp2px(context, margins.get(1)),
                    Util.dp2px(context, margins.get(2)));
            sdv.setLayoutParams(lp);

            Uri uri = Uri.parse(listBean.getPhoto());
            sdv.setImageURI(uri);
            // A new listener replaces the old one on each bind, so a reused holder always acts on
            // its current item.
            sdv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onActionClick(listBean.getActionClick());
                }
            });
        }
        public void bindData(DomBean bean) {
            // One item fills the screen width, two or more split it in half and only the first two
            // are shown, and an empty list hides the whole block. Visibility is set on every
            // branch because recycled holders keep the state from their last row.
            if (bean.getList().size() == 1) {
                domContainer.setVisibility(View.VISIBLE);
                domSdvRight.setVisibility(View.GONE);
                setDomItemView(domSdvLeft, bean.getList().get(0), Util.getScreenWidth(context));
            }  else if (bean.getList().size() >= 2) {
                domContainer.setVisibility(View.VISIBLE);
                domSdvRight.setVisibility(View.VISIBLE);
                setDomItemView(domSdvLeft, bean.getList().get(0), Util.getScreenWidth(context)/2);
                setDomItemView(domSdvRight, bean.getList().get(1), Util.getScreenWidth(context)/2);
            } else {
                domContainer.setVisibility(View.GONE);
            }

        }
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        /**
         * Kept from the last bind so that onClick can build its address from the product now on
         * screen.
         */
        ProductBean productBean;

        private TextView productTitle;
        private SimpleDraweeView brandLogo;
        private SimpleDraweeView productPhoto;
        private TextView productName;
        private TextView productPrice;
        private TextView productPriceSc;
        private TextView productComment;
        private TextView product_item_degist;


        public ProductViewHolder(View itemView) {
            super(itemView);

            productTitle = (TextView) itemView.findViewById(R.id.product_item_title);
            brandLogo = (SimpleDraweeView) itemView.findViewById(R.id.product_item_drawee_view_brand);
            productPhoto = (SimpleDraweeView) itemView.findViewById(R.id.product_item_drawee_view_photo);
            productName = (TextView) itemView.findViewById(R.id.product_item_name);
            productPrice = (TextView) itemView.findViewById(R.id.product_item_price);
            productPriceSc = (TextView) itemView.findViewById(R.id.product_item_price_sc);
            productComment = (TextView) itemView.findViewById(R.id.product_item_comment);
            product_item_degist = (TextView) itemView.findViewById(R.id.product_item_degist);

        }

        /**
         * The brand and the data sections of the bean must both be present, since their photos and
         * fields are read with no null check.
         */
        public void bindData(final ProductBean bean){
            productBean = bean;
            Uri logoUri = Uri.parse(bean.getPinpai().getPhoto());
            Uri productUri = Uri.parse(bean.getData().getPhoto());

            brandLogo.setImageURI(logoUri);
            productPhoto.setImageURI(productUri);
            productName.setText(bean.getData().getName());
            productPrice.setText("￥" + bean.getData().getPrice());
            productPriceSc.setText("￥" + bean.getData().getPrice_sc());
            // OR-ing in the flag keeps the text's other paint flags; the strike-through marks the
            // second price, and the underline below marks the comment count as a link.
            productPriceSc.setPaintFlags(productPriceSc.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            productComment.setText(bean.getData().getPinglun() + "条评论");
            productComment.setPaintFlags(productComment.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            productTitle.setText(bean.getData().getTitle());
            // Digest text that is null or empty hides its view, so the card takes no space for it.
            product_item_degist.setVisibility(TextUtils.isEmpty(bean.getData().getDigest()) ? View.GONE : View.VISIBLE);
            product_item_degist.setText(bean.getData().getDigest());

            // All four views share this holder as listener, and onClick tells them apart by view
            // id.
            brandLogo.setOnClickListener(this);
            productName.setOnClickListener(this);
            productPhoto.setOnClickListener(this);
            productComment.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Each case opens the web view activity with a "url" extra built from the brand id or
            // the product id.
            switch (v.getId()){
                case R.id.product_item_drawee_view_brand:
                    Intent intent = new Intent(context, CommonWebViewActivity.class);
                    intent.putExtra("url",
                        "https://m.shop.example/?control=pinpaiContent&id=" + productBean.getPinpai().getId());
                    context.startActivity(intent);

                    break;
                // The product name and the product photo fall through to the same case and open
                // the same product page.
                case R.id.product_item_name:
                case R.id.product_item_drawee_view_photo:
                    Intent productIntent = new Intent(context, CommonWebViewActivity.class);
                    productIntent.putExtra("url",
                        "https://m.shop.example/?control=product&id=" + productBean.getData().getId());
                    context.startActivity(productIntent);

                    break;

                case R.id.product_item_comment:
                    Intent commentIntent = new Intent(context, CommonWebViewActivity.class);
                    commentIntent.putExtra("url",
                        "https://m.shop.example/?control=pinglun&id=" + productBean.getData().getId());
                    context.startActivity(commentIntent);

                    break;
            }

        }
    }

    /**
     * Shows a promotion image with a horizontal strip of child photos or icons under it.
     */
    public class PromotionViewHolder extends RecyclerView.ViewHolder{

        private SimpleDraweeView draweeView;
        private RecyclerView rvChildPhoto;
        private View child_indicate;

        public PromotionViewHolder(View itemView) {
            super(itemView);

            draweeView = (SimpleDraweeView) itemView.findViewById(R.id.promotion_item_drawee_view);
            child_indicate = itemView.findViewById(R.id.child_indicate);
            rvChildPhoto = (RecyclerView) itemView.findViewById(R.id.rv_promotion_child_photo);
            // Fixed size lets the strip skip a relayout of the row when its own adapter content
            // changes.
            rvChildPhoto.setHasFixedSize(true);
            rvChildPhoto.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

            // keep pull-to-refresh off while the user scrolls the list sideways
            rvChildPhoto.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            ptrFrameLayout.setEnabled(false);
                            // The start point is stored so that ACTION_MOVE can tell vertical
                            // drags from horizontal ones.
                            beginX = event.getX();
                            beginY = event.getY();
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            ptrFrameLayout.setEnabled(true);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Refresh comes back on only for a mostly vertical move under 100 px:
                            // dy 60, dx 20 gives 3 > 1 and 60 < 100, so it is enabled, while dy
                            // 30, dx 60 gives 0.5 and keeps it off. Float division makes dx 0 give
                            // Infinity when dy is above 0, and NaN when both are 0, which fails
                            // the test.
                            if((Math.abs(event.getY() - beginY) /(Math.abs(event.getX() - beginX)) > 1)
                                && (Math.abs(event.getY() - beginY) < 100)){
                                ptrFrameLayout.setEnabled(true);
                            }else{
                                ptrFrameLayout.setEnabled(false);
                            }
                            break;


                    }
                    // Returning false leaves the event unconsumed, so the RecyclerView still
                    // scrolls as usual.
                    return false;
                }
            });
        }
        /**
         * Builds a new child adapter on every bind, so a recycled holder never shows the photos of
         * its previous promotion.
         */
        public void bindData(final PromotionBean.ChildBean bean){
            Uri imgUri = Uri.parse(bean.getPhoto());
            draweeView.setImageURI(imgUri);
            draweeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CommonWebViewActivity.class);
                    intent.putExtra("url",
                        "https://m.shop.example/?control=homeContent2"  + "&id=" + bean.getId());
                    context.startActivity(intent);
                }
            });


            if(bean.getIconType() != null){
                if(bean.getIconType().equals("product")){
                    PromotionPhotoListAdapter photoListAdapter = new PromotionPhotoListAdapter(context);

                    photoListAdapter.setPromotionId(bean.getId());
                    photoListAdapter.setPtrFrameLayout(ptrFrameLayout);
                    // A product promotion with no photos hides the strip; the indicator becomes
                    // INVISIBLE rather than GONE, so the row keeps its height.
                    if(bean.getPhotoList() == null || bean.getPhotoList().size() == 0){
                        rvChildPhoto.setVisibility(View.GONE);
                        child_indicate.setVisibility(View.INVISIBLE);
                    }else {
                        photoListAdapter.setPhotoListBeanList(bean.getPhotoList());
                        rvChildPhoto.setAdapter(photoListAdapter);
                        rvChildPhoto.setVisibility(View.VISIBLE);
                        child_indicate.setVisibility(View.VISIBLE);
                    }


                }
                // The icon branch sets the list and shows the strip without checking whether the
                // list is null or empty.
                if(bean.getIconType().equals("icon")){
                    PromotionIconListAdapter photoListAdapter = new PromotionIconListAdapter(context);
                    photoListAdapter.setPromotionId(bean.getId());
                    photoListAdapter.setPhotoListBeanList(bean.getPhotoList());
                    rvChildPhoto.setAdapter(photoListAdapter);
                    rvChildPhoto.setVisibility(View.VISIBLE);
                    child_indicate.setVisibility(View.VISIBLE);
                }
            }else{
                // A bean with no icon type gets only the click image; the strip and the indicator
                // keep whatever visibility the recycled holder had.
                Log.e("ACTIVITY", "数据错误");
            }
        }
    }

    public class LikeViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView rvLikeIcon;

        public LikeViewHolder(View itemView) {
            super(itemView);
            rvLikeIcon = (RecyclerView) itemView.findViewById(R.id.rv_like_icon);
            rvLikeIcon.setHasFixedSize(true);
            // Lays the like icons out four per row.
            rvLikeIcon.setLayoutManager(new GridLayoutManager(context, 4));
        }

        public void bindData(LikeIconBean bean){
            // A fresh adapter per bind keeps each row's icons apart from those of any earlier row
            // this holder showed.
            LikeIconAdapter likeIconAdapter = new LikeIconAdapter(context);
            likeIconAdapter.setChildBeanList(bean.getChild());
            rvLikeIcon.setAdapter(likeIconAdapter);
        }
    }

    public class BannerViewHolder extends RecyclerView.ViewHolder{

        private ConvenientBanner convenientBanner;

        public BannerViewHolder(View itemView) {
            super(itemView);
            int width = Util.getScreenWidth(context);
            // The banner keeps a 640:450 ratio at full screen width; a 1080 px screen gives 450 *
            // 1080 / 640 = 759 px after integer division.
            int height = 450 * width / 640;
            itemView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
            convenientBanner = (ConvenientBanner) itemView.findViewById(R.id.convenientBanner);
            convenientBanner.setLayoutParams(new FrameLayout.LayoutParams(width, height));
            // keep pull-to-refresh off while the banner is swiped sideways
            convenientBanner.getViewPager().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            ptrFrameLayout.setEnabled(false);
                            beginX = event.getX();
                            beginY = event.getY();
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            ptrFrameLayout.setEnabled(true);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // This is the same test as the promotion strip, but the vertical share
                            // must be over twice the horizontal one: dy 50, dx 20 gives 2.5 and
                            // turns refresh back on, while dy 30, dx 20 gives 1.5 and keeps it
                            // off.
                            if((Math.abs(event.getY() - beginY) /(Math.abs(event.getX() - beginX)) > 2)
                                && (Math.abs(event.getY() - beginY) < 100)){
                                ptrFrameLayout.setEnabled(true);
                            }else{
                                ptrFrameLayout.setEnabled(false);
                            }
                            break;


                    }
                    return false;
                }
            });
            // Auto-paging starts once, when the holder is built, every 5000 ms, and runs no matter
            // which data is bound later.
            convenientBanner.startTurning(5000);
        }

        public void bindData(BannerBean bean){
            // Photos are collected in the same order as the children, so a page position given to
            // the click listener is also an index into childBeanList.
            List<String> imgs = new ArrayList<>();
            final List<BannerBean.ChildBean> childBeanList = bean.getChild();
            for (int i = 0; i < childBeanList.size(); i++){
                BannerBean.ChildBean childBean = childBeanList.get(i);
                String photo = childBean.getPhoto();
                imgs.add(photo);
            }

            convenientBanner.setPages(new CBViewHolderCreator<BannerImageHolderView>() {
                @Override
                public BannerImageHolderView createHolder() {
                    return new BannerImageHolderView();
                }
            }, imgs)
                .setPageIndicator(new int[]{R.drawable.indicator_no_selected, R.drawable.indicator_selected})
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // The click reads the list captured at bind time, so it stays with the
                        // pages that setPages was given.
                        String actionClick = childBeanList.get(position).getActionClick();

                        onActionClick(actionClick);
                    }
                });

        }
    }

    /**
     * Like the other setters, this only stores the reference; the list is read at bind time
     * through HomeBean indexes.
     */
    public void setBannerBeanList(List<BannerBean> bannerBeanList) {
        this.bannerBeanList = bannerBeanList;
    }

    public void setLikeIconBeanList(List<LikeIconBean> likeIconBeanList) {
        this.likeIconBeanList = likeIconBeanList;
    }

    public void setPromotionBeanList(List<PromotionBean.ChildBean> promotionBeanList) {
        this.promotionBeanList = promotionBeanList;
    }

    public void setProductBeanList(List<ProductBean> productBeanList) {
        this.productBeanList = productBeanList;
    }

    public void setDomBeanList(List<DomBean> domBeanList) {
        this.domBeanList = domBeanList;
    }


    /**
     * Parses the action string as a JSON object and passes it to FunctionParser with the false
     * flag. Malformed JSON prints a stack trace and leaves the click without effect.
     */
    private void onActionClick(String actionString) {
        try {
            JSONObject actionObj = new JSONObject(actionString);
            FunctionParser.parseJson(context, actionObj, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
