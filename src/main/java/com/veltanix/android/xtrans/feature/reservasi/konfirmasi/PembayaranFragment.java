package com.veltanix.android.xtrans.feature.reservasi.konfirmasi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.drivemode.android.typeface.TypefaceHelper;
import com.veltanix.android.xtrans.R;
import com.veltanix.android.xtrans.feature.main.BaseFragment;
import com.veltanix.android.xtrans.feature.reservasi.CariTravel;
import com.veltanix.android.xtrans.networks.EncodeUtil;
import com.veltanix.android.xtrans.utils.Debug;
import com.veltanix.android.xtrans.widgets.LoadingIndicator;

import cz.msebera.android.httpclient.util.EncodingUtils;

public class PembayaranFragment extends BaseFragment {

    private WebView mWebView;
    private ImageView mLabel;
    private LoadingIndicator mLoadingIndicator;
    private CariTravel mCariTravel;
    // Set once the finish page has moved on to the success screen.
    private boolean isSelesai = false;
    private CountDownTimer mTimer;

    public PembayaranFragment() {

    }

    public static PembayaranFragment newInstance(CariTravel cariTravel) {

        PembayaranFragment fragment = new PembayaranFragment();
        Bundle bundle = new Bundle();
        // The same key is read back in onActivityCreated, and the other fragments here store their
        // CariTravel under it too.
        bundle.putSerializable("com.veltanix.android.tiketuxCARI_TRAVEL", cariTravel);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // With a null parent, the layout root's own layout_ attributes are not applied.
        return inflater.inflate(R.layout.fragment_pembayaran, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TypefaceHelper.getInstance().setTypeface(getActivity(), R.string.font_light);
        getToolbar().setTitle(R.string.toolbar_payment);
        setIsLastActivities(true);

        mCariTravel = (CariTravel) getArguments().getSerializable("com.veltanix.android.tiketuxCARI_TRAVEL");
        mWebView = (WebView)getView().findViewById(R.id.webview);
        mLabel = (ImageView)getView().findViewById(R.id.label);
        mLoadingIndicator = (LoadingIndicator)getView().findViewById(R.id.loading_indicator);


        WebSettings webSettings = mWebView.getSettings();
        // JavaScript and DOM storage are enabled for the payment pages; the viewport settings fit
        // a wide page to the screen width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets a secure page load some insecure resources; the setter exists only from API 21,
            // hence the version check.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Hides the label and indicator on the first full load; nothing shows them again,
                // so later navigations run without them.
                if(newProgress == 100){
                    mLabel.setVisibility(View.GONE);
                    mLoadingIndicator.setVisibility(View.GONE);
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {

            //For Gopay
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // ACTION_VIEW lets an installed app handle the link; if none can, startActivity
                // throws and the toast says the app is not installed.
                if(url.contains("gojek://")){
                    try{
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Apps Gojek belum terinstall", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // Other links load in this same WebView; returning true stops the WebView from
                    // also loading the URL on its own.
                    mWebView.loadUrl(url);

                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Debug.i("Url page started: " + url);
                // For these addresses, completion is detected as soon as navigation starts, before
                // any of their content loads.
                if (url.contains("http://faspay.mediaindonusa.com/pws/briep/callback")){
                    changeFragment(R.id.content, PembayaranSuksesFragment.newInstance(mCariTravel));
                } else if (url.equals("https://www.booking-service.example/bayar/selesai")) {
                    // Set before switching so that onPageFinished for this same address does not
                    // switch a second time.
                    isSelesai = true;
                    changeFragment(R.id.content, PembayaranSuksesFragment.newInstance(mCariTravel));
                } else if (url.equals("https://www.booking-service.example")) {
                    changeFragment(R.id.content, PembayaranSuksesFragment.newInstance(mCariTravel));
                } else if (url.equals("https://api.booking-service.example/v2/e2pay/payment.json")) {
                    changeFragment(R.id.content, PembayaranSuksesFragment.newInstance(mCariTravel));
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Debug.i("Url page finish: " + url);
                if (url.equals("https://vtweb.sandbox.veritrans.co.id/v2/pay_with_credit_card")){
                    // For the credit-card page, waits 3000 ms before switching and ignores the
                    // 1000 ms ticks; the timer is kept so onDestroyView can cancel it.
                    mTimer = new CountDownTimer(3000, 1000){
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            changeFragment(R.id.content, PembayaranSuksesFragment.newInstance(mCariTravel));
                        }
                    }.start();
                } else if (url.equals("https://booking-service.example/dev/book/selesai")){
                    changeFragment(R.id.content, PembayaranSuksesFragment.newInstance(mCariTravel));
                } else if (url.equals("https://www.booking-service.example/bayar/selesai") && !isSelesai) {
                    changeFragment(R.id.content, PembayaranSuksesFragment.newInstance(mCariTravel));
                }

            }

        });
        // POST is used only when payment_data is present and the method is not gopay in any letter
        // case; every other case falls to a plain GET.
        if(mCariTravel.payment_data != null && !mCariTravel.payment.equalsIgnoreCase("gopay")){
            try {
                StringBuilder stringBuilder = new StringBuilder();
                for(int i=0; i<mCariTravel.payment_data.size(); i++){
                    // Key i and value i come from separate toArray calls on the same map, which
                    // for a standard map iterate in the same order, so they pair up. For example,
                    // {a=1, b=2} yields "a=1&b=2&", trailing ampersand included, when encoding
                    // leaves those characters alone.
                    stringBuilder.append(EncodeUtil.encode(mCariTravel.payment_data.keySet().toArray()[i].toString())
                            + "=" + EncodeUtil.encode(mCariTravel.payment_data.values().toArray()[i].toString())
                            + "&");
                }
                Debug.i("PostData: " + stringBuilder.toString());
                byte[] post = EncodingUtils.getBytes(stringBuilder.toString(), "BASE64");
                // postUrl sends the bytes as a form-encoded POST body to payment_url.
                mWebView.postUrl(mCariTravel.payment_url, post);
            }catch (Exception e){
                // A failure is only logged, which leaves the WebView empty.
                Debug.e(e.getMessage());
            }
        } else {
            mWebView.loadUrl(mCariTravel.payment_url);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        sentScreenName("Reservasi/Pembayaran vt-web");
    }

    @Override
    public void onDestroyView() {
        // Without this, a pending timer would still call changeFragment after this view is gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroyView();
    }

}
