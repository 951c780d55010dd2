/*
 * Robolectric tests of the category shopping tab, the second main tab. Its fragment holds a
 * category ListView and a pager of child fragments whose page follows the chosen category, and
 * each child shows label chips and a goods list grouped under sticky headers. The tests check
 * layout and colours and compare cart changes with the server cart. They also check that pages
 * keep their goods across tab and category switches, and that replies arriving after the screen is
 * destroyed are let go, using the Host.server() lock and Host.quiet() to hold and settle them.
 */
package com.priverel.youxianwang.shopping;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.Signed;
import com.priverel.youxianwang.activity.CommodityDetailActivity;
import com.priverel.youxianwang.activity.HotWordsActivity;
import com.priverel.youxianwang.activity.MainActivity;
import com.priverel.youxianwang.fragment.DishesChildFragment;
import com.priverel.youxianwang.fragment.DishesFragment;
import com.priverel.youxianwang.host.Host;
import com.priverel.youxianwang.utils.DensityUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DishesTest {

    /**
     * Text colour of the selected category; unselected ones are 0xFF444444.
     */
    private static final int GREEN = 0xFF41B854;

    /**
     * Reads the colour of the i-th visible item, which must be a TextView.
     */
    private static int color(ListView list, int i) {
        return ((TextView) list.getChildAt(i)).getCurrentTextColor();
    }

    private static String label(ViewGroup labels, int i) {
        return ((TextView) labels.getChildAt(i)).getText().toString();
    }

    // Categories, goods grouped under sticky headers with labels, add/remove cart, detail, other category, search bar.
    @Test
    public void dishes() throws Exception {
        Ui.start();
        int member = Signed.in().member_id;
        MainActivity main = Ui.main();
        Host.tap(main.findViewById(R.id.rl_tab02));
        DishesFragment dishes = Ui.frag(main.getSupportFragmentManager(), DishesFragment.class);
        View child = Ui.frag(dishes.getChildFragmentManager(), DishesChildFragment.class).getView();
        RecyclerView rv = child.findViewById(R.id.recylerview);
        Ui.until(() -> Ui.row(rv, 0) != null);

        ListView cates = dishes.getView().findViewById(R.id.listview);
        assertEquals("[新鲜水果, 时令蔬菜, 肉禽蛋品, 水产粮油]", Host.texts(cates).toString());
        assertEquals(GREEN, color(cates, 0));
        assertEquals(0xFF444444, color(cates, 1));
        ViewGroup labels = child.findViewById(R.id.ll_container);
        // The first category has three labels, and the first is selected on load.
        assertEquals(3, labels.getChildCount());
        assertEquals("苹果梨桃", label(labels, 0));
        assertEquals("柑橘橙柚", label(labels, 1));
        assertEquals("热带水果", label(labels, 2));
        assertTrue(labels.getChildAt(0).isSelected());
        assertEquals("阿克苏苹果", Ui.text(Ui.row(rv, 0), R.id.tv_title));
        assertEquals("¥19.90", Ui.text(Ui.row(rv, 0), R.id.tv_price));

        Host.tap(labels.getChildAt(1));
        assertTrue(labels.getChildAt(1).isSelected());
        assertFalse(labels.getChildAt(0).isSelected());
        // The sticky header is 30 dp tall, so a tapped label's first goods row, position 3 here,
        // should settle right below it.
        int header = DensityUtil.dip2px(main, 30);
        Ui.until(() -> Ui.row(rv, 4) != null && Ui.row(rv, 3).getTop() == header);
        assertEquals("赣南脐橙", Ui.text(Ui.row(rv, 3), R.id.tv_title));
        assertEquals(Ui.row(rv, 3).getBottom(), Ui.row(rv, 4).getTop());

        // The first add hides the single add button and shows the count controls, where iv_add02
        // is the plus.
        Host.tap(Ui.row(rv, 3).findViewById(R.id.iv_add));
        Ui.until(() -> "1".equals(Ui.text(Ui.row(rv, 3), R.id.tv_count)));
        assertEquals(View.VISIBLE, Ui.row(rv, 3).findViewById(R.id.ll_count).getVisibility());
        assertEquals(View.GONE, Ui.row(rv, 3).findViewById(R.id.iv_add).getVisibility());
        assertEquals(Collections.singletonMap(104, 1), Ui.cart(member));
        Ui.until(() -> "1".equals(Ui.badge(main)));
        Host.tap(Ui.row(rv, 3).findViewById(R.id.iv_add02));
        Ui.until(() -> "2".equals(Ui.text(Ui.row(rv, 3), R.id.tv_count)));
        Host.tap(Ui.row(rv, 3).findViewById(R.id.iv_reduce));
        Ui.until(() -> "1".equals(Ui.text(Ui.row(rv, 3), R.id.tv_count)));
        // The count goes up to 2 and back down to 1, and the server holds 1 for goods 104.
        assertEquals(Collections.singletonMap(104, 1), Ui.cart(member));

        // Tapping the row body opens the detail with the goods id as an extra.
        Host.tap(Ui.row(rv, 3).findViewById(R.id.rl_click));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CommodityDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(104, next.getIntExtra("goods_id", 0));

        // Picking category 1 switches the pager and loads that page's goods, and the highlight
        // colour follows.
        cates.performItemClick(cates.getChildAt(1), 1, 1);
        assertEquals(1, ((ViewPager) dishes.getView().findViewById(R.id.viewpager)).getCurrentItem());
        // The second child fragment is the vegetable page shown after the switch.
        RecyclerView veg = dishes.getChildFragmentManager().getFragments().get(1).getView().findViewById(R.id.recylerview);
        Ui.until(() -> "上海青".equals(Ui.text(Ui.row(veg, 0), R.id.tv_title)));
        Ui.until(() -> color(cates, 1) == GREEN && color(cates, 0) != GREEN);

        Host.tap(dishes.getView().findViewById(R.id.rl_search));
        assertEquals(HotWordsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The title of the first goods row on the page the category pager shows, or null while it has none. */
    private static String shownFirst(DishesFragment dishes) {
        View page = Host.shown((ViewPager) dishes.getView().findViewById(R.id.viewpager));
        return page == null ? null : Ui.text(Ui.row(page.findViewById(R.id.recylerview), 0), R.id.tv_title);
    }

    // Tab and category pages keep their goods when left and shown again, and quick tab switching holds.
    @Test
    public void dishesPagesKept() throws Exception {
        Ui.start();
        Signed.in();
        MainActivity main = Ui.main();
        // Six tab taps with no waiting in between; Host.quiet() must still succeed after them.
        int[] quick = {R.id.rl_tab02, R.id.rl_tab03, R.id.rl_tab04, R.id.rl_tab01, R.id.rl_tab02, R.id.rl_tab04};
        for (int tab : quick) {
            Host.tap(main.findViewById(tab));
        }
        assertTrue(Host.quiet());
        Host.tap(main.findViewById(R.id.rl_tab02));
        DishesFragment dishes = Ui.frag(main.getSupportFragmentManager(), DishesFragment.class);
        Ui.until(() -> "阿克苏苹果".equals(shownFirst(dishes)));

        // Leaving to tab 4 and coming back shows the goods with no wait, so the page kept its
        // rows.
        Host.tap(main.findViewById(R.id.rl_tab04));
        assertTrue(Host.quiet());
        Host.tap(main.findViewById(R.id.rl_tab02));
        assertTrue(Host.quiet());
        assertEquals("阿克苏苹果", shownFirst(dishes));

        ListView cates = dishes.getView().findViewById(R.id.listview);
        // Going to the last category and back must also keep the first page's goods.
        cates.performItemClick(cates.getChildAt(3), 3, 3);
        assertTrue(Host.quiet());
        cates.performItemClick(cates.getChildAt(0), 0, 0);
        assertTrue(Host.quiet());
        assertEquals("阿克苏苹果", shownFirst(dishes));
    }

    // Rule: replies that land after the screen has closed (the categories, a "-" on a row) are let go.
    @Test
    public void repliesAfterClose() throws Exception {
        Ui.start();
        int member = Signed.in().member_id;
        ActivityController<MainActivity> c;
        // Opening the screen and the dishes tab starts the category request, and the screen is
        // destroyed before that reply can land.
        synchronized (Host.server()) { // the server answers once the screen has closed
            c = Robolectric.buildActivity(MainActivity.class).setup();
            Host.tap(c.get().findViewById(R.id.rl_tab02));
            c.pause().stop().destroy();
        }
        assertTrue(Host.quiet());

        // A fresh screen for the second case, since the old controller is done.
        c = Robolectric.buildActivity(MainActivity.class).setup();
        Host.tap(c.get().findViewById(R.id.rl_tab02));
        DishesFragment dishes = Ui.frag(c.get().getSupportFragmentManager(), DishesFragment.class);
        RecyclerView rv = Ui.frag(dishes.getChildFragmentManager(), DishesChildFragment.class).getView().findViewById(R.id.recylerview);
        Ui.until(() -> Ui.row(rv, 0) != null);
        Host.tap(Ui.row(rv, 0).findViewById(R.id.iv_add));
        Ui.until(() -> "1".equals(Ui.text(Ui.row(rv, 0), R.id.tv_count)));
        // The "-" brings the row's count from 1 to 0 while its reply is held; after the screen is
        // gone the server cart must be empty, so the request still went through.
        synchronized (Host.server()) {
            Ui.row(rv, 0).findViewById(R.id.iv_reduce).performClick();
            c.pause().stop().destroy();
        }
        assertTrue(Host.quiet());
        assertTrue(Ui.cart(member).isEmpty());
    }
}
