/*
 * Shows promotion items in pages, under a timer header taken from the first page's reply. lazyLoad
 * requests currentPage once the view exists and the tab is visible, then registers this fragment
 * as the adapter's retry and load-more listener. getDataByPage posts the page number, resets the
 * list and timer when page 0 arrives, appends the items, and moves currentPage forward until the
 * list size reaches the server's total. The adapter's last row is a footer showing the error flag
 * and whether more pages remain. Pull-to-refresh restarts from page 0.
 */
package com.midanor.ermalu.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.midanor.ermalu.R;
import com.midanor.ermalu.adapter.HomePromotionAdapter;
import com.midanor.ermalu.app.AppApplication;
import com.midanor.ermalu.data.home.PromotionBean;
import com.midanor.ermalu.ui.header.HorseHeaderView;
import com.midanor.ermalu.ui.view.LoadingLayout;
import com.midanor.ermalu.utils.Util;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.util.PtrLocalDisplay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 促销单品页面
 */

public class HomePromotionFragment extends Fragment implements HomePromotionAdapter.OnLoadErrRetry, HomePromotionAdapter.OnLoadMoreListener {

    private RecyclerView rvPromotion;
    private PtrFrameLayout frame;
    private HomePromotionAdapter adapter;
    private LoadingLayout loadingLayout;

    /**
     * Shared with the adapter and kept across pages. It is cleared only when a successful page 0
     * reply arrives, so a failed refresh leaves the old items on screen.
     */
    private List<PromotionBean.ChildBean> promotionBeanList = new ArrayList<>();
    /**
     * This is the next page to request. It starts at 0 and goes back to 0 on pull-to-refresh and
     * when the view is destroyed.
     */
    private int currentPage = 0;

    /**
     * As in the other home tab, isViewCreated guards early visibility calls and isDataLoaded makes
     * lazyLoad run once per view.
     */
    private boolean isViewCreated = false;
    private boolean isDataLoaded = false;

