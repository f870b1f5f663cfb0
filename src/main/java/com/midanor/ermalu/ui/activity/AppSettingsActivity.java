/*
 * Settings screen that shows a logout button only when a stored token exists. It routes six
 * buttons through one click handler that switches on the view id. Depending on the button, the
 * handler asks for confirmation before clearing cached data under an external-storage directory,
 * opens the app's store page, or clears all preferences and closes the screen. The remaining three
 * buttons trigger test actions.
 */
package com.midanor.ermalu.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.midanor.ermalu.R;
import com.midanor.ermalu.ui.dialog.LoadingDialog;
import com.midanor.ermalu.utils.DataCleanManager;
import com.midanor.ermalu.utils.PrefUtils;
import com.midanor.ermalu.utils.Util;

public class AppSettingsActivity extends BaseActivity {

    @BindView(R.id.logout) View logout;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_settings);
        // BaseActivity.setTitle writes into the layout's title view, so it only works after
        // setContentView.
        setTitle("设置");
        // Binding looks views up in the inflated layout, so it must follow setContentView and
        // precede any use of logout.
        ButterKnife.bind(this);
        // An empty or null token hides the button; INVISIBLE rather than GONE keeps its space in
        // the layout.
        logout.setVisibility(TextUtils.isEmpty(PrefUtils.getToken())?View.INVISIBLE:View.VISIBLE);
    }

    /**
     * Every id listed here must exist in the layout, because the binder requires each one.
     */
    @OnClick({R.id.clear_cache, R.id.rating_us, R.id.logout,R.id.btn_test1,R.id.btn_test2,R.id.btn_test3})
    public void onTestButtonClick(View view) {
        switch (view.getId()) {
            case R.id.clear_cache :
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("是否要清除缓存数据？");
                // A null listener on the negative button just dismisses the dialog.
                builder.setNegativeButton("否", null).setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only after the user confirms; the directory cleared is the external
                        // storage root followed by /ermalu.
                        String root = Environment.getExternalStorageDirectory().toString();
                        String mPath = root + "/ermalu";
                        DataCleanManager.cleanApplicationData(AppSettingsActivity.this,mPath);
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                break;
            case R.id.rating_us :
                // The market scheme asks an installed store app to open this package's own page.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // No app store is installed to open the page.
                    Util.showToast(this, "未找到应用市场");
                }
                break;
            case R.id.logout:
                // Clearing the preferences removes the token, so the logout button is hidden the
                // next time this screen opens.
                PrefUtils.clearPref();
                finish();
                break;
            case R.id.btn_test1:
                startActivity(new Intent(this,MyTestActivity.class));
                break;
            case R.id.btn_test2:
                final LoadingDialog loadingDialog=new LoadingDialog(this);
                loadingDialog.show();
                break;
            case R.id.btn_test3:
                Util.showToast(this,"3");
                break;
        }
    }

}
