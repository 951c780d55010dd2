package com.priverel.youxianwang.shopping;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import com.paradoxie.shopanimlibrary.BadgeView;
import com.priverel.youxianwang.R;
import com.priverel.youxianwang.activity.MainActivity;
import com.priverel.youxianwang.host.Host;
import com.priverel.youxianwang.model.CommodityModel;
import com.priverel.youxianwang.retrofit.ApiInterface;
import com.priverel.youxianwang.retrofit.RetrofitFactory;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/** Shared steps of the shopping tests (dishes, search, detail, cart): screens, rows, the server's cart through the app's API. */
final class Ui {

    /** Starts the server; re-arms ButterKnife's tap guard, whose re-enable post dies with an earlier test's looper. */
    static void start() throws Exception {
        Host.server();
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
    }

    static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void until(Callable<Boolean> condition) throws Exception {
        assertTrue(Host.waitFor(condition));
    }

    /** The first fragment of that type once the pager has laid out its view. */
    static <T extends Fragment> T frag(final FragmentManager fm, final Class<T> type) throws Exception {
        final List<T> out = new ArrayList<>();
        until(() -> {
            for (Fragment f : fm.getFragments()) {
                if (out.isEmpty() && type.isInstance(f) && f.getView() != null && f.getView().getWidth() > 0) {
                    out.add(type.cast(f));
                }
            }
            return !out.isEmpty();
        });
        return out.get(0);
    }

    /** The row at the adapter position, scrolled into view, or null while it is not laid out. */
    static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        return h == null ? null : h.itemView;
    }

    static String text(View root, int id) {
        return root == null ? null : ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The badge the screen hangs beside its v1 ("" while hidden). */
    static String badge(Activity screen) {
        ViewGroup parent = (ViewGroup) screen.findViewById(R.id.v1).getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            if (v instanceof BadgeView) {
                return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
            }
        }
        return null;
    }

    static void add(int member, int... goods) throws Exception {
        for (int id : goods) {
            RetrofitFactory.get().create(ApiInterface.addCart.class).get(member, id).execute();
        }
    }

    /** goods_id to count in the member's cart on the server. */
    static Map<Integer, Integer> cart(int member) throws Exception {
        Map<Integer, Integer> out = new HashMap<>();
        for (CommodityModel m : RetrofitFactory.get().create(ApiInterface.goodsInCart.class)
                .get(member).execute().body().getData()) {
            out.put(m.goods_id, m.count);
        }
        return out;
    }
}
