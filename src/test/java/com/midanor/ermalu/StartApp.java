package com.midanor.ermalu;

import android.support.v7.widget.RecyclerView;

import com.midanor.ermalu.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/**
 * Starts the app in its host: the shop server stand-in on a free port (ShopTestBase), the API setting pointed at it,
 * MainActivity created through Robolectric, then prints the texts the first screen shows.
 * Run it with the README's start command; the default test run leaves it out.
 */
public class StartApp extends ShopTestBase {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> {
            RecyclerView feed = activity.findViewById(R.id.rv_home_pager);
            return feed != null && feed.getAdapter().getItemCount() > 0;
        });
        // The first tab's page (the home feed), then the tab bar with the cart badge.
        List<String> shown = texts(activity.getSupportFragmentManager().getFragments().get(0).getView());
        shown.addAll(texts(activity.findViewById(R.id.tabs)));
        System.out.println("== the first screen ==\n" + String.join("\n", shown));
    }
}
