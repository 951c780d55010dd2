/*
 * Robolectric tests for payment, the success screen and the order list. Payment calls are counted
 * from ShadowLog lines tagged "Request" that mention the pay endpoints. payBy() waits for that
 * count to rise after a pay tap. Order-list tests read each status tab's fragment by its pager tag
 * and lay out its RecyclerView. Server helpers set an order's paid and shipped states, and ShopApi
 * reads back stored status and pay type.
 */
package com.priverel.youxianwang.order;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.Signed;
import com.priverel.youxianwang.activity.OrderActivity;
import com.priverel.youxianwang.activity.OrderDetailActivity;
import com.priverel.youxianwang.activity.PayActivity;
import com.priverel.youxianwang.activity.PaySuccessActivity;
import com.priverel.youxianwang.dialog.PayBackDialog;
import com.priverel.youxianwang.host.Host;
import com.priverel.youxianwang.model.LoginInfoModel;
import com.priverel.youxianwang.retrofit.ApiInterface;
import com.priverel.youxianwang.utils.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayOrderTest {

    private ShopServer server;
    private LoginInfoModel m;
    /**
     * Application whose shadow holds permissions, broadcasts and started activities across all
     * screens in a test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        m = Signed.in();
        // isVip is a static field, so its value would survive from one test to the next. Resetting
        // it makes each test start as a non-VIP payment.
        PayActivity.isVip = false;
    }

    /**
     * isvipkey is added only for VIP payments; otherwise the intent carries no such extra.
     */
    private PayActivity pay(String amount, String no, boolean vip) {
        Intent i = new Intent(app, PayActivity.class).putExtra("amountkey", amount).putExtra("order_onkey", no);
        if (vip) {
            i.putExtra("isvipkey", true);
        }
        return Robolectric.buildActivity(PayActivity.class, i).setup().get();
    }

    /**
     * Counts logged requests whose message names either pay endpoint. A shop order and a VIP
     * purchase are both counted.
     */
    private static int payCalls() {
        int n = 0;
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("Request")) {
            n += l.msg.contains("/payOrder") || l.msg.contains("/payVip") ? 1 : 0;
        }
        return n;
    }

    private static void payBy(PayActivity a, int method) throws Exception {
        Host.tap(a.findViewById(method));
        // The count is read after the method tap so the wait only succeeds on a pay call started
        // by the pay button.
        final int before = payCalls();
        Host.tap(a.findViewById(R.id.btn_pay));
        assertTrue(Host.waitFor(() -> payCalls() > before));
    }

    // Amount, permissions asked, Alipay answers unpaid, WeChat sent to payOrder, back dialog.
    @Test
    public void payOrder() throws Exception {
        String no = ShopApi.order(m.member_id);
        final PayActivity a = pay("¥20.80", no, false);
        assertEquals("¥20.80", ((TextView) a.findViewById(R.id.tv_amount)).getText().toString());
        // Without granted permissions, the first pay tap must request phone-state and storage
        // permissions and show one toast.
        Host.tap(a.findViewById(R.id.tv_alipay));
        Host.tap(a.findViewById(R.id.btn_pay));
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions));
        assertEquals(1, ShadowToast.shownToastCount());
        // Discards anything started so far, so the later assertNull sees only starts caused by the
        // Alipay payment.
        shadowOf(a).getNextStartedActivity();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        payBy(a, R.id.tv_alipay);
        assertTrue(a.findViewById(R.id.tv_alipay).isSelected());
        // A second toast must appear while the screen stays open, nothing is started, and the
        // order stays at status 1.
        assertTrue(Host.waitFor(() -> ShadowToast.shownToastCount() == 2));
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(1, ShopApi.find(m.member_id, no).status);

        // Choosing WeChat must deselect Alipay, so only one method is selected at a time.
        payBy(a, R.id.tv_wechat);
        assertTrue(a.findViewById(R.id.tv_wechat).isSelected());
        assertFalse(a.findViewById(R.id.tv_alipay).isSelected());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof PayBackDialog && d.isShowing());
        d.findViewById(R.id.btn_cancel).performClick();
        assertFalse(d.isShowing() || a.isFinishing());
        // The back button must show the same dialog instance, since confirm is clicked on d.
        a.findViewById(R.id.iv_back).performClick();
        d.findViewById(R.id.btn_confirm).performClick();
        assertTrue(a.isFinishing());
        // Once the order is marked paid, its pay type must be the last method chosen.
        server.markPaid(no);
        assertEquals("wechat", ShopApi.find(m.member_id, no).pay_type);
    }

    // Rule: a VIP order pays through payVip, a later shop order through payOrder again; pay needs a chosen method.
    @Test
    public void vipThenOrderPayments() throws Exception {
        // Permissions are granted up front so every pay tap goes straight to a pay call.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String vipNo = ShopApi.data(ShopApi.api(ApiInterface.vipOrder.class).post(m.member_id, "10"));
        payBy(pay("¥10", vipNo, true), R.id.tv_alipay);
        assertTrue(Host.waitFor(() -> ShadowToast.shownToastCount() == 1));
        String no = ShopApi.order(m.member_id);
        payBy(pay("¥20.80", no, false), R.id.tv_wechat);
        server.markPaid(no);
        assertEquals("wechat", ShopApi.find(m.member_id, no).pay_type);
        // A fresh pay screen with no method selected must refuse with a toast and send nothing.
        Host.tap(pay("¥20.80", ShopApi.order(m.member_id), false).findViewById(R.id.btn_pay));
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.quiet());
    }

    // The success screen for a shop order and for a VIP purchase.
    @Test
    public void paySuccess() throws Exception {
        Activity s = Robolectric.buildActivity(PaySuccessActivity.class).setup().get();
        assertEquals(app.getString(R.string.submit_success), ((TextView) s.findViewById(R.id.tv_02)).getText().toString());
        // Opening the success screen broadcasts an order refresh. Tapping tv_01 broadcasts the
        // second action and closes the screen.
        assertEquals("action_order_refresh", shadowOf(app).getBroadcastIntents().get(0).getAction());
        Host.tap(s.findViewById(R.id.tv_01));
        assertEquals("action_main_logout", shadowOf(app).getBroadcastIntents().get(1).getAction());
        assertTrue(s.isFinishing());
        // Building a VIP pay screen first is what makes the next success screen show the VIP text
        // and store vip_key 1.
        pay("¥10", "V1", true);
        s = Robolectric.buildActivity(PaySuccessActivity.class).setup().get();
        assertEquals(app.getString(R.string.vip_success), ((TextView) s.findViewById(R.id.tv_02)).getText().toString());
        assertEquals(1, new SharedPreferencesHelper(app).getSharedPreference("vip_key", 0));
    }

    private static RecyclerView list(OrderActivity a, int tab) {
        // Finds the tab's fragment by the "android:switcher:<pager id>:<position>" tag. The view
        // is laid out again on every call so the adapter's rows are bound.
        View v = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab).getView();
        RecyclerView rv = v.findViewById(R.id.xrecylerview);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1200);
        return rv;
    }

    private static View row(OrderActivity a, int tab, int count) throws Exception {
        assertTrue(Host.waitFor(() -> list(a, tab).getAdapter().getItemCount() == count));
        // Returns the first laid-out row once the tab holds count items, or null when count is 0.
        return list(a, tab).getChildAt(0);
    }

    // Status tabs, pay, cancel, confirm receipt and detail.
    @Test
    public void orders() throws Exception {
        // Three orders: one left unpaid, one paid, and one paid and shipped.
        String unpaid = ShopApi.order(m.member_id), paid = ShopApi.order(m.member_id), sent = ShopApi.order(m.member_id);
        server.markPaid(paid);
        server.markPaid(sent);
        server.markShipped(sent);
        // Status 1 must open the pager on tab 1.
        Intent i = new Intent(app, OrderActivity.class).putExtra("statuskey", 1);
        OrderActivity a = Robolectric.buildActivity(OrderActivity.class, i).setup().get();
        assertEquals(1, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(a.findViewById(R.id.iv_02).isShown());
        // Tab 0 holds all three orders, and tab 2 holds only the paid one, with both buttons
        // hidden.
        row(a, 0, 3);
        View r = row(a, 2, 1);
        assertFalse(r.findViewById(R.id.btn_01).isShown() || r.findViewById(R.id.btn_02).isShown());
        r.findViewById(R.id.ll_click).performClick();
        Activity d = Robolectric.buildActivity(OrderDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals(paid, ((TextView) d.findViewById(R.id.tv_ordernum)).getText().toString());
        // The detail screen shows item count, total and pay type for the paid order.
        assertEquals("[共1件商品, ¥20.80, 支付宝支付]", Arrays.asList(((TextView) d.findViewById(R.id.tv_totalnum)).getText().toString(),
                ((TextView) d.findViewById(R.id.tv_totalamount)).getText().toString(),
                ((TextView) d.findViewById(R.id.tv_paytype)).getText().toString()).toString());
        r = row(a, 1, 1);
        assertEquals("待付款", ((TextView) r.findViewById(R.id.tv_status)).getText().toString());
        assertEquals("去支付", ((TextView) r.findViewById(R.id.btn_01)).getText().toString());
        r.findViewById(R.id.btn_01).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), next.getComponent().getClassName());
        // Tapping pay on the unpaid row hands PayActivity its amount and order number.
        assertEquals("¥20.80 " + unpaid, next.getStringExtra("amountkey") + " " + next.getStringExtra("order_onkey"));

        Host.tap(a.findViewById(R.id.tab_04));
        assertTrue(a.findViewById(R.id.iv_04).isShown());
        r = row(a, 3, 1);
        assertEquals("确认收货", ((TextView) r.findViewById(R.id.btn_01)).getText().toString());
        assertFalse(r.findViewById(R.id.btn_02).isShown());
        // Confirming receipt must empty the shipped tab and set the order to status 4.
        r.findViewById(R.id.btn_01).performClick();
        row(a, 3, 0);
        assertEquals(4, ShopApi.find(m.member_id, sent).status);

        Host.tap(a.findViewById(R.id.tab_02));
        r = row(a, 1, 1);
        // The second button on the unpaid row must empty tab 1 and set status 5.
        r.findViewById(R.id.btn_02).performClick();
        row(a, 1, 0);
        assertEquals(5, ShopApi.find(m.member_id, unpaid).status);
    }

    // Rule: scrolling to the end of a full page loads the next page below it; lists closed before their reply let it go.
    @Test
    public void ordersPaging() throws Exception {
        // 12 orders: the first page shows 10, and scrolling to the end must load the last 2 below
        // them.
        for (int n = 0; n < 12; n++) {
            ShopApi.order(m.member_id);
        }
        Intent i = new Intent(app, OrderActivity.class).putExtra("statuskey", 1);
        OrderActivity a = Robolectric.buildActivity(OrderActivity.class, i).setup().get();
        row(a, 1, 10);
        list(a, 1).scrollBy(0, 100000);
        row(a, 1, 12);
        // Holding the server's lock keeps its reply back until the second list screen has paused,
        // stopped and been destroyed. The reply then arrives for a closed list, and Host.quiet
        // must still hold.
        synchronized (server) { // the server answers once the list has closed
            Robolectric.buildActivity(OrderActivity.class, i).setup().pause().stop().destroy();
        }
        assertTrue(Host.quiet());
    }
}
