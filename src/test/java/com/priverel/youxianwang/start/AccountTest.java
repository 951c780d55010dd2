/*
 * Drives the account screens (phone entry, login, registration, two-step password retrieval) under
 * Robolectric against the test server that Host.server starts. It checks both what the screens
 * show and what the server and local preferences hold afterwards. Each test builds an activity,
 * fills fields with type, taps with Host.tap and waits with Host.waitFor. It then reads what the
 * app stored through pref and asks the server directly through registered or canLogin. setUp
 * records every action_mine_profile broadcast in broadcasts, so tests can count how many profile
 * notices a flow sent. member signs an account in and then wipes preferences, so a screen starts
 * signed out while the test still knows the account.
 */
package com.priverel.youxianwang.start;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.TextView;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.Signed;
import com.priverel.youxianwang.activity.InputMobileActivity;
import com.priverel.youxianwang.activity.LoginActivity;
import com.priverel.youxianwang.activity.MainActivity;
import com.priverel.youxianwang.activity.RegisterActivity;
import com.priverel.youxianwang.activity.RetrievePwdStepTwoActivity;
import com.priverel.youxianwang.activity.RetrievePwdSteponeActivity;
import com.priverel.youxianwang.activity.WebActivity;
import com.priverel.youxianwang.host.Host;
import com.priverel.youxianwang.model.LoginInfoModel;
import com.priverel.youxianwang.retrofit.ApiInterface;
import com.priverel.youxianwang.retrofit.RetrofitFactory;
import com.priverel.youxianwang.utils.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import shopserver.ShopServer;

