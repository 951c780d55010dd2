/*
 * Robolectric tests for the delivery-address list and the add/edit address form. Each test starts
 * the test server and signs in a member, then drives SelectAddressActivity and AddAddressActivity
 * as separately built activities. Because those activities are built separately, the test hands
 * each form's result back to the list by hand. Checks cover toasts, list rows and the records the
 * server holds, read back through ShopApi.
 */
package com.priverel.youxianwang.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.Signed;
import com.priverel.youxianwang.activity.AddAddressActivity;
import com.priverel.youxianwang.activity.SelectAddressActivity;
import com.priverel.youxianwang.host.Host;
import com.priverel.youxianwang.model.AddressModel;
import com.priverel.youxianwang.model.LoginInfoModel;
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

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    private LoginInfoModel m;

    @Before
    public void setUp() throws Exception {
        Host.server();
        m = Signed.in();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Adds v and then every descendant to out in pre-order. It returns the same list so the call
     * can feed a for-each loop directly.
     */
    private static List<View> views(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                views(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    /**
     * Opens the city dialog and collects its ListViews in tree order, plus the TextView whose text
     * is exactly the confirm label. It clicks position 1 in the first list and position 2 in the
     * third. The second list is left at whatever it already shows, and the combined result must
     * read as the expected city string.
     */
    private static void pickCity(AddAddressActivity a) {
        Host.tap(a.findViewById(R.id.rl_click));
        Dialog d = ShadowDialog.getLatestDialog();
        List<ListView> lists = new ArrayList<>();
        View ok = null;
        for (View v : views(d.getWindow().getDecorView(), new ArrayList<View>())) {
            if (v instanceof ListView) {
                lists.add((ListView) v);
            } else if (v instanceof TextView && "确定".equals(((TextView) v).getText().toString())) {
                ok = v;
            }
        }
        lists.get(0).performItemClick(lists.get(0).getChildAt(1), 1, 1);
        // Runs work posted to the main looper by the first click before the third list is read and
        // clicked.
        ShadowLooper.idleMainLooper();
        lists.get(2).performItemClick(lists.get(2).getChildAt(2), 2, 2);
        ok.performClick();
        assertFalse(d.isShowing());
        assertEquals("北京市北京市朝阳区", text(a, R.id.ed_city));
    }

    /**
     * Taps a button on the list screen, takes the intent it started for a result, and builds the
     * form from that same intent. The form therefore gets the extras the list sent, or none at all
     * for a new address.
     */
    private static AddAddressActivity form(SelectAddressActivity s, View tap) {
        Host.tap(tap);
        ShadowActivity.IntentForResult req = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(AddAddressActivity.class.getName(), req.intent.getComponent().getClassName());
        return Robolectric.buildActivity(AddAddressActivity.class, req.intent).setup().get();
    }

    /**
     * The form must finish with RESULT_OK. Its own intent is passed back as the request intent
     * because the form was built from the started-for-result intent, and receiveResult looks up
     * the request by that intent.
     */
    private static void back(SelectAddressActivity s, AddAddressActivity a) throws Exception {
        assertTrue(Host.waitFor(() -> a.isFinishing()));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        shadowOf(s).receiveResult(a.getIntent(), Activity.RESULT_OK, null);
    }

    // List, add with city picker and default prompt, edit, delete.
    @Test
    public void addresses() throws Exception {
        final SelectAddressActivity s = Robolectric.buildActivity(SelectAddressActivity.class).setup().get();
        final ListView lv = s.findViewById(R.id.listview);
        AddAddressActivity a = form(s, s.findViewById(R.id.btn_add));
        // No extras is what puts the form in add mode here. The title and the hidden delete button
        // follow from that.
        assertNull(a.getIntent().getExtras());
        assertEquals("新增配送地址", text(a, R.id.tv_center));
        assertFalse(a.findViewById(R.id.tv_delete).isShown());
        ((TextView) a.findViewById(R.id.ed_name)).setText("王五");
        ((TextView) a.findViewById(R.id.ed_mobile)).setText("13811112222");
        pickCity(a);
        ((TextView) a.findViewById(R.id.ed_address)).setText("酒仙桥路3号");
        // This row opens a confirm prompt. Accepting it marks the new address as default before
        // saving.
        Host.tap(a.findViewById(R.id.rl_click01));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("是否设置为默认地址", ((TextView) prompt.findViewById(R.id.tv_msg)).getText().toString());
        prompt.findViewById(R.id.tv_confirm).performClick();
        assertFalse(prompt.isShowing());
        assertEquals("已设为默认地址", text(a, R.id.tv_default));
        a.findViewById(R.id.tv_rigth).performClick();
        back(s, a);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.waitFor(() -> lv.getChildCount() == 1));
        // Row texts in view order: name, phone, default tag, edit label, then city and street
        // joined.
        assertEquals("[王五, 13811112222, 默认, 编辑, 北京市北京市朝阳区酒仙桥路3号]", Host.texts(lv.getChildAt(0)).toString());

        // Editing opens from the row's own edit button, and the form comes back prefilled, default
        // flag included.
        a = form(s, lv.getChildAt(0).findViewById(R.id.tv_edit));
        assertEquals("编辑配送地址", text(a, R.id.tv_center));
        assertEquals("13811112222", text(a, R.id.ed_mobile));
        assertEquals("已设为默认地址", text(a, R.id.tv_default));
        ((TextView) a.findViewById(R.id.ed_name)).setText("王六");
        a.findViewById(R.id.tv_rigth).performClick();
        back(s, a);
        assertTrue(Host.waitFor(() -> "王六".equals(((TextView) lv.getChildAt(0).findViewById(R.id.tv_name)).getText().toString())));
        // Cross-checks the server record, not only the list, so a rename that only changed the
        // screen would fail here.
        AddressModel saved = ShopApi.data(ShopApi.api(ApiInterface.myAddress.class).get(m.member_id, 1)).get(0);
        assertEquals("王六 北京市北京市朝阳区 酒仙桥路3号", saved.reciever + " " + saved.p_c_r + " " + saved.address);

        a = form(s, lv.getChildAt(0).findViewById(R.id.tv_edit));
        // Delete closes the form through the same RESULT_OK path as save, which is why back() is
        // reused.
        Host.tap(a.findViewById(R.id.tv_delete));
        back(s, a);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.waitFor(() -> lv.getChildCount() == 0));
        assertTrue(ShopApi.data(ShopApi.api(ApiInterface.myAddress.class).get(m.member_id, 0)).isEmpty());
    }

    // Rule: a refused add or edit shows the server's message and lets save be tapped again.
    @Test
    public void refusedSaveCanRetry() throws Exception {
        // Seeds one address and reads it back so it can be passed as the edit extra under
        // "modelkey".
        ShopApi.address(m.member_id, "张三", "建国路1号", 1);
        AddressModel old = ShopApi.data(ShopApi.api(ApiInterface.myAddress.class).get(m.member_id, 1)).get(0);
        SharedPreferencesHelper sp = new SharedPreferencesHelper(RuntimeEnvironment.getApplication());
        // Stores 0 as the user id. Both saves below are then expected to come back with the
        // server's login-required message.
        sp.put("userid_key", 0);
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), AddAddressActivity.class).putExtra("modelkey", old);
        // Runs the same steps twice: first with a null intent (add mode), then with the edit
        // intent.
        for (Intent i : new Intent[]{null, edit}) {
            AddAddressActivity a = Robolectric.buildActivity(AddAddressActivity.class, i).setup().get();
            ((TextView) a.findViewById(R.id.ed_name)).setText("王五");
            ((TextView) a.findViewById(R.id.ed_mobile)).setText("13811112222");
            ((TextView) a.findViewById(R.id.ed_city)).setText("北京市北京市朝阳区");
            ((TextView) a.findViewById(R.id.ed_address)).setText("酒仙桥路3号");
            a.findViewById(R.id.tv_rigth).performClick();
            assertTrue(Host.waitFor(() -> "请登录后再操作".equals(ShadowToast.getTextOfLatestToast())));
            assertTrue(a.findViewById(R.id.tv_rigth).isEnabled());
            assertFalse(a.isFinishing());
            // Clears toasts so the next pass waits for its own refusal message and does not match
            // the one from this pass.
            ShadowToast.reset();
        }
    }

    // Rule: saving with an empty field names the first missing one and sends nothing.
    @Test
    public void emptyFieldToasts() throws Exception {
        AddAddressActivity a = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
        View save = a.findViewById(R.id.tv_rigth);
        // Each save here is expected to stop at the first empty field in order: name, mobile,
        // city, then detail address.
        save.performClick();
        assertEquals("请输入收件人", ShadowToast.getTextOfLatestToast());
        ((TextView) a.findViewById(R.id.ed_name)).setText("王五");
        save.performClick();
        assertEquals("请输入收件人手机号", ShadowToast.getTextOfLatestToast());
        ((TextView) a.findViewById(R.id.ed_mobile)).setText("13811112222");
        save.performClick();
        assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
        pickCity(a);
        save.performClick();
        assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
        // Gives any request started by the taps time to reach the server before the test checks
        // that no address was stored.
        Host.settle(300);
        assertFalse(a.isFinishing());
        assertTrue(ShopApi.data(ShopApi.api(ApiInterface.myAddress.class).get(m.member_id, 0)).isEmpty());
    }
}
