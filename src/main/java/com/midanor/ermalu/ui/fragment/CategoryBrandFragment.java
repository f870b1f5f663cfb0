/*
 * Shows two tabbed lists, categories and brands, each inside its own LoadingLayout.
 * setUserVisibleHint and onActivityCreated both call lazyLoad, and its isDataLoaded flag makes the
 * two requests start only once, after the fragment has both a view and visibility. load sends a
 * Volley request, parses the response's list with Gson into the list the adapter already holds,
 * and switches the layout to content, empty or error. The retry buttons call the same loaders
 * again.
 */
package com.midanor.ermalu.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midanor.ermalu.R;
import com.midanor.ermalu.adapter.BrandsAdapter;
import com.midanor.ermalu.adapter.CategoriesAdapter;
import com.midanor.ermalu.app.AppApplication;
import com.midanor.ermalu.data.BrandItemBean;
import com.midanor.ermalu.data.CategoriesBean;
import com.midanor.ermalu.ui.view.LoadingLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类 / 品牌 页：两个标签，各是一个列表，第一次可见时加载
 */
public class CategoryBrandFragment extends Fragment {

    /**
     * Column count of the brand grid; the span lookup also uses it so that a header fills a whole
     * row.
     */
    private static final int BRAND_SPAN_COUNT = 3;

    private LoadingLayout categoryLoadingLayout, brandLoadingLayout;
    private CategoriesAdapter categoriesAdapter;
    private BrandsAdapter brandsAdapter;
    /**
     * These lists are given to the adapters once in onCreateView, and load refills them in place,
     * so the adapters see new rows without being handed a new list.
     */
    private List<CategoriesBean> categories = new ArrayList<>();
    private List<BrandItemBean> brands = new ArrayList<>();

    /**
     * Keeps setUserVisibleHint, which can arrive before onCreateView, from loading into adapters
     * and layouts that do not exist yet.
     */
    private boolean isViewCreated = false;
    /**
     * Set when the first load starts, not when it succeeds; after that, only the retry buttons
     * reload.
     */
    private boolean isDataLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_brand, container, false);
        categoryLoadingLayout = (LoadingLayout) view.findViewById(R.id.category_loading_layout);
        brandLoadingLayout = (LoadingLayout) view.findViewById(R.id.brand_loading_layout);

        RecyclerView rvCategory = (RecyclerView) view.findViewById(R.id.rv_category);
        rvCategory.setLayoutManager(new LinearLayoutManager(getContext()));
        categoriesAdapter = new CategoriesAdapter(getContext());
        categoriesAdapter.setDatas(categories);
        rvCategory.setAdapter(categoriesAdapter);

        RecyclerView rvBrand = (RecyclerView) view.findViewById(R.id.rv_brand_list);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), BRAND_SPAN_COUNT);
        // 分组头部占满一行，品牌每格一个
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example: with a header at position 0 followed by four brands, the header takes
                // all 3 columns, three brands fill the next row and the fourth starts another row.
                return brandsAdapter.isHeader(position) ? BRAND_SPAN_COUNT : 1;
            }
        });
        rvBrand.setLayoutManager(gridLayoutManager);
        brandsAdapter = new BrandsAdapter(getContext());
        brandsAdapter.setDatas(brands);
        rvBrand.setAdapter(brandsAdapter);

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.category_tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("分类"));
        tabLayout.addTab(tabLayout.newTab().setText("品牌"));
        // Tab 0 shows the category layout and tab 1 the brand layout; only visibility changes, so
        // both lists keep their data.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                categoryLoadingLayout.setVisibility(tab.getPosition() == 0 ? View.VISIBLE : View.GONE);
                brandLoadingLayout.setVisibility(tab.getPosition() == 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        categoryLoadingLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCategories();
            }
        });
        brandLoadingLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBrands();
            }
        });

        isViewCreated = true;
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // If the fragment becomes visible before its view exists, this call does nothing and
        // onActivityCreated starts the load instead.
        if (isVisibleToUser && isViewCreated) {
            lazyLoad();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers a fragment that is visible from the start, because getUserVisibleHint is true
        // unless a pager has set it otherwise.
        if (getUserVisibleHint()) {
            lazyLoad();
        }
    }

    private void lazyLoad() {
        if (!isDataLoaded) {
            getCategories();
            getBrands();
            // Set right after the requests are queued, so visibility changes never retry a failed
            // load.
            isDataLoaded = true;
        }
    }

    private void getCategories() {
        load("https://api.shop.example/?action=product&control=category", categories,
                new TypeToken<List<CategoriesBean>>(){}.getType(), categoriesAdapter, categoryLoadingLayout);
    }

    private void getBrands() {
        load("https://api.shop.example/?action=product&control=pinpai", brands,
                new TypeToken<List<BrandItemBean>>(){}.getType(), brandsAdapter, brandLoadingLayout);
    }

    /**
     * 请求列表接口，把 list 填入 datas 并刷新对应列表的状态
     */
    private <T> void load(String url, final List<T> datas, final Type type, final RecyclerView.Adapter adapter,
                          final LoadingLayout loadingLayout) {
        // Showing the loading state before queuing puts the layout back into loading on a retry as
        // well.
        loadingLayout.showLoading();
        StringRequest req = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject resp = new JSONObject(response);
                    // Only returns == 1 counts as success. Any other value shows the error state,
                    // and so does a body that is not JSON or lacks returns or list.
                    if (resp.getInt("returns") == 1) {
                        List<T> list = new Gson().fromJson(resp.getJSONArray("list").toString(), type);
                        // Clearing before adding makes a retry replace the old rows instead of
                        // appending duplicates.
                        datas.clear();
                        datas.addAll(list);
                        adapter.notifyDataSetChanged();
                        // A success with an empty list shows the empty state rather than blank
                        // content.
                        if (datas.isEmpty()) {
                            loadingLayout.showEmpty();
                        } else {
                            loadingLayout.showContent();
                        }
                    } else {
                        loadingLayout.showError();
                    }
                } catch (JSONException e) {
                    loadingLayout.showError();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures also end in the error state, where the retry button
                // calls the same loader.
                loadingLayout.showError();
            }
        });
        // Volley delivers both listeners on the main thread, so they can update the adapter and
        // layouts directly.
        AppApplication.getInstance().addToRequestQueue(req);
    }
}
