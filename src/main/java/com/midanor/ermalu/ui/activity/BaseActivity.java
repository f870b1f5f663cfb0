/*
 * Base for the app's activities. onCreate loads the private "ermalu" preferences into pref and
 * locks the screen to portrait. Helpers set the title text, handle a back click from a view, and
 * post toasts to the main thread. Subclasses must call super.onCreate before reading pref, and
 * call setTitle only after setContentView.
 */
package com.midanor.ermalu.ui.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.midanor.ermalu.R;
import com.midanor.ermalu.app.AppApplication;

public class BaseActivity extends AppCompatActivity {

    public SharedPreferences pref;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = getSharedPreferences("ermalu", Activity.MODE_PRIVATE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    /**
     * The public signature taking a View lets a layout name this method as an onClick handler.
     */
    public void onBack(View view){
        onBackPressed();
    }

    public void setTitle(String title){
        TextView tvTitle = (TextView) findViewById(R.id.middle_title);
        // findViewById returns null when the current layout has no middle_title view, and the
        // title is then skipped.
        if(tvTitle!=null){
            tvTitle.setText(title);
        }
    }

    public SharedPreferences getPref() {
        return pref;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }



    // Shows the toast on the main thread, whichever thread calls it.
    public static void showToast(final String toast) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The application context is used so the toast holds no reference to an activity.
                Toast.makeText(AppApplication.getContext(), toast, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
