/*
 * Shows one home tab as a scrolling list of mixed sections (banners, icon grids, promotions,
 * products and dom blocks) fetched from the server in a single request. onCreateView runs initUI,
 * which binds a new adapter to the fragment's six lists, and then setPtrView, which wires
 * pull-to-refresh and needs that adapter. lazyLoad starts the first request once the view exists
 * and the tab is visible. initDatas parses the reply in server order into the typed lists and
 * appends one HomeBean per row, holding the row's type and its position in its own list, so the
 * adapter can find each row's data. Pull-to-refresh and the retry buttons call the same loader
 * again.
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
import com.midanor.ermalu.adapter.HomePagerAdapter;
import com.midanor.ermalu.app.AppApplication;
import com.midanor.ermalu.data.home.BannerBean;
import com.midanor.ermalu.data.home.DomBean;
import com.midanor.ermalu.data.home.HomeBean;
import com.midanor.ermalu.data.home.LikeIconBean;
import com.midanor.ermalu.data.home.ProductBean;
import com.midanor.ermalu.data.home.PromotionBean;
import com.midanor.ermalu.ui.header.HorseHeaderView;
import com.midanor.ermalu.ui.view.LoadingLayout;
import com.midanor.ermalu.utils.PrefUtils;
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

public class HomePagerFragment extends Fragment {

    private View rootView;
    private String id;
    private RecyclerView rvHomePager;
    private PtrFrameLayout frame;
    private HomePagerAdapter adapter;
    private LoadingLayout loadingLayout;

    /**
     * Each counter is the next free position in its typed list. Two "scrollBig" entries, for
     * example, yield HomeBean(0, TYPE_BANNER) and HomeBean(1, TYPE_BANNER). clearData resets the
     * counters together with the lists so that they stay equal to the list sizes.
     */
    int index_banner = 0;
    int index_like_icon = 0;
    int index_promotion = 0;
    int index_product = 0;
    int index_dom = 0;

    /**
     * initUI hands these same list objects to the adapter, and the response handler only clears
     * and appends to them. Reassigning a field would leave the adapter reading the old list.
     */
    private List<BannerBean> bannerBeanList = new ArrayList<>();
    private List<LikeIconBean> likeIconBeanList = new ArrayList<>();
    private List<PromotionBean.ChildBean> promotionBeanList = new ArrayList<>();
    private List<ProductBean> productBeanList = new ArrayList<>();
    private List<DomBean> domBeanList = new ArrayList<>();
    /**
     * One entry per displayed row, in server order. An "Activity" entry adds one row per child
     * rather than one row for the whole entry.
     */
    private List<HomeBean> homeBeanList = new ArrayList<>();

    /**
     * isViewCreated stops setUserVisibleHint from loading before the views exist. isDataLoaded
     * makes lazyLoad queue only one request until a retry button resets it.
     */
    private boolean isViewCreated = false;
    private boolean isDataLoaded = false;

    public HomePagerFragment() {
    }

    /**
     * The id is kept in the arguments Bundle so that it survives fragment recreation; onCreateView
     * reads it back and getParams sends it with every request.
     */
    public static HomePagerFragment newInstance(String id) {
        HomePagerFragment fragment = new HomePagerFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is kept across view destruction, so a ViewPager returning to this tab
        // reuses it. initUI still runs each time, creating a fresh adapter over the same lists.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.fragment_home_pager, container, false);
        }

        // A cached view may still be attached to its old container, and a view can have only one
        // parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null){
            parent.removeView(rootView);
        }

        // Expects the arguments set by newInstance; a fragment created another way has no
        // arguments Bundle here.
        id = getArguments().getString("id");
        initUI(rootView);
        setPtrView(rootView);

        isViewCreated = true;
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initUI(View view) {
        loadingLayout = (LoadingLayout) view.findViewById(R.id.loading_layout);
        rvHomePager = (RecyclerView) view.findViewById(R.id.rv_home_pager);
        rvHomePager.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rvHomePager.setHasFixedSize(true);
        adapter = new HomePagerAdapter(getContext());
        adapter.setHomeBeanList(homeBeanList);
        adapter.setBannerBeanList(bannerBeanList);
        adapter.setLikeIconBeanList(likeIconBeanList);
        adapter.setProductBeanList(productBeanList);
        adapter.setPromotionBeanList(promotionBeanList);
        adapter.setDomBeanList(domBeanList);
        rvHomePager.setAdapter(adapter);

        // Both retry buttons clear isDataLoaded first, because lazyLoad would otherwise skip the
        // request.
        loadingLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.btn_empty_retry:
                    case R.id.btn_error_retry:
                        isDataLoaded = false;
                        lazyLoad();
                        break;
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can arrive before onCreateView. In that case it does nothing, and
        // onActivityCreated starts the load once the view exists.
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

    private void lazyLoad() {
        // The flag is set when the request is queued, not when it succeeds, so a failure is only
        // retried through the retry buttons or pull-to-refresh.
        if (!isDataLoaded){
            loadingLayout.showLoading();
            initDatas();
            isDataLoaded = true;
        }
    }

    private void initDatas() {
        String url = "https://api.shop.example/?action=home2.0&control=homeListContent";
        StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject resp = new JSONObject(response);
                    // Any value other than 1 counts as failure. Rows already on screen stay, and
                    // the error view appears only when the list is empty.
                    if (resp.getInt("returns") == 1){
                        JSONArray homeList = resp.getJSONArray("homeList");

                        //clear data
                        clearData();
                        // Clearing before parsing makes a refresh replace the rows instead of
                        // appending to them; the adapter is told at once because its lists are now
                        // empty.
                        adapter.notifyDataSetChanged();

                        loadingLayout.showContent();

                        Gson gson = new Gson();

                        // The entry's "type" picks the handler. An unknown type adds no row, and
                        // each known value matches only one of the if blocks.
                        for (int k = 0; k < homeList.length(); k++){

                            JSONObject homeItem = homeList.getJSONObject(k);

                            String type = homeItem.getString("type");

                            //加载banner
                            if (type.equals("scrollBig")){
                                BannerBean bannerBean = new BannerBean();
                                List<BannerBean.ChildBean> childBeanList = new ArrayList<>();

                                // Child fields are read with getString, so a missing key throws
                                // JSONException. That ends the parse, and the rows built up to
                                // that point stay.
                                JSONArray childList = homeItem.getJSONArray("child");

                                for (int i = 0; i < childList.length(); i++){
                                    JSONObject childObj = childList.getJSONObject(i);
                                    BannerBean.ChildBean child = new BannerBean.ChildBean();
                                    child.setId(childObj.getString("id"));
                                    child.setName(childObj.getString("name"));
                                    child.setPhoto(childObj.getString("photo"));
                                    child.setAction_key(childObj.getString("action_key"));
                                    child.setAction_val(childObj.getString("action_val"));
                                    child.setActionClick(childObj.getString("ActionClick"));
                                    childBeanList.add(child);
                                }
                                bannerBean.setChild(childBeanList);

                                bannerBeanList.add(bannerBean);
                                // The first argument is this banner's position in bannerBeanList,
                                // and the second is its view type.
                                homeBeanList.add(new HomeBean(index_banner++, HomePagerAdapter.TYPE_BANNER));
                                adapter.notifyItemChanged(homeBeanList.size() - 1);
                            }

                            //加载热门专区 like icon
                            if (type.equals("likeIcon")){
                                LikeIconBean likeIconBean = new LikeIconBean();
                                List<LikeIconBean.ChildBean> childBeanList = new ArrayList<>();

                                JSONArray childList = homeItem.getJSONArray("child");

                                for (int i = 0; i < childList.length(); i++){
                                    JSONObject childObj = childList.getJSONObject(i);
                                    LikeIconBean.ChildBean child = new LikeIconBean.ChildBean();
                                    child.setId(childObj.getString("id"));
                                    child.setName(childObj.getString("name"));
                                    child.setPhoto(childObj.getString("photo"));
                                    child.setAction_key(childObj.getString("action_key"));
                                    child.setAction_val(childObj.getString("action_val"));
                                    child.setActionClick(childObj.getString("ActionClick"));
                                    childBeanList.add(child);
                                }
                                likeIconBean.setChild(childBeanList);

                                likeIconBeanList.add(likeIconBean);
                                homeBeanList.add(new HomeBean(index_like_icon++, HomePagerAdapter.TYPE_LIKE));
                                adapter.notifyItemChanged(homeBeanList.size() - 1);
                            }

                            //加载促销单品
                            if (type.equals("Activity")){
                                // Gson maps the whole entry, and each child becomes its own row.
                                // An entry with three children appends TYPE_PROMOTION rows 0, 1
                                // and 2, and index_promotion then counts children, not entries.
                                PromotionBean promotionBean = gson.fromJson(homeItem.toString(), PromotionBean.class);
                                List<PromotionBean.ChildBean> childBeanList = promotionBean.getChild();
                                for (PromotionBean.ChildBean child : childBeanList){
                                    promotionBeanList.add(child);
                                    homeBeanList.add(new HomeBean(index_promotion++, HomePagerAdapter.TYPE_PROMOTION));
                                    adapter.notifyItemChanged(homeBeanList.size() - 1);
                                }
                            }

                            //加载精选
                            if (type.equals("product")){
                                ProductBean productBean = gson.fromJson(homeItem.toString(), ProductBean.class);

                                productBeanList.add(productBean);
                                homeBeanList.add(new HomeBean(index_product++, HomePagerAdapter.TYPE_PRODUCT));
                                adapter.notifyItemChanged(homeBeanList.size() - 1);
                            }

                            //加载汇
                            if (type.equals("dom")){
                                // Gson builds the list items, and then ActionClick is copied from
                                // the raw JSON onto the item at the same index, so both arrays are
                                // matched by position.
                                DomBean domBean = gson.fromJson(homeItem.toString(), DomBean.class);
                                JSONArray list = homeItem.getJSONArray("list");
                                for (int i = 0; i < list.length(); i++){
                                    JSONObject item = list.getJSONObject(i);

                                    List<DomBean.ListBean> listBeen = domBean.getList();
                                    DomBean.ListBean listBean = listBeen.get(i);
                                    listBean.setActionClick(item.getString("ActionClick"));
                                }

                                domBeanList.add(domBean);
                                homeBeanList.add(new HomeBean(index_dom++, HomePagerAdapter.TYPE_DOM));
                                adapter.notifyItemChanged(homeBeanList.size() - 1);
                            }
                        }

                        // A successful reply with no recognized entries shows the empty view,
                        // which offers btn_empty_retry.
                        if (adapter.getItemCount() == 0){
                            loadingLayout.showEmpty();
                        }
                    }else if (adapter.getItemCount() == 0){
                        // Any other reply shows the error state, as a failed request does.
                        loadingLayout.showError();
                    }

                } catch (JSONException e) {
                    // An unreadable reply shows the error view only when nothing was parsed;
                    // otherwise the rows parsed before the failure remain.
                    e.printStackTrace();
                    if (adapter.getItemCount() == 0){
                        loadingLayout.showError();
                    }
                }finally {
                    // finally closes the pull-to-refresh header for every outcome of onResponse,
                    // including a parse failure.
                    frame.refreshComplete();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                frame.refreshComplete();
                if (adapter.getItemCount() == 0){
                    loadingLayout.showError();
                }else{
                    // With rows already on screen, a network failure keeps them and only shows a
                    // toast.
                    Util.showToast(getContext(), "网络错误");
                }
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("id", id);
                map.put("w", String.valueOf(Util.getScreenWidth(getContext())));
                if (!TextUtils.isEmpty(PrefUtils.getToken())){
                    map.put("token", PrefUtils.getToken());
                }
                return map;
            }
        };
        AppApplication.getInstance().addToRequestQueue(req);
    }

    /**
     * Must run after initUI, because it passes the frame to the adapter created there.
     */
    private void setPtrView(View view) {
        frame = (PtrFrameLayout) view.findViewById(R.id.ptr_container);

        HorseHeaderView header = new HorseHeaderView(getContext());
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, PtrLocalDisplay.dp2px(10));

        frame.setHeaderView(header);
        frame.addPtrUIHandler(header);

        adapter.setPtrFrameLayout(frame);

        frame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh may start only when the first row is fully visible (the list is scrolled
                // to the top) or when there are no rows.
                return ((LinearLayoutManager)rvHomePager.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0
                        || adapter.getItemCount() == 0;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Calls initDatas directly, bypassing the isDataLoaded guard, so every pull starts
                // a new request.
                initDatas();
            }
        });
    }

    /**
     * Resets every counter and list together, so that the indices given to new HomeBeans start
     * again at 0 and match the list positions.
     */
    public void clearData() {
        index_banner = 0;
        index_like_icon = 0;
        index_product = 0;
        index_promotion = 0;
        index_dom = 0;

        homeBeanList.clear();
        bannerBeanList.clear();
        likeIconBeanList.clear();
        productBeanList.clear();
        promotionBeanList.clear();
        domBeanList.clear();
    }
}
