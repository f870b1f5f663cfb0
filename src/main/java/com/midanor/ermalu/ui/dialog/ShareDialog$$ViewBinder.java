/*
 * Connects a ShareDialog to its view tree. bind stores four views on the dialog: the coupon price,
 * coupon block, title and login prompt. It also routes clicks on six views to onShare, and the
 * login prompt is both a stored field and a click target. The returned unbinder keeps the six
 * clickable views so unbind can detach their listeners and null the dialog's fields, and it works
 * only once.
 */
package com.midanor.ermalu.ui.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.midanor.ermalu.R;

public class ShareDialog$$ViewBinder<T extends com.midanor.ermalu.ui.dialog.ShareDialog> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup and filled in as the clickable views are found.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws if an id is absent from the layout, so every view listed here must
    // exist in dialog_share_layout.
    view = finder.findRequiredView(source, R.id.coupon_price, "field 'coupon_price'");
    target.coupon_price = finder.castView(view, R.id.coupon_price, "field 'coupon_price'");
    view = finder.findRequiredView(source, R.id.coupon_layout, "field 'coupon_layout'");
    target.coupon_layout = finder.castView(view, R.id.coupon_layout, "field 'coupon_layout'");
    view = finder.findRequiredView(source, R.id.share_title, "field 'share_title'");
    target.share_title = finder.castView(view, R.id.share_title, "field 'share_title'");
    // One lookup serves both the field and the click handler, which is why its description names
    // both.
    view = finder.findRequiredView(source, R.id.share_login_layout, "field 'share_login_layout' and method 'onShare'");
    target.share_login_layout = finder.castView(view, R.id.share_login_layout, "field 'share_login_layout'");
    // Kept for unbind, which detaches this listener before clearing the matching field on the
    // dialog.
    unbinder.shareLoginLayoutView = view;
    // Every click goes through a debouncing listener that filters rapid repeats. The view itself
    // is then passed to onShare, which switches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShare(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.share_with_weibo, "method 'onShare'");
    unbinder.shareWithWeiboView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShare(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.share_with_wechat, "method 'onShare'");
    unbinder.shareWithWechatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShare(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.share_with_moments, "method 'onShare'");
    unbinder.shareWithMomentsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShare(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.share_with_qq, "method 'onShare'");
    unbinder.shareWithQqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShare(p0);
      }
    });
    // onShare has no case for this id, so the click only reaches the dismiss() at the end of that
    // method.
    view = finder.findRequiredView(source, R.id.share_dialog_dismiss, "method 'onShare'");
    unbinder.shareDialogDismissView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShare(p0);
      }
    });
    return unbinder;
  }

  /**
   * Kept as a separate hook so a subclass binder can return its own unbinder type.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends com.midanor.ermalu.ui.dialog.ShareDialog> implements Unbinder {
    private T target;

    View shareLoginLayoutView;

    View shareWithWeiboView;

    View shareWithWechatView;

    View shareWithMomentsView;

    View shareWithQqView;

    View shareDialogDismissView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind fails at once instead of working on a null target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls the four fields and detaches all six listeners. The login prompt's listener is removed
     * through the kept view, so clearing the dialog's field does not affect it.
     */
    protected void unbind(T target) {
      target.coupon_price = null;
      target.coupon_layout = null;
      target.share_title = null;
      shareLoginLayoutView.setOnClickListener(null);
      target.share_login_layout = null;
      shareWithWeiboView.setOnClickListener(null);
      shareWithWechatView.setOnClickListener(null);
      shareWithMomentsView.setOnClickListener(null);
      shareWithQqView.setOnClickListener(null);
      shareDialogDismissView.setOnClickListener(null);
    }
  }
}
