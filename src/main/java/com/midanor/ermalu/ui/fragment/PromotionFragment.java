/*
 * Shows the discount list in a sticky-header list inside a pull-to-refresh frame, with a loading
 * layout that switches between loading, error and content states. setUserVisibleHint and
 * onActivityCreated both go through lazyLoad, which requests data once per created view. reload
 * clears the lists and drops the adapter before requesting again, and it is reached from retry,
 * pull-to-refresh and the adapter's countdown. getJson posts the token, splits the "list" array
 * into section headers, one flat list of products and a start index for each section, then builds
 * and attaches a fresh adapter. The adapter's timer is stopped whenever the adapter is dropped or
 * the view is destroyed.
 */
package com.midanor.ermalu.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midanor.ermalu.R;
import com.midanor.ermalu.adapter.DailyDiscountListAdapter;
import com.midanor.ermalu.data.TehuiBodyBean;
import com.midanor.ermalu.data.TehuiHeaderBean;
import com.midanor.ermalu.ui.header.HorseHeaderView;
import com.midanor.ermalu.ui.view.DailyDiscountHeaderLayout;
import com.midanor.ermalu.ui.view.LoadingLayout;
import com.midanor.ermalu.utils.PrefUtils;
import com.midanor.ermalu.utils.Util;
import com.midanor.ermalu.utils.VolleyHelper;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.util.PtrLocalDisplay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Discount list screen. Data loads the first time each view of the fragment is both created and
 * visible, and reloads on pull-to-refresh and when a session's countdown ends.
 */