import static com.priverel.youxianwang.start.StartTest.next;
import static com.priverel.youxianwang.host.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Kept so tests can read the SMS code the server last issued for a phone through lastCode, and
     * type it or a deliberately wrong variant.
     */
    private ShopServer server;
    /**
     * JUnit builds a new test object for each test, so this list starts empty every time and its
     * size is the number of profile broadcasts sent during that one test.
     */
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        // Registered on the application context so the broadcast is caught whichever activity
        // sends it; the filter admits only action_mine_profile.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("action_mine_profile"));
    }

    /**
     * Reads through the app's own helper, so the test sees exactly what the screens wrote; callers
     * pass the default they expect when nothing was stored, e.g. 0 for userid_key after a failed
     * login.
     */
    static Object pref(String key, Object def) {
        return new SharedPreferencesHelper(RuntimeEnvironment.getApplication()).getSharedPreference(key, def);
    }

    /**
     * Asks the server's checkReg endpoint directly; a successful reply is taken to mean a member
     * already holds this phone, which lets a test prove a refused registration created nobody.
     */
    static boolean registered(String phone) throws Exception {
        return RetrofitFactory.get().create(ApiInterface.checkReg.class).get(phone).execute().body().isSucess();
    }

    /**
     * Posts a real login to the server without any screen, so a test can prove that a registration
     * or password change took effect; the third argument is a fixed 2.
     */
    static boolean canLogin(String phone, String pwd) throws Exception {
        return RetrofitFactory.get().create(ApiInterface.login.class).post(phone, pwd, 2).execute().body().isSucess();
    }

    /**
     * setText runs any TextWatcher the screen attached, so button enabling reacts as if the user
     * had typed the text.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Signs an account in through Signed.in, then clears the shared preferences. This way the
     * screen under test starts signed out while the test keeps the account's phone and member_id.
     */
    static LoginInfoModel member() throws Exception {
        LoginInfoModel m = Signed.in();
        new SharedPreferencesHelper(RuntimeEnvironment.getApplication()).clear();
        return m;
    }

    // Next asks checkReg: a member goes to LoginActivity, a new phone to RegisterActivity; links open the terms.
    @Test
    public void inputMobileRoutesByRegistration() throws Exception {
        // Index 0 is an existing member and index 1 an unused phone, paired by index with the
        // screen each should reach in to.
        String[] phones = {member().phone, Signed.newPhone()};
        Class<?>[] to = {LoginActivity.class, RegisterActivity.class};
        for (int i = 0; i < 2; i++) {
            // A new activity each pass, because a successful next finishes the previous one.
            final InputMobileActivity a = Robolectric.buildActivity(InputMobileActivity.class).setup().get();
            type(a, R.id.ed_phone, phones[i]);
            tap(a.findViewById(R.id.btn_next));
            // The checkReg reply is asynchronous, so the test waits for the screen to finish
            // before reading the intent it started.
            assertTrue(Host.waitFor(a::isFinishing));
            // next pops the started intent and checks its target class; the typed phone must be
            // forwarded in mobile_key.
            assertEquals(phones[i], next(a, to[i]).getStringExtra("mobile_key"));
        }
        InputMobileActivity a = Robolectric.buildActivity(InputMobileActivity.class).setup().get();
        tap(a.findViewById(R.id.tv_link));
        Intent web = next(a, WebActivity.class);
        assertEquals("服务条款", web.getStringExtra("titlekey"));
        // Only the path suffix is checked, so the assertion holds whatever host the test server
        // listens on.
        assertTrue(web.getStringExtra("urlkey").endsWith("/api.php/v1/regFWTK"));
        tap(a.findViewById(R.id.tv_link1));
        web = next(a, WebActivity.class);
        assertEquals("隐私条款", web.getStringExtra("titlekey"));
        assertTrue(web.getStringExtra("urlkey").endsWith("/api.php/v1/regYSTK"));
    }

    // Rule: next is enabled only while the phone has 11 digits.
    @Test
    public void inputMobileNeedsElevenDigits() {
        InputMobileActivity a = Robolectric.buildActivity(InputMobileActivity.class).setup().get();
        assertFalse(a.findViewById(R.id.btn_next).isEnabled());
        // Ten digits keep next disabled, eleven enable it, and dropping back to ten disables it
        // again, so the rule is applied on each edit and not only once.
        type(a, R.id.ed_phone, "1390000000");
        assertFalse(a.findViewById(R.id.btn_next).isEnabled());
        type(a, R.id.ed_phone, "13900000001");
        assertTrue(a.findViewById(R.id.btn_next).isEnabled());
        type(a, R.id.ed_phone, "1390000000");
        assertFalse(a.findViewById(R.id.btn_next).isEnabled());
    }

    // Login stores the profile and freight values, broadcasts action_mine_profile and closes.
    @Test
    public void loginStoresProfile() throws Exception {
        LoginInfoModel m = member();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("mobile_key", m.phone);
        final LoginActivity a = Robolectric.buildActivity(LoginActivity.class, i).setup().get();
        // With the password still empty, login starts disabled.
        assertFalse(a.findViewById(R.id.btn_login).isEnabled());
        // 123456 is the password of the accounts member returns, as retrievePasswordMismatch
        // confirms through canLogin.
        type(a, R.id.ed_password, "123456");
        tap(a.findViewById(R.id.btn_login));
        assertTrue(Host.waitFor(a::isFinishing));
        // Each stored value is read with a default different from the expected one, so a key that
        // was never written fails the assertion; the figures must match what the test server sends
        // at login.
        assertEquals(m.member_id, pref("userid_key", 0));
        assertEquals(m.phone, pref("mobile_key", ""));
        assertEquals(m.nickname, pref("nick_key", ""));
        assertEquals("400-800-1234", pref("customerphone_key", ""));
        assertEquals(0, pref("vip_key", -1));
        assertEquals(5f, pref("freight_key", 0f));
        assertEquals(39f, pref("free_key", 0f));
        assertEquals(19f, pref("vipfree_key", 0f));
        // Exactly one broadcast, so a successful login notifies the profile once and not
        // repeatedly.
        assertEquals(1, broadcasts.size());
    }

    // Rule: a wrong password shows the server's message, stores nothing and stays.
    @Test
    public void loginFailureShowsServerMessage() throws Exception {
        LoginInfoModel m = member();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("mobile_key", m.phone);
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, i).setup().get();
        type(a, R.id.ed_password, "654321");
        tap(a.findViewById(R.id.btn_login));
        // The login reply arrives asynchronously, so the test waits for any toast before checking
        // its text.
        assertTrue(Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // member cleared the preferences, so userid_key still reading its default 0 shows the
        // failed login stored nothing.
        assertEquals(0, pref("userid_key", 0));
        assertTrue(broadcasts.isEmpty());
    }

    // The SMS code with its 59 s countdown, then register stores the profile and closes; the hotline is the server's.
    @Test
    public void registerWithSmsCode() throws Exception {
        final String phone = Signed.newPhone();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("mobile_key", phone);
        ActivityController<RegisterActivity> c = Robolectric.buildActivity(RegisterActivity.class, i).setup();
        final RegisterActivity a = c.get();
        final TextView code = a.findViewById(R.id.tv_getcode);
        tap(code);
        assertFalse(code.isEnabled());
        // Waits for two things at once: the server has issued a code, and the label has left its
        // initial text, meaning the countdown has started.
        assertTrue(Host.waitFor(() -> server.lastCode(phone) != null && !"获取验证码".equals(code.getText().toString())));
        // The first text seen after the change is the 58-second one, which pins the first tick of
        // the countdown.
        assertEquals("58秒后重新获取", code.getText().toString());
        type(a, R.id.ed_code, server.lastCode(phone));
        // A code alone is not enough; register stays disabled until a password is also typed.
        assertFalse(a.findViewById(R.id.btn_register).isEnabled());
        type(a, R.id.ed_password, "abc123");
        tap(a.findViewById(R.id.btn_register));
        assertTrue(Host.waitFor(a::isFinishing));
        // A server-side login with the new password proves the account really exists, not just the
        // local preferences.
        assertTrue(canLogin(phone, "abc123"));
        assertEquals(phone, pref("mobile_key", ""));
        // The id is assigned by the server, so it is only checked to be positive.
        assertTrue((int) pref("userid_key", 0) > 0);
        assertEquals(1, broadcasts.size());
        c.destroy();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Host.quiet lets the main screen and then the fourth tab finish their pending work before
        // the next tap.
        assertTrue(Host.quiet());
        tap(main.findViewById(R.id.rl_tab04));
        assertTrue(Host.quiet());
        tap(main.findViewById(R.id.rl_click07));
        assertEquals("400-800-1234", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_phone)).getText().toString());
    }

    // Rule: a wrong code is refused with the server's message and no member is made.
    @Test
    public void registerWithWrongCodeRefused() throws Exception {
        final String phone = Signed.newPhone();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("mobile_key", phone);
        ActivityController<RegisterActivity> c = Robolectric.buildActivity(RegisterActivity.class, i).setup();
        RegisterActivity a = c.get();
        tap(a.findViewById(R.id.tv_getcode));
        assertTrue(Host.waitFor(() -> server.lastCode(phone) != null));
        // Appending a digit makes the code differ from the real one whatever the server issued.
        type(a, R.id.ed_code, server.lastCode(phone) + "1");
        type(a, R.id.ed_password, "abc123");
        tap(a.findViewById(R.id.btn_register));
        assertTrue(Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // Asked of the server directly, so the refusal is proved beyond the toast shown on screen.
        assertFalse(registered(phone));
        assertEquals(0, pref("userid_key", 0));
        c.destroy();
    }

    // Code for the phone (a wrong one is refused), then the new password twice changes it on the server.
    @Test
    public void retrievePasswordInTwoSteps() throws Exception {
        final String phone = member().phone;
        ActivityController<RetrievePwdSteponeActivity> c = Robolectric.buildActivity(RetrievePwdSteponeActivity.class).setup();
        final RetrievePwdSteponeActivity one = c.get();
        type(one, R.id.et_mobile, phone);
        tap(one.findViewById(R.id.tv_getcode));
        // Only the code request is awaited here; Host.quiet then lets its follow-up work settle
        // before the next-button checks.
        assertTrue(Host.waitFor(() -> server.lastCode(phone) != null));
        assertTrue(Host.quiet());
        type(one, R.id.et_code, server.lastCode(phone) + "1");
        tap(one.findViewById(R.id.btn_next));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(one.isFinishing());
        // Retyping the real code on the same screen shows that a refused attempt leaves step one
        // usable.
        type(one, R.id.et_code, server.lastCode(phone));
        tap(one.findViewById(R.id.btn_next));
        assertTrue(one.isFinishing());
        // The intent step one started carries the phone and is reused to launch step two, the same
        // intent the app built.
        Intent step = next(one, RetrievePwdStepTwoActivity.class);
        assertEquals(phone, step.getStringExtra("mobile_key"));
        // Step one is destroyed before step two is built, leaving a single account screen alive.
        c.destroy();

        final RetrievePwdStepTwoActivity two = Robolectric.buildActivity(RetrievePwdStepTwoActivity.class, step).setup().get();
        type(two, R.id.et_pwd, "newpwd");
        // With only the first password typed, confirm stays disabled.
        assertFalse(two.findViewById(R.id.btn_confirm).isEnabled());
        type(two, R.id.et_confirmpwd, "newpwd");
        tap(two.findViewById(R.id.btn_confirm));
        assertTrue(Host.waitFor(two::isFinishing));
        // Logging in on the server with the new password proves the change reached the server.
        assertTrue(canLogin(phone, "newpwd"));
    }

    // Rule: differing passwords give the mismatch toast and leave the password unchanged.
    @Test
    public void retrievePasswordMismatch() throws Exception {
        String phone = member().phone;
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RetrievePwdStepTwoActivity.class).putExtra("mobile_key", phone);
        RetrievePwdStepTwoActivity a = Robolectric.buildActivity(RetrievePwdStepTwoActivity.class, i).setup().get();
        type(a, R.id.et_pwd, "newpwd");
        // The two entries differ only in their last letter.
        type(a, R.id.et_confirmpwd, "newpwe");
        tap(a.findViewById(R.id.btn_confirm));
        assertEquals("密码与确认密码不一致", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // The old password still logs in, so the server never received a change.
        assertTrue(canLogin(phone, "123456"));
    }
}
