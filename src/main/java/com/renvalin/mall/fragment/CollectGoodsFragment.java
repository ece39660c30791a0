/*
 * Shows a web page in a bare WebView with JavaScript enabled, without the native bridge the web
 * activities register. Subclasses only change the address by overriding getUrl.
 */
package com.renvalin.mall.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvalin.mall.R;
import com.renvalin.mall.constant.ApiDefine;

/**
 * The user's collected goods, a web page.
 */
public class CollectGoodsFragment extends Fragment {

    /**
     * Overridden by CollectStoreFragment to show the stores' page with the same view.
     */
    protected String getUrl() {
        return ApiDefine.KRAPI_COLLECT_GOODS;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root of web_view has to be a WebView for this cast, and it is attached later by the
        // fragment manager.
        WebView webView = (WebView) inflater.inflate(R.layout.web_view, container, false);
        webView.getSettings().setJavaScriptEnabled(true);
        // Keeps taps on links inside this view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getUrl());
        return webView;
    }
}
