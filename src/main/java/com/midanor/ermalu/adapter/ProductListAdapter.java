/*
 * Feeds a grid RecyclerView with product cards followed by one footer row that shows a spinner, a
 * retry prompt or an end-of-list message. The constructor hooks a scroll listener onto the
 * RecyclerView's GridLayoutManager. When the last visible position comes within visibleThreshold
 * of the item count, more data exists and no load is pending, the listener calls the load-more
 * callback and marks a load as pending. The caller then reports back through setLoaded, setHasMore
 * and setLoadErr. setDatas must be called before the list lays out. Tapping a card opens
 * CommonWebViewActivity on a product page built from the product id.
 */
package com.midanor.ermalu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.midanor.ermalu.R;
import com.midanor.ermalu.data.ProductListBean;
import com.midanor.ermalu.ui.activity.CommonWebViewActivity;

import java.util.List;

/**
 * The adapter owns the paging state (loading, hasMore, loadErr) that both the scroll trigger and
 * the footer row read.
 */
public class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * 商品类型常量
     */
    public static final int TYPE_CONTENT = 1;
    /**
     * getItemViewType returns this type for exactly one position, the one just past the last
     * product.
     */
    public static final int TYPE_LOADMORE = 2;


    /**
     * 商品列表数组
     */
    private List<ProductListBean> datas;

    /**
     * 上下文
     */
    private Context context;

    /**
     * 预判阈值可改  到底部距离多少项开始加载
     */
    private int visibleThreshold = 4;

    /**
     * 总条目数
     */
    private int totalItemCount;
    /**
     * 最后一个可见 项的位置
     */
    private int lastVisibleItem;
    /**
     * 是否加载中
     */
    private boolean loading = false;
    /**
     * 是否还有数据
     */
    private boolean hasMore = true;
    /**
     * 是否加载失败
     */
    private boolean loadErr = false;

    /**
     * 加载更多入口接口 实现加载更多
     */
    private OnLoadMoreListener onLoadMoreListener;

    /**
     * Called from the scroll listener. It runs at most once per pending load, because the loading
     * flag blocks further calls until setLoaded clears it.
     */
    public interface OnLoadMoreListener {
        public void loadMore();
    }

    /**
     * 最后可见项改变接口
     */
    private OnLastVisibleItemChangeListener onLastVisibleItemChangeListener;

    /**
     * Notified on every scroll callback, whether or not a load fires. It receives the last visible
     * position minus one, so a last visible position of 10 reports 9.
     */
    public interface OnLastVisibleItemChangeListener{
        public void onLastVisibleItemChange(int position);
    }

    /**
     * Invoked only from a tap on the footer text, and only while loadErr is true.
     */
    public interface OnLoadErrRetry{
        public void retryLoad();
    }

    private OnLoadErrRetry onLoadErrRetry;

    /**
     * Clears the pending flag that gates the scroll trigger. Until this is called, no further
     * loadMore calls happen.
     */
    public void setLoaded() {
        this.loading = false;
    }

    /**
     * Passing false stops the scroll trigger and switches the footer to the end-of-list text the
     * next time the footer is bound.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    /**
     * Affects the footer only while hasMore is true, and also gates the retry tap. None of these
     * setters rebinds rows, so the caller must notify the adapter for the footer to change.
     */
    public void setLoadErr(boolean loadErr) {
        this.loadErr = loadErr;
    }

    /**
     * Keeps the given list itself. getItemCount and onBindViewHolder read it directly, so it must
     * be non-null before the RecyclerView asks for items.
     */
    public void setDatas(List<ProductListBean> datas) {
        this.datas = datas;
    }

    /**
     *构造方法 绑定相应事件监听
     *
     * @param context
     * @param rv
     */
    public ProductListAdapter(Context context, RecyclerView rv) {
        this.context = context;
        // The cast requires the RecyclerView to already have a GridLayoutManager. The manager is
        // captured once, so a layout manager set later is not seen.
        final GridLayoutManager manager = (GridLayoutManager) rv.getLayoutManager();
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                //接近底部时触发加载更多
                totalItemCount = manager.getItemCount();
                lastVisibleItem = manager.findLastVisibleItemPosition();
                // Example: with 19 products plus the footer, totalItemCount is 20, so a load fires
                // once the last visible position reaches 16, because 20 <= 16 + 4.
                if (hasMore && !loading
                        && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.loadMore();
                    }
                    // The flag is set after the callback returns. A setLoaded call made
                    // synchronously inside loadMore would be overwritten, so setLoaded must come
                    // after loadMore returns.
                    loading = true;
                }
                if (onLastVisibleItemChangeListener != null){
                    onLastVisibleItemChangeListener.onLastVisibleItemChange(lastVisibleItem-1);
                }
            }
        });
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Only the two types produced by getItemViewType are handled; any other type yields null.
        if (viewType == TYPE_CONTENT) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_product_list_grid, parent, false);
            viewHolder = new ProductViewHolder(view);
        } else if (viewType == TYPE_LOADMORE) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_product_load_more, parent, false);
            viewHolder = new LoadMoreViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ProductViewHolder) {
            ((ProductViewHolder) holder).bindData(datas.get(position));
        }
        // Footer states: hasMore without an error shows the spinner with empty text; hasMore with
        // an error hides the spinner and shows the retry prompt; no more data hides the spinner
        // and shows the end-of-list text.
        if (holder instanceof LoadMoreViewHolder) {
            if (hasMore) {
                if (!loadErr){
                    ((LoadMoreViewHolder) holder).loading_view.setVisibility(View.VISIBLE);
                    ((LoadMoreViewHolder) holder).tvLoadMore.setText("");
                }else {
                    ((LoadMoreViewHolder) holder).loading_view.setVisibility(View.INVISIBLE);
                    ((LoadMoreViewHolder) holder).tvLoadMore.setText("加载失败，点击重试");
                }
            }else {
                ((LoadMoreViewHolder) holder).loading_view.setVisibility(View.INVISIBLE);
                ((LoadMoreViewHolder) holder).tvLoadMore.setText("别拉了，到底啦~");
            }
        }
    }

    @Override
    public int getItemCount() {
        // Adds one for the footer, so an empty list still yields a single row, the footer at
        // position 0.
        return datas.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 6 products, positions 0 to 5 are cards and position 6 is the footer.
        return position == datas.size() ? TYPE_LOADMORE : TYPE_CONTENT;
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView product_photo;
        private TextView product_name;
        private TextView product_price;
        private TextView product_price_sc;
        private ImageView product_new_indicator;
        private ImageView product_bargain_indicator;
        private View product_sale_out;
        private View product_hot_indicator;
        /**
         * Shadows the base class's itemView field while holding the same view passed to the
         * constructor.
         */
        private View itemView;

        public ProductViewHolder(View itemView) {
            super(itemView);
            product_photo = (SimpleDraweeView) itemView.findViewById(R.id.product_photo);
            product_name = (TextView) itemView.findViewById(R.id.product_name);
            product_price = (TextView) itemView.findViewById(R.id.product_price);
            product_price_sc = (TextView) itemView.findViewById(R.id.product_price_sc);
            product_new_indicator = (ImageView) itemView.findViewById(R.id.product_new_indicator);
            product_bargain_indicator = (ImageView) itemView.findViewById(R.id.product_bargain_indicator);
            product_sale_out = itemView.findViewById(R.id.product_sale_out);
            product_hot_indicator = itemView.findViewById(R.id.product_hot_indicator);
            this.itemView = itemView;
        }

        public void bindData(final ProductListBean bean) {
            Uri imgUri = Uri.parse(bean.getPhoto());
            product_photo.setImageURI(imgUri);
            product_name.setText(bean.getName());
            product_price.setText("￥" + bean.getPrice());
            product_price_sc.setText("￥" + bean.getPrice_sc());
            // The strike-through flag is OR-ed into the existing paint flags, so it stays set on
            // recycled views.
            product_price_sc.setPaintFlags(product_price_sc.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // A flag value of 1 shows the badge. Any other value uses INVISIBLE, which keeps the
            // badge's layout space.
            product_new_indicator.setVisibility(bean.getIs_new() == 1? View.VISIBLE : View.INVISIBLE);
            product_bargain_indicator.setVisibility(bean.getIs_tejia() == 1? View.VISIBLE : View.INVISIBLE);
            // The sold-out overlay appears only when the inventory string is exactly "0".
            product_sale_out.setVisibility(bean.getInventory().equals("0") ? View.VISIBLE : View.INVISIBLE);
            product_hot_indicator.setVisibility(bean.getIs_hot() == 1 ? View.VISIBLE : View.INVISIBLE);

            // A new listener is set on each bind and replaces the old one, so the captured bean
            // always matches the row currently shown.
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

    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        TextView tvLoadMore;
        View loading_view;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            tvLoadMore = (TextView) itemView.findViewById(R.id.product_load_more);
            loading_view = itemView.findViewById(R.id.loading_view);
            // The listener sits on the footer's text view only, not on the whole footer row.
            tvLoadMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onLoadErrRetry != null && loadErr){
                        onLoadErrRetry.retryLoad();
                    }
                }
            });
        }
    }

    /**
     * The listener setters below only store the reference; the listeners are read when the events
     * happen, so they can be set after construction.
     */
    public void setOnLoadMoreListener(
            OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setOnLastVisibleItemChangeListener(
            OnLastVisibleItemChangeListener onLastVisibleItemChangeListener) {
        this.onLastVisibleItemChangeListener = onLastVisibleItemChangeListener;
    }

    public void setOnLoadErrRetry(
        OnLoadErrRetry onLoadErrRetry) {
            this.onLoadErrRetry = onLoadErrRetry;
    }


}
