/*
 * Checks the start-up path under Robolectric against the test server: the splash countdown, skip
 * and ad, then MainActivity's tabs, cart badge, coupon dialog, broadcasts and home sections. Tests
 * build activities, tap views, advance time with Host.waitFor, quiet and settle, and read started
 * intents through next, which AccountTest also imports. find walks a view tree to reach the
 * BadgeView. cartCount and add use the app's Retrofit API on the server's cart, so a test can seed
 * the cart and compare the badge with the server's count.
 */
package com.priverel.youxianwang.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.paradoxie.shopanimlibrary.BadgeView;
import com.priverel.youxianwang.R;
import com.priverel.youxianwang.Signed;
import com.priverel.youxianwang.activity.CommodityDetailActivity;
import com.priverel.youxianwang.activity.MainActivity;
import com.priverel.youxianwang.activity.SearchActivity;
import com.priverel.youxianwang.activity.SlashActivity;
import com.priverel.youxianwang.activity.WebActivity;
import com.priverel.youxianwang.dialog.CuponDialog;
import com.priverel.youxianwang.host.Host;
import com.priverel.youxianwang.model.LoginInfoModel;
import com.priverel.youxianwang.retrofit.ApiInterface;
import com.priverel.youxianwang.retrofit.RetrofitFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.priverel.youxianwang.host.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // Called before each test so the app's Retrofit calls have a server to reach.
        Host.server();
    }

    /**
     * Pops the next recorded started intent; a wrong target fails the class-name assertion, and if
     * nothing was started getComponent is called on null and throws.
     */
    static Intent next(Activity a, Class<?> cls) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Depth-first in child order, checking the view itself first, and returning the first match or
     * null when the tree has none.
     */
    static <T> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * The server's own count for the member's cart, used to check an add without trusting the
     * badge.
     */
    static int cartCount(int member) throws Exception {
        return RetrofitFactory.get().create(ApiInterface.cartCount.class).get(member).execute().body().getData();
    }

    static void add(int member, int goods) throws Exception {
        RetrofitFactory.get().create(ApiInterface.addCart.class).get(member, goods).execute();
    }

    // The skip button counts 3, 2, 1, then MainActivity opens and the splash closes; a closed splash lets its ad go.
    @Test
    public void splashCountsDownToMain() throws Exception {
        synchronized (Host.server()) { // the server answers once the splash has closed
            Robolectric.buildActivity(SlashActivity.class).setup().destroy();
        }
        assertTrue(Host.quiet());
        final SlashActivity a = Robolectric.buildActivity(SlashActivity.class).setup().get();
        // Drains started intents already recorded, including any from the first splash, so next
        // later sees only what this countdown starts.
        while (shadowOf(a).getNextStartedActivity() != null) {
        }
        final Button jump = a.findViewById(R.id.btn_jump);
        // Waiting for each label in turn checks that the ticks come in order before the screen
        // finishes.
        assertTrue(Host.waitFor(() -> "跳过2".equals(jump.getText().toString())));
        assertTrue(Host.waitFor(() -> "跳过1".equals(jump.getText().toString())));
        assertTrue(Host.waitFor(a::isFinishing));
        next(a, MainActivity.class);
        // Nothing further was started, so the countdown opened MainActivity once.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // Tapping the skip button opens MainActivity at once, and the countdown opens no second one.
    @Test
    public void splashSkipOpensMainOnce() throws Exception {
        SlashActivity a = Robolectric.buildActivity(SlashActivity.class).setup().get();
        tap(a.findViewById(R.id.btn_jump));
        assertTrue(a.isFinishing());
        next(a, MainActivity.class);
        // Runs the clock past the countdown's three counts, so a leftover tick would have started
        // a second MainActivity.
        Host.settle(3500);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // The start ad (type 1) asks for a login, and signed in opens its product over MainActivity.
    @Test
    public void splashAdOpensProductWhenSignedIn() throws Exception {
        ActivityController<SlashActivity> c = Robolectric.buildActivity(SlashActivity.class).setup();
        final SlashActivity out = c.get();
        // The ad image may not react until its data has arrived, so the tap is repeated inside the
        // wait until a toast appears.
        assertTrue(Host.waitFor(() -> {
            tap(out.findViewById(R.id.iv_ad));
            return ShadowToast.getTextOfLatestToast() != null;
        }));
        assertEquals("请登录后再操作", ShadowToast.getTextOfLatestToast());
        c.destroy();

        Signed.in();
        c = Robolectric.buildActivity(SlashActivity.class).setup();
        final SlashActivity in = c.get();
        final List<Intent> started = new ArrayList<>();
        assertTrue(Host.waitFor(() -> {
            tap(in.findViewById(R.id.iv_ad));
            // Collects every intent the tap started, in order, because the ad opens two screens.
            for (Intent i; (i = shadowOf(in).getNextStartedActivity()) != null; ) {
                started.add(i);
            }
            return in.isFinishing();
        }));
        // Order matters: the detail screen for goods 107 comes first and MainActivity second.
        assertEquals(CommodityDetailActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals(107, started.get(0).getIntExtra("goods_id", 0));
        assertEquals(MainActivity.class.getName(), started.get(1).getComponent().getClassName());
        c.destroy();
    }

    // Tabs, badge from cartCount, pop-up coupons, and the enter-cart/logout/refresh broadcasts.
    @Test
    public void mainTabsBadgeCouponsAndBroadcasts() throws Exception {
        LoginInfoModel m = Signed.in();
        // Two goods are put in the cart on the server before MainActivity is built, so the badge
        // should read 2 from cartCount at launch.
        add(m.member_id, 101);
        add(m.member_id, 102);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        final BadgeView badge = find(a.getWindow().getDecorView(), BadgeView.class);
        assertTrue(Host.waitFor(() -> badge.getVisibility() == View.VISIBLE && "2".equals(badge.getText().toString())));
        // The coupon dialog depends on its own server reply, so it is awaited separately from the
        // badge.
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CuponDialog));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        List<String> t = Host.texts(d.getWindow().getDecorView());
        assertTrue(t.toString(), t.contains("新人无门槛券") && t.contains("新人满减券"));
        d.findViewById(R.id.iv_close).performClick();
        assertFalse(d.isShowing());

        ViewPager vp = a.findViewById(R.id.viewpager);
        // tabs and pos are paired by index: each tap must select that pager page, and the sequence
        // ends back on home, page 0.
        int[] tabs = {R.id.rl_tab02, R.id.rl_tab03, R.id.rl_tab04, R.id.rl_tab01};
        int[] pos = {1, 2, 3, 0};
        for (int i = 0; i < tabs.length; i++) {
            tap(a.findViewById(tabs[i]));
            assertTrue(Host.quiet());
            assertTabs(a, pos[i]);
        }
        // Sent from the activity itself; the cart tab is page 2.
        a.sendBroadcast(new Intent("action_enter_cart"));
        assertTrue(Host.quiet());
        assertTabs(a, 2);
        a.sendBroadcast(new Intent("action_main_logout"));
        Host.settle(50);
        assertTabs(a, 0);
        // The third item is added on the server only; the badge reaches 3 only after the refresh
        // broadcast makes the screen ask cartCount again.
        add(m.member_id, 103);
        a.sendBroadcast(new Intent("action_cartcount_refresh"));
        assertTrue(Host.waitFor(() -> "3".equals(badge.getText().toString())));
    }

    /**
     * Checks the pager page and that only the matching label is enabled; labels run in tab order,
     * so page i pairs with tv_tab0 followed by i+1, e.g. page 2 with tv_tab03.
     */
    static void assertTabs(MainActivity a, int selected) {
        assertEquals(selected, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
        int[] labels = {R.id.tv_tab01, R.id.tv_tab02, R.id.tv_tab03, R.id.tv_tab04};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(i == selected, a.findViewById(labels[i]).isEnabled());
        }
    }

    // Rule: signed out, the dishes and cart tabs ask for a login and home stays; mine opens.
    @Test
    public void tabsNeedLoginForDishesAndCart() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Host.quiet());
        tap(a.findViewById(R.id.rl_tab02));
        assertEquals("请登录后再操作", ShadowToast.getTextOfLatestToast());
        assertTabs(a, 0);
        // Reset so the second assertion cannot pass on the first tab's toast.
        ShadowToast.reset();
        tap(a.findViewById(R.id.rl_tab03));
        assertEquals("请登录后再操作", ShadowToast.getTextOfLatestToast());
        assertTabs(a, 0);
        // The mine tab needs no login and opens page 3.
        tap(a.findViewById(R.id.rl_tab04));
        assertTabs(a, 3);
    }

    // Banner, categories, spike and special goods, detail, and add-to-cart flying to the badge.
    @Test
    public void homeSectionsOpenAndAddToCart() throws Exception {
        LoginInfoModel m = Signed.in();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The banner's first child is its ViewPager, whose adapter reveals when the banner data
        // has loaded.
        final ViewPager banner = (ViewPager) ((ViewGroup) a.findViewById(R.id.banner)).getChildAt(0);
        final GridView grid = a.findViewById(R.id.gridview);
        final RecyclerView spike = a.findViewById(R.id.recylerview01);
        final RecyclerView special = a.findViewById(R.id.recylerview02);
        // Waits until every section's data has arrived: 3 banners, 4 categories, 4 spike goods and
        // 6 special goods.
        assertTrue(Host.waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 3
                && grid.getCount() == 4 && spike.getAdapter().getItemCount() == 4
                && special.getAdapter().getItemCount() == 6));
        // A short settle lets the grid lay out its children before their texts are read.
        Host.settle(50);
        assertTrue(Host.texts(grid).containsAll(java.util.Arrays.asList("新鲜水果", "时令蔬菜", "肉禽蛋品", "水产粮油")));

        // Jumps to banner page 1 without animation; Host.shown then picks the page view on screen,
        // and clicking it opens the VIP rule page.
        banner.setCurrentItem(1, false);
        Host.settle(50);
        Host.shown(banner).performClick();
        Intent web = next(a, WebActivity.class);
        assertEquals("开通VIP 满19元免配送费", web.getStringExtra("titlekey"));
        assertTrue(web.getStringExtra("urlkey").endsWith("/api.php/v1/vipRule"));

        // The first category opens search with its category ids passed in goods_cate.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("21,22,23", next(a, SearchActivity.class).getStringExtra("goods_cate"));

        View row = spike.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("水蜜桃", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        row.findViewById(R.id.rl_click).performClick();
        assertEquals(103, next(a, CommodityDetailActivity.class).getIntExtra("goods_id", 0));

        final BadgeView badge = find(a.getWindow().getDecorView(), BadgeView.class);
        View first = special.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("阿克苏苹果", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        first.findViewById(R.id.tv_add1).performClick();
        // Polls the server every 20 ms, up to 500 times (about 10 s), until the add lands;
        // sleeping does not run the main looper.
        for (int i = 0; i < 500 && cartCount(m.member_id) == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(1, cartCount(m.member_id));
        // The main looper has not run since the click, so the badge has not been updated yet even
        // though the server already counts 1.
        assertTrue(badge.getVisibility() != View.VISIBLE);
        // Advancing 700 ms of main-looper time lets the fly-to-badge animation run, after which
        // the badge should show 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertTrue(Host.waitFor(() -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString())));
    }
}
