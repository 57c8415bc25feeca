/*
 * Shows the service agreement page, loaded from the configured server address into a WebView. If
 * the page load fails or its certificate is rejected, the WebView is swapped for the no-network
 * panel.
 */
package com.gc.savecert.ui;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.savecert.Common.AppConfig;
import com.gc.savecert.R;

public class ServiceAgreementActivity extends BaseActivity {
    private WebView privacy_web;
    private RelativeLayout rnlNoNet;
    private TextView agree;
    @Override
    protected int getContentViewLayoutID() {
        return R.layout.service_agreenment_layout;
    }

    /**
     * The public signature taking a View matches what a layout's onClick attribute needs. It
     * closes the screen.
     */
    public void back(View view){
        finish();
    }
    @Override
    protected void initViewsAndEvents() {
        initTitle(1, "服务协议", "");
        privacy_web = (WebView) findViewById(R.id.privacy_web);
        rnlNoNet =  (RelativeLayout)findViewById(R.id.rnl_no_net);
        privacy_web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // This fires for failed resource requests, not only the main page. Any such error
            // therefore hides the WebView entirely.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                privacy_web.setVisibility(View.GONE);
                rnlNoNet.setVisibility(View.VISIBLE);
            }

            // The load is cancelled on any certificate error, and the same no-network panel is
            // shown as for other load errors.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                privacy_web.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

                handler.cancel(); //证书无效时取消加载
                privacy_web.setVisibility(View.GONE);
                rnlNoNet.setVisibility(View.VISIBLE);
            }

            // Every navigation is loaded inside this WebView, and returning true stops the system
            // from handing the link to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        privacy_web.loadUrl(AppConfig.serverAddress + "/yclfwxy.html");
    }

    }
