/*
 * A screen that shows a fixed terms page inside a WebView, with a progress bar tracking page
 * loading. onCreate inflates the layout and then calls setWebView. That method loads the URL and
 * installs a client that keeps navigation inside the same view.
 */
package com.veltanix.android.xtrans.feature.setting;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.drivemode.android.typeface.TypefaceHelper;
import com.veltanix.android.xtrans.R;
import com.veltanix.android.xtrans.feature.main.BaseActivity;

public class PrivacyActivity extends BaseActivity {

    private WebView myWebView;
    private LinearLayout mContainer;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // hide title bar
        setContentView(R.layout.activity_privacy);

        myWebView = (WebView) findViewById(R.id.webview_privacy);
        mContainer = (LinearLayout) findViewById(R.id.container);
        progressBar = (ProgressBar) findViewById(R.id.progress);

        setSubActivity(R.string.setting_privacy);

        setWebView("https://www.booking-app.example/terms");

        TypefaceHelper.getInstance().setTypeface(mContainer,R.string.font_light);
    }

    private void setWebView(String url){
        myWebView.loadUrl(url);
        myWebView.setWebViewClient(new MyWebViewClient());
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        myWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Update the progress bar with page loading progress
                setProgress(progress * 100);
                progressBar.setProgress(progress);
                // Showing the bar again below 100 makes it reappear when a later link starts
                // loading.
                if (progress == 100) { // Hide the progress bar once loading is complete
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every link inside this WebView instead
            // of handing it to another app.
            view.loadUrl(url);
            return true;
        }
    }
}
