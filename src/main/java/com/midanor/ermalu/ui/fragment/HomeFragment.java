/*
 * Shows the home screen: a search bar that opens SearchActivity, and a tabbed pager with one
 * HomePagerFragment per home category. onCreateView wires the views and starts getHomeNav, which
 * fetches the category list over Volley. On success the response fills navIds and navNames, two
 * parallel lists that HomeNavAdapter reads for page count, page content and tab titles.
 * LoadingLayout switches between loading, content, empty and error, and its retry buttons call
 * getHomeNav again.
 */
package com.midanor.ermalu.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.midanor.ermalu.R;
import com.midanor.ermalu.app.AppApplication;
import com.midanor.ermalu.ui.activity.SearchActivity;
import com.midanor.ermalu.ui.view.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页：搜索栏，加上一页一个首页分类的 HomePagerFragment
 */
public class HomeFragment extends Fragment {

    /**
     * Hides the content while a request runs and offers retry on the empty and error states.
     */
    private LoadingLayout loadingLayout;
    private HomeNavAdapter adapter;
    /**
     * Parallel to navNames: index i of both lists describes the same category, and index i is also
     * the pager position.
     */
    private List<String> navIds = new ArrayList<>();
    private List<String> navNames = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        view.findViewById(R.id.home_search_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), SearchActivity.class));
            }
        });
        loadingLayout = (LoadingLayout) view.findViewById(R.id.loading_layout);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.home_view_pager);
        adapter = new HomeNavAdapter();
        // The adapter reports zero pages until the first successful response fills navIds.
        viewPager.setAdapter(adapter);
        ((TabLayout) view.findViewById(R.id.home_tab_layout)).setupWithViewPager(viewPager);
        loadingLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry buttons only appear in the empty and error states, so a reload starts only
                // after a failed or empty result.
                getHomeNav();
            }
        });
        getHomeNav();
        return view;
    }

    private void getHomeNav() {
        // Replaces the pager with the loading view until a callback picks the final state.
        loadingLayout.showLoading();
        String url = "https://api.shop.example/?action=home2.0&control=homeNav";
        StringRequest req = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject resp = new JSONObject(response);
                    // Only a returns value of 1 counts as success; any other value shows the error
                    // state.
                    if (resp.getInt("returns") == 1) {
                        JSONArray list = resp.getJSONArray("list");
                        for (int i = 0; i < list.length(); i++) {
                            navIds.add(list.getJSONObject(i).getString("id"));
                            navNames.add(list.getJSONObject(i).getString("name"));
                        }
                        // Tells the pager and the tabs to rebuild from the filled lists; without
                        // it they keep showing zero pages.
                        adapter.notifyDataSetChanged();
                        // A successful response with an empty list shows the empty state, whose
                        // retry button also calls getHomeNav.
                        if (navIds.isEmpty()) {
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
                loadingLayout.showError();
            }
        });
        // The request goes on the application-wide queue; the listeners above run later when it
        // finishes.
        AppApplication.getInstance().addToRequestQueue(req);
    }

    /**
     * Built on the child fragment manager because the pages live inside this fragment rather than
     * directly in an activity.
     */
    private class HomeNavAdapter extends FragmentStatePagerAdapter {

        HomeNavAdapter() {
            super(getChildFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets only its category id; FragmentStatePagerAdapter calls this again to
            // rebuild a page after discarding it.
            return HomePagerFragment.newInstance(navIds.get(position));
        }

        @Override
        public int getCount() {
            return navIds.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return navNames.get(position);
        }
    }
}
