/*
 * Robolectric tests of the cart tab, checking each screen change against the server cart read back
 * through Ui.cart. setUp signs a member in, puts goods into the server cart, opens the main screen
 * on the third tab and waits until the list and first total have loaded, so each test starts from
 * the same two goods rows. Rows are addressed by adapter position, where position 0 is the header
 * label. Two tests hold the Host.server() lock while acting and then need Host.quiet() to report
 * that pending work has settled.
 */
package com.priverel.youxianwang.shopping;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.host.Host;
import com.priverel.youxianwang.Signed;
import com.priverel.youxianwang.activity.ConfirmOrderActivity;
import com.priverel.youxianwang.activity.MainActivity;
import com.priverel.youxianwang.dialog.DeleteDialog;
import com.priverel.youxianwang.fragment.ShoppingCartFragment;
import com.priverel.youxianwang.model.CommodityModel;
import com.priverel.youxianwang.retrofit.OkHttpClientFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CartTest {

    private int member;
    private MainActivity main;
    private View cart;
    private RecyclerView rv;
    private View all;

    @Before
    public void setUp() throws Exception {
        Ui.start();
        member = Signed.in().member_id;
        // Goods 101 is given twice, which the tests expect to show as a count of 2.
        Ui.add(member, 101, 101, 205);
        main = Ui.main();
        Host.tap(main.findViewById(R.id.rl_tab03));
        cart = Ui.frag(main.getSupportFragmentManager(), ShoppingCartFragment.class).getView();
        rv = cart.findViewById(R.id.recylerview);
        // The select-all check sits in the cart view's second child, outside the list.
        all = ((ViewGroup) cart).getChildAt(1).findViewById(R.id.tv_check);
        // Loading is asynchronous; ¥43.70 is 2 × ¥19.90 for goods 101 plus ¥3.90 for the second
        // row.
        Ui.until(() -> Ui.row(rv, 2) != null && "¥43.70".equals(Ui.text(cart, R.id.tv_amount)));
    }

    private void tap(int position, int id) {
        Host.tap(Ui.row(rv, position).findViewById(id));
    }

    // Cart list with header label, +/-, delete through DeleteDialog, total, checkout.
    @Test
    public void cart() throws Exception {
        assertEquals("满39.00元，免配送费", Ui.text(Ui.row(rv, 0), R.id.tv_label));
        assertEquals("阿克苏苹果", Ui.text(Ui.row(rv, 1), R.id.tv_title));
        assertEquals("¥19.90", Ui.text(Ui.row(rv, 1), R.id.tv_price));
        assertEquals("2", Ui.text(Ui.row(rv, 1), R.id.tv_count));
        assertEquals("胡萝卜", Ui.text(Ui.row(rv, 2), R.id.tv_title));
        assertTrue(all.isSelected());
        assertTrue(Ui.row(rv, 2).findViewById(R.id.tv_check).isSelected());

        tap(1, R.id.iv_add);
        Ui.until(() -> "3".equals(Ui.text(Ui.row(rv, 1), R.id.tv_count)));
        // 3 × ¥19.90 + ¥3.90 = ¥63.60, and the amount is already updated once the count shows 3.
        assertEquals("¥63.60", Ui.text(cart, R.id.tv_amount));
        assertEquals(Integer.valueOf(3), Ui.cart(member).get(101));
        tap(1, R.id.iv_reduce);
        Ui.until(() -> "2".equals(Ui.text(Ui.row(rv, 1), R.id.tv_count)));
        assertEquals("¥43.70", Ui.text(cart, R.id.tv_amount));
        assertEquals(Integer.valueOf(2), Ui.cart(member).get(101));

        // Delete first shows a DeleteDialog; the row is removed after its confirm button is
        // tapped.
        tap(2, R.id.iv_delete);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DeleteDialog && dialog.isShowing());
        Host.tap(dialog.findViewById(R.id.btn_confirm));
        // Two items are left, the header and the apple row, totalling 2 × ¥19.90 = ¥39.80.
        Ui.until(() -> rv.getAdapter().getItemCount() == 2);
        assertFalse(dialog.isShowing());
        assertEquals("¥39.80", Ui.text(cart, R.id.tv_amount));
        assertEquals(Collections.singletonMap(101, 2), Ui.cart(member));
        // The tab badge updates on its own schedule, so it is waited for rather than asserted.
        Ui.until(() -> "2".equals(Ui.badge(main)));

        // Checkout passes the selected rows as a serializable list under "listkey"; here only
        // goods 101 with count 2 remains.
        Host.tap(cart.findViewById(R.id.tv_payment));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), next.getComponent().getClassName());
        List<?> chosen = (List<?>) next.getSerializableExtra("listkey");
        assertEquals(1, chosen.size());
        assertEquals(101, ((CommodityModel) chosen.get(0)).goods_id);
        assertEquals(2, ((CommodityModel) chosen.get(0)).count);
    }

    // Rule: select one/all keeps the header check in step and the total sums selected rows only; checkout needs a selection.
    @Test
    public void selectionAndTotal() throws Exception {
        // Deselecting the second row drops its ¥3.90 from the total and clears select-all.
        tap(2, R.id.tv_check);
        Ui.until(() -> !Ui.row(rv, 2).findViewById(R.id.tv_check).isSelected());
        assertFalse(all.isSelected());
        assertEquals("¥39.80", Ui.text(cart, R.id.tv_amount));
        // Adding to an unselected row changes its count but not the total.
        tap(2, R.id.iv_add);
        Ui.until(() -> "2".equals(Ui.text(Ui.row(rv, 2), R.id.tv_count)));
        assertEquals("¥39.80", Ui.text(cart, R.id.tv_amount));
        // Selection is applied at once, so there is no wait; reselecting gives ¥39.80 + 2 × ¥3.90
        // = ¥47.60.
        tap(2, R.id.tv_check);
        assertTrue(all.isSelected());
        assertEquals("¥47.60", Ui.text(cart, R.id.tv_amount));

        // Select-all toggles every row: off gives ¥0.00, and checkout then shows a toast and
        // starts nothing.
        Host.tap(all);
        assertFalse(all.isSelected());
        assertFalse(Ui.row(rv, 1).findViewById(R.id.tv_check).isSelected());
        assertFalse(Ui.row(rv, 2).findViewById(R.id.tv_check).isSelected());
        assertEquals("¥0.00", Ui.text(cart, R.id.tv_amount));
        Host.tap(cart.findViewById(R.id.tv_payment));
        assertEquals("请选择要结算商品", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        Host.tap(all);
        assertTrue(all.isSelected());
        assertTrue(Ui.row(rv, 1).findViewById(R.id.tv_check).isSelected());
        assertEquals("¥47.60", Ui.text(cart, R.id.tv_amount));
    }

    // Rule: "-" at count 1 removes the row on the server and in the list, re-checking "all" and the total.
    @Test
    public void reduceToZeroDropsRow() throws Exception {
        // The carrot row is deselected first, so select-all has to be worked out again when it
        // vanishes, leaving the apple row as the only row and a selected one.
        tap(2, R.id.tv_check);
        tap(2, R.id.iv_reduce);
        Ui.until(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("阿克苏苹果", Ui.text(Ui.row(rv, 1), R.id.tv_title));
        assertTrue(all.isSelected());
        assertEquals("¥39.80", Ui.text(cart, R.id.tv_amount));
        assertEquals(Collections.singletonMap(101, 2), Ui.cart(member));
        Ui.until(() -> "2".equals(Ui.badge(main)));
    }

    // Rule: each reply changes the row it was sent for, even after an earlier reply has moved the rows.
    @Test
    public void repliesKeepTheirRows() throws Exception {
        tap(1, R.id.iv_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // Waits up to 500 × 10 ms for OkHttp to finish its running calls while only sleeping, so
        // the delete's reply has not yet been applied to the list and the second goods row is
        // still at position 2 when its "-" is clicked.
        for (int n = 0; n < 500 && OkHttpClientFactory.get().dispatcher().runningCallsCount() > 0; n++) {
            Thread.sleep(10);
        }
        Ui.row(rv, 2).findViewById(R.id.iv_reduce).performClick();
        // Only the header is left and the server cart must be empty, so each reply acted on the
        // row it was sent for.
        Ui.until(() -> rv.getAdapter().getItemCount() == 1);
        assertTrue(Host.quiet());
        assertEquals(Collections.emptyMap(), Ui.cart(member));
        assertEquals("¥0.00", Ui.text(cart, R.id.tv_amount));
    }

    // Rule: a reply that lands after the cart has closed is let go.
    @Test
    public void replyAfterClose() throws Exception {
        // A second main screen, separate from the one setUp opened, so it can be destroyed on its
        // own.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Host.tap(c.get().findViewById(R.id.rl_tab03));
        View page = Ui.frag(c.get().getSupportFragmentManager(), ShoppingCartFragment.class).getView();
        RecyclerView list = page.findViewById(R.id.recylerview);
        Ui.until(() -> Ui.row(list, 2) != null);
        synchronized (Host.server()) { // the server answers once the screen has closed
            Ui.row(list, 1).findViewById(R.id.iv_add).performClick();
            c.pause().stop().destroy();
        }
        // The add still reached the server and raised goods 101 from 2 to 3, and Host.quiet() must
        // still report that everything settled with no screen left to update.
        assertTrue(Host.quiet());
        assertEquals(Integer.valueOf(3), Ui.cart(member).get(101));
    }
}