    public HomePromotionFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_promotion, container, false);
        loadingLayout = (LoadingLayout) view.findViewById(R.id.loading_layout);
        rvPromotion = (RecyclerView) view.findViewById(R.id.rv_brand);
        rvPromotion.setLayoutManager(new LinearLayoutManager(getContext()));
        rvPromotion.setHasFixedSize(true);
        adapter = new HomePromotionAdapter(getContext(), rvPromotion);
        adapter.setPromotionBeanList(promotionBeanList);
        rvPromotion.setAdapter(adapter);
        setPtrView(view);
        // Follows setPtrView, because frame is assigned there.
        adapter.setPtrFrameLayout(frame);
        // The loading view stays until page 0 succeeds or fails.
        loadingLayout.showLoading();

        isViewCreated = true;
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the adapter ends its countdown; a recreated view loads again from page 0.
        rvPromotion.setAdapter(null);
        isDataLoaded = false;
        currentPage = 0;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isViewCreated){
            lazyLoad();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getUserVisibleHint()){
            lazyLoad();
        }
    }
    /**
     * The adapter gets this fragment as its retry and load-more listener only here, after the
     * first page has been requested.
     */
    private void lazyLoad() {
        if (!isDataLoaded){
            getDataByPage(currentPage);
            isDataLoaded = true;
            adapter.setOnLoadErrRetry(this);
            adapter.setOnLoadMoreListener(this);
        }
    }

    private void setPtrView(View view) {
        frame = (PtrFrameLayout) view.findViewById(R.id.ptr_container);

        HorseHeaderView header = new HorseHeaderView(getContext());
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, PtrLocalDisplay.dp2px(10));

        frame.setHeaderView(header);
        frame.addPtrUIHandler(header);

        frame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return ((LinearLayoutManager)rvPromotion.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0
                                || adapter.getItemCount() == 0;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Going back to page 0 makes the handler clear the list and read the timer again.
                currentPage = 0;
                getDataByPage(currentPage);

            }
        });
    }

    private void getDataByPage(final int page) {
        String url = "https://api.shop.example/?action=activity&control=list";
        StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Any response clears the error flag. A returns value other than 1 or an unreadable
                // body sets it again below.
                adapter.setLoadErr(false);

                try {
                    JSONObject resp = new JSONObject(response);
                    if (resp.getInt("returns") == 1){

                        Gson gson = new Gson();

                        // Only the first page carries the timer and replaces the list. Later pages
                        // only append.
                        if (page == 0){
                            loadingLayout.showContent();
                            //加载限时抢购
                            String qianggou = resp.getString("qiangou");
                            // A missing "qiangou" key throws and takes the error path. An empty
                            // value leaves any earlier timer in place.
                            if (!TextUtils.isEmpty(qianggou)){
                                HomePromotionAdapter.TimerBean timerBean = gson.fromJson(qianggou, HomePromotionAdapter.TimerBean.class);
                                adapter.setTimerBean(timerBean);
                            }

                            promotionBeanList.clear();
                            adapter.notifyDataSetChanged();
                            adapter.setHasMore(true);
                        }

                        JSONObject activiys = resp.getJSONObject("Activitys");
                        int totalNum = activiys.getInt("num");
                        JSONArray activiyList = activiys.getJSONArray("list");

                        for (int i = 0; i < activiyList.length(); i++){
                            JSONObject obj = activiyList.getJSONObject(i);
                            PromotionBean.ChildBean childBean = gson.fromJson(obj.toString(), PromotionBean.ChildBean.class);
                            promotionBeanList.add(childBean);
                            // When a timer is set, the header occupies position 0 and shifts every
                            // item down one. For example, the first item goes to position 1 with a
                            // timer and to 0 without one.
                            adapter.notifyItemInserted(promotionBeanList.size() - (adapter.getTimerBean() == null ? 1 : 0));
                        }

                        adapter.setLoaded();

                        // Paging ends when the list holds the server's "num" items. With num 25
                        // and 10 items a page, page 0 gives 10 and moves on to page 1, and page 2
                        // brings the size to 25, which clears hasMore.
                        if (totalNum == promotionBeanList.size()){
                            adapter.setHasMore(false);
                        }else{
                            currentPage++;
                        }
                        // Inserted rows leave the footer bound as it was, so it is rebound to show
                        // the cleared error flag and hasMore.
                        adapter.notifyItemChanged(adapter.getItemCount() - 1);
                    }else {
                        // A reply with "returns" other than 1 leaves currentPage unchanged, so a
                        // retry asks for the same page.
                        adapter.setLoadErr(true);
                        adapter.notifyItemChanged(adapter.getItemCount() - 1);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    adapter.setLoadErr(true);
                    adapter.notifyItemChanged(adapter.getItemCount() - 1);
                    // Switching to content replaces the loading view on a first-page failure, so
                    // the error footer and its retry are visible.
                    loadingLayout.showContent();
                }finally {
                    // finally closes the refresh header for every outcome of onResponse.
                    frame.refreshComplete();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // currentPage is unchanged here, so retryLoad asks for the same page again. The
                // content shows, so a failed first page offers the retry row too.
                frame.refreshComplete();
                adapter.setLoadErr(true);
                adapter.notifyItemChanged(adapter.getItemCount() - 1);
                loadingLayout.showContent();
                Util.showToast(getContext(), "网络错误");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // Only the page number is sent. Page 0 asks for the first page.
                map.put("page", String.valueOf(page));
                return map;
            }
        };

        AppApplication.getInstance().addToRequestQueue(req);
    }

    @Override
    public void retryLoad() {
        // currentPage moves forward only after a successful page, so a retry asks again for the
        // page that failed.
        getDataByPage(currentPage);
    }

    @Override
    public void loadMore() {
        // hasMore is cleared once the total is reached and set again by a page 0 reply, so no
        // requests go past the last page.
        if (adapter.isHasMore()){
            getDataByPage(currentPage);
        }
    }
}
