/*
 * Wires the sign-up dialog's views and click handling. bind looks up each required view by its
 * resource id and casts it into the matching dialog field. It hooks both buttons to the dialog's
 * onViewClick through debouncing listeners. It returns an InnerUnbinder that keeps the two button
 * views, so unbind can later detach their listeners and null every bound field. bind must run
 * before the dialog touches those fields, and unbind may run only once per bind.
 */
package com.midanor.ermalu.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.midanor.ermalu.R;
import com.midanor.ermalu.ui.view.ClearEditText;

public class SignUpDialog$$ViewBinder<T extends SignUpDialog> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first so each button view can be recorded on it as soon as that
    // button is found.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.et_phone_num, "field 'etPhoneNum'");
    target.etPhoneNum = finder.castView(view, R.id.et_phone_num, "field 'etPhoneNum'");
    view = finder.findRequiredView(source, R.id.et_sms_code, "field 'etSmsCode'");
    target.etSmsCode = finder.castView(view, R.id.et_sms_code, "field 'etSmsCode'");
    view = finder.findRequiredView(source, R.id.et_password, "field 'etPassword'");
    target.etPassword = finder.castView(view, R.id.et_password, "field 'etPassword'");
    view = finder.findRequiredView(source, R.id.et_password_confirm, "field 'etPasswordConfirm'");
    target.etPasswordConfirm = finder.castView(view, R.id.et_password_confirm, "field 'etPasswordConfirm'");
    view = finder.findRequiredView(source, R.id.btn_get_sms, "field 'btn_get_sms' and method 'onViewClick'");
    target.btn_get_sms = finder.castView(view, R.id.btn_get_sms, "field 'btn_get_sms'");
    // Keeping the raw view lets unbind clear the listener independently of the target's field,
    // which it nulls in the same pass.
    unbinder.btnGetSmsView = view;
    // The debouncing listener drops clicks that arrive while a previous click is still being
    // handled, so a quick double tap is less likely to reach onViewClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_commit, "field 'btn_commit' and method 'onViewClick'");
    target.btn_commit = finder.castView(view, R.id.btn_commit, "field 'btn_commit'");
    unbinder.btnCommitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends SignUpDialog> implements Unbinder {
    private T target;

    View btnGetSmsView;

    View btnCommitView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second call throws instead of doing nothing, because target is set to null after the
      // first call completes.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.etPhoneNum = null;
      target.etSmsCode = null;
      target.etPassword = null;
      target.etPasswordConfirm = null;
      btnGetSmsView.setOnClickListener(null);
      target.btn_get_sms = null;
      btnCommitView.setOnClickListener(null);
      target.btn_commit = null;
    }
  }
}
