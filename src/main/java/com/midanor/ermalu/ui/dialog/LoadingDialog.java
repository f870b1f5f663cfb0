/*
 * Shows the dialog_loading layout in a lightly dimmed window; callers show and dismiss it around
 * slow work, as the login dialog does during its requests.
 */
package com.midanor.ermalu.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.midanor.ermalu.R;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context, R.style.DailyDiscountTypeDialogStyle);
        setContentView(R.layout.dialog_loading);
        WindowManager.LayoutParams l = getWindow().getAttributes();
        // 0.1 dims the backdrop less than the 0.3 the bottom sheets use.
        l.dimAmount = 0.1f;
        getWindow().setAttributes(l);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
