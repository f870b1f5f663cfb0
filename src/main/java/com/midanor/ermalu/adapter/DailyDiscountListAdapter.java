/*
 * Binds a sticky-header list of timed discount sessions, where each header is a session
 * (TehuiHeaderBean) and each row is a product (TehuiBodyBean). mSectionIndex holds the first row
 * position of each section, and getSectionForPosition maps a row back to its section. That section
 * picks the header bean and the state label that decides how the row is drawn. setmHeaders derives
 * each label from the header's action type and starts a one-second Timer that counts every
 * header's actionTime down. Each header view polls that value every second to show hh:mm:ss, and
 * OnTimeToZero is told when a countdown reaches zero. The constructor, setmSectionIndex,
 * setmBodies and setmHeaders must all run before the list binds, since getCount, getView and
 * getHeaderView read every one of their fields.
 */
package com.midanor.ermalu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.midanor.ermalu.R;
import com.midanor.ermalu.data.TehuiBodyBean;
import com.midanor.ermalu.data.TehuiHeaderBean;
import com.midanor.ermalu.ui.activity.CommonWebViewActivity;
import com.midanor.ermalu.ui.dialog.LoadingDialog;
import com.midanor.ermalu.ui.dialog.LoginDialog;
import com.midanor.ermalu.utils.PrefUtils;
import com.midanor.ermalu.utils.Util;
import com.midanor.ermalu.utils.VolleyHelper;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Serves rows and headers to a sticky-header list, and through SectionIndexer exposes the
 * per-section state labels as sections.
 */
