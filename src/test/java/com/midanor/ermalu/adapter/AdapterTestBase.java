/*
 * Gives each adapter test a resumed plain Activity whose content view is a RecyclerView with a
 * vertical LinearLayoutManager, so rows inflate and lay out against a real parent. json parses
 * fixtures through Gson. bind creates a fresh ViewHolder for one position, with its own view type,
 * and binds it outside any scrolling.
 */
package com.midanor.ermalu.adapter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Type;

/** An Activity holding a RecyclerView as the adapters' parent, and small helpers to bind rows. */
@RunWith(RobolectricTestRunner.class)
public abstract class AdapterTestBase {

    protected Activity activity;
    protected RecyclerView rv;

    @Before
    public void setUpParent() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        rv = new RecyclerView(activity);
        // Without a layout manager the RecyclerView lays out no children, and the scrolling test
        // reads children.
        rv.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(rv);
    }

    protected static <T> T json(String json, Type type) {
        // Gson's fromJson(String) reads leniently, so fixtures can use unquoted names and single
        // quotes.
        return new Gson().fromJson(json, type);
    }

    @SuppressWarnings("unchecked")
    protected RecyclerView.ViewHolder bind(RecyclerView.Adapter a, int position) {
        // Using the position's view type makes headers and items get their own holder classes, and
        // each call returns a new holder, never a recycled one.
        RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(position));
        a.bindViewHolder(h, position);
        return h;
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static int shown(View v, int id) {
        return v.findViewById(id).getVisibility();
    }

    /** The url extra of the Activity started last. */
    protected String startedUrl() {
        // Consumes the next started Intent. If nothing was started, this throws a
        // NullPointerException on the null result.
        return shadowOf(activity).getNextStartedActivity().getStringExtra("url");
    }
}
