/*
 * Shows a search screen and fills a FlexboxLayout with tappable hot-word labels fetched from the
 * server. The search box starts a search on the send action or on Enter. onCreate binds the views
 * before calling initView and getHotWords, because fillView writes into the bound flexbox. A typed
 * query and a tapped label both end in goToSearch, which opens SearchActivity with the text under
 * the "word" key.
 */
package com.priverel.youxianwang.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.base.BaseActivity;
import com.priverel.youxianwang.retrofit.ApiInterface;
import com.priverel.youxianwang.retrofit.RequestBuilder;
import com.priverel.youxianwang.retrofit.Response;
import com.priverel.youxianwang.retrofit.RetrofitFactory;
import com.priverel.youxianwang.utils.DensityUtil;
import com.google.android.flexbox.FlexboxLayout;

import java.util.List;

public class HotWordsActivity extends BaseActivity {
    @BindView(R.id.flexbox)
    FlexboxLayout flexbox;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab01_search);
        ButterKnife.bind(this);
        initView();
        getHotWords();
    }

    @Override
    public void initView() {
        setEdSearch("搜索菜品名称", new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean flag = false;
                // keyEvent is null for plain IME actions, so the null check keeps the Enter test
                // from failing. Only a non-empty query consumes the event by returning true.
                if (i == EditorInfo.IME_ACTION_SEND || keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) { //搜索
                    if (TextUtils.isEmpty(getEdSearchValue())) {
                        showToast("请输入搜索内容");
                    } else {
                        goToSearch(getEdSearchValue());
                        flag = true;
                    }
                }
                return flag;
            }
        });
    }

    /**
     * The list arrives asynchronously. Labels are added only when the response reports success,
     * and a failed request leaves the flexbox as it was.
     */
    private void getHotWords() {
        ApiInterface.hotWords iHotWords = RetrofitFactory.get().create(ApiInterface.hotWords.class);
        new RequestBuilder().call(iHotWords.get())
                .listener(new RequestBuilder.ResponseListener<Response<List<String>>>() {
                    @Override
                    public void onResponse(Response<List<String>> response) {
                        if (response.isSucess()) {
                            fillView(response.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                    }
                })
                .send();
    }

    private void fillView(List<String> words) {
        // Each word gets its own TextView, appended after any children the flexbox already holds.
        for (String str : words) {
            TextView textView = new TextView(this);
            textView.setText(str);
            textView.setTextColor(getResources().getColor(R.color.txt_444444));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setBackgroundResource(R.drawable.search_label);
            textView.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 3), DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 3));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click reads the word back from the tapped view's text rather than
                    // capturing str, so the same listener shape serves every label.
                    String word = ((TextView) v).getText().toString();
                    goToSearch(word);
                }
            });

            flexbox.addView(textView);

            // The FlexboxLayout params exist only once addView has attached the label, so the cast
            // and the 12dp top and left margins must follow addView.
            FlexboxLayout.LayoutParams layoutParams = (FlexboxLayout.LayoutParams) textView.getLayoutParams();
            layoutParams.setMargins(DensityUtil.dip2px(this, 12), DensityUtil.dip2px(this, 12), 0, 0);
        }
    }

    private void goToSearch(String word) {
        // Reuses the bundle field inherited from BaseActivity and replaces it on each call.
        bundle = new Bundle();
        bundle.putString("word", word);
        start(SearchActivity.class, bundle);
    }

}
