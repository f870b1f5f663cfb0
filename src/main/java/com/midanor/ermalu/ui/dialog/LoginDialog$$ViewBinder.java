/*
 * Connects a LoginDialog to its view tree: bind looks up the phone and password inputs and stores
 * them on the dialog, then finds four clickable views and routes each click to onViewClick. The
 * returned unbinder keeps those four views so it can later detach their listeners and clear the
 * two input fields. The unbinder can be used only once.
 */
package com.midanor.ermalu.ui.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.midanor.ermalu.R;

public class LoginDialog$$ViewBinder<T extends com.midanor.ermalu.ui.dialog.LoginDialog>
    implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws if the id is absent from source, so a layout missing any of these
    // six views fails here rather than at first use.
    view = finder.findRequiredView(source, R.id.login_tel, "field 'etTel'");
    target.etTel = finder.castView(view, R.id.login_tel, "field 'etTel'");
    view = finder.findRequiredView(source, R.id.login_password, "field 'etPasswd'");
    target.etPasswd = finder.castView(view, R.id.login_password, "field 'etPasswd'");
    view = finder.findRequiredView(source, R.id.login_button, "method 'onViewClick'");
    // The dialog holds no field for its buttons, so the unbinder keeps the reference it needs to
    // detach the listener.
    unbinder.loginButtonView = view;
    // Each click goes through a debouncing listener that filters rapid repeats before the shared
    // onViewClick is called.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.login_forgot_password, "method 'onViewClick'");
    unbinder.loginForgotPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.login_register_btn, "method 'onViewClick'");
    unbinder.loginRegisterBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.login_wechat, "method 'onViewClick'");
    unbinder.loginWechatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    return unbinder;
  }

  /**
   * Kept as a separate hook so a subclass binder can supply its own unbinder type.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends com.midanor.ermalu.ui.dialog.LoginDialog> implements Unbinder {
    private T target;

    View loginButtonView;

    View loginForgotPasswordView;

    View loginRegisterBtnView;

    View loginWechatView;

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
     * Clears both input fields on the dialog and detaches all four listeners.
     */
    protected void unbind(T target) {
      target.etTel = null;
      target.etPasswd = null;
      loginButtonView.setOnClickListener(null);
      loginForgotPasswordView.setOnClickListener(null);
      loginRegisterBtnView.setOnClickListener(null);
      loginWechatView.setOnClickListener(null);
    }
  }
}
