package com.midanor.ermalu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.midanor.ermalu.ui.activity.MainActivity;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** MainActivity opened at a tab, and the login dialog reached from the My tab. */
public abstract class TabTestBase extends ShopTestBase {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    protected void open(int tab) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(tab).select();
    }

    @After
    public void stop() {
        controller.destroy();
    }

    /** The text of a TextView, or "" when it is not visible. */
    protected String text(int id) {
        TextView view = activity.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /** Clicks a view of the activity and returns the Activity it started, if any. */
    protected Intent click(int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the login dialog from the My tab. */
    protected Dialog loginDialog() {
        click(R.id.login_register_btn);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    protected static void type(Dialog dialog, int id, String value) {
        ((TextView) dialog.findViewById(id)).setText(value);
    }

    protected static void logIn(Dialog dialog, String tel, String password) {
        type(dialog, R.id.login_tel, tel);
        type(dialog, R.id.login_password, password);
        tap(dialog, R.id.login_button);
    }

    /**
     * Clicks a view of a shown dialog, then runs the main looper: ButterKnife ignores every click until the
     * runnable that the click posted has run.
     */
    protected static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
