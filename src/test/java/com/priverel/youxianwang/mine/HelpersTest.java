/*
 * Robolectric tests for helpers used under the screens: DownloadAsyncTask and its listener,
 * HttpRequestMsgFunc and ApiException, TokenInterceptor, RequestBuilder, Utils.getRMBFormat, and
 * the refusal rules of SettingActivity and ModifyPwdActivity. Events records each listener
 * callback as a string in call order, so whole sequences can be compared with list equality. setUp
 * calls Host.server() and marks external storage as mounted before each test.
 */
package com.priverel.youxianwang.mine;

import android.os.Environment;
import android.view.View;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.Signed;
import com.priverel.youxianwang.activity.AddAddressActivity;
import com.priverel.youxianwang.activity.ModifyPwdActivity;
import com.priverel.youxianwang.activity.SettingActivity;
import com.priverel.youxianwang.host.Host;
import com.priverel.youxianwang.model.LoginInfoModel;
import com.priverel.youxianwang.retrofit.*;
import com.priverel.youxianwang.utils.SharedPreferencesHelper;
import com.priverel.youxianwang.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.http.GET;

import static com.priverel.youxianwang.mine.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /**
     * Retrofit service for a path the server does not serve; requests() expects a 404 from it.
     */
    interface Missing {
        @GET("/missing")
        Call<Response<Object>> get();
    }

    /**
     * The index in each entry is the URL's position in the execute() arguments; -1 marks an error
     * raised before any URL started.
     */
    static class Events implements DownloadAsyncTask.OnLoadLisenter {
        final List<String> all = new ArrayList<>();
        long total;
        File file;

        public void onBeforeLoad() { all.add("before"); }
        public void onLoadStart(int i) { all.add("start" + i); }
        public void onLoading(float p, long cur, long total, int i) {
            // Keeps the last total so the test can compare it with the length of the saved file.
            this.total = total;
            // The entry ends with whether cur equals total, so a finished last step reads like
            // "loading0 1.0 true".
            all.add("loading" + i + " " + p + " " + (cur == total));
        }
        public void onLoadComplete(File f, int i) { file = f; all.add("complete" + i); }
        public void onLoadError(String msg, int i) { all.add("error" + i + " " + msg); }
        public void onLoadAfter() { all.add("after"); }
    }

    private final File dir = RuntimeEnvironment.getApplication().getFilesDir();

    @Before
    public void setUp() throws Exception {
        Host.server();
        // Set back to mounted before every test because downloadBranches switches it to unmounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    // Download with progress, ApiException, TokenInterceptor, getRMBFormat, city defaults.
    @Test
    public void helpers() throws Exception {
        final Events e = new Events();
        new DownloadAsyncTask(dir.getPath(), e).execute("http://img.shop.example/pic/x.png");
        assertTrue(Host.waitFor(() -> e.all.contains("after")));
        // Only the first two and the last three entries are fixed; the number of progress entries
        // in between varies.
        assertEquals(Arrays.asList("before", "start0"), e.all.subList(0, 2));
        assertEquals(Arrays.asList("loading0 1.0 true", "complete0", "after"), e.all.subList(e.all.size() - 3, e.all.size()));
        // The file is saved inside the given directory under the last segment of the URL path,
        // here x.png.
        assertEquals(new File(dir, "x.png"), e.file);
        assertEquals(e.total, e.file.length());

        try {
            // For an unregistered number, apply must throw ApiException carrying the server's code
            // 0 and message instead of returning a body.
            new HttpRequestMsgFunc<Object>().apply(api(ApiInterface.checkReg.class).get("10000000000").execute().body());
            fail();
        } catch (ApiException x) {
            assertEquals(0, x.code);
            assertEquals("该手机号未注册", x.getMessage());
        }

        // The intercepted request must keep its URL unchanged, query included, and still receive
        // the page body.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new TokenInterceptor()).build();
        String url = "http://api.store.example/api.php/v1/getGYWM?a=1";
        okhttp3.Response r = client.newCall(new Request.Builder().url(url).build()).execute();
        assertEquals(url, r.request().url().toString());
        assertTrue(r.body().string().contains("关于我们"));

        // Two decimals with no grouping separator: 1234.5 becomes "1234.50".
        assertEquals("1234.50", Utils.getRMBFormat(1234.5));

        AddAddressActivity a = open(AddAddressActivity.class, null);
        tap(a.findViewById(R.id.rl_click));
        // Confirming the city picker without scrolling it must fill in the default province, city
        // and district.
        tap(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        assertEquals("安徽省合肥市蜀山区", text(a.getWindow().getDecorView(), R.id.ed_city));
    }

    // Rule: non-2xx gives one HttpException with its code, no listener or call NPE; passwords stay out of URLs; msg of a success.
    @Test
    public void requests() throws Exception {
        // Synchronized because the listener may be called off the test thread while waitFor reads
        // the list.
        final List<Object> got = Collections.synchronizedList(new ArrayList<>());
        RequestBuilder.ResponseListener<Response<Object>> l = new RequestBuilder.ResponseListener<Response<Object>>() {
            public void onResponse(Response<Object> r) { got.add(r); }
            public void onError(Throwable t) { got.add(t); }
        };
        new RequestBuilder<Response<Object>>().call(api(Missing.class).get()).listener(l).send();
        assertTrue(Host.waitFor(() -> !got.isEmpty()));
        // Waits 200 ms after the first callback, so a second callback, such as onResponse after
        // onError, would fail the size check.
        Host.settle(200);
        assertEquals(1, got.size());
        assertEquals(404, ((HttpException) got.get(0)).code());
        try {
            // Without a listener, send() must throw at once with a message naming mListener;
            // without a call, the message names mCall.
            new RequestBuilder<Response<Object>>().call(api(Missing.class).get()).send();
            fail();
        } catch (NullPointerException e) {
            assertEquals("mListener can not be null !", e.getMessage());
        }
        try {
            new RequestBuilder<Response<Object>>().listener(l).send();
            fail();
        } catch (NullPointerException e) {
            assertEquals("mCall can not be null !", e.getMessage());
        }
        LoginInfoModel m = Signed.in();
        // request() builds the request without sending it, so the URLs can be checked for the
        // passwords without any network traffic.
        Request auth = api(ApiInterface.checkAuth.class).get(m.phone, "123456").request();
        Request change = api(ApiInterface.changePwd.class).get(m.phone, "654321").request();
        assertFalse(auth.url().toString().contains("123456") || change.url().toString().contains("654321"));
        // On success, apply returns the response's msg text rather than its data.
        assertEquals("该手机号已注册", new HttpRequestMsgFunc<Object>().apply(
                api(ApiInterface.checkReg.class).get(m.phone).execute().body()));
    }

    // Rule: SettingActivity shows short numbers as they are and masks only digits 4 to 7.
    @Test
    public void settingMasksPhone() {
        SharedPreferencesHelper sp = new SharedPreferencesHelper(RuntimeEnvironment.getApplication());
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
        // Pairs of stored value and expected text: a 6-digit value shows unchanged, and an
        // 11-digit one becomes 139****1234.
        String[] cases = {"123456", "123456", "13912341234", "139****1234"};
        for (int i = 0; i < cases.length; i += 2) {
            sp.put("mobile_key", cases[i]);
            // Cycling the activity makes it read mobile_key again for each case.
            c.pause().resume();
            assertEquals(cases[i + 1], text(c.get().getWindow().getDecorView(), R.id.tv_phone));
        }
    }

    // Rule: ModifyPwdActivity needs all fields and refuses same-as-old or mismatched passwords.
    @Test
    public void modifyPwdRefusals() throws Exception {
        LoginInfoModel m = Signed.in();
        ModifyPwdActivity a = open(ModifyPwdActivity.class, null);
        View v = a.getWindow().getDecorView();
        View btn = a.findViewById(R.id.btn_confirm);
        type(v, R.id.et_oldpwd, "123456");
        type(v, R.id.et_pwd, "123456");
        // The button stays disabled until all three fields hold text.
        assertFalse(btn.isEnabled());
        type(v, R.id.et_confirmpwd, "123456");
        assertTrue(btn.isEnabled());
        tap(btn);
        // Checked right after the tap with no waiting, as is the mismatch toast below.
        assertEquals("新密码不能与旧密码相同", ShadowToast.getTextOfLatestToast());
        type(v, R.id.et_pwd, "654321");
        type(v, R.id.et_confirmpwd, "654320");
        tap(btn);
        assertEquals("密码与确认密码不一致", ShadowToast.getTextOfLatestToast());
        // Waits 300 ms so that a late request finishing the screen would show up. The old password
        // must then still log in, which proves nothing changed on the server.
        Host.settle(300);
        assertFalse(a.isFinishing());
        assertTrue(api(ApiInterface.login.class).post(m.phone, "123456", 2).execute().body().isSucess());
    }

    // Rule: DownloadAsyncTask without URL, without storage, and a failed task inside a batch.
    @Test
    public void downloadBranches() throws Exception {
        final Events e = new Events();
        DownloadAsyncTask task = new DownloadAsyncTask(dir.getPath(), e);
        try {
            // execute() with no URL throws synchronously with the app's message, before any
            // callback.
            task.execute();
            fail();
        } catch (RuntimeException x) {
            assertEquals("请输入文件网址", x.getMessage());
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        task.execute("http://img.shop.example/pic/x.png");
        // Unmounted storage produces only the error callback, with index -1, and no before or
        // after entries.
        assertEquals(Arrays.asList("error-1 您的手机内存不足,无法下载"), e.all);
        e.all.clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Two URLs in one batch: the first completes, the second fails on its scheme, and a single
        // after entry closes the batch.
        task.execute("http://img.shop.example/pic/y.png", "nope://y.png");
        assertTrue(Host.waitFor(() -> e.all.contains("after")));
        int n = e.all.size();
        assertEquals(Arrays.asList("complete0", "start1"), e.all.subList(n - 4, n - 2));
        assertTrue(e.all.get(n - 2).startsWith("error1 "));
        assertEquals("after", e.all.get(n - 1));
        e.all.clear();
        // An HTTP error goes through onLoadError with its status code and reason, "404 Not Found",
        // and no complete entry is recorded.
        task.execute("http://api.store.example/missing/z.apk");
        assertTrue(Host.waitFor(() -> e.all.contains("after")));
        assertEquals(Arrays.asList("before", "start0", "error0 404 Not Found", "after"), e.all);
    }
}
