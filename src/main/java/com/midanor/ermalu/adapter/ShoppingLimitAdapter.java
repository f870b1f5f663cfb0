/*
 * Feeds a RecyclerView of limited-time sale items, laid out as one Gg banner row, one status row
 * with an hours-minutes-seconds countdown, the product rows, and a trailing load-more row. The
 * hosting screen supplies data through the setters and reacts to three callbacks. A scroll
 * listener installed in the constructor asks for the next page near the end, the footer asks for a
 * retry after a failed load, and the countdown asks for a full refresh when it reaches zero. A
 * Timer ticks once a second and posts to a Handler, which updates the most recently created status
 * row.
 */
package com.midanor.ermalu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.midanor.ermalu.R;
import com.midanor.ermalu.data.shoppinglimit.LimitNavBean;
import com.midanor.ermalu.data.shoppinglimit.LimitProductBean;
import com.midanor.ermalu.ui.activity.CommonWebViewActivity;
import com.midanor.ermalu.ui.dialog.LoginDialog;
import com.midanor.ermalu.utils.FunctionParser;
import com.midanor.ermalu.utils.PrefUtils;
import com.midanor.ermalu.utils.Util;
import com.midanor.ermalu.utils.VolleyHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Positions are fixed: 0 is the banner, 1 is the status row, 2 through size+1 are products, and
 * the last position is the footer. With 5 products there are 8 items: products sit at 2..6 and the
 * footer at 7.
 */
public class ShoppingLimitAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_GUANGGAO    =  0;
    public static final int TYPE_TAB_HOLDER  = -1;
    public static final int TYPE_PRODUCT     =  1;
    public static final int TYPE_LOADMORE    =  2;
    private Context context;

    private String statusName;
    private int statusTime;
    private int status;
    private int atTime;

    /**
     * How many rows from the end the last visible row may be before another page is requested.
     */
    private int visibleThreshold = 1;
    private int lastVisibleItem, totalItemCount;
    /**
     * Set when a page request fires and cleared only by setLoaded, so one scroll burst cannot
     * request the same page repeatedly.
     */
    private boolean loading = false;
    private OnLoadMoreListener onLoadMoreListener;
    private OnLoadErrRetry onLoadErrRetry;
    private OnTimeCountDownEndListener onTimeCountDownEndListener;
    private boolean hasMore = true;
    private boolean loadErr = false;

    private List<LimitProductBean.ListBean> listBeenList;
    private LimitNavBean.GgBean ggBean;

