/*
 * Shows a web page in a WebView, taking the title and address from the starting intent's extras.
 * JavaScript is enabled, pages are fitted to the screen width, and links open inside the same
 * view.
 */
package com.priverel.youxianwang.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priverel.youxianwang.R;
import com.priverel.youxianwang.base.BaseActivity;

/**
 * 网页：标题取 "titlekey"，地址取 "urlkey"
 */
public class WebActivity extends BaseActivity {

    @BindView(R.id.webview)
    WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    public void initView() {
        // Stays empty when the intent carries no extras.
        String url = "";
        bundle = getIntent().getExtras();
        if (bundle != null) {
            setTvCenter(bundle.getString("titlekey"));
            url = bundle.getString("urlkey");
        }
        WebSettings webSettings = webView.getSettings();
        //自适应手机屏幕
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //允许运行JavaScript
        webSettings.setJavaScriptEnabled(true);
        //页面内的跳转留在WebView中
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(url);
    }
}
