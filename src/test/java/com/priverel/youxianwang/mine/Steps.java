/*
 * Static helpers shared by the Robolectric UI tests. They place an order directly through the
 * Retrofit API, build and resume activities, check which activity was started, and tap, read, type
 * and search views. The view helpers look up an id under a root view and cast the result, so each
 * id must name a TextView or a subclass of it.
 */
package com.priverel.youxianwang.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priverel.youxianwang.host.Host;
import com.priverel.youxianwang.model.LoginInfoModel;
import com.priverel.youxianwang.retrofit.ApiInterface;
import com.priverel.youxianwang.retrofit.RetrofitFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

class Steps {

    static String order(LoginInfoModel m, float cut) throws Exception {
        // Sends fixed goods "102,1,15.8" with the values 5 and 15.8. The argument before cut is
        // their sum 20.8 minus cut, so cut 0 sends 20.8 and 0, and cut 5 sends 15.8 and 5.
        return api(ApiInterface.submitOrder.class).get(m.member_id, 5f, 15.8f, "102,1,15.8", 0, "张三", m.phone,
                "北京市朝阳区望京街1号", "2030-01-01 09:00-11:00", 20.8f - cut, cut).execute().body().getData();
    }

    static <T> T api(Class<T> c) {
        return RetrofitFactory.get().create(c);
    }

    static <A extends Activity> A open(Class<A> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static Intent next(Class<?> c) {
        // Takes the next queued started activity from the application, so each call uses up one
        // start. The started class must match c or the test fails.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    static void tap(View v) {
        Host.tap(v);
    }

    static void tap(View root, int id) {
        Host.tap(root.findViewById(id));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void type(View root, int id, String s) {
        ((TextView) root.findViewById(id)).setText(s);
    }

    /**
     * Counts as loaded only when the drawable is a bitmap whose top-left pixel is fully opaque, so
     * a non-bitmap placeholder or a transparent corner counts as not loaded.
     */
    static boolean loaded(ImageView v) {
        return v.getDrawable() instanceof BitmapDrawable
                && Color.alpha(((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(0, 0)) == 255;
    }

    /**
     * Depth-first search, root first, that returns the first TextView whose text equals text
     * exactly, or null when none does.
     */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = withText(((ViewGroup) root).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    static void layout(RecyclerView rv, int height) {
        // Measures and lays out at a fixed 1080 width so the RecyclerView binds its visible view
        // holders, which it does not do before a layout pass.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, height);
    }
}
