/*
 * Robolectric tests that drive the account screens against the server from Host.server(): the Mine
 * tab, the profile editor and the settings screen. Each test signs in a fresh member through
 * Signed.in(), taps views, hands activity results back by hand and polls with Host.waitFor until
 * the screen shows the server's data. Started activities are checked through the intents returned
 * by next(...), and some of those intents are reused to open the next screen. The shadow
 * application grants permissions and records the activities and broadcasts that the code starts.
 */
package com.priverel.youxianwang.mine;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.Signed;
import com.priverel.youxianwang.activity.*;
import com.priverel.youxianwang.fragment.MineFragment;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import shopserver.ShopServer;

import static com.priverel.youxianwang.mine.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private ShopServer server;
    /**
     * Shadow of the application, used to grant runtime permissions and to read the activities and
     * broadcasts started by the screens under test.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        // Kept so that settings() can read the SMS code the server recorded for a new phone
        // number.
        server = Host.server();
    }

    // Mine tab before and after login, counts, entries and the hotline dialog.
    @Test
    public void mineTab() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(Host.quiet());
        tap(c.get().findViewById(R.id.rl_tab04));
        assertTrue(Host.quiet());
        View root = null;
        // Scans every attached fragment and keeps the view of the last MineFragment found. If none
        // is attached, v stays null and the first findViewById fails.
        for (Fragment f : c.get().getSupportFragmentManager().getFragments()) {
            root = f instanceof MineFragment ? f.getView() : root;
        }
        final View v = root;
        // While signed out, ll_hide is gone and the settings icon only answers with the login
        // toast.
        assertEquals(View.GONE, v.findViewById(R.id.ll_hide).getVisibility());
        tap(v, R.id.iv_setting);
        assertEquals("请登录后再操作", ShadowToast.getTextOfLatestToast());

        // The Mine tab is already on screen when the member signs in, so the test sends the
        // profile broadcast and cycles the activity before it waits for the new data.
        LoginInfoModel m = Signed.in();
        order(m, 5f);
        c.get().sendBroadcast(new Intent("action_mine_profile"));
        c.pause().resume();
        // All five conditions have to hold together: the nickname, counts of 1 and 2, the coupon
        // label "2张" and a loaded avatar. A screen that has loaded only part of its data keeps
        // waiting.
        boolean shown = Host.waitFor(() -> m.nickname.equals(text(v, R.id.tv_nick)) && "1".equals(text(v, R.id.tv_count1))
                && "2张".equals(text(v, R.id.tv_cuponcount)) && "2".equals(text(v, R.id.tv_count))
                && loaded((ImageView) v.findViewById(R.id.iv_avatar)));
        // On a timeout the message lists every text on the screen plus the avatar state, so it
        // shows which condition failed.
        assertTrue(Host.texts(v) + " " + loaded((ImageView) v.findViewById(R.id.iv_avatar)), shown);
        assertEquals(View.GONE, v.findViewById(R.id.tv_login).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.tv_count2).getVisibility());

        tap(v, R.id.rl_click01);
        // The default of 0 in getIntExtra makes a missing statuskey fail this check.
        assertEquals(1, next(OrderActivity.class).getIntExtra("statuskey", 0));
        tap(v, R.id.rl_click05);
        assertEquals("用户协议", next(WebActivity.class).getStringExtra("titlekey"));
        // ACTION_CALL, asserted below, needs CALL_PHONE, so the permission is granted before the
        // hotline row is tapped.
        app.grantPermissions(Manifest.permission.CALL_PHONE);
        tap(v, R.id.rl_click07);
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog must show the service phone that Signed.in() stored under customerphone_key,
        // and tapping call must dial that same number as a tel: URI.
        assertEquals("400-800-1234", text(d.getWindow().getDecorView(), R.id.tv_phone));
        tap(d.findViewById(R.id.tv_call));
        Intent call = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-800-1234", call.getDataString());
    }

    // Profile shows the member, changes nickname, sex and avatar, opens the addresses.
    @Test
    public void profile() throws Exception {
        final LoginInfoModel m = Signed.in();
        // Adds one address first so the address row has content; the row must join region and
        // street with no separator.
        api(ApiInterface.addAddress.class).get(m.member_id, "李四", m.phone, "北京市北京市朝阳区", "望京街1号", 1).execute();
        ProfileActivity p = open(ProfileActivity.class, null);
        final View v = p.getWindow().getDecorView();
        // A newly registered member must show as "男", and tv_name shows the phone number.
        assertTrue(Host.waitFor(() -> m.nickname.equals(text(v, R.id.tv_nick)) && "男".equals(text(v, R.id.tv_sex))
                && m.phone.equals(text(v, R.id.tv_name)) && "北京市北京市朝阳区望京街1号".equals(text(v, R.id.tv_address))));

        tap(v, R.id.rl_click02);
        Intent edit = next(ModifyActivity.class);
        // The captured edit intent is reused to create ModifyActivity, so that screen sees exactly
        // the extras the profile sent.
        ModifyActivity e = open(ModifyActivity.class, edit);
        View ev = e.getWindow().getDecorView();
        assertEquals("修改昵称", text(ev, R.id.tv_center));
        type(ev, R.id.et_content, "鲜生");
        tap(ev, R.id.tv_rigth);
        assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
        // The result is handed back by hand: receiveResult matches it to the captured edit intent
        // and delivers it to the profile.
        shadowOf(p).receiveResult(edit, Activity.RESULT_OK, shadowOf(e).getResultIntent());
        assertTrue(Host.waitFor(() -> "鲜生".equals(text(v, R.id.tv_nick))));

        tap(v, R.id.rl_click03);
        // Choosing female in the sex dialog must update the row with no result delivered by hand.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_female));
        assertTrue(Host.waitFor(() -> "女".equals(text(v, R.id.tv_sex))));

        // Camera and storage permissions are granted up front, so the avatar taps below run
        // without a permission prompt.
        app.grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(v, R.id.rl_click01);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_album));
        Intent pick = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File png = new File(p.getFilesDir(), "me.png");
        // A real 8x8 PNG file lets the picked URI decode. A new BufferedImage has every pixel 0,
        // so its first pixel loads as opaque black, 0xff000000.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        final ImageView avatar = p.findViewById(R.id.iv_avatar);
        assertTrue(Host.waitFor(() -> loaded(avatar)
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(0, 0) == 0xff000000));
        // Checks that the upload reached the server: the stored headimg must contain
        // /head/<member_id>_, which is /head/42_ for member 42.
        assertTrue(api(ApiInterface.myProfile.class).get(m.member_id).execute().body().getData()
                .headimg.contains("/head/" + m.member_id + "_"));

        tap(v, R.id.rl_click05);
        // Only the class of the started activity is checked here.
        next(SelectAddressActivity.class);
    }

    // Cache, about, verify then change phone, share, change password, logout.
    @Test
    public void settings() throws Exception {
        LoginInfoModel m = Signed.in();
        File junk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk");
        // Writes 2048 bytes into the cache directory so the size reads "2K"; clearing the cache
        // must delete the file and show "0K".
        new FileOutputStream(junk).write(new byte[2048]);
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
        View v = c.get().getWindow().getDecorView();
        assertEquals("2K", text(v, R.id.tv_nick));
        tap(v, R.id.rl_click01);
        assertEquals("0K", text(v, R.id.tv_nick));
        assertFalse(junk.exists());
        tap(v, R.id.tv_click02);
        assertEquals("关于我们", next(WebActivity.class).getStringExtra("titlekey"));

        tap(v, R.id.tv_click01);
        VerifyIdentidyActivity vi = open(VerifyIdentidyActivity.class, next(VerifyIdentidyActivity.class));
        // Verifying with the sign-in password 123456 must finish this screen and start
        // ModifyMobileActivity with the member id.
        type(vi.getWindow().getDecorView(), R.id.ed_password, "123456");
        tap(vi.findViewById(R.id.btn_confirm));
        assertTrue(Host.waitFor(vi::isFinishing));
        Intent change = next(ModifyMobileActivity.class);
        assertEquals(m.member_id, change.getIntExtra("userid_key", 0));
        View mm = open(ModifyMobileActivity.class, change).getWindow().getDecorView();
        // Comes from the same counter that Signed uses, so the number cannot clash with a member
        // made earlier in the run.
        String phone = Signed.newPhone();
        type(mm, R.id.ed_mobile, phone);
        tap(mm, R.id.tv_getcode);
        // Waits until the server has recorded an SMS code for the new number, then types that
        // code.
        assertTrue(Host.waitFor(() -> server.lastCode(phone) != null));
        type(mm, R.id.ed_code, server.lastCode(phone));
        tap(mm, R.id.btn_confirm);
        // The change counts as done only once mobile_key holds the new number; the activity is
        // then cycled so it reads the value again.
        assertTrue(Host.waitFor(() -> phone.equals(new SharedPreferencesHelper(c.get()).getSharedPreference("mobile_key", ""))));
        c.pause().resume();
        // The masked form keeps the first three and the last four digits: 13900012345 shows as
        // 139****2345.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(v, R.id.tv_phone));

        tap(v, R.id.tv_click03);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_wechat));
        // The test environment has no WeChat client, so sharing there ends in ShareUtil's
        // not-installed toast.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());

        tap(v, R.id.tv_click04);
        ModifyPwdActivity pwd = open(ModifyPwdActivity.class, next(ModifyPwdActivity.class));
        View pv = pwd.getWindow().getDecorView();
        // A wrong old password must bring the server's error toast and leave the screen open. The
        // retry keeps the new-password fields already typed.
        type(pv, R.id.et_oldpwd, "123457");
        type(pv, R.id.et_pwd, "654321");
        type(pv, R.id.et_confirmpwd, "654321");
        tap(pv, R.id.btn_confirm);
        assertTrue(Host.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(pwd.isFinishing());
        type(pv, R.id.et_oldpwd, "123456");
        tap(pv, R.id.btn_confirm);
        assertTrue(Host.waitFor(pwd::isFinishing));
        // Proves the change: logging in with the new phone number and 654321 succeeds.
        assertTrue(api(ApiInterface.login.class).post(phone, "654321", 2).execute().body().isSucess());

        tap(v, R.id.btn_logout);
        assertTrue(c.get().isFinishing());
        // Logout must reset userid_key. It is read with an Integer default so that getInt is used.
        assertEquals(0, new SharedPreferencesHelper(c.get()).getSharedPreference("userid_key", 0));
        // Index 0 is checked, so any broadcast sent earlier in this test would shift the profile
        // refresh out of that position.
        assertEquals("action_mine_profile", app.getBroadcastIntents().get(0).getAction());
    }
}