/********************** 倒计时控制 *****************************************/
    Timer tmr;
    //更新UI使用
    private Handler mHandler = new Handler();
    //计时使用
    private Runnable updateRemainingTimeRunnable = new Runnable() {
        // Locks on the status row so a tick works on one consistent holder, then passes the
        // current epoch time in whole seconds.
        @Override
        public void run() {
            synchronized(countDownHolder) {
                long currentTime = System.currentTimeMillis() / 1000;
                //传入当前时间（秒）
               countDownHolder.updateTimeRemaining(currentTime);
            }
        }
    };
    /**
     * Creates the Timer only once: the first tick comes after one second and later ticks follow
     * every second. Once stopUpdateTimer has run, the field is not cleared, so later calls here
     * schedule nothing.
     */
    private void startUpdateTimer() {
        if(tmr == null) {
            tmr = new Timer();
            tmr.schedule(new TimerTask() {
                @Override
                public void run() {
                    mHandler.post(updateRemainingTimeRunnable);
                }
            }, 1000, 1000);
        }
    }

    /**
     * Cancels the countdown for good. The hosting screen calls this when it is destroyed.
     */
    public void stopUpdateTimer() {
        if(tmr != null) {
            tmr.cancel();
        }
    }

    /**
     * The RecyclerView must already have a LinearLayoutManager, because the cast here and the
     * scroll check below both depend on it.
     */
    public ShoppingLimitAdapter(Context context, final RecyclerView rv) {
        this.context = context;
        final LinearLayoutManager manager = (LinearLayoutManager) rv.getLayoutManager();
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Read on every scroll event, so the check below always compares the latest count
                // with the latest visible position.
                totalItemCount = manager.getItemCount();
                lastVisibleItem = manager.findLastVisibleItemPosition();

                // Fires when the last visible row is within visibleThreshold of the end. For
                // example, with 8 items and row 7 visible, 8 <= 7+1, so it fires. The loading flag
                // is set even if no listener is present, which blocks further requests until
                // setLoaded.
                if (hasMore && !loading
                        && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.loadMore();
                    }
                    loading = true;
                }
            }
        });
    }

    public void setGgBean(LimitNavBean.GgBean ggBean) {
        this.ggBean = ggBean;
    }

    /**
     * Must be called before the adapter is queried, because getItemCount and product binding read
     * this list directly.
     */
    public void setListBeenList(List<LimitProductBean.ListBean> listBeenList) {
        this.listBeenList = listBeenList;
    }

    /**
     * Only stores the values. Rows show them the next time they are bound, where statusTime is the
     * countdown length in seconds and status selects the product button style.
     */
    public void setStatus(String statusName, int statusTime, int status, int atTime) {
        this.statusName = statusName;
        this.statusTime = statusTime;
        this.status = status;
        this.atTime = atTime;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Each view type builds its own holder. A type outside the four constants would leave the
        // holder null.
        if(viewType == TYPE_GUANGGAO) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_limit_gg_drawee_view, parent, false);
            viewHolder = new GgViewHolder(view);
        }
        if(viewType == TYPE_TAB_HOLDER) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_limit_tab_place_holder, parent,false);
            viewHolder = new TabHolder(view);
        }
        if(viewType == TYPE_PRODUCT) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_limit_product, parent, false);
            viewHolder = new LimitProductViewHolder(view);
        }
        if(viewType == TYPE_LOADMORE) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_product_load_more, parent, false);
            viewHolder = new LoadMoreViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each holder type pulls its own slice of adapter state, so one rebind refreshes banner,
        // status or product from the current fields.
        if(holder instanceof GgViewHolder) {
            ((GgViewHolder)holder).bindData(ggBean);
        }
        // Subtracts the two header rows: position 2 maps to list index 0.
        if(holder instanceof LimitProductViewHolder) {
            ((LimitProductViewHolder)holder).bindData(listBeenList.get(position - 2));
        }
        if(holder instanceof TabHolder) {
            ((TabHolder)holder).bindData(statusName,statusTime);
        }
        // Three footer states: hasMore without an error shows the spinner, hasMore with loadErr
        // shows the tappable failure text, and no more pages shows the end-of-list text with the
        // spinner hidden.
        if(holder instanceof LoadMoreViewHolder) {
            if(hasMore) {
                if(loadErr == false) {
                    ((LoadMoreViewHolder)holder).loading_view.setVisibility(View.VISIBLE);
                    ((LoadMoreViewHolder)holder).tvLoadMore.setText("");
                }else {
                    ((LoadMoreViewHolder)holder).loading_view.setVisibility(View.INVISIBLE);
                    ((LoadMoreViewHolder)holder).tvLoadMore.setText("加载失败，点击重试");
                }
            }else {
                ((LoadMoreViewHolder)holder).loading_view.setVisibility(View.INVISIBLE);
                ((LoadMoreViewHolder)holder).tvLoadMore.setText("别拉了，到底啦~");
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type = TYPE_PRODUCT;
        // Positions 0 and 1 are checked before the last position. With an empty list the count is
        // 3, so position 2 becomes the footer and no product row is asked for.
        if(position == 0) {
            type = TYPE_GUANGGAO;
        }else if(position == 1) {
            type = TYPE_TAB_HOLDER;
        }else if(position == this.getItemCount() - 1) {
            type = TYPE_LOADMORE;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        // Adds three rows to the product count: banner, status row and footer.
        return listBeenList.size() + 3;
    }

    /**
     * Must be called after each page request finishes, otherwise the scroll listener never
     * requests again.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean isHasMore() {
        return this.hasMore;
    }

    public void setLoadErr(boolean loadErr) {
        this.loadErr = loadErr;
    }

    public void setOnTimeCountDownEndListener(OnTimeCountDownEndListener onTimeCountDownEndListener) {
        this.onTimeCountDownEndListener = onTimeCountDownEndListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setOnLoadErrRetry(OnLoadErrRetry onLoadErrRetry) {
        this.onLoadErrRetry = onLoadErrRetry;
    }

    /**
     * Whichever status row was constructed last; the timer's runnable reads and locks on it.
     */
    TabHolder countDownHolder;
    public class TabHolder extends RecyclerView.ViewHolder {
        TextView status_name;
        TextView tv_hour_left;
        TextView tv_hour_right;
        TextView tv_minute_left;
        TextView tv_minute_right;
        TextView tv_second_left;
        TextView tv_second_right;
        View count_down_layout;
        View v_divider;

        /**
         * Absolute end of the countdown in epoch seconds, fixed at bind time so each tick can
         * recompute what remains.
         */
        long expirationTime = 0;
        public TabHolder(View itemView) {
            super(itemView);
            status_name = (TextView) itemView.findViewById(R.id.status_name);
            tv_hour_left = (TextView) itemView.findViewById(R.id.tv_hour_left);
            tv_hour_right = (TextView) itemView.findViewById(R.id.tv_hour_right);
            tv_minute_left = (TextView) itemView.findViewById(R.id.tv_minute_left);
            tv_minute_right = (TextView) itemView.findViewById(R.id.tv_minute_right);
            tv_second_left = (TextView) itemView.findViewById(R.id.tv_second_left);
            tv_second_right = (TextView) itemView.findViewById(R.id.tv_second_right);
            count_down_layout = itemView.findViewById(R.id.count_down_layout);
            v_divider = itemView.findViewById(R.id.v_divider);

            // Registers this holder as the timer's target. The timer only starts from bindData, so
            // this is set before the first tick.
            countDownHolder = this;

        }

        /**
         * The divider is only ever made visible here, so it stays shown once a non-empty name has
         * been bound.
         */
        public void bindData(String name,int time) {
            if(!TextUtils.isEmpty(name)) {
                v_divider.setVisibility(View.VISIBLE);
            }
            status_name.setText(name);

            // Since statusTime is rewritten on every tick, a rebind restarts from the remaining
            // seconds rather than the original length.
            this.expirationTime = time + System.currentTimeMillis() / 1000;
            // A time of 0 still starts the timer, although the digits are hidden below.
            if(time > -1) {
                startUpdateTimer();
            }
            // Both -1 and 0 hide the digits; any other value shows them immediately so the row is
            // correct before the first tick.
            if(time == -1 || time == 0) {
                count_down_layout.setVisibility(View.INVISIBLE);
            }else{
                count_down_layout.setVisibility(View.VISIBLE);
                // Splits seconds into parts. For example, 3725 gives hour 1, min 62-60=2 and
                // second 3725-120-3600=5, shown as 01:02:05 with each digit in its own view.
                long hour = time / 3600;
                long min = time / 60 - hour * 60;
                long second = time - min * 60 - hour * 60 * 60;

                tv_hour_left.setText(String.valueOf(hour / 10));
                tv_hour_right.setText(String.valueOf(hour % 10));

                tv_minute_left.setText(String.valueOf(min / 10));
                tv_minute_right.setText(String.valueOf(min % 10));

                tv_second_left.setText(String.valueOf(second / 10));
                tv_second_right.setText(String.valueOf(second % 10));
            }
        }

        /**
         * Runs on every tick through the Handler. It recomputes the remaining seconds from the
         * stored end time, so a delayed tick does not make the display drift.
         */
        public void updateTimeRemaining(long currentTime) {
            long timeDiff = expirationTime - currentTime;
            if (timeDiff > 0) {
                // Writes back to the adapter's field so later binds of this row continue from the
                // live value.
                statusTime = (int) timeDiff;

                long hour = timeDiff / 3600;
                long min = timeDiff / 60 - hour * 60;
                long second = timeDiff - min * 60 - hour * 60 * 60;

                tv_hour_left.setText(String.valueOf(hour / 10));
                tv_hour_right.setText(String.valueOf(hour % 10));

                tv_minute_left.setText(String.valueOf(min / 10));
                tv_minute_right.setText(String.valueOf(min % 10));

                tv_second_left.setText(String.valueOf(second / 10));
                tv_second_right.setText(String.valueOf(second % 10));
            } else if(statusTime > 0) {
                // A tick can land past zero, so the end is taken on the first tick at or after it,
                // while the last remainder is still positive.
                statusTime = -1;
                if(onTimeCountDownEndListener != null) {
                    onTimeCountDownEndListener.refreshAllData();
                }
            }
        }
    }

    /**
     * Footer row showing the spinner, the failure text or the end text, according to
     * onBindViewHolder.
     */
    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        TextView tvLoadMore;
        View loading_view;
        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            tvLoadMore = (TextView) itemView.findViewById(R.id.product_load_more);
            loading_view = itemView.findViewById(R.id.loading_view);
            // Taps only retry while loadErr is set, so tapping the spinner or the end text does
            // nothing.
            tvLoadMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onLoadErrRetry != null && loadErr) {
                        onLoadErrRetry.retryLoad();
                    }
                }
            });
        }
    }

    /**
     * The row's look depends on the adapter-wide status and atTime, not on the item itself.
     */
    public class LimitProductViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView limit_product_drawee_view;
        TextView limit_product_name;
        TextView limit_product_qianggou_price;
        TextView limit_product_qianggou_price_sc;
        TextView limit_product_action;
        TextView at_time_cue;
        View limit_product_progress_layout;
        ProgressBar limit_product_progress_bar;
        TextView limit_product_progress_text;
        View itemView;
        public LimitProductViewHolder(View itemView) {
            super(itemView);
             limit_product_drawee_view = (SimpleDraweeView) itemView.findViewById(R.id.limit_product_drawee_view);
             limit_product_name = (TextView) itemView.findViewById(R.id.limit_product_name);
             limit_product_qianggou_price = (TextView) itemView.findViewById(R.id.limit_product_qianggou_price);
             limit_product_qianggou_price_sc = (TextView) itemView.findViewById(R.id.limit_product_qianggou_price_sc);
            // The strike-through is added to the flags the text already has.
            limit_product_qianggou_price_sc.setPaintFlags(limit_product_qianggou_price_sc.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
             limit_product_action = (TextView) itemView.findViewById(R.id.limit_product_action);
             at_time_cue = (TextView) itemView.findViewById(R.id.at_time_cue);
             limit_product_progress_layout = itemView.findViewById(R.id.limit_product_progress_layout);
             limit_product_progress_bar = (ProgressBar) itemView.findViewById(R.id.limit_product_progress_bar);
             limit_product_progress_text = (TextView) itemView.findViewById(R.id.limit_product_progress_text);
            this.itemView = itemView;
        }

        /**
         * Every branch below sets text, colour, background, caption and progress visibility. A
         * recycled row therefore carries no styling over from a row in the other state.
         */
        public void bindData(final LimitProductBean.ListBean listBean) {
            // The photo string is parsed as a Uri and handed to the drawee view for loading.
            Uri imgUri = Uri.parse(listBean.getPro().getPhoto());
            limit_product_drawee_view.setImageURI(imgUri);
            limit_product_name.setText(listBean.getPro().getName());
            limit_product_qianggou_price.setText(listBean.getPrice());
            limit_product_qianggou_price_sc.setText("￥" + listBean.getPro().getPrice_sc());

            // A tap anywhere on the row opens the product page in the web view screen, keyed by
            // the product id.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CommonWebViewActivity.class);
                    intent.putExtra("url", "https://m.limitshop.example/?control=product&id=" + listBean.getPid());
                    context.startActivity(intent);
                }
            });


            // Statuses 2 and 3 get the remind-me button. Every other status gets the buy button
            // and the stock progress.
            switch (status) {
                case 2:
                case 3:
                    limit_product_action.setTextColor(Color.parseColor("#ffffff"));
                    limit_product_action.setText("开抢提醒");
                    limit_product_action.setBackgroundColor(Color.parseColor("#2d9be8"));
                    // An atTime of -1 uses the next-day wording, and any other value is shown as
                    // an hour. The caption also shows the item's limit count.
                    at_time_cue.setText((atTime == -1?"明日":atTime + "点") + "开抢 限量" + listBean.getNum() + "件");
                    limit_product_progress_layout.setVisibility(View.GONE);
                    limit_product_action.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without a stored token the login dialog is shown instead of
                            // registering a reminder.
                            if(TextUtils.isEmpty(PrefUtils.getToken())) {
                                LoginDialog dialog = new LoginDialog(context);
                                dialog.show();
                            }else{
                                setTips(listBean.getPid(), String.valueOf(atTime));
                            }
                        }
                    });
                    break;
                default:
                    limit_product_action.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, CommonWebViewActivity.class);
                            intent.putExtra("url", "https://m.limitshop.example/?control=product&id=" + listBean.getPid());
                            context.startActivity(intent);
                        }
                    });
                    // Both counts arrive as strings, and parseInt requires each to be an integer
                    // string.
                    int stock = Integer.parseInt(listBean.getNum());
                    int buyAmount = Integer.parseInt(listBean.getIs_buy());
                    // When the whole limit is bought, the progress bar is hidden and the button
                    // switches to the red-bordered look.
                    if(stock - buyAmount == 0) {
                        limit_product_progress_layout.setVisibility(View.GONE);
                        at_time_cue.setText("原价仍有优惠哦！");
                        limit_product_action.setBackgroundResource(R.drawable.shape_red_border);
                        limit_product_action.setTextColor(Color.parseColor("#ffe31436"));
                        limit_product_action.setText("去看看");
                    }else {
                        limit_product_action.setText("马上抢");
                        limit_product_action.setBackgroundColor(Color.parseColor("#E31436"));
                        limit_product_action.setTextColor(Color.parseColor("#ffffff"));
                        limit_product_progress_layout.setVisibility(View.VISIBLE);
                        // Remaining share as a whole percent, truncated. For example, stock 50 and
                        // 10 bought gives 40*100/50 = 80.
                        int percentAmount = (stock - buyAmount) * 100 / stock;
                        limit_product_progress_bar.setProgress(percentAmount);

                        // 100 means nothing has been bought yet, so the total limit is shown
                        // instead of a remaining count.
                        if(percentAmount == 100) {
                            limit_product_progress_text.setText("限量" + stock + "件");
                        }else {
                            limit_product_progress_text.setText("仅剩" + (stock - buyAmount) + "件");
                        }

                        at_time_cue.setText("");
                    }
                    break;
            }
        }

        /**
         * Posts the product id, the hour and the stored token to register a start reminder. The
         * outcome is reported only by toast, on success, on a server message or on a network
         * error.
         */
        private void setTips(String pid, String at) {
            Map<String,String> map = new HashMap<>();
            map.put("pid", pid);
            map.put("at", at);
            map.put("token", PrefUtils.getToken());
            VolleyHelper volleyHelper = new VolleyHelper();
            volleyHelper.setOnCompleteListener(new VolleyHelper.OnCompleteListener() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        // A missing or non-numeric field throws JSONException, which is only
                        // printed, so no toast appears.
                        int returns = jsonObject.getInt("returns");
                        // Other codes show the server's message.
                        if(returns == 1) {
                            Util.showToast(context, "设置成功!");
                        }else {
                            Util.showToast(context, jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    Util.showToast(context, "网络错误");
                }
            });
            String url = "https://api.limitshop.example/?action=product&control=tehui_tixing";
            volleyHelper.doPost(url, map);
        }
    }

    public class GgViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView ggView;
        public GgViewHolder(View itemView) {
            super(itemView);
            ggView = (SimpleDraweeView) itemView.findViewById(R.id.gg_drawee_view);
        }

        /**
         * The bean must be set through setGgBean before position 0 is bound.
         */
        public void bindData(final LimitNavBean.GgBean bean) {
            // With no photo, neither the image nor the click handler is set.
            if(bean.getPhoto() != null) {
                Uri imgUri = Uri.parse(bean.getPhoto());
                ggView.setImageURI(imgUri);

                ggView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String actionClick = bean.getActionClick();
                        onActionClick(actionClick);
                    }
                });
            }

        }
    }

    /**
     * Parses the banner's action string as JSON and hands it to FunctionParser. Text that does not
     * parse only prints a stack trace and nothing else happens.
     */
    private void onActionClick(String actionString) {
        try {
            JSONObject actionObj = new JSONObject(actionString);
            FunctionParser.parseJson(context,actionObj,false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the scroll listener when the end is near. The host should call setLoaded once the
     * page arrives.
     */
    public interface OnLoadMoreListener {
        void loadMore();
    }

    /**
     * Called when the footer is tapped while loadErr is set.
     */
    public interface OnLoadErrRetry {
        void retryLoad();
    }

    /**
     * Called from the status row on the first tick at which the countdown reaches or passes zero.
     */
    public interface OnTimeCountDownEndListener {
        void refreshAllData();
    }
}
