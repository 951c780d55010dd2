/*
 * Walks one spike goods' detail screen end to end for a signed-in member. It opens the detail for
 * goods 103 directly by intent, waits for the asynchronous load, and checks the text, banner,
 * embedded H5 page and running countdown. It then adds to the cart, collects the goods and leaves
 * for the cart tab. Server state is checked by calling the API directly instead of trusting the
 * screen.
 */
package com.priverel.youxianwang.shopping;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.host.Host;
import com.priverel.youxianwang.Signed;
import com.priverel.youxianwang.activity.CommodityDetailActivity;
import com.priverel.youxianwang.activity.MainActivity;
import com.priverel.youxianwang.model.CommodityModel;
import com.priverel.youxianwang.model.SpikeTimeModel;
import com.priverel.youxianwang.retrofit.ApiInterface;
import com.priverel.youxianwang.retrofit.RetrofitFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    // Detail of a spike product: banner, price, countdown, H5 page, add to cart, collect, go to cart.
    @Test
    public void detail() throws Exception {
        Ui.start();
        int member = Signed.in().member_id;
        // The main screen is opened first so its cart badge and pager can be checked after the
        // detail acts.
        MainActivity main = Ui.main();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommodityDetailActivity.class).putExtra("goods_id", 103);
        CommodityDetailActivity d = Robolectric.buildActivity(CommodityDetailActivity.class, intent).setup().get();
        View root = d.getWindow().getDecorView();
        // An empty name means the detail reply has not been applied yet.
        Ui.until(() -> Ui.text(root, R.id.tv_name).length() > 0);
        assertEquals("水蜜桃", Ui.text(root, R.id.tv_name));
        assertEquals("软糯香甜，汁水充足", Ui.text(root, R.id.tv_subtitle));
        assertEquals("¥ 22.80 /份", Ui.text(root, R.id.tv_price));
        assertEquals("11.40元/斤", Ui.text(root, R.id.tv_unitprice));
        assertEquals("约2斤/份", Ui.text(root, R.id.tv_specification));
        // The banner's first child is its ViewPager, with three pages for this goods.
        ViewPager banner = (ViewPager) ((ViewGroup) d.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(3, banner.getAdapter().getCount());
        WebView web = (WebView) ((ViewGroup) d.findViewById(R.id.ll_container)).getChildAt(0);
        assertEquals("http://shop.example/api.php/v1/goodsH5?goods_id=103", shadowOf(web).getLastLoadedUrl());

        assertEquals(View.VISIBLE, d.findViewById(R.id.rl_hide).getVisibility());
        // The remaining time is fetched from the API, and the hour shown must match it padded to
        // two digits, so 5 becomes "05".
        SpikeTimeModel left = RetrofitFactory.get().create(ApiInterface.spikeTime.class).get(103).execute().body().getData();
        Ui.until(() -> String.format("%02d", left.hour).equals(Ui.text(root, R.id.tv_hour)));
        // Waiting for the seconds to change shows that the countdown ticks rather than being drawn
        // once.
        String sec = Ui.text(root, R.id.tv_sec);
        Ui.until(() -> !sec.equals(Ui.text(root, R.id.tv_sec)));
        assertTrue(d.findViewById(R.id.tv_add).isEnabled());

        Host.tap(d.findViewById(R.id.tv_add));
        // tv_point shows the cart count on the detail screen once the add reply lands.
        Ui.until(() -> "1".equals(Ui.text(root, R.id.tv_point)));
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_point).getVisibility());
        assertEquals(Collections.singletonMap(103, 1), Ui.cart(member));
        Ui.until(() -> "1".equals(Ui.badge(main)));

        Host.tap(d.findViewById(R.id.tv_like));
        Ui.until(() -> d.findViewById(R.id.tv_like).isSelected());
        List<CommodityModel> liked = RetrofitFactory.get().create(ApiInterface.myCollectGoods.class).get(member, 1).execute().body().getData();
        assertEquals(1, liked.size());
        assertEquals(103, liked.get(0).goods_id);
        // A second tap does not un-collect; it ends in a toast saying the goods is already
        // collected.
        Host.tap(d.findViewById(R.id.tv_like));
        Ui.until(() -> "您已收藏过该商品".equals(ShadowToast.getTextOfLatestToast()));

        // The cart icon closes the detail and moves the main pager to its cart tab.
        Host.tap(d.findViewById(R.id.iv_shopping));
        assertTrue(d.isFinishing());
        Ui.until(() -> ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem() == MainActivity.TAB3);
    }
}
