/*
 * Shows a flash-sale screen: a RecyclerView of products for one time slot, with a tab bar of slots
 * floating over the list. setupList attaches the adapter and requests the slot navigation, whose
 * response fills the header banner, rebuilds the tabs and creates the share dialog. Selecting a
 * tab loads page 0 of that slot through setDatas, and the adapter calls back into loadMore,
 * retryLoad and refreshAllData, each ending in another request. listBeanList and ggBean are handed
 * to the adapter once and then changed in place, so each change is followed by a notify call.
 */
package com.midanor.ermalu.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.midanor.ermalu.R;
import com.midanor.ermalu.adapter.ShoppingLimitAdapter;
import com.midanor.ermalu.app.AppApplication;
import com.midanor.ermalu.data.ShareBean;
import com.midanor.ermalu.data.shoppinglimit.LimitNavBean;
import com.midanor.ermalu.data.shoppinglimit.LimitProductBean;
import com.midanor.ermalu.ui.dialog.LoadingDialog;
import com.midanor.ermalu.ui.dialog.ShareDialog;
import com.midanor.ermalu.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingActivity extends BaseActivity implements ShoppingLimitAdapter.OnLoadMoreListener, ShoppingLimitAdapter.OnTimeCountDownEndListener, ShoppingLimitAdapter.OnLoadErrRetry {

    private TabLayout limit_tab_layout;
    private ShoppingLimitAdapter shoppingAdapter;
    private RecyclerView rvShoppingLimit;
    /**
     * This is the same list instance the adapter displays; it is cleared and filled in place,
     * never replaced.
     */
    private List<LimitProductBean.ListBean> listBeanList = new ArrayList<>();
    private LinearLayout floatTabLayout;
    /**
     * Next page to request for the selected slot. It is reset to 0 on tab selection and advanced
     * only after a successful page that leaves items still to come.
     */
    private int currentPage = 0;

    final Gson gson = new Gson();
    /**
     * Empty banner data handed to the adapter in setupList and filled in later by the navigation
     * response, so the adapter holds the same object from the start.
     */
    private LimitNavBean.GgBean ggBean;
    private ImageView rightImage;
    private ShareDialog shareDialog;
    private LoadingDialog loadingDialog;
    /** The product request in flight; a new one cancels it, so an answer for another tab is never shown. */
    private StringRequest pageRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping);
        setTitle("限时抢购");
        rvShoppingLimit = (RecyclerView) findViewById(R.id.rv_shopping_limit);
        floatTabLayout = (LinearLayout) findViewById(R.id.float_tabs);
        limit_tab_layout = (TabLayout) findViewById(R.id.limit_tab_layout);
        rightImage = (ImageView) findViewById(R.id.right_image);
        loadingDialog = new LoadingDialog(this);

        // Keep the floating tab bar right below the header item while it is visible, otherwise pin it to the top
        floatTabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // After each layout pass, if the header row is the first visible item, the tabs
                // are placed with their top at the header's bottom edge; otherwise their position
                // is left to the scroll listener.
                int firstVisiblePosition = ((LinearLayoutManager)rvShoppingLimit.getLayoutManager()).findFirstVisibleItemPosition();
                if (firstVisiblePosition == 0) {
                    int layoutTop = rvShoppingLimit.getChildAt(firstVisiblePosition).getBottom();
                    floatTabLayout.layout(0, layoutTop, floatTabLayout.getMeasuredWidth(), layoutTop + floatTabLayout.getMeasuredHeight());
                }
            }
        });
        rvShoppingLimit.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisiblePosition = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                if (firstVisiblePosition == 0) {
                    // The top is the larger of the scroll delta and the header's bottom, and the
                    // tabs keep their measured size. Example: a header bottom of 300px places the
                    // tabs from 300 to 300 plus their height. Once the header scrolls away, the
                    // first visible position is above 0 and the tabs are pinned at top 0.
                    int layoutTop = Math.max(dy, recyclerView.getChildAt(firstVisiblePosition).getBottom());
                    floatTabLayout.layout(0, layoutTop, floatTabLayout.getMeasuredWidth(), layoutTop + floatTabLayout.getMeasuredHeight());
                } else {
                    floatTabLayout.layout(0, 0, floatTabLayout.getMeasuredWidth(), 0 + floatTabLayout.getMeasuredHeight());
                }
            }
        });
        setupList();
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // shareDialog exists only after a successful navigation response, so until then
                // the button shows a toast instead.
                if (shareDialog != null) {
                    shareDialog.show();
                } else {
                    Util.showToast(ShoppingActivity.this, "没有需要分享的数据");
                }
            }
        });
    }


    private void setupList() {
        // The adapter is attached before setActionTimesData runs, because that response calls
        // notifyItemChanged(0) on it, and selecting a tab loads products into it.
        rvShoppingLimit.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        shoppingAdapter = new ShoppingLimitAdapter(this, rvShoppingLimit);
        ggBean = new LimitNavBean.GgBean();
        shoppingAdapter.setGgBean(ggBean);
        shoppingAdapter.setListBeenList(listBeanList);
        rvShoppingLimit.setAdapter(shoppingAdapter);
        setActionTimesData();


        limit_tab_layout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.getCustomView().findViewById(R.id.limit_tab_container).setBackgroundColor(Color.parseColor("#E31436"));
                tab.getCustomView().findViewById(R.id.limit_tab_indicator).setVisibility(View.VISIBLE);
                // Switching slots restarts paging at 0. The adapter callbacks are first attached
                // here on the first selection and set again on each later one.
                currentPage = 0;
                // The tab tag holds the slot's at value set in setActionTimesData, read back as an
                // Integer.
                setDatas((Integer) tab.getTag(), currentPage);
                shoppingAdapter.setOnLoadMoreListener(ShoppingActivity.this);
                shoppingAdapter.setOnTimeCountDownEndListener(ShoppingActivity.this);
                shoppingAdapter.setOnLoadErrRetry(ShoppingActivity.this);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.getCustomView().findViewById(R.id.limit_tab_container).setBackgroundColor(Color.parseColor("#3D3D3D"));
                tab.getCustomView().findViewById(R.id.limit_tab_indicator).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    private void setActionTimesData() {
        StringRequest req = new StringRequest("http://api.shopapp.example/?action=product&control=xianshigouNav",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject resp = new JSONObject(response);
                            // Only a returns value of 1 counts as success; any other value, or a
                            // JSONException, leaves the tabs, banner and share dialog as they
                            // were.
                            if (resp.getInt("returns") == 1) {
                                LimitNavBean limitNavBean = gson.fromJson(response, LimitNavBean.class);
                                ggBean.setPhoto(limitNavBean.getGg().getPhoto());
                                // ActionClick is read from the raw JSON while the photo comes from
                                // the Gson bean. Both go into the same ggBean the adapter holds,
                                // and position 0 is refreshed to show them.
                                ggBean.setActionClick(resp.getJSONObject("gg").getString("ActionClick"));
                                shoppingAdapter.notifyItemChanged(0);
                                // Clearing first keeps refreshAllData from duplicating tabs. The
                                // running slot's tab is added selected, or else the first tab is
                                // selected after the loop; selecting triggers a page-0 load.
                                limit_tab_layout.removeAllTabs();
                                for (LimitNavBean.ActionTimeBean bean : limitNavBean.getActionTime()) {
                                    TabLayout.Tab tab = limit_tab_layout.newTab();
                                    View view = LayoutInflater.from(ShoppingActivity.this).inflate(R.layout.item_limit_custom_tab_view, null);
                                    // A minimum width of a fifth of the screen lets five tabs fill
                                    // its width; on a 1080px screen, each tab is at least 216px.
                                    view.setMinimumWidth(Util.getScreenWidth(ShoppingActivity.this)/5);
                                    ((TextView)view.findViewById(R.id.limit_tab_text)).setText(bean.getTime());
                                    ((TextView)view.findViewById(R.id.limit_tab_status)).setText(bean.getStatus());
                                    tab.setCustomView(view);
                                    // The slot's at value travels on the tab, so setDatas,
                                    // loadMore and retryLoad can recover which slot to request.
                                    tab.setTag(bean.getAt());
                                    limit_tab_layout.addTab(tab, bean.getStatus().equals("进行中"));
                                }
                                if (limit_tab_layout.getSelectedTabPosition() < 0 && limit_tab_layout.getTabCount() > 0) {
                                    limit_tab_layout.getTabAt(0).select();
                                }
                                rightImage.setImageResource(R.drawable.share_icon);
                                LimitNavBean.ShareBean sb = limitNavBean.getShare();
                                ShareBean shareBean = new ShareBean(sb.getTitle(), sb.getDigest(), sb.getUrl(), sb.getImg(), "0");
                                shareDialog = new ShareDialog(ShoppingActivity.this, shareBean);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        AppApplication.getInstance().addToRequestQueue(req);
    }

    private void setDatas(int at, final int page) {
        // The loading dialog appears only for a page-0 load when products are already listed, as
        // when switching slots; the first load and later pages show none.
        if (page == 0) {
            if (listBeanList.size() != 0) {
                loadingDialog.show();
            }
        }
        StringRequest req = new StringRequest("http://api.shopapp.example/?action=product&control=xianshigou&at=" + at + "&page=" + page,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Any response dismisses the dialog and clears the error flag before
                        // parsing. The last adapter position is refreshed at the end so it
                        // reflects the new hasMore and error flags.
                        loadingDialog.dismiss();
                        shoppingAdapter.setLoadErr(false);
                        try {
                            JSONObject resp = new JSONObject(response);
                            if (resp.getInt("returns") == 1) {
                                // A page-0 answer replaces the list: items are cleared and hasMore
                                // is reset before the new page is appended.
                                if (page == 0) {
                                    listBeanList.clear();
                                    shoppingAdapter.notifyDataSetChanged();
                                    shoppingAdapter.setHasMore(true);
                                }
                                LimitProductBean limitProductBean = gson.fromJson(response, LimitProductBean.class);
                                int num = limitProductBean.getNum();
                                int time = limitProductBean.getStatusTime();
                                // A statusTime of 0 is passed to the adapter as -1; any other
                                // value is passed unchanged, together with the status name, status
                                // and slot.
                                if (time == 0) {
                                    time = -1;
                                } else {
                                    time = limitProductBean.getStatusTime();
                                }
                                shoppingAdapter.setStatus(limitProductBean.getStatusName(), time, limitProductBean.getStatus(), at);
                                shoppingAdapter.notifyItemChanged(0);
                                // Each item is appended to the shared list and reported at
                                // position list size + 1, so the first item of an empty list is
                                // reported at 2 and the tenth at 11.
                                for (LimitProductBean.ListBean listBean : limitProductBean.getList()) {
                                    listBeanList.add(listBean);
                                    shoppingAdapter.notifyItemInserted(listBeanList.size() + 1);
                                }
                                shoppingAdapter.setLoaded();
                                // num is compared with the accumulated list size to stop paging.
                                // Example with num 25 and 10 items per page: page 0 leaves 10 and
                                // sets currentPage to 1, and page 1 leaves 20 and sets 2. Page 2
                                // leaves 25 and turns hasMore off without advancing.
                                if (num == listBeanList.size()) {
                                    shoppingAdapter.setHasMore(false);
                                } else {
                                    currentPage++;
                                }
                                shoppingAdapter.notifyItemChanged(shoppingAdapter.getItemCount() - 1);
                            } else {
                                // A returns value other than 1 marks a load error; a JSONException
                                // only prints the trace, with the dialog already dismissed.
                                shoppingAdapter.setLoadErr(true);
                                shoppingAdapter.notifyItemChanged(shoppingAdapter.getItemCount() - 1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures also dismiss the dialog and mark the error. currentPage is left
                // unchanged, so retryLoad asks for the same page again.
                loadingDialog.dismiss();
                shoppingAdapter.setLoadErr(true);
                shoppingAdapter.notifyItemChanged(shoppingAdapter.getItemCount() - 1);
            }
        });
        if (pageRequest != null) pageRequest.cancel();
        pageRequest = req;
        AppApplication.getInstance().addToRequestQueue(req);

    }

    @Override
    public void loadMore() {
        // Requests the next page of the selected slot only while the adapter reports more items.
        if (shoppingAdapter.isHasMore()) {
            TabLayout.Tab tab = limit_tab_layout.getTabAt(limit_tab_layout.getSelectedTabPosition());
            setDatas((Integer) tab.getTag(), currentPage);
        }
    }

    @Override
    public void retryLoad() {
        // Unlike loadMore, there is no hasMore check here. Because currentPage advances only on
        // success, this re-requests the page that failed.
        TabLayout.Tab tab = limit_tab_layout.getTabAt(limit_tab_layout.getSelectedTabPosition());
        setDatas((Integer) tab.getTag(), currentPage);
    }

    @Override
    public void refreshAllData() {
        // Reloads the navigation, which clears and rebuilds the tabs; the tab selected during that
        // rebuild then loads page 0 of its slot again.
        setActionTimesData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        shoppingAdapter.stopUpdateTimer();
    }

}
