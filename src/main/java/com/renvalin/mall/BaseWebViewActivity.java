/*
 * Builds a web screen around a WebView whose page each subclass picks through getUrl(), and
 * bridges that page's JavaScript to native code. onCreate has to run first, because it creates the
 * JavaScript interface and registers this activity as its listener. Only then does it load the
 * page, so later activity results, pay outcomes and share requests all find the interface in
 * place. A pay result sends the same WebView to the success or failure address. Share data parsed
 * earlier is kept and reused by a later share call that has no link.
 */
package com.renvalin.mall;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvalin.mall.bean.RenderBean;
import com.renvalin.mall.bean.WebInfoBean;
import com.renvalin.mall.webview.BaseJavascriptInterface;

/**
 * The web screen: shows the page of getUrl() with BaseJavascriptInterface registered as "mall",
 * and answers the interface's pay and share callbacks.
 */
public abstract class BaseWebViewActivity extends BaseAppCompatActivity implements
        BaseJavascriptInterface.OnPaySuccessListener, BaseJavascriptInterface.OnParseShareDataListener {
    /**
     * Protected so that subclasses can reach the view after onCreate has set it.
     */
    protected WebView webView;
    private BaseJavascriptInterface javascriptInterface;
    /**
     * Share data from the page's last onParse call; while it is null, onShare uses whatever the
     * call itself carries, even without a link.
     */
    private WebInfoBean shareData;

    protected abstract String getUrl();

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to an external browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getUrl();
        javascriptInterface = new BaseJavascriptInterface(this, url);
        javascriptInterface.setOnPaySuccessListener(this);
        javascriptInterface.setOnParseShareDataListener(this);
        // The interface is registered before loadUrl because an added interface takes effect on
        // the next page load, so the first page can already call it.
        webView.addJavascriptInterface(javascriptInterface, "mall");
        webView.loadUrl(url);
    }

    public void refreshWebView() {
        webView.reload();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded, so the interface can finish flows it started,
        // whatever their request code.
        javascriptInterface.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Clears all pending callbacks and messages of the interface's promotion handler so that
        // none of them runs against a destroyed screen.
        javascriptInterface.getPromotionHandler().removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onPaySuccess(String successUrl) {
        webView.loadUrl(successUrl);
    }

    @Override
    public void onPayFail(String failUrl) {
        webView.loadUrl(failUrl);
    }

    @Override
    public void onParse(WebInfoBean webInfoBean) {
        shareData = webInfoBean;
    }

    /**
     * Shares title and link through the system's share sheet; a call without a link shares what
     * the page set before with setShareData.
     */
    @Override
    public void onShare(WebInfoBean webInfoBean) {
        // For example, a share call with a null link after setShareData had stored a title and
        // link shares that stored pair; if nothing was stored, the text ends in "null".
        if (webInfoBean.getLink() == null && shareData != null) {
            webInfoBean = shareData;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, webInfoBean.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, webInfoBean.getTitle() + " " + webInfoBean.getLink());
        startActivity(Intent.createChooser(intent, webInfoBean.getTitle()));
    }

    @Override
    public void onPareDataType(final Object object) {
        if (object instanceof RenderBean) {
            // setTitle touches views, so it is posted to the UI thread; objects that are not a
            // RenderBean are ignored.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setTitle(((RenderBean) object).getTitle());
                }
            });
        }
    }

    @Override
    public void onWeixinOrder() {
        startActivity(new Intent(this, OrderActivity.class));
    }
}
