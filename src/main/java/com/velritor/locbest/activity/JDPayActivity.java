/*
 * Runs a payment page inside a WebView: it loads a bundled asset page and, after each page load
 * finishes, calls that page's wappay script function with the "charge" string from the launching
 * Intent. The nested WebViewClient watches navigation. A URL containing the respond.php path opens
 * PaySuccessActivity with the order details taken from the Intent. A URL containing the index.php
 * path opens PayFailedActivity. Either way this activity finishes, and Back returns to the order
 * list instead.
 */
package com.velritor.locbest.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velritor.locbest.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_jdpay)
public class JDPayActivity extends BaseActivity {

    @ViewInject(R.id.wv_jdpay)
    private WebView wvJdpay;
    private String payAmount;
    private String orderSn;
    private String address;
    private String createdTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initview();
    }

    private void initview() {
        mTintManager.setStatusBarTintColor(Color.TRANSPARENT);
        WebSettings settings = wvJdpay.getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        wvJdpay.setWebChromeClient(new WebChromeClient());
        wvJdpay.loadUrl("file:///android_asset/wap.html");
        wvJdpay.setWebViewClient(new JDPayWebView());

        // Extras are read once and kept only to forward them to the success screen; an absent
        // extra stays null and is forwarded as null.
        payAmount = getIntent().getStringExtra("amount");
        orderSn = getIntent().getStringExtra("order_sn");
        address = getIntent().getStringExtra("address");
        createdTime = getIntent().getStringExtra("created");
    }

    private class JDPayWebView extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shown on every page start and hidden in onPageFinished, so each load of the asset
            // page opens and closes the waiting dialog once.
            showWaitingDialog();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            hideWaitingDialog();
            super.onPageFinished(view, url);
            // Runs after every finished page, so the script call is repeated whenever the asset
            // page reloads; a missing "charge" extra is concatenated as the text "null".
            String js = getIntent().getStringExtra("charge");
            wvJdpay.loadUrl("javascript:wappay('" + js + "')");
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling aborts the load on any certificate error rather than proceeding.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean flag;
            // indexOf matches the path anywhere in the URL, including query strings. Returning
            // true tells the WebView the URL is handled here, so it never loads the result page
            // itself.
            if (url.indexOf("http://www.shop.example/api/respond.php") != -1) {
                view.stopLoading();
                view.getContext().startActivity(new Intent(JDPayActivity.this, PaySuccessActivity.class).putExtra("amount", payAmount)
                        .putExtra("order_sn", orderSn).putExtra("address", address).putExtra("created", createdTime));
                JDPayActivity.this.finish();
                flag = true;
            } else if (url.indexOf("http://www.shop.example/api/index.php") != -1) {
                view.stopLoading();
                view.getContext().startActivity(new Intent(JDPayActivity.this, PayFailedActivity.class));
                JDPayActivity.this.finish();
                flag = true;
            } else {
                flag = false;
            }
            return flag;
        }
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
    }



    @Override
    public void onBackPressed() {
        Intent intent=new Intent(this,MyOrderActivity.class);
        // CLEAR_TOP removes any activities stacked above an existing MyOrderActivity, so Back
        // leaves the payment flow rather than returning to the previous screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
