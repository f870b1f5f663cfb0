/*
 * Shows the daily-offers screen under a fixed title by placing a new PromotionFragment into the
 * layout's fragment container, replacing whatever fragment that container already holds each time
 * onCreate runs.
 */
package com.midanor.ermalu.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

import com.midanor.ermalu.R;
import com.midanor.ermalu.ui.fragment.PromotionFragment;

/**
 * 每日惠
 */

public class PromotionActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_promotion);
        setTitle("每日惠");
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction()
                .replace(R.id.fragment_container, new PromotionFragment())
                .commit();
    }
}
