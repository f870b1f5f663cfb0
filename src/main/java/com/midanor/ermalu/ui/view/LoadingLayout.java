package com.midanor.ermalu.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.midanor.ermalu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a screen's content (its children from the layout) and shows one state at a time:
 * loading, content, empty or error. The empty and error states hold the retry buttons
 * btn_empty_retry and btn_error_retry. The content shows until a show method is called.
 */
public class LoadingLayout extends FrameLayout {

    private List<View> contentViews = new ArrayList<>();
    private View loadingView;
    private View emptyView;
    private View errorView;

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children from the layout are the content; the state views go on top of them.
        for (int i = 0; i < getChildCount(); i++) {
            contentViews.add(getChildAt(i));
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        loadingView = inflater.inflate(R.layout.layout_loading_state, this, false);
        emptyView = inflater.inflate(R.layout.layout_empty_state, this, false);
        errorView = inflater.inflate(R.layout.layout_error_state, this, false);
        addView(loadingView);
        addView(emptyView);
        addView(errorView);
        showContent();
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showContent() {
        show(null);
    }

    public void showEmpty() {
        show(emptyView);
    }

    public void showError() {
        show(errorView);
    }

    /**
     * Shows the given state view, or the content when state is null.
     */
    private void show(View state) {
        for (View content : contentViews) {
            content.setVisibility(state == null ? View.VISIBLE : View.GONE);
        }
        loadingView.setVisibility(state == loadingView ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(state == emptyView ? View.VISIBLE : View.GONE);
        errorView.setVisibility(state == errorView ? View.VISIBLE : View.GONE);
    }

    /**
     * The listener receives the clicked button, btn_empty_retry or btn_error_retry.
     */
    public void setOnRetryClickListener(View.OnClickListener listener) {
        emptyView.findViewById(R.id.btn_empty_retry).setOnClickListener(listener);
        errorView.findViewById(R.id.btn_error_retry).setOnClickListener(listener);
    }
}
