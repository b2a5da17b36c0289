/*
 * Shows a web page whose URL is the stored event URL followed by the stored phone number, with a
 * loading overlay, an error layout and pull-to-refresh. onCreate binds the views and configures
 * the WebView, then setWebView attaches the clients and starts the first load. The
 * isWebViewSucceed flag is shared state: each load resets it to true, a main-frame error clears it
 * and hides the page, and the progress callback reveals the page only while it is still true. The
 * reload button and the swipe gesture both go through reloadWebView, and the page can close the
 * screen through the JSReceiver bridge.
 */
package com.veltanix.android.xtrans.feature;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.veltanix.android.xtrans.R;
import com.veltanix.android.xtrans.feature.main.BaseActivity;
import com.veltanix.android.xtrans.utils.Debug;
import com.veltanix.android.xtrans.utils.PreferencesManager;
import com.veltanix.android.xtrans.widgets.LoadingIndicator;

public class EventWebviewActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{

    private JavaScriptReceiver javaScriptReceiver;
    private ImageView mLabel;
    /**
     * This flag is cleared by onReceivedError for the page itself and set back to true before each
     * load. It decides whether the page is revealed when progress reaches 100.
     */
    private boolean isWebViewSucceed = true;
    private WebView mWebView;
    private String postDataWeb;
    private LoadingIndicator mLoadingIndicator;
    private String webUrl;
    private RelativeLayout rlEmpty;
    private Button refresh;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_event);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mWebView = (WebView) findViewById(R.id.webview);
        mLabel = (ImageView) findViewById(R.id.label);
        mLoadingIndicator = (LoadingIndicator) findViewById(R.id.loading_indicator);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        rlEmpty = (RelativeLayout) findViewById(R.id.rlError);
        refresh = (Button) findViewById(R.id.btn_reload);

        // JavaScript and DOM storage are enabled so the page's scripts and the JSReceiver bridge
        // work, and the wide viewport with overview mode fits wide pages to the screen width.
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        javaScriptReceiver = new JavaScriptReceiver(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        setWebView();

        refresh.setOnClickListener(v -> reloadWebView());
    }

    private void setWebView() {

        // Together with the disabled app cache, clearing the cache including disk files makes each
        // opening of this screen fetch the page fresh.
        mWebView.clearCache(true);
        // Page scripts reach javaScriptReceiver as window.JSReceiver, and it is registered before
        // loadWebView so the first page already sees it.
        mWebView.addJavascriptInterface(javaScriptReceiver, "JSReceiver");

        // WebViewClient overrides some webview methods to make it so links span out
        // within the webview widget instead of going to a default webpage.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress 100 alone is not enough: after a main-frame error the flag is false, so
                // the error layout set by hideWebView stays in front.
                if (newProgress == 100 && isWebViewSucceed) {
                    showWebView();
                    mWebView.setVisibility(View.VISIBLE);
                }
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Debug.i("Url page started: " + url);
                // Each navigation, including links followed inside the page, shows the label and
                // loading indicator again until progress reaches 100.
                mLabel.setVisibility(View.VISIBLE);
                mLoadingIndicator.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Debug.i("Url page finish: " + url);
            }


            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                // Only the page itself failing hides it; a failed image or script leaves it shown.
                if (request.isForMainFrame()) {
                    isWebViewSucceed = false;
                    hideWebView(true);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Debug.e("Tag", "shouldOverrideUrlLoading: " + url);
                // URLs containing this scheme are handed to another app through ACTION_VIEW. If no
                // activity can take them, the exception is caught and a toast is shown instead,
                // and returning true keeps the WebView from trying to load the scheme itself.
                if(url.contains("gojek://")) {
                    try {
                        Intent myIntent = new Intent(Intent.ACTION_VIEW);
                        myIntent.setData(Uri.parse(url));
                        startActivity(myIntent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        showToast(getApplicationContext(), "Apps Gojek belum terinstall", true);
                    }
                    return true;
                }
                // Any other URL is loaded in this same WebView rather than in an outside browser.
                mWebView.loadUrl(url);
                return false;
            }
        });
        loadWebView();
    }

    private void showWebView() {

        rlEmpty.setVisibility(View.GONE);
        mLabel.setVisibility(View.GONE);
        mLoadingIndicator.setVisibility(View.GONE);

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * The reload button and pull-to-refresh both call this. It resets the success flag and clears
     * the error layout before loading, so a successful reload can reveal the page again.
     */
    private void reloadWebView() {

        isWebViewSucceed = true;
        rlEmpty.setVisibility(View.GONE);
        if (mWebView != null) {

            mLabel.setVisibility(View.VISIBLE);
            mLoadingIndicator.setVisibility(View.VISIBLE);

            if (mWebView != null) {
                // If the page's original URL still contains the event URL joined to the phone
                // number (event URL E and phone P give EP), the page is loaded again from the
                // stored values, which are read afresh. Once the user has navigated elsewhere, the
                // current page is reloaded through JavaScript instead.
                if (mWebView.getOriginalUrl().contains(PreferencesManager.getInstance(this).getURLEvent() +
                        PreferencesManager.getInstance(this).getPhone())) {
                    loadWebView();
                } else {
                    mWebView.loadUrl("javascript:window.location.reload( true )");
                }
            } else {
                swipeRefreshLayout.setRefreshing(false);
            }

        } else {
            showToast(getApplicationContext(), getString(R.string.message_no_network_connection), true);
            hideWebView(true);
        }
    }

    private void loadWebView() {
        // Resetting the flag here lets the progress callback reveal the page after an earlier
        // failed load.
        isWebViewSucceed = true;
        mWebView.loadUrl(PreferencesManager.getInstance(this).getURLEvent() +
                PreferencesManager.getInstance(this).getPhone());
    }

    /**
     * showEmpty decides whether the error layout with the reload button appears. Either way the
     * WebView and the indicator are hidden and any refresh spinner stops.
     */
    private void hideWebView(boolean showEmpty) {

        Debug.e("WEBVIEW", "HIDE");
        mWebView.setVisibility(View.GONE);
        mLoadingIndicator.setVisibility(View.GONE);

        if (showEmpty)
            rlEmpty.setVisibility(View.VISIBLE);

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's history and leaves the screen only when no earlier page
        // remains.
        if(mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRefresh() {
        reloadWebView();
    }

    /**
     * This object is bridged into page JavaScript as JSReceiver, and only methods marked
     * JavascriptInterface can be called from the page.
     */
    public class JavaScriptReceiver {

        private Context mContext;
        private Activity act;

        /**
         * Instantiate the interface and set the context
         */
        JavaScriptReceiver(Context c) {
            mContext = c;
            act = (Activity) mContext;
        }

        /**
         * Closes this screen when called from the web page
         */
        @JavascriptInterface
        public void back(String toast) {

            finish();
        }
    }

}
