/*
 * Shows an HTML string in a WebView. newInstance stores the string in the arguments, and
 * onActivityCreated reads it back and loads it, so the fragment has to be built through
 * newInstance.
 */
package com.veltanix.android.xtrans.feature.reservasi.payment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.drivemode.android.typeface.TypefaceHelper;
import com.veltanix.android.xtrans.R;
import com.veltanix.android.xtrans.feature.main.BaseFragment;

public class MetodePembyaranDetilFragment extends BaseFragment {
    public static MetodePembyaranDetilFragment newInstance(String html) {
        MetodePembyaranDetilFragment metodePembyaranDetilFragment = new MetodePembyaranDetilFragment();
        Bundle args = new Bundle();
        args.putString("com.veltanix.android.tiketuxHTML", html);
        metodePembyaranDetilFragment.setArguments(args);
        return metodePembyaranDetilFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_metode_pembayaran_info, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TypefaceHelper.getInstance().setTypeface(getActivity(), R.string.font_light);
        String html = getArguments().getString("com.veltanix.android.tiketuxHTML");
        WebView webview = (WebView)getView().findViewById(R.id.webview);
        // The encoding here is not base64, so loadData reads the string as URL-encoded data; a '%'
        // or '#' in the HTML keeps that URL meaning.
        webview.loadData(html, "text/html", "UTF-8");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records the screen name on every resume, including a return from the back stack.
        sentScreenName("Reservasi/Baca terms cara pembayaran");
    }}
