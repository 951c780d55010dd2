/*
 * Robolectric tests for the order-confirmation screen. setUp signs in a member and seeds one
 * default address. open() builds the screen from a cart made by ShopApi.cart and waits until the
 * address text is filled in. Helpers pick a delivery time, pick a coupon on MyCouponActivity and
 * submit. Each test then checks the shown totals, what the next screen receives, and the order the
 * server stored, looked up by the number passed to PayActivity.
 */
package com.priverel.youxianwang.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.Signed;
import com.priverel.youxianwang.activity.ConfirmOrderActivity;
import com.priverel.youxianwang.activity.MyCouponActivity;
import com.priverel.youxianwang.activity.PayActivity;
import com.priverel.youxianwang.activity.SelectAddressActivity;
import com.priverel.youxianwang.dialog.SelectTimeDialog;
import com.priverel.youxianwang.host.Host;
import com.priverel.youxianwang.model.CommodityModel;
import com.priverel.youxianwang.model.CouponModel;
import com.priverel.youxianwang.model.CutFreightModel;
import com.priverel.youxianwang.model.LoginInfoModel;
import com.priverel.youxianwang.model.OrderModel;
import com.priverel.youxianwang.retrofit.ApiInterface;
import com.priverel.youxianwang.utils.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfirmOrderTest {

    private LoginInfoModel m;

    @Before
    public void setUp() throws Exception {
        Host.server();
        m = Signed.in();
        // The seeded address carries flag 1, which is why confirmOrder expects it to be shown
        // before anything is chosen.
        ShopApi.address(m.member_id, "张三", "建国路1号", 1);
    }

    /**
     * Goods ids are passed as given, so repeats count as quantity: open(102, 102, 205) later shows
     * goods 102 with count 2.
     */
    private ConfirmOrderActivity open(int... goods) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class);
        i.putExtra("listkey", ShopApi.cart(m.member_id, goods));
        final ConfirmOrderActivity a = Robolectric.buildActivity(ConfirmOrderActivity.class, i).setup().get();
        assertTrue(Host.waitFor(() -> text(a, R.id.tv_address).length() > 0));
        return a;
    }

    /**
     * Builds the list's position-0 view fresh from the adapter with no convertView. Each call
     * therefore reflects the adapter's current data, not a view already on screen.
     */
    private static View head(Activity a) {
        ListView lv = a.findViewById(R.id.listview);
        return lv.getAdapter().getView(0, null, lv);
    }

    private static String text(Activity a, int id) {
        View v = a.findViewById(id);
        // Ids outside the activity layout are looked up in the list header instead.
        return ((TextView) (v != null ? v : head(a).findViewById(id))).getText().toString();
    }

    private static void pickTime(ConfirmOrderActivity a) throws Exception {
        final View row = head(a).findViewById(R.id.rl_click01);
        // The click is repeated inside the wait until the latest dialog is a SelectTimeDialog that
        // is showing.
        assertTrue(Host.waitFor(() -> {
            row.performClick();
            return ShadowDialog.getLatestDialog() instanceof SelectTimeDialog && ShadowDialog.getLatestDialog().isShowing();
        }));
        Dialog d = ShadowDialog.getLatestDialog();
        // Lets the dialog's list fill its children so getChildAt(0) is not null.
        ShadowLooper.idleMainLooper();
        ListView lv = d.findViewById(R.id.listview);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        assertFalse(d.isShowing());
        assertEquals("09:00-11:00", text(a, R.id.tv_time));
    }

    /**
     * Submitting must finish the screen and start PayActivity. That activity must receive the same
     * amount text shown here, and its order number is returned for server lookups.
     */
    private static String submit(final ConfirmOrderActivity a) throws Exception {
        Host.tap(a.findViewById(R.id.tv_payment));
        assertTrue(Host.waitFor(() -> a.isFinishing()));
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(text(a, R.id.tv_amount), pay.getStringExtra("amountkey"));
        return pay.getStringExtra("order_onkey");
    }

    /**
     * The coupon screen must list two coupons. The one at position 1 is shown as unusable and a
     * tap on it must leave the screen open. Tapping row closes the screen, and its result is
     * forwarded to the order screen.
     */
    private static void pickCoupon(ConfirmOrderActivity a, int row) throws Exception {
        Host.tap(head(a).findViewById(R.id.rl_click02));
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MyCouponActivity.class.getName(), req.intent.getComponent().getClassName());
        final MyCouponActivity c = Robolectric.buildActivity(MyCouponActivity.class, req.intent).setup().get();
        final RecyclerView rv = c.findViewById(R.id.xrecylerview);
        assertTrue(Host.waitFor(() -> rv.getAdapter().getItemCount() == 2));
        // Layout is needed before findViewHolderForAdapterPosition can return holders.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        View limited = rv.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("不可使用", ((TextView) limited.findViewById(R.id.tv_state)).getText().toString());
        limited.performClick();
        assertFalse(c.isFinishing());
        rv.findViewHolderForAdapterPosition(row).itemView.performClick();
        assertTrue(c.isFinishing());
        shadowOf(a).receiveResult(req.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
    }

    // Default address, no-time toast, choose address, delivery time, submit opens PayActivity.
    @Test
    public void confirmOrder() throws Exception {
        // A second, non-default address. It appears as the second row on the address-picking
        // screen.
        ShopApi.address(m.member_id, "李四", "望京路2号", 0);
        ConfirmOrderActivity a = open(102);
        assertEquals("北京市北京市朝阳区建国路1号", text(a, R.id.tv_address));
        assertEquals("张三", text(a, R.id.tv_name));
        // Goods 102 at 15.8 plus a 5.00 delivery fee gives 20.80.
        assertEquals("¥20.80", text(a, R.id.tv_amount));
        // Paying before a delivery time is chosen must only toast.
        Host.tap(a.findViewById(R.id.tv_payment));
        assertEquals("请选择配送时间", ShadowToast.getTextOfLatestToast());

        Host.tap(head(a).findViewById(R.id.rl_click));
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SelectAddressActivity.class.getName(), req.intent.getComponent().getClassName());
        SelectAddressActivity s = Robolectric.buildActivity(SelectAddressActivity.class, req.intent).setup().get();
        final ListView lv = s.findViewById(R.id.listview);
        assertTrue(Host.waitFor(() -> lv.getChildCount() == 2));
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        assertTrue(s.isFinishing());
        // Hands the picked address back to the order screen, which has no other way to receive it
        // in this test.
        shadowOf(a).receiveResult(req.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        assertEquals("北京市北京市朝阳区望京路2号", text(a, R.id.tv_address));
        assertEquals("李四", text(a, R.id.tv_name));

        pickTime(a);
        String no = submit(a);
        List<String> sent = new ArrayList<>();
        for (Intent b : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            sent.add(b.getAction());
        }
        // Submitting must broadcast both the cart-count refresh and the enter-cart actions.
        assertTrue(sent.contains("action_cartcount_refresh") && sent.contains("action_enter_cart"));
        OrderModel o = ShopApi.find(m.member_id, no);
        assertEquals(1, o.status);
        assertEquals("李四", o.reciever);
        assertEquals("北京市北京市朝阳区望京路2号", o.address);
        // The first time slot is expected to fall on the next day, formatted with the same pattern
        // the server stores.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(c.getTime()), o.send_date);
        assertEquals("09:00-11:00", o.send_time);
    }

    // Rule: freight charged or waived by vip and threshold, shown and sent with submitOrder.
    @Test
    public void freightRules() throws Exception {
        // Vip flag, goods, shown amount, free-delivery note and freight charged. For example, 102
        // at 15.8 pays 5 in freight, while 403 at 59.90 clears the 39.00 threshold. With vip 1,
        // 101 at 19.90 clears 19.00, but 102 at 15.8 still pays.
        freight(0, 102, "¥20.80", null, 5);
        freight(0, 403, "¥59.90", "满39.00元，免配送费", 0);
        freight(1, 102, "¥20.80", "含配送费", 5);
        freight(1, 101, "¥19.90", "满19.00元，免配送费", 0);
    }

    private void freight(int vip, int goods, String amount, String note, float charged) throws Exception {
        // Written before open() so the screen reads the new vip flag when it is created.
        new SharedPreferencesHelper(RuntimeEnvironment.getApplication()).put("vip_key", vip);
        ConfirmOrderActivity a = open(goods);
        assertEquals(amount, text(a, R.id.tv_amount));
        // Delivery shows ¥5.00 when freight is charged and ¥0.00 when it is waived.
        assertEquals(charged > 0 ? "¥5.00" : "¥0.00", text(a, R.id.tv_delivery));
        if (note != null) {
            assertEquals(note, text(a, R.id.tv_free));
        }
        pickTime(a);
        String no = submit(a);
        OrderModel o = ShopApi.find(m.member_id, no);
        assertEquals(charged, o.freight_price, 0.001);
        // Drops the leading currency sign, so "¥20.80" becomes 20.8 to compare with pay_price.
        assertEquals(Float.parseFloat(amount.substring(1)), o.pay_price, 0.001);
        // Takes the cut-freight record for this order, the last one if several match. None must
        // exist when freight is charged, and the value must be "5.00" when it is waived.
        String cut = null;
        for (CutFreightModel f : ShopApi.data(ShopApi.api(ApiInterface.cutFreightList.class).get(m.member_id, 1))) {
            if (f.order_no.equals(no)) {
                cut = f.cut_freight;
            }
        }
        assertEquals(charged > 0 ? null : "5.00", cut);
    }

    // A usable coupon picked on MyCouponActivity lowers the payable; server gets coupon and goods_str.
    @Test
    public void couponAndGoods() throws Exception {
        // 2 × 15.8 + 3.9 = 35.5, plus the 5.00 fee gives 40.50. The 5 coupon then brings it to
        // 35.50.
        ConfirmOrderActivity a = open(102, 102, 205);
        assertEquals("¥40.50", text(a, R.id.tv_amount));
        pickCoupon(a, 0);
        assertEquals("-¥5.0", text(a, R.id.tv_discount));
        assertEquals("¥35.50", text(a, R.id.tv_amount));
        pickTime(a);
        String no = submit(a);
        OrderModel o = ShopApi.find(m.member_id, no);
        assertEquals(5, o.cupon_value, 0.001);
        assertEquals(35.5, o.pay_price, 0.001);
        assertEquals(2, o.goods_list.size());
        CommodityModel g = o.goods_list.get(0), h = o.goods_list.get(1);
        assertEquals("102x2@15.8 205x1@3.9", g.goods_id + "x" + g.count + "@" + g.price + " " + h.goods_id + "x" + h.count + "@" + h.price);
        // Using the coupon must leave exactly one other coupon, with a different id.
        List<CouponModel> left = ShopApi.data(ShopApi.api(ApiInterface.myCoupon.class).get(m.member_id, 1, 0));
        assertEquals(1, left.size());
        assertNotEquals(o.cupon_id, left.get(0).cupon_id);
    }

    // Rule: with no address loaded or chosen, pay asks for one and sends nothing; no goods still opens.
    @Test
    public void needsAddress() throws Exception {
        // Opening with no intent extras at all must not crash.
        Robolectric.buildActivity(ConfirmOrderActivity.class).setup();
        // The cart belongs to this member, not to m, so the address seeded in setUp does not
        // apply.
        LoginInfoModel other = Signed.in();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class);
        ConfirmOrderActivity a = Robolectric.buildActivity(ConfirmOrderActivity.class,
                i.putExtra("listkey", ShopApi.cart(other.member_id, 102))).setup().get();
        // Host.quiet must hold both when the screen opens and after the refused pay tap.
        assertTrue(Host.quiet());
        pickTime(a);
        Host.tap(a.findViewById(R.id.tv_payment));
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.quiet());
        assertFalse(a.isFinishing());
    }

    // Rule: an order takes one coupon, so picking again replaces the discount instead of adding to it.
    @Test
    public void repickedCouponCountsOnce() throws Exception {
        ConfirmOrderActivity a = open(102);
        pickCoupon(a, 0);
        // Picking the same coupon twice must give 20.80 − 5 = 15.80, not 10.80.
        pickCoupon(a, 0);
        assertEquals("¥15.80", text(a, R.id.tv_amount));
    }
}
