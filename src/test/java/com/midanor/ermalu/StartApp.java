package com.midanor.ermalu;

import com.midanor.ermalu.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app in its host: the shop server stand-in on a free port (ShopTestBase), the API setting pointed at it,
 * MainActivity created through Robolectric, then prints the texts the first screen shows.
 * Run it with the README's start command; the default test run leaves it out.
 */
public class StartApp extends ShopTestBase {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        settle();
        System.out.println("== the first screen ==\n" + String.join("\n", texts(activity.getWindow().getDecorView())));
    }
}
