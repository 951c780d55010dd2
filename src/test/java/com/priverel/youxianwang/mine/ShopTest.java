/*
 * Robolectric tests for the notice, VIP, cut-freight, favourites and web screens, each driven
 * against orders, collections and payments made through the server API for a freshly signed-in
 * member. The list screens are checked for paging: the first load shows 10 rows, and scrolling
 * past the end must fetch the eleventh, also after a refused load-more. Each RecyclerView is
 * passed through layout(...) at a given height before its children are read or scrolled.
 */
package com.priverel.youxianwang.mine;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.Signed;
import com.priverel.youxianwang.activity.*;
import com.priverel.youxianwang.host.Host;
import com.priverel.youxianwang.model.LoginInfoModel;
import com.priverel.youxianwang.retrofit.ApiInterface;
import com.priverel.youxianwang.utils.SharedPreferencesHelper;
import com.paradoxie.shopanimlibrary.BadgeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import shopserver.ShopServer;

import static com.priverel.youxianwang.mine.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /**
     * Used by vip() to mark an order as paid directly on the server.
     */
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
    }

    // Unread counts and times per type, the paged list of one type, counts after reading.
    @Test
    public void notices() throws Exception {
        LoginInfoModel m = Signed.in();
        // The first order's number must end up at position 10, the only row on the second page, so
        // the list shows the newest notices first.
        String first = order(m, 0f);
        for (int i = 0; i < 10; i++) {
            order(m, 0f);
        }
        ActivityController<NoticeActivity> c = Robolectric.buildActivity(NoticeActivity.class).setup();
        final View v = c.get().getWindow().getDecorView();
        // Counts are kept per notice type: the 11 orders give 11 on type 02, and type 01 must read
        // 1.
        assertTrue(Host.waitFor(() -> "1".equals(text(v, R.id.tv_num01)) && "11".equals(text(v, R.id.tv_num02))));
        // The time of the latest notice must be formatted as yyyy-MM-dd HH:mm:ss.
        assertTrue(text(v, R.id.tv_time02).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        tap(v, R.id.rl_click02);
        NoticeListActivity l = open(NoticeListActivity.class, next(NoticeListActivity.class));
        assertEquals("订单消息", text(l.getWindow().getDecorView(), R.id.tv_center));
        final RecyclerView rv = l.findViewById(R.id.xrecylerview);
        assertTrue(Host.waitFor(() -> rv.getAdapter().getItemCount() == 10));
        layout(rv, 600);
        // Scrolling 5000 px down from a list laid out at 600 px reaches its end and must load page
        // two, which holds the eleventh row.
        rv.scrollBy(0, 5000);
        assertTrue(Host.waitFor(() -> rv.getAdapter().getItemCount() == 11));
        layout(rv, 600);
        rv.scrollToPosition(10);
        layout(rv, 600);
        assertTrue(text(rv.findViewHolderForAdapterPosition(10).itemView, R.id.tv_content).contains(first));

        c.pause().resume();
        // After the order list has been opened, its count must hide on resume while the type 01
        // count stays visible.
        assertTrue(Host.waitFor(() -> v.findViewById(R.id.tv_num02).getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, v.findViewById(R.id.tv_num01).getVisibility());
    }

    // VIP info, rights, buying an option, the paid VIP state, rule page, cut-freight list.
    @Test
    public void vip() throws Exception {
        LoginInfoModel m = Signed.in();
        String order = order(m, 5f);
        NewVipActivity a = open(NewVipActivity.class, null);
        final GridView grid = a.findViewById(R.id.gridview);
        final RecyclerView buy = a.findViewById(R.id.recylerview);
        // Waits for the four grid entries, the purchase list's adapter and the not-yet-VIP button
        // text, all together.
        assertTrue(Host.waitFor(() -> grid.getAdapter().getCount() == 4 && buy.getAdapter() != null
                && "立即开通VIP会员".equals(text(grid.getRootView(), R.id.btn_confirm))));
        assertTrue(Host.texts(grid.getRootView()).containsAll(Arrays.asList("优鲜VIP会员", "免配送费", "专属客服")));
        // rl_hide stays gone for a member who is not yet VIP.
        assertEquals(View.GONE, a.findViewById(R.id.rl_hide).getVisibility());
        layout(buy, 1920);
        assertEquals(4, buy.getChildCount());
        // The first option is selected by default; tapping the third must move the single
        // selection to it.
        assertTrue(buy.getChildAt(0).isSelected());
        tap(buy.getChildAt(2));
        layout(buy, 1920);
        assertTrue(buy.getChildAt(2).isSelected() && !buy.getChildAt(0).isSelected());
        tap(a.findViewById(R.id.btn_confirm));
        assertTrue(Host.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
        Intent pay = next(PayActivity.class);
        // The third option must arrive with the amount "¥45" and the VIP flag set. Its order
        // number is kept so that order can be marked paid.
        assertEquals("¥45", pay.getStringExtra("amountkey"));
        assertTrue(pay.getBooleanExtra("isvipkey", false));
        String no = pay.getStringExtra("order_onkey");

        // The payment is made only on the server side; the VIP screen is then opened again to read
        // the new state.
        server.markPaid(no);
        final View b = open(NewVipActivity.class, null).getWindow().getDecorView();
        assertTrue(Host.waitFor(() -> "立即续费".equals(text(b, R.id.btn_confirm))));
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MONTH, 6);
        // Validity runs six months from today, formatted as yyyy-MM-dd.
        assertEquals("有效期至 " + new SimpleDateFormat("yyyy-MM-dd").format(end.getTime()), text(b, R.id.tv_validityperiod));
        assertEquals(no, text(b, R.id.tv_nick));
        // Must read 5.00元, matching the -¥5.00 row on the cut-freight list checked below.
        assertEquals("5.00元", text(b, R.id.tv_amount));
        tap(b, R.id.tv_10);
        Intent rule = next(WebActivity.class);
        assertTrue(rule.getStringExtra("urlkey").endsWith("/api.php/v1/vipRule"));
        assertEquals("优鲜VIP会员规则", rule.getStringExtra("titlekey"));

        tap(b, R.id.tv_detail);
        final RecyclerView rv = open(CutFreightActivity.class, next(CutFreightActivity.class)).findViewById(R.id.xrecylerview);
        assertTrue(Host.waitFor(() -> rv.getAdapter().getItemCount() == 1));
        layout(rv, 1920);
        View row = rv.getChildAt(0);
        // One row per order whose freight was cut: the amount as a negative yuan value, the rule
        // title and the order number.
        assertEquals(Arrays.asList("-¥5.00", "满39减运费", "订单号：" + order),
                Arrays.asList(text(row, R.id.tv_amount), text(row, R.id.tv_title), text(row, R.id.tv_orderno)));
    }

    /** A load-more that the server refuses (signed out), then one signed in again. */
    private static void failedLoadMoreThenAgain(RecyclerView rv, LoginInfoModel m) throws Exception {
        // Works on the same preferences file the screen reads, so writing 0 here affects the
        // list's next request.
        SharedPreferencesHelper sp = new SharedPreferencesHelper(rv.getContext());
        sp.put("userid_key", 0);
        layout(rv, 600);
        rv.scrollBy(0, 5000);
        assertTrue(Host.quiet());
        sp.put("userid_key", m.member_id);
        // Moves away from the end and back so the end is reached again and the load-more can fire
        // once more.
        rv.scrollBy(0, -100);
        rv.scrollBy(0, 5000);
    }

    // Rule: a failed load-more of the cut-freight list asks for the same page again.
    @Test
    public void cutFreightPaging() throws Exception {
        LoginInfoModel m = Signed.in();
        for (int n = 0; n < 11; n++) {
            order(m, 5f);
        }
        final RecyclerView rv = open(CutFreightActivity.class, null).findViewById(R.id.xrecylerview);
        // Waits for the first page of 10; the eleventh row can arrive only through the repeated
        // load-more.
        assertTrue(Host.waitFor(() -> rv.getAdapter().getItemCount() == 10));
        failedLoadMoreThenAgain(rv, m);
        assertTrue(Host.waitFor(() -> rv.getAdapter().getItemCount() == 11));
    }

    // Collected goods in pages (a failed load-more asks again), add to cart with the badges, detail, back to the cart tab.
    @Test
    public void commonlyUsed() throws Exception {
        LoginInfoModel m = Signed.in();
        // Eleven collected goods fill a first page of 10 and leave one for page two.
        for (int id : new int[]{101, 102, 103, 104, 105, 106, 107, 201, 202, 203, 204}) {
            api(ApiInterface.collectGoods.class).get(m.member_id, id).execute();
        }
        // MainActivity is opened first so that its cart badge can be checked when an item is added
        // on the other screen.
        final MainActivity main = open(MainActivity.class, null);
        CommonlyUsedActivity a = open(CommonlyUsedActivity.class, null);
        final RecyclerView rv = a.findViewById(R.id.xrecylerview);
        assertTrue(Host.waitFor(() -> rv.getAdapter().getItemCount() == 10));
        failedLoadMoreThenAgain(rv, m);
        assertTrue(Host.waitFor(() -> rv.getAdapter().getItemCount() == 11));
        rv.scrollToPosition(0);
        layout(rv, 600);
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        // Row 0 holds goods 204, the last one collected, as the detail intent checked below
        // confirms.
        assertEquals("黄心土豆 ¥4.50", text(row, R.id.tv_title) + " " + text(row, R.id.tv_price));

        tap(row, R.id.iv_add01);
        // Runs one second of main-looper time so that delayed UI work after the tap has finished
        // before the badge is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1", badge(a.findViewById(R.id.v1)));
        // MainActivity's badge changes from another screen, so it is polled; the server's cart
        // count must also be 1.
        assertTrue(Host.waitFor(() -> "1".equals(badge(main.findViewById(R.id.v1)))));
        assertEquals(1, (int) api(ApiInterface.cartCount.class).get(m.member_id).execute().body().getData());

        tap(row, R.id.rl_click);
        assertEquals(204, next(CommodityDetailActivity.class).getIntExtra("goods_id", 0));
        // The cart icon must finish this screen, and tv_tab03 on MainActivity must then be
        // enabled.
        tap(a.findViewById(R.id.iv_shopping));
        assertTrue(a.isFinishing());
        assertTrue(main.findViewById(R.id.tv_tab03).isEnabled());
    }

    private static String badge(View anchor) {
        // Looks for the badge among the anchor's siblings and returns the text of the first
        // visible BadgeView, or null if none is shown.
        ViewGroup parent = (ViewGroup) anchor.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            if (v instanceof BadgeView && v.getVisibility() == View.VISIBLE) {
                return ((BadgeView) v).getText().toString();
            }
        }
        return null;
    }

    // The title and page come from the caller's extras; links stay in the page.
    @Test
    public void web() {
        String url = "http://app.shop-host.example/api.php/v1/getGYWM";
        WebActivity a = open(WebActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("urlkey", url).putExtra("titlekey", "关于我们"));
        assertEquals("关于我们", text(a.getWindow().getDecorView(), R.id.tv_center));
        WebView web = a.findViewById(R.id.webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // JavaScript must be on, and a link inside the page must stay in the same WebView:
        // shouldOverrideUrlLoading returns true and the link becomes the last loaded URL.
        assertTrue(web.getSettings().getJavaScriptEnabled());
        String link = "http://app.shop-host.example/api.php/v1/getYHXY";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
    }
}
