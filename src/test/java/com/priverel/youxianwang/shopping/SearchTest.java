/*
 * Robolectric tests of the two search screens for a signed-in member. On the hot-words screen,
 * labels and a typed word start a SearchActivity. SearchActivity itself searches by category ids
 * or by word, pages its results and adds to the cart. Each test gets a fresh Ui and sign-in from
 * setUp, and helpers build a SearchActivity with at most one string extra, fire the keyboard's
 * send action, and read which word the next started search carries.
 */
package com.priverel.youxianwang.shopping;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.android.flexbox.FlexboxLayout;
import com.priverel.youxianwang.R;
import com.priverel.youxianwang.Signed;
import com.priverel.youxianwang.activity.CommodityDetailActivity;
import com.priverel.youxianwang.activity.HotWordsActivity;
import com.priverel.youxianwang.activity.MainActivity;
import com.priverel.youxianwang.activity.SearchActivity;
import com.priverel.youxianwang.host.Host;
import com.priverel.youxianwang.retrofit.ApiInterface;
import com.priverel.youxianwang.retrofit.RetrofitFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private int member;

    @Before
    public void setUp() throws Exception {
        Ui.start();
        member = Signed.in().member_id;
    }

    /**
     * A null key starts a search with no extra, as the paging test does.
     */
    private static SearchActivity search(String key, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        if (key != null) {
            intent.putExtra(key, value);
        }
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /**
     * Searches run on the IME send action, so the text is set first and the action is fired after
     * it.
     */
    private static void send(EditText ed, String text) {
        ed.setText(text);
        ed.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    /**
     * Also takes the started intent off the queue, so a later call sees only newer starts.
     */
    private static String started(android.app.Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("word");
    }

    // Hot-word labels and typed word open the search; category search, word search, add with badge, detail, go to cart.
    @Test
    public void search() throws Exception {
        HotWordsActivity hot = Robolectric.buildActivity(HotWordsActivity.class).setup().get();
        FlexboxLayout flex = hot.findViewById(R.id.flexbox);
        // The words come straight from the API so the labels can be compared in order.
        List<String> words = RetrofitFactory.get().create(ApiInterface.hotWords.class).get().execute().body().getData();
        Ui.until(() -> flex.getChildCount() > 0);
        assertEquals(words, Host.texts(flex));
        Host.tap(flex.getChildAt(1));
        assertEquals(words.get(1), started(hot));
        send(hot.findViewById(R.id.ed_search), "鸡蛋");
        assertEquals("鸡蛋", started(hot));

        MainActivity main = Ui.main();
        // Category ids are passed as one comma-separated string; these three give seven results,
        // the last at position 6.
        SearchActivity search = search("goods_cate", "21,22,23");
        RecyclerView rv = search.findViewById(R.id.xrecylerview);
        Ui.until(() -> Ui.row(rv, 6) != null);
        assertEquals(7, rv.getAdapter().getItemCount());
        assertEquals("阿克苏苹果", Ui.text(Ui.row(rv, 0), R.id.tv_title));
        assertEquals("金枕榴莲", Ui.text(Ui.row(rv, 6), R.id.tv_title));
        assertEquals("¥89.00", Ui.text(Ui.row(rv, 6), R.id.tv_price));

        // Searching a word on the same screen replaces the list; "橙" matches one goods, 104.
        send(search.findViewById(R.id.ed_search), "橙");
        Ui.until(() -> rv.getAdapter().getItemCount() == 1 && Ui.row(rv, 0) != null);
        assertEquals("赣南脐橙", Ui.text(Ui.row(rv, 0), R.id.tv_title));
        Host.tap(Ui.row(rv, 0).findViewById(R.id.tv_add1));
        // The add updates the badge on both the search screen and the main screen, and each is
        // waited for.
        Ui.until(() -> "1".equals(Ui.badge(search)));
        assertEquals(Collections.singletonMap(104, 1), Ui.cart(member));
        Ui.until(() -> "1".equals(Ui.badge(main)));

        Host.tap(Ui.row(rv, 0).findViewById(R.id.rl_click));
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(CommodityDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(104, next.getIntExtra("goods_id", 0));

        // The cart icon finishes the search and moves the main pager to the cart tab.
        Host.tap(search.findViewById(R.id.iv_shopping));
        assertTrue(search.isFinishing());
        ViewPager tabs = main.findViewById(R.id.viewpager);
        Ui.until(() -> tabs.getCurrentItem() == MainActivity.TAB3);
        assertTrue(main.findViewById(R.id.tv_tab03).isEnabled());
    }

    // Rule: scrolling to the end loads the next page and appends it (10 a page).
    @Test
    public void paging() throws Exception {
        SearchActivity search = search(null, null);
        RecyclerView rv = search.findViewById(R.id.xrecylerview);
        // The first page holds 10, and each scroll to the end loads the next, giving 20 and then
        // 24, a short last page of 4.
        Ui.until(() -> rv.getAdapter().getItemCount() == 10);
        for (int size : new int[]{20, 24}) {
            rv.scrollBy(0, 100000);
            Ui.until(() -> rv.getAdapter().getItemCount() == size);
        }
        // The last row is waited for since it may not be laid out yet.
        Ui.until(() -> Ui.row(rv, 23) != null);
        assertEquals("压榨花生油", Ui.text(Ui.row(rv, 23), R.id.tv_title));
        assertEquals("鲜活基围虾", Ui.text(Ui.row(rv, 20), R.id.tv_title));
    }

    // Rule: an empty query shows "请输入搜索内容" and searches nothing, on both search screens.
    @Test
    public void emptyQuery() throws Exception {
        HotWordsActivity hot = Robolectric.buildActivity(HotWordsActivity.class).setup().get();
        send(hot.findViewById(R.id.ed_search), "");
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(hot).getNextStartedActivity());

        // A word search is loaded first so the empty query is sent on a screen with results.
        SearchActivity search = search("word", "苹果");
        RecyclerView rv = search.findViewById(R.id.xrecylerview);
        Ui.until(() -> Ui.row(rv, 0) != null);
        // Clears the earlier toast so the assertion can only pass on a new one.
        ShadowToast.reset();
        send(search.findViewById(R.id.ed_search), "");
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
    }
}
