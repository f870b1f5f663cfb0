/*
 * Feeds a home-page RecyclerView with three kinds of rows: an optional countdown header at
 * position 0, one row per promotion, and a trailing load-more footer. Whether timerBean is set
 * shifts every promotion position by one, and getItemCount, getItemViewType and onBindViewHolder
 * all apply that same offset. The scroll listener installed by the constructor asks
 * OnLoadMoreListener for more data near the end of the list and then blocks repeat requests until
 * setLoaded. The promotion list and the PtrFrameLayout must be set before the list is counted or
 * touched, since the count reads the list's size and the touch handling toggles that layout.
 */
package com.midanor.ermalu.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.midanor.ermalu.R;
import com.midanor.ermalu.data.home.PromotionBean;
import com.midanor.ermalu.ui.activity.CommonWebViewActivity;
import com.midanor.ermalu.ui.activity.ShoppingActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

public class HomePromotionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * View type codes from getItemViewType; TYPE_MEIRIHUI is the countdown header and is returned
     * only for position 0 when a timerBean is set.
     */
    public static final int TYPE_MEIRIHUI = 0;
    public static final int TYPE_PROMOTION = 1;
    public static final int TYPE_LOADMORE = 2;


    private Context context;
    private List<PromotionBean.ChildBean> promotionBeanList;

    private OnLoadMoreListener onLoadMoreListener;
    private OnLoadErrRetry onLoadErrRetry;//加载错误并重试
    private PtrFrameLayout ptrFrameLayout;

    /**
     * Refreshed on each onScrolled call and read only by the load-more check in the same listener.
     */
    private int lastVisibleItem,totalItemCount;
    /**
     * With a threshold of 1 a load starts once the last visible position plus 1 reaches the item
     * count, e.g. 11 items with index 10 visible gives 11 <= 11, which is the footer coming into
     * view.
     */
    private int visibleThreshold = 1;
    /**
     * Set to true after a load request and cleared only by setLoaded, so scrolling requests one
     * batch at a time.
     */
    private boolean loading = false;
    /**
     * When false, scrolling no longer requests loads and the footer shows the end-of-list text.
     */
    private boolean hasMore = true;
    /**
     * When true (with hasMore), the footer shows the retry text and a click on it calls
     * onLoadErrRetry.
     */
    private boolean loadErr = false;
    /**
     * The touch-down position, shared by the touch listeners of every promotion row.
     */
    float beginX = 0;
    float beginY = 0;

    private TimerBean timerBean;

    /**
     * A single handler shared by all timer holders; removeCallbacksAndMessages(null) clears every
     * pending tick on it, so only one countdown runs at a time.
     */
    final Handler handler = new Handler();

    public class PromotionViewHolder extends RecyclerView.ViewHolder{
        private SimpleDraweeView draweeView;
        private RecyclerView rvChildPhoto;
        private View child_indicate;//指示器

        public PromotionViewHolder(View itemView) {
            super(itemView);
            draweeView = (SimpleDraweeView) itemView.findViewById(R.id.promotion_item_drawee_view);
            child_indicate = itemView.findViewById(R.id.child_indicate);
            rvChildPhoto = (RecyclerView)itemView.findViewById(R.id.rv_promotion_child_photo);//子图标列表
            //为RecyclerView设置布局管理器
            rvChildPhoto.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager =new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);
            rvChildPhoto.setLayoutManager(linearLayoutManager);
            // Pull-to-refresh is switched off while a finger is on the horizontal child list, so a
            // sideways swipe does not start a refresh. Returning false leaves the event to the
            // child RecyclerView so it still scrolls.
            rvChildPhoto.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            ptrFrameLayout.setEnabled(false);
                            beginX = event.getX();
                            beginY = event.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Refresh is re-enabled only for a mostly vertical, short move: dy=30,
                            // dx=10 gives a ratio of 3 and 30 < 100, so it is enabled; dy=150
                            // keeps it off. With dx=0 and dy nonzero the float ratio is infinite,
                            // which counts as vertical.
                            if(Math.abs(event.getY()-beginY)/Math.abs(event.getX()-beginX)>1 && Math.abs(event.getY()-beginY)<100){
                                ptrFrameLayout.setEnabled(true);
                            }else {
                                ptrFrameLayout.setEnabled(false);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // Refresh is always restored when the gesture ends or is cancelled.
                            ptrFrameLayout.setEnabled(true);
                            break;
                    }
                    return false;
                }
            });
        }

        public void bindData(final PromotionBean.ChildBean bean){
            Uri imgUri = Uri.parse(bean.getPhoto());
            draweeView.setImageURI(imgUri);
            draweeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CommonWebViewActivity.class);
                    // The page to open is chosen only by the bean's id.
                    intent.putExtra("url","https://m.store.example/?control=homeContent2&id="+bean.getId());
                    context.startActivity(intent);
                }
            });
            //因不同首页促销IconType不同,所以其子View及子数据也不同,切换其值进行对应配置
            if(bean.getIconType()!=null){
                // For "product", a new photo adapter is built on each bind and gets the refresh
                // layout. When the photo list is null or empty, the list is removed and the
                // indicator is made INVISIBLE, so the indicator still keeps its space.
                if(bean.getIconType().equals("product")){
                    /*为首页促销子数据设置适配器*/
                    PromotionPhotoListAdapter photoListAdapter = new PromotionPhotoListAdapter(context);
                    photoListAdapter.setPromotionId(bean.getId());
                    photoListAdapter.setPtrFrameLayout(ptrFrameLayout);
                    if(bean.getPhotoList()!=null && bean.getPhotoList().size()!=0){
                        photoListAdapter.setPhotoListBeanList(bean.getPhotoList());
                        rvChildPhoto.setAdapter(photoListAdapter);
                        rvChildPhoto.setVisibility(View.VISIBLE);
                        child_indicate.setVisibility(View.VISIBLE);
                    }else{
                        rvChildPhoto.setVisibility(View.GONE);
                        child_indicate.setVisibility(View.INVISIBLE);
                    }
                }
                // For "icon", the list and indicator are shown without checking the photo list.
                if(bean.getIconType().equals("icon")){
                    PromotionIconListAdapter photoListAdapter = new PromotionIconListAdapter(context);
                    photoListAdapter.setPromotionId(bean.getId());
                    photoListAdapter.setPhotoListBeanList(bean.getPhotoList());
                    rvChildPhoto.setAdapter(photoListAdapter);
                    rvChildPhoto.setVisibility(View.VISIBLE);
                    child_indicate.setVisibility(View.VISIBLE);
                }
            }else{
                Log.e("ACTIVITY","数据错误");
            }


        }
    }
    //首页促销的Timer
    public class TimerViewHolder extends RecyclerView.ViewHolder{
        SimpleDraweeView promotion_timer_drawee_view;
        TextView promotion_timer_time;
        TextView promotion_timer_next;
        LinearLayout promotion_timer_layout;
        View itemView;

        public TimerViewHolder(View itemView) {
            super(itemView);
            promotion_timer_drawee_view = (SimpleDraweeView) itemView.findViewById(R.id.promotion_timer_drawee_view);
            promotion_timer_time = (TextView) itemView.findViewById(R.id.promotion_timer_time);
            promotion_timer_next = (TextView) itemView.findViewById(R.id.promotion_timer_next);
            promotion_timer_layout = (LinearLayout) itemView.findViewById(R.id.promotion_timer_layout);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, ShoppingActivity.class));
                }
            });

            this.itemView = itemView;

        }

        /**
         * Each bind cancels any ticks already queued on the shared handler, shows the current
         * remaining time, and queues the first tick one second later.
         */
        public void bindData(final TimerBean bean){
            Uri imgUri = Uri.parse(bean.getPhoto());
            promotion_timer_drawee_view.setImageURI(imgUri);
            promotion_timer_next.setText(bean.getNext());


            handler.removeCallbacksAndMessages(null);

            Runnable runnable=new Runnable() {
                @Override
                public void run() {
                    // The remaining time is kept on the bean, not the view, so a rebound holder
                    // continues from where the count was. The first run comes a second after the
                    // bind, which shows the time as it is.
                    bean.setEndtime(bean.getEndtime() - 1);
                    // Trace with endtime=1: the bind shows 00:00:01, the first tick shows 00:00:00
                    // and posts again, the next tick reaches -1, which is clamped to 0, and the
                    // ticking stops.
                    if (bean.getEndtime() < 0) {
                        bean.setEndtime(0);
                        handler.removeCallbacksAndMessages(null);
                    } else {
                        promotion_timer_time.setText(bean.getEndTimeString());
                        handler.postDelayed(this, 1000);
                    }
                }
            };
            promotion_timer_time.setText(bean.getEndTimeString());
            handler.postDelayed(runnable, 1000);

        }

    }

    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        TextView tvLoadMore;
        View loading_view;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            tvLoadMore = (TextView) itemView.findViewById(R.id.product_load_more);
            loading_view = itemView.findViewById(R.id.loading_view);
            tvLoadMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click acts only in the error state; it does nothing while loading or
                    // after the end is reached.
                    if (onLoadErrRetry != null && loadErr) {
                        onLoadErrRetry.retryLoad();
                    }
                }
            });
        }
    }

    /**
     * The RecyclerView must already have a LinearLayoutManager, because it is cast here. The
     * scroll listener ties this adapter to that view from the moment it is constructed.
     */
    public HomePromotionAdapter(Context context, RecyclerView rv) {
        this.context = context;
        final LinearLayoutManager manager = (LinearLayoutManager) rv.getLayoutManager();
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = manager.getItemCount();
                lastVisibleItem = manager.findLastVisibleItemPosition();

                if (hasMore && !loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.loadMore();
                    }
                    // Set even when no listener is registered, so loading stays blocked until
                    // setLoaded is called.
                    loading = true;
                }
            }
        });
    }

    public void setTimerBean(TimerBean timerBean) {
        this.timerBean = timerBean;
    }
    public TimerBean getTimerBean() { return timerBean; }
    /**
     * The list is kept by reference; the adapter is not notified here of the change.
     */
    public void setPromotionBeanList(List<PromotionBean.ChildBean> promotionBeanList) {
        this.promotionBeanList = promotionBeanList;
    }
    public void setPtrFrameLayout(PtrFrameLayout ptrFrameLayout){
        this.ptrFrameLayout = ptrFrameLayout;
    }

    /**
     * A view type other than the three constants gets a null holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        if(viewType==TYPE_PROMOTION) {
            view = LayoutInflater.from(context).inflate(R.layout.item_home_promotion_child_item,parent,false);
            viewHolder = new PromotionViewHolder(view);
        }
        if(viewType==TYPE_MEIRIHUI){
            view = LayoutInflater.from(context).inflate(R.layout.item_promotion_timer_layout,parent,false);
            viewHolder = new TimerViewHolder(view);
        }
        if (viewType == TYPE_LOADMORE) {
            view = LayoutInflater.from(context).inflate(R.layout.item_product_load_more, parent, false);
            viewHolder = new LoadMoreViewHolder(view);
        }
        return viewHolder;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof PromotionViewHolder){
            ((PromotionViewHolder) holder).bindData(promotionBeanList.get(position- (timerBean==null?0:1)));
        }
        if(holder instanceof TimerViewHolder&&timerBean!=null){
            ((TimerViewHolder)holder).bindData(timerBean);
        }
        // The footer shows a spinner while more data may come, the retry text after an error, or
        // the end text once hasMore is false.
        if (holder instanceof LoadMoreViewHolder) {
            if (hasMore) {
                if (!loadErr) {
                    ((LoadMoreViewHolder) holder).loading_view.setVisibility(View.VISIBLE);
                    ((LoadMoreViewHolder) holder).tvLoadMore.setText("");
                } else {
                    ((LoadMoreViewHolder) holder).loading_view.setVisibility(View.INVISIBLE);
                    ((LoadMoreViewHolder) holder).tvLoadMore.setText("加载失败，点击重试");
                }
            } else {
                ((LoadMoreViewHolder) holder).loading_view.setVisibility(View.INVISIBLE);
                ((LoadMoreViewHolder) holder).tvLoadMore.setText("别拉了，到底啦~");
            }
        }
    }


    @Override
    public int getItemCount() {
        // Promotions, plus one footer, plus one optional header: 5 promotions with a timer give 7
        // rows, with the header at 0, promotions at 1–5 and the footer at 6.
        return promotionBeanList.size() + 1 + (timerBean==null?0:1);
    }

    @Override
    public int getItemViewType(int position) {
        if(timerBean==null){
            // The last position is always the footer, and every other non-header position is a
            // promotion.
            return position+1 == getItemCount() ? TYPE_LOADMORE : TYPE_PROMOTION;
        }else {
            if (position == 0) {
                return TYPE_MEIRIHUI;
            } else {
                return position+1 == getItemCount() ? TYPE_LOADMORE : TYPE_PROMOTION;
            }
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // The countdown ends with the list that shows it.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Call after a load finishes so that the next scroll can request again.
     */
    public void setLoaded() {
        loading = false;
    }

    /**
     * None of these setters notify the adapter; the footer reflects new values on its next bind.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean isHasMore(){
        return hasMore;
    }

    public void setLoadErr(boolean loadErr) {
        this.loadErr = loadErr;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setOnLoadErrRetry(OnLoadErrRetry onLoadErrRetry) {
        this.onLoadErrRetry = onLoadErrRetry;
    }

    /**
     * A non-static inner class, so an instance is created through an adapter instance (adapter.new
     * TimerBean()). The countdown decrements its endtime in place.
     */
    public class TimerBean {
        private int endtime;
        private String next;
        private String photo;
        private String url;

        /**
         * Splits the seconds into hours, minutes and seconds: 3725 gives hour 1, min 62-60=2,
         * second 3725-120-3600=5, shown as "01:02:05". Hours above 99 print more than two digits.
         */
        public String getEndTimeString(){
            /*小时/分钟/秒钟转换算法*/
            long hour = endtime/3600;
            long min = endtime/60 - 60*hour;
            long second = endtime - 60*min - 60*hour*60;
            //不足两位数的时间补为0  00:00:00
            return String.format("%02d",hour)+":"+String.format("%02d",min)+":"+String.format("%02d",second);
        }

        public int getEndtime() {
            return endtime;
        }

        public void setEndtime(int endtime) {
            this.endtime = endtime;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public String getNext() {
            return next;
        }

        public void setNext(String next) {
            this.next = next;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public interface OnLoadMoreListener {
        void loadMore();
    }

    public interface OnLoadErrRetry {
        void retryLoad();
    }

}
