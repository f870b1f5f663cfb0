/*
 * Shows a caller-built view as a dialog pinned to the bottom edge, full width and as tall as its
 * content, with the background dimmed to 0.3.
 */
package com.midanor.ermalu.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.midanor.ermalu.R;

public class BottomDialog extends Dialog {

    public BottomDialog(Context context, View layoutView) {
        super(context, R.style.ShareDialogStyle);
        setContentView(layoutView);
        Window window = getWindow();
        WindowManager.LayoutParams l = window.getAttributes();
        l.dimAmount = 0.3f;
        l.width = WindowManager.LayoutParams.MATCH_PARENT;
        l.height = WindowManager.LayoutParams.WRAP_CONTENT;
        l.gravity = Gravity.BOTTOM;
        // The edited attributes apply only once written back here.
        window.setAttributes(l);
    }
}
