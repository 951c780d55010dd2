package com.priverel.youxianwang;

import com.priverel.youxianwang.model.LoginInfoModel;
import com.priverel.youxianwang.retrofit.ApiInterface;
import com.priverel.youxianwang.retrofit.RetrofitFactory;
import com.priverel.youxianwang.utils.SharedPreferencesHelper;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import com.priverel.youxianwang.host.Host;
import shopserver.ShopServer;

/**
 * A member for tests whose job starts signed in: registered on the stand-in server with the code
 * its SMS log holds, and stored the way LoginActivity stores a login.
 */
public class Signed {

    private static final AtomicInteger next = new AtomicInteger((int) (System.currentTimeMillis() % 100000));

    /** A phone number no test has used in this run. */
    public static String newPhone() {
        return String.format("139%08d", next.incrementAndGet());
    }

    /** Registers a new member with password "123456" and signs the app in as it. */
    public static LoginInfoModel in() throws Exception {
        ShopServer server = Host.server();
        String phone = newPhone();
        RetrofitFactory.get().create(ApiInterface.getCode.class).get(phone, "1").execute();
        LoginInfoModel m = RetrofitFactory.get().create(ApiInterface.register.class)
                .post(phone, "123456", 1, server.lastCode(phone)).execute().body().getData();
        SharedPreferencesHelper sp = new SharedPreferencesHelper(RuntimeEnvironment.getApplication());
        sp.put("mobile_key", m.phone);
        sp.put("nick_key", m.nickname);
        sp.put("sex_key", m.sex);
        sp.put("userid_key", m.member_id);
        sp.put("avatar_key", m.headimg);
        sp.put("vip_key", m.vip);
        sp.put("customerphone_key", m.service_phone);
        sp.put("freight_key", m.freight_price);
        sp.put("vipfree_key", m.vip_free_freight_price);
        sp.put("free_key", m.free_freight_price);
        return m;
    }
}
