/*
 * Shows the payment-success screen. It sets the toolbar title, reads the CariTravel argument and
 * applies the light font to the title and content text views. It is reached from
 * PembayaranFragment once a payment page reports completion.
 */
package com.veltanix.android.xtrans.feature.reservasi.konfirmasi;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drivemode.android.typeface.TypefaceHelper;
import com.veltanix.android.xtrans.R;
import com.veltanix.android.xtrans.feature.main.BaseFragment;
import com.veltanix.android.xtrans.feature.reservasi.CariTravel;

public class PembayaranSuksesFragment extends BaseFragment {

    private TextView mTitle;
    private TextView mContent;
    private CariTravel mCariTravel;

    public PembayaranSuksesFragment() {

    }

    public static PembayaranSuksesFragment newInstance(CariTravel cariTravel) {

        PembayaranSuksesFragment fragment = new PembayaranSuksesFragment();
        Bundle bundle = new Bundle();
        // Stored under the same key PembayaranFragment uses, so the same CariTravel passes from
        // screen to screen.
        bundle.putSerializable("com.veltanix.android.tiketuxCARI_TRAVEL", cariTravel);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout_ attributes are ignored.
        return inflater.inflate(R.layout.fragment_payment_success, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getToolbar().setTitle(R.string.toolbar_payment_success);
        setIsLastActivities(true);

        // The argument is present whenever the fragment is built through newInstance; with the
        // default constructor alone, getArguments returns null and this line throws.
        mCariTravel = (CariTravel) getArguments().getSerializable("com.veltanix.android.tiketuxCARI_TRAVEL");

        mTitle = (TextView)getView().findViewById(R.id.title);
        mContent = (TextView)getView().findViewById(R.id.content);
        TypefaceHelper.getInstance().setTypeface(mTitle, R.string.font_light);
        TypefaceHelper.getInstance().setTypeface(mContent, R.string.font_light);

    }

    @Override
    public void onResume() {
        super.onResume();
        sentScreenName("Reservasi/Pembayaran sukses");
    }

}
