/*
 * Blocking helpers that call the shop's HTTP API straight through Retrofit, so tests can set up
 * server state without the UI. api builds a client for one endpoint interface, and data runs the
 * call on the calling thread and unwraps the reply's data; every other method goes through both.
 */
package com.priverel.youxianwang.order;

import com.priverel.youxianwang.model.CommodityModel;
import com.priverel.youxianwang.model.OrderModel;
import com.priverel.youxianwang.retrofit.ApiInterface;
import com.priverel.youxianwang.retrofit.Response;
import com.priverel.youxianwang.retrofit.RetrofitFactory;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

class ShopApi {

    static <T> T api(Class<T> c) {
        return RetrofitFactory.get().create(c);
    }

    static <T> T data(Call<Response<T>> call) throws Exception {
        return call.execute().body().getData();
    }

    /**
     * Adds once per id given, so an id repeated twice asks the server twice, then returns the
     * member's whole cart as the server reports it.
     */
    static ArrayList<CommodityModel> cart(int member, int... goods) throws Exception {
        for (int g : goods) {
            data(api(ApiInterface.addCart.class).get(member, g));
        }
        return new ArrayList<>(data(api(ApiInterface.goodsInCart.class).get(member)));
    }

    static void address(int member, String name, String address, int isDefault) throws Exception {
        data(api(ApiInterface.addAddress.class).get(member, name, "13800000001", "北京市北京市朝阳区", address, isDefault));
    }

    static String order(int member) throws Exception {
        return data(api(ApiInterface.submitOrder.class).get(member, 5f, 20.8f, "102,1,15.8", 0, "张三",
                "13800000001", "北京市朝阳区建国路1号", "2030-01-02 09:00-11:00", 20.8f, 0f));
    }

    static OrderModel find(int member, String no) throws Exception {
        // Walks the order pages from 1 and returns null at the first empty page, so an order that
        // is never listed ends the search.
        for (int p = 1; ; p++) {
            List<OrderModel> list = data(api(ApiInterface.myOrder.class).get(member, -1, p));
            if (list.isEmpty()) {
                return null;
            }
            for (OrderModel o : list) {
                if (o.order_no.equals(no)) {
                    return o;
                }
            }
        }
    }
}
