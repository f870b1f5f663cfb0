/*
 * Wires the settings screen's views to the activity. bind looks up six required views by id in the
 * source and stores the logout view in the activity's field. It gives each view a debouncing click
 * listener that forwards to onTestButtonClick and records each view in the InnerUnbinder it
 * returns. Calling that unbinder's unbind once detaches every listener and nulls the logout field;
 * a second call throws IllegalStateException.
 */
package com.midanor.ermalu.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.midanor.ermalu.R;

// Generated code from Butter Knife. Do not modify!
public class AppSettingsActivity$$ViewBinder<T extends AppSettingsActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with an error naming the description string when the id is absent
    // from the source, so each id bound here must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.logout, "field 'logout' and method 'onTestButtonClick'");
    target.logout = view;
    // The view is kept separately so unbind can still reach it to remove the listener.
    unbinder.logoutView = view;
    // DebouncingOnClickListener ignores further clicks until its posted re-enable runs, so a fast
    // double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTestButtonClick(p0);
      }
    });
    // Only a listener is bound for this and the next four views; the activity has no field for
    // them, so the unbinder holds the only references.
    view = finder.findRequiredView(source, R.id.clear_cache, "method 'onTestButtonClick'");
    unbinder.clearCacheView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTestButtonClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rating_us, "method 'onTestButtonClick'");
    unbinder.ratingUsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTestButtonClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_test1, "method 'onTestButtonClick'");
    unbinder.btnTest1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTestButtonClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_test2, "method 'onTestButtonClick'");
    unbinder.btnTest2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTestButtonClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_test3, "method 'onTestButtonClick'");
    unbinder.btnTest3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTestButtonClick(p0);
      }
    });
    return unbinder;
  }

  /**
   * A subclass binder can override this factory to return its own InnerUnbinder that clears extra
   * bindings.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends AppSettingsActivity> implements Unbinder {
    private T target;

    View logoutView;

    View clearCacheView;

    View ratingUsView;

    View btnTest1View;

    View btnTest2View;

    View btnTest3View;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // target doubles as the bound flag: it is nulled after the first unbind, so a repeated call
      // fails here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      logoutView.setOnClickListener(null);
      // Nulling the field drops the activity's reference to the logout view.
      target.logout = null;

      clearCacheView.setOnClickListener(null);
      ratingUsView.setOnClickListener(null);
      btnTest1View.setOnClickListener(null);
      btnTest2View.setOnClickListener(null);
      btnTest3View.setOnClickListener(null);
    }
  }
}
