/*
 * Shows a two-column, paged grid of products for the filter parameters passed in the intent, with
 * three sort tabs. Each page request posts those parameters plus "sort" and "page". The results
 * are appended to datas, which is handed to ProductListAdapter, and the adapter's last row serves
 * as the load-more or error footer. currentLoadPage advances only when a page arrives and more
 * remain. The adapter calls back into loadMore, retryLoad and onLastVisibleItemChange to drive
 * further loads, the page indicator and the back-to-top button. Choosing or re-tapping a sort
 * resets the page and the list, then loads from page 0.
 */
package com.midanor.ermalu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.midanor.ermalu.R;
import com.midanor.ermalu.adapter.ProductListAdapter;
import com.midanor.ermalu.app.AppApplication;
import com.midanor.ermalu.data.ProductListBean;
import com.midanor.ermalu.ui.view.LoadingLayout;
import com.midanor.ermalu.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 种类商品主页
 */
public class ProductListActivity extends BaseActivity implements ProductListAdapter.OnLoadMoreListener, ProductListAdapter.OnLastVisibleItemChangeListener, ProductListAdapter.OnLoadErrRetry {
    private RecyclerView rvProductList;
    private ProductListAdapter adapter;
    private TabLayout tabLayout;

    /**
     * Given to the adapter in onCreate, then cleared and appended in place, with an adapter notify
     * call after each change.
     */
    private List<ProductListBean> datas = new ArrayList<>();
    /**
     * The next page to request, starting at 0. Whether it is 0 also decides if a failure shows the
     * full-screen error or the footer error.
     */
    private int currentLoadPage = 0;
    /**
     * Derived from the server's "num" on each successful response and shown in the page indicator.
     */
    private int totalPage = 0;

    /**
     * Replaced in getIntentData by the map from the intent. It holds the filters plus "sort" and
     * "page" and is sent as the form body.
     */
    private Map<String, String> params = new HashMap<>();
    /** The page request in flight; a new one cancels it, so an answer for an older sort is never shown. */
    private StringRequest pageRequest;

    private TextView tvPage;
    private View mBackTop;
    private LoadingLayout loadingLayout;

    private void bindViews() {
        tvPage = (TextView) findViewById(R.id.product_page);
        rvProductList = (RecyclerView) findViewById(R.id.rv_product_list);

        loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        tabLayout = ((TabLayout) findViewById(R.id.sort_tab_layout));
        mBackTop = findViewById(R.id.btn_back_top);

        // Tab positions 0, 1 and 2 map to sort values "1", "2" and "3", and re-tapping the price
        // tab toggles between "3" and "4".
        tabLayout.addTab(tabLayout.newTab().setText("人气"));
        tabLayout.addTab(tabLayout.newTab().setText("销量"));
        tabLayout.addTab(tabLayout.newTab().setText("价格"));
        // The price tab gets a custom view so it can show a direction arrow.
        LinearLayout tab = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabLayout.getTabAt(2).setCustomView(tab);
        final ImageView price_icon = (ImageView) tabLayout.getTabAt(2).getCustomView().findViewById(R.id.tab_icon);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                    case 1:
                        // position + 1 turns tab 0 into "1" and tab 1 into "2".
                        params.put("sort", String.valueOf(tab.getPosition() + 1));
                        break;
                    case 2:
                        // Selecting price always starts at "3", shown with the down arrow.
                        params.put("sort", String.valueOf(tab.getPosition() + 1));
                        price_icon.setImageResource(R.drawable.sales_down);
                        break;
                }