public class PromotionFragment extends Fragment implements AbsListView.OnScrollListener,
		StickyListHeadersListView.OnStickyHeaderChangedListener, AdapterView.OnItemClickListener {

	private PtrFrameLayout frame;
	private LoadingLayout loadingLayout;
	private DailyDiscountHeaderLayout mHeaderLayout;
	private View mHeaderView;
	private StickyListHeadersListView mListView;
	/**
	 * Start position in mBodies of each section's products, one entry per header; null between a
	 * reload and its response.
	 */
	private int[] mSectionIndex;
	private List<TehuiHeaderBean> mHeaders;
	private List<TehuiBodyBean> mBodies;
	private DailyDiscountListAdapter mListAdapter;
	/**
	 * Lets setUserVisibleHint load only once views exist, since the hint can arrive before
	 * onCreateView.
	 */
	private boolean isViewCreated = false;
	private boolean isDataLoaded = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_promotion, container, false);
		mListView = (StickyListHeadersListView) view.findViewById(R.id.lv_promotion);
		loadingLayout = (LoadingLayout) view.findViewById(R.id.loading_layout);
		// Retry shows the spinner again and runs the same path as pull-to-refresh.
		loadingLayout.setOnRetryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingLayout.showLoading();
				reload();
			}
		});
		mHeaderLayout = new DailyDiscountHeaderLayout(getContext());
		mListView.setOnScrollListener(this);
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mListView.setOnStickyHeaderChangedListener(this);
		mListView.setOnItemClickListener(this);
		mHeaders = new ArrayList<>();
		mBodies = new ArrayList<>();
		// Both helpers use mListView, and initHeader uses mHeaderLayout, so they must run after
		// those are set.
		setPtrView(view);
		initHeader();

		// Set before returning so a later visible hint can load; onActivityCreated follows
		// onCreateView and covers a fragment that is already visible.
		isViewCreated = true;
		loadingLayout.showLoading();
		return view;
	}

	private void setPtrView(View view) {
		frame = (PtrFrameLayout) view.findViewById(R.id.ptr_container);

		// Default header view
		HorseHeaderView header = new HorseHeaderView(getContext());
		header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, PtrLocalDisplay.dp2px(10));

		frame.setHeaderView(header);
		frame.addPtrUIHandler(header);
		frame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Refresh is allowed only at the very top: the first visible position is 0 and its
				// view is not scrolled above the list edge. With no children, top stays 0 and only
				// the position check decides.
				int top = 0;
				if (mListView.getListChildCount() > 0) {
					// 取第一个子View
					View firstChild = mListView.getListChildAt(0);
					top = firstChild.getTop();
				}
				return top >= 0 && mListView.getWrappedList().getFirstVisiblePosition() == 0;
			}
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				reload();
			}
		});
	}

	private void reload() {
		// getJson appends to these lists, so clearing them first keeps a reload from duplicating
		// every section.
		mHeaders.clear();
		mBodies.clear();
		mSectionIndex = null;
		if (mListAdapter!=null){
			mListAdapter.stopTimer();
			// Stopping the timer and nulling the adapter also makes any pending countdown runnable
			// skip its reload until a new adapter is built.
			mListAdapter = null;
		}
		getJson();
	}

	@SuppressWarnings("ResourceType")
	private void initHeader() {
		mHeaderView = mHeaderLayout.getView();
		mListView.addView(mHeaderView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		// This listener is never removed, so it runs on every layout pass; the header is shown
		// only once the wrapped list has more than one child.
		mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int childCount = mListView.getWrappedList().getChildCount();
				if (childCount > 1) {
					mHeaderView.setVisibility(View.VISIBLE);
					layoutHeader(mListView.getWrappedList(), mListView.getWrappedList().getFirstVisiblePosition());
				}
			}
		});
	}

	private void layoutHeader(AbsListView listView, int firstVisibleItem) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && isViewCreated) {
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

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The adapter's timer ends with the view, and a recreated view loads its lists again.
		if (mListAdapter != null) {
			mListAdapter.stopTimer();
		}
		isDataLoaded = false;
	}

	private void lazyLoad() {
		// The flag is set as soon as the request is sent, not on success, so visibility changes
		// never request again while the view lives; only reload calls getJson after that.
		if(!isDataLoaded) {
			getJson();
			isDataLoaded = true;
		}
	}

	private void getJson() {
		VolleyHelper volleyHelper = new VolleyHelper();
		Map<String,String> map = new HashMap<>();
		map.put("token", PrefUtils.getToken());
		volleyHelper.doPost("https://api.shop.example/?action=product&control=tehui_list", map);
		volleyHelper.setOnCompleteListener(new VolleyHelper.OnCompleteListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Ends the pull-to-refresh indicator and shows the error state; the lists keep
				// whatever they held, and after a reload they are empty.
				frame.refreshComplete();
				loadingLayout.showError();
			}

			@Override
			public void onResponse(JSONObject jsonObject) {
				try {
					// A "returns" value of 1 is success; any other value shows the server's
					// message and the error state, and leaves the lists unchanged.
					if (jsonObject.getInt("returns") == 1) {
						JSONArray array = jsonObject.getJSONArray("list");
						Gson gson = new Gson();
						// One start index per section.
						mSectionIndex = new int[array.length()];
						List<TehuiHeaderBean> headerBeans = gson.fromJson(array.toString(),
								new TypeToken<List<TehuiHeaderBean>>(){}.getType());
						mHeaders.addAll(headerBeans);
						// Product count of each section, used to derive the next section's start.
						List<Integer> prePlLength = new ArrayList<>();
						JSONArray productList;
						for (int i=0; i<array.length(); i++){
							productList = array.getJSONObject(i).getJSONArray("productList");
							prePlLength.add(productList.length());
							List<TehuiBodyBean> bodyBeans = gson.fromJson(productList.toString(),
									new TypeToken<List<TehuiBodyBean>>(){}.getType());
							mBodies.addAll(bodyBeans);
							if (i>0){
								// Each start is the previous start plus the previous section's
								// size; sections with 3, 5 and 2 products give 0, 3 and 8, and
								// mBodies holds 10 items.
								mSectionIndex[i] = prePlLength.get(i-1) + mSectionIndex[i-1];
							}else{
								mSectionIndex[i] = 0;
							}
						}
						// The adapter is built with the section count.
						mListAdapter = new DailyDiscountListAdapter(getActivity(), mSectionIndex.length);
						// Called on the timer's thread once for each session that reaches zero: reload,
						// on the UI thread, as pull-to-refresh does.
						mListAdapter.setOnTimeToZero(new DailyDiscountListAdapter.OnTimeToZero() {
							@Override
							public void refreshData() {
								mListView.post(new Runnable() {
									@Override
									public void run() {
										if (mListAdapter != null) {
											reload();
										}
									}
								});
							}
						});
						mListAdapter.setmSectionIndex(mSectionIndex);
						mListAdapter.setmBodies(mBodies);
						mListAdapter.setmHeaders(mHeaders);
						mListView.setAdapter(mListAdapter);
						loadingLayout.showContent();
					} else {
						Util.showToast(getContext(), jsonObject.getString("message"));
						loadingLayout.showError();
					}
				} catch (Exception e) {
					loadingLayout.showError();
				} finally {
					// Runs on every response path, success, server error or parse failure, so the
					// refresh indicator always stops.
					frame.refreshComplete();
				}
			}
		});
	}

}