public class DailyDiscountListAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
    /**
     * The inflater and drawables are built from the weak reference in the constructor, while click
     * handlers and dp conversion use the plain mContext field.
     */
    private WeakReference<Context> mReference;
    private Context mContext;
    private LayoutInflater mInflater;
    private List<TehuiBodyBean> mBodies;
    private List<TehuiHeaderBean> mHeaders;
    /**
     * Running drawables go to sections labelled with the end-countdown text, and Upcoming
     * drawables go to sections labelled with the start-countdown text.
     */
    private Drawable mStatusBgRunning;
    private Drawable mButtonBgRunning;
    private Drawable mStatusBgUpcoming;
    private Drawable mButtonBgUpcoming;
    private Drawable mHeaderBgRunning;
    private Drawable mHeaderBgUpcoming;

    private boolean isTimerStart [];
    /**
     * One dialog is shared by all reminder clicks and shown and dismissed around each request.
     */
    private LoadingDialog loadingDialog;
    private OnTimeToZero onTimeToZero;

    SimpleDateFormat sdf ;
    final Handler handler = new Handler();
    Timer timer;

    /**
     * Entries must be ascending first-row positions, one per section. For example, [0,3,7] puts
     * rows 0-2 in section 0, rows 3-6 in section 1 and rows 7 onward in section 2.
     */
    public void setmSectionIndex(int[] mSectionIndex) {
        this.mSectionIndex = mSectionIndex;
    }

    //这两个存储下Header的信息。
    private String[] mSectionstates;
    /**
     * mSectionstates is compared with equals in getView and getHeaderView, so its two label
     * strings must stay exactly as written, trailing space included.
     */
    private int[] mSectionIndex;
    /**
     * Recomputes the labels and then restarts the countdown, so calling it again with fresh
     * headers resets both.
     */
    public void setmHeaders(List<TehuiHeaderBean> mHeaders){
        this.mHeaders=mHeaders;
        setmSections();
        startTimer();
    }
    public void setmBodies(List<TehuiBodyBean> mBodies){
        this.mBodies=mBodies;
    }
    /**
     * Loops over the array sized in the constructor, so mHeaders needs at least that many entries.
     * Action type 1 gives the start-countdown label and any other value gives the end-countdown
     * label.
     */
    public void setmSections(){
        for (int i=0;i<mSectionstates.length;i++){
            if (mHeaders.get(i).getActionType()==1){
                mSectionstates[i]="开始倒计时 ";
            }else {
                mSectionstates[i]="结束倒计时 ";
            }
        }
    }
    /**
     * size is the number of sections, and it fixes the length of every per-section array for the
     * adapter's lifetime.
     */
    public DailyDiscountListAdapter(Context context,int size) {
        mContext=context;
        mReference = new WeakReference<>(context);
        mInflater = LayoutInflater.from(mReference.get());
        mStatusBgRunning = mReference.get().getResources().getDrawable(R.drawable.tab3_list_2);
        mButtonBgRunning = mReference.get().getResources().getDrawable(R.drawable.tab3_list_1);
        mStatusBgUpcoming = mReference.get().getResources().getDrawable(R.drawable.tab3_list2_2);
        mButtonBgUpcoming = mReference.get().getResources().getDrawable(R.drawable.tab3_list2_1);
        mHeaderBgRunning = mReference.get().getResources().getDrawable(R.drawable.tab3_border);
        mHeaderBgUpcoming = mReference.get().getResources().getDrawable(R.drawable.tab3_border2);
        mSectionIndex = new int[size];
        mSectionstates = new String[size];
        mSectionTimes =new Date[size];
        isTimerStart=new boolean[size];
        for (int i=0;i<size;i++){
            isTimerStart[i]=false;
        }
        loadingDialog = new LoadingDialog(context);
        sdf = new SimpleDateFormat("HH:mm:ss");
    }

    @Override
    public int getCount() {
        // Counts product rows only, because headers are drawn separately by the sticky-header
        // list.
        return mBodies.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_tab3_daily, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_pdc = (SimpleDraweeView) convertView.findViewById(R.id.shop_logo);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.promotion_product_name);
            viewHolder.tv_price = (TextView) convertView.findViewById(R.id.promotion_product_price);
            viewHolder.tv_price2 = (TextView) convertView.findViewById(R.id.promoiton_product_price_sc);
            viewHolder.tv_action = (TextView) convertView.findViewById(R.id.tv_yiqiang);
            viewHolder.tv_sold = (TextView) convertView.findViewById(R.id.tv_zhuangtai);
            // Applied once at inflation, the strike-through stays on the view when the row is
            // recycled.
            viewHolder.tv_price2.setPaintFlags(viewHolder.tv_price2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.v_progress = convertView.findViewById(R.id.v_progress);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final TehuiBodyBean bean = mBodies.get(position);
        final Uri imageUri = Uri.parse(bean.getPhoto());

        viewHolder.iv_pdc.setImageURI(imageUri);
        viewHolder.tv_title.setText(bean.getName());
        viewHolder.tv_price.setText("￥"+bean.getPrice());
        viewHolder.tv_price2.setText("￥"+bean.getPrice_sc());

        // Rows in a running section show sales progress and a buy button, and all other rows show
        // the reminder UI.
        if (mSectionstates[getSectionForPosition(position)].equals("结束倒计时 ")) {

            viewHolder.v_progress.setVisibility(View.INVISIBLE);
            viewHolder.tv_action.setBackgroundDrawable(mStatusBgRunning);
            viewHolder.v_progress.setVisibility(View.VISIBLE);
            // Inventory is compared as the string "0", so a sold-out item skips the progress
            // arithmetic.
            if(bean.getInventory().equals("0")){
                viewHolder.v_progress.setVisibility(View.INVISIBLE);
                viewHolder.tv_action.setText("已抢光");
                viewHolder.tv_action.setTextColor(Color.parseColor("#F95138"));
            }else {
                int buy_num=Integer.parseInt(bean.getBuy_num());
                int inventory=Integer.parseInt(bean.getInventory());
                // Integer percentage of stock already bought. For example, buy_num 30 and
                // inventory 70 give 3000/100 = 30, so the label reads 30% and the bar is 30*70/100
                // = 21 dp wide, reaching 70 dp at 100%.
                int progress = buy_num * 100 / (inventory + buy_num);
                viewHolder.tv_action.setText("已抢" + progress + "%");
                viewHolder.tv_action.setTextColor(Color.parseColor("#F95138"));

                int width = progress * 70 / 100;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Util.dp2px(mContext, width), FrameLayout.LayoutParams.MATCH_PARENT);
                // Above 96% the bar switches to a second background drawable.
                if(progress>96){
                    viewHolder.v_progress.setBackgroundResource(R.drawable.meirihui_progress_bg2);
                }else {
                    viewHolder.v_progress.setBackgroundResource(R.drawable.meirihui_progress_bg);
                }
                viewHolder.v_progress.setLayoutParams(params);
            }

            viewHolder.tv_sold.setBackgroundDrawable(mButtonBgRunning);

            viewHolder.tv_sold.setText("马上抢>");

            // Opens the product page in a web view, passing the product id and the id of this
            // row's session header.
            View.OnClickListener gotobuy=new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(mContext, CommonWebViewActivity.class);
                    intent.putExtra("url","https://m.shop.example/?control=product&id="+bean.getId()+"&yid="+mHeaders.get(getSectionForPosition(position)).getId());

                    mContext.startActivity(intent);
                }

            };

            // In running rows the image, title and button all open the product page.
            viewHolder.iv_pdc.setOnClickListener(gotobuy);
            viewHolder.tv_title.setOnClickListener(gotobuy);
            viewHolder.tv_sold.setOnClickListener(gotobuy);
        } else {
            // Upcoming rows hide the bar and show how many users are waiting, read from getNum.
            viewHolder.v_progress.setVisibility(View.INVISIBLE);
            viewHolder.tv_action.setBackgroundDrawable(mStatusBgUpcoming);
            viewHolder.tv_action.setText(bean.getNum() + "人准备抢");
            viewHolder.tv_action.setTextColor(Color.parseColor("#20CDC2"));

            viewHolder.tv_sold.setBackgroundDrawable(mButtonBgUpcoming);
            // The string "1" marks a product the user has already asked to be reminded about.
            if("1".equals(bean.getIs_tixing())){
                viewHolder.tv_sold.setText("已提醒");
            }else {
                viewHolder.tv_sold.setText("提醒我");
            }

            // Reminder request: without a stored token it shows the login dialog, and otherwise it
            // posts the token, product id and session id.
            viewHolder.tv_sold.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Map<String, String> map = new HashMap<String, String>();
                    String token = PrefUtils.getToken();
                    map.put("token", token);
                    map.put("pid", bean.getId());
                    map.put("id", mHeaders.get(getSectionForPosition(position)).getId());

                    if (TextUtils.isEmpty(PrefUtils.getToken())) {
                        LoginDialog loginDialog = new LoginDialog(mContext);
                        loginDialog.show();
                    } else {

                        loadingDialog.show();

                        VolleyHelper volleyHelper=new VolleyHelper();
                        volleyHelper.doPost("https://api.shop.example/?action=product&control=tehui_tixing", map);
                        volleyHelper.setOnCompleteListener(new VolleyHelper.OnCompleteListener() {
                            @Override
                            public void onResponse(JSONObject resultJson) {

                                try {

                                    // A "returns" value of 1 means success, and any other value
                                    // shows the server's message.
                                    if (resultJson.getInt("returns") == 1) {
                                        loadingDialog.dismiss();
                                        Util.showToast(mContext, "设置提醒成功！");
                                        // Updates the bean in place, marking it reminded and
                                        // adding one to the waiting count. notifyDataSetChanged
                                        // then redraws the row with the new label and number.
                                        bean.setIs_tixing("1");

                                        bean.setNum((Integer.parseInt(bean.getNum()) + 1)+"");
                                        notifyDataSetChanged();
                                    } else {
                                        loadingDialog.dismiss();
                                        Util.showToast(mContext, resultJson.getString("message"));
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network failures dismiss the dialog and leave the bean
                                // unchanged.
                                loadingDialog.dismiss();
                                Util.showToast(mContext, "网络错误");
                            }
                        });
                    }
                }
            });

            // In upcoming rows the button handles reminders, so only the image and title open the
            // product page.
            View.OnClickListener gotoproduct=new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(mContext, CommonWebViewActivity.class);
                    intent.putExtra("url","https://m.shop.example/?control=product&id="+bean.getId()+"&yid="+mHeaders.get(getSectionForPosition(position)).getId());

                    mContext.startActivity(intent);
                }

            };
            viewHolder.iv_pdc.setOnClickListener(gotoproduct);
            viewHolder.tv_title.setOnClickListener(gotoproduct);
        }
        return convertView;
    }



    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        // Inflates a fresh view on every call instead of using convertView, so each call also
        // starts its own polling Runnable.
        View view = mInflater.inflate(R.layout.item_promotion_header, null);
        final TextView tv_time = (TextView) view.findViewById(R.id.tab3_dis_time0);
        TextView tv_type = (TextView) view.findViewById(R.id.tab3_discount_text2);
        final LinearLayout linear_content = (LinearLayout) view.findViewById(R.id.tab3_linear1);
        final TextView tv_hour= (TextView) view.findViewById(R.id.tv_hour);
        final TextView tv_minute= (TextView) view.findViewById(R.id.tv_minute);
        final TextView tv_second= (TextView) view.findViewById(R.id.tv_second);

        final String type = mSectionstates[getSectionForPosition(position)];

        final TehuiHeaderBean bean = mHeaders.get(getSectionForPosition(position));


        tv_type.setText(type);
        long ts=bean.getActionTime();
        // actionTime is in seconds. For example, 3725 gives hour 1, min 62-60 = 2 and second
        // 3725-120-3600 = 5, displayed as 01:02:05.
        long hour=ts/(60*60);
        long min=(ts/60)-hour*60;
        long second=ts-min*60-hour*60*60;

        tv_hour.setText(String.format("%02d",hour));
        tv_minute.setText(String.format("%02d",min));
        tv_second.setText(String.format("%02d",second));


        // This local Handler posts to the looper of the thread calling getHeaderView, and it is
        // separate from the field of the same name.
        final Handler handler=new Handler();
        // Rereads actionTime each second, so the labels follow the decrements made by startTimer.
        // It reposts itself while the header is attached to a window, so a header the list has
        // dropped stops after its next run.
        Runnable runnable=new Runnable() {
            @Override
            public void run() {
                long ts=bean.getActionTime();

                long hour=ts/(60*60);
                long min=(ts/60)-hour*60;
                long second=ts-min*60-hour*60*60;

                tv_hour.setText(String.format("%02d",hour));
                tv_minute.setText(String.format("%02d",min));
                tv_second.setText(String.format("%02d",second));
                //循环
                if (ViewCompat.isAttachedToWindow(tv_hour)) {
                    handler.postDelayed(this,1000);
                }
            }
        };
        //开启定时器
        handler.postDelayed(runnable,0);
        // The state label picks the header border and caption: the end-countdown text marks a
        // session in progress, and the start-countdown text marks one still counting down to its
        // start.
        if (type.equals("结束倒计时 ")) {
            linear_content.setBackgroundDrawable(mHeaderBgRunning);
            tv_time.setText(bean.getStartTime() + "场进行中");

        } else if (type.equals("开始倒计时 ")) {
            linear_content.setBackgroundDrawable(mHeaderBgUpcoming);
            tv_time.setText(bean.getStartTime() + "场倒数中");
        }

        return view;
    }

    @Override
    public long getHeaderId(int position) {

        // Using the section index as the header id makes every row of one section share a single
        // header.
        return getSectionForPosition(position);
    }

    @Override
    public Object[] getSections() {
        // Returns the live label array, so a later setmSections call changes what callers already
        // hold.
        return mSectionstates;
    }

    @Override
    public int getPositionForSection(int section) {
        // Returns 0 when there are no sections and clamps section into range. For example, with
        // [0,3,7], section 5 becomes 2 and returns 7, and -1 becomes 0 and returns 0.
        if (mSectionIndex.length == 0) {
            return 0;
        }

        if (section >= mSectionIndex.length) {
            section = mSectionIndex.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return mSectionIndex[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Scans for the first start position greater than position and returns the section before
        // it. For example, with [0,3,7], position 4 stops at index 2 and returns 1, while position
        // 9 finds none and returns 2.
        for (int i = 0; i < mSectionIndex.length; i++) {
            if (position < mSectionIndex[i]) {
                return i - 1;
            }
        }
        return mSectionIndex.length - 1;
    }


    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    class ViewHolder {
        public SimpleDraweeView iv_pdc;
        public TextView tv_title;
        public TextView tv_price;
        public TextView tv_price2;
        public TextView tv_action;
        public TextView tv_sold;
        public View v_progress;

    }

    private Date[] mSectionTimes;
    public void startTimer(){
        // Runs on the Timer's own thread after one second, then every second. A session at 1 is
        // set to 0 and refreshData fires once for it. A session at 0 or below stays as it is.
        // refreshData therefore runs off the main thread, and implementations must post any UI
        // work to it.
        TimerTask timerTask=new TimerTask() {
            @Override
            public void run() {
                for (TehuiHeaderBean bean :mHeaders) {
                    if(bean.getActionTime()-1==0){
                        bean.setActionTime(0);
                        if(onTimeToZero!=null){
                            onTimeToZero.refreshData();
                        }
                    }else if(bean.getActionTime()>0){
                        bean.setActionTime(bean.getActionTime()-1);
                    }
                }

            }
        };
        // Each call replaces the Timer, so only one task counts down, also after stopTimer.
        if(timer!=null){
            timer.cancel();
        }
        timer=new Timer();
        timer.schedule(timerTask,1000,1000);
    }
    /**
     * Stops the countdown only. Header Runnables keep polling and go on showing the last
     * actionTime.
     */
    public void stopTimer(){
        if(timer!=null){
            // A cancelled Timer accepts no new tasks, so startTimer makes a new one.
            timer.cancel();
        }
    }
    /**
     * Called once for each session whose countdown passes from 1 to 0.
     */
    public interface OnTimeToZero{
        public void refreshData();
    }
    /**
     * Holds a single listener that each call replaces, and a null listener means no callback is
     * made.
     */
    public void setOnTimeToZero(OnTimeToZero onTimeToZero){
        this.onTimeToZero=onTimeToZero;
    }
}