                // The list is emptied and notified before the request so old rows vanish, and
                // hasMore is restored so loadMore works again for the new sort.
                currentLoadPage = 0;
                datas.clear();
                adapter.notifyDataSetChanged();
                adapter.setHasMore(true);
                getDataByPage(currentLoadPage);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Leaving the price tab resets its arrow to neutral.
                if (tab.getPosition() == 2) {
                    price_icon.setImageResource(R.drawable.sales_none);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getPosition() == 2) {
                    // 再次点击价格时在升序和降序之间切换
                    if (params.get("sort").equals("3")) {
                        params.put("sort", "4");
                        price_icon.setImageResource(R.drawable.sales_up);
                    } else if (params.get("sort").equals("4")) {
                        params.put("sort", "3");
                        price_icon.setImageResource(R.drawable.sales_down);
                    }
                    currentLoadPage = 0;
                    datas.clear();
                    adapter.notifyDataSetChanged();
                    adapter.setHasMore(true);
                    getDataByPage(currentLoadPage);
                }
            }
        });
        loadingLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full-screen retry repeats the page that failed.
                getDataByPage(currentLoadPage);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        // Must run before bindViews and the first load, since it replaces params with the intent's
        // map.
        getIntentData();
        bindViews();

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The last item is the footer and spans both columns. For example, 12 products
                // plus the footer make 13 items, and position 12 gets span 2.
                return adapter.getItemCount() - 1 == position ? 2 : 1;
            }
        });

        rvProductList.setLayoutManager(gridLayoutManager);
        rvProductList.setHasFixedSize(true);
        adapter = new ProductListAdapter(this, rvProductList);
        adapter.setDatas(datas);
        adapter.setOnLoadMoreListener(this);
        adapter.setOnLastVisibleItemChangeListener(this);
        adapter.setOnLoadErrRetry(this);
        rvProductList.setAdapter(adapter);


        // The first load asks for page 0 with sort "1", matching the initially selected first tab.
        getDataByPage(currentLoadPage);


        rvProductList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The page indicator is visible only while the list is being dragged or is
                // settling.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING)
                    tvPage.setVisibility(View.VISIBLE);
                else tvPage.setVisibility(View.GONE);
            }
        });
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // Callers must pass a HashMap under "params". "sort" starts at "1" to match the first tab.
        params = (HashMap<String, String>) intent.getSerializableExtra("params");
        params.put("sort", "1");
        setTitle(intent.getStringExtra("title"));
    }

    private void getDataByPage(int page) {
        // Only page 0 shows the full-screen loading view; later pages rely on the footer.
        if (page == 0) loadingLayout.showLoading();
        adapter.setLoadErr(false);
        // The page is written into the shared map, and getParams returns that same map when the
        // request is sent.
        params.put("page", String.valueOf(page));
        String url = "http://api.shop.example/?action=product&control=list&w=" + Util.getScreenWidth(this);
        StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject resp = new JSONObject(response);
                    if (resp.getInt("returns") == 1) {
                        loadingLayout.showContent();
                        // A total of 0 switches straight from content to the empty view.
                        if (resp.getInt("num") == 0) loadingLayout.showEmpty();
                        // 每页12件商品
                        totalPage = (resp.getInt("num") - 1) / 12 + 1;
                        JSONArray list = resp.getJSONArray("list");
                        Gson gson = new Gson();
                        for (int i = 0; i < list.length(); i++) {
                            ProductListBean bean = gson.fromJson(list.getJSONObject(i).toString(), ProductListBean.class);
                            datas.add(bean);
                            adapter.notifyItemInserted(datas.size() - 1);
                        }
                        adapter.setLoaded();
                        // The total is compared with the item count minus the footer. For example,
                        // with num 25, after three pages there are 26 items, 25 equals 25, and
                        // loading stops; otherwise the next page number is kept for loadMore.
                        if (resp.getInt("num") == adapter.getItemCount() - 1)
                            adapter.setHasMore(false);
                        else {
                            currentLoadPage++;
                        }
                        // Refreshes the footer so it reflects the new loaded or no-more state.
                        adapter.notifyItemChanged(adapter.getItemCount() - 1);
                    } else {
                        // A failure on page 0 shows the full-screen error with retry; later pages
                        // mark the footer as failed instead.
                        if (currentLoadPage == 0) {
                            loadingLayout.showError();
                        } else {
                            adapter.setLoadErr(true);
                            adapter.notifyItemChanged(adapter.getItemCount() - 1);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (currentLoadPage == 0) loadingLayout.showError();
                    else {
                        adapter.setLoadErr(true);
                        adapter.notifyItemChanged(adapter.getItemCount() - 1);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (currentLoadPage == 0) loadingLayout.showError();
                else {
                    adapter.setLoadErr(true);
                    adapter.notifyItemChanged(adapter.getItemCount() - 1);
                }
                // Network failures also show a toast, unlike parse failures or a non-1 "returns".
                Util.showToast(getApplicationContext(), "网络错误");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        if (pageRequest != null) pageRequest.cancel();
        pageRequest = req;
        AppApplication.getInstance().addToRequestQueue(req);
    }

    @Override
    public void loadMore() {
        // Guarded by hasMore, so scrolling to the end after the last page sends nothing.
        if (adapter.isHasMore())
            getDataByPage(currentLoadPage);
    }

    @Override
    public void onLastVisibleItemChange(int lastVisibleItem) {
        // For example, lastVisibleItem 30 with 5 pages shows 30/12+1, which is "3/5".
        tvPage.setText(lastVisibleItem / 12 + 1 + "/" + totalPage);
        // The back-to-top button appears once the last visible position passes 10.
        mBackTop.setVisibility(lastVisibleItem > 10 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void retryLoad() {
        getDataByPage(currentLoadPage);
    }

    public void backToTop(View view) {
        // Jumps to the top without a scroll animation.
        rvProductList.scrollToPosition(0);
    }
}
