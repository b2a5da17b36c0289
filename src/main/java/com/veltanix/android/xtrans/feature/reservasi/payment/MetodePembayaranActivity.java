/*
 * Hosts one MetodePembayaranFragment2 in R.id.content, built from the CariTravel passed in the
 * starting intent. On first creation it adds the fragment; on recreation it only looks up the
 * instance stored in the saved state.
 */
package com.veltanix.android.xtrans.feature.reservasi.payment;

import android.os.Bundle;

import com.drivemode.android.typeface.TypefaceHelper;
import com.veltanix.android.xtrans.R;
import com.veltanix.android.xtrans.feature.main.BaseActivity;
import com.veltanix.android.xtrans.feature.reservasi.CariTravel;

public class MetodePembayaranActivity extends BaseActivity {
    private MetodePembayaranFragment2 mMetodePembayaranFragment;
    private CariTravel mCariTravel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metode_pembayaran);
        TypefaceHelper.getInstance().setTypeface(this, R.string.font_light);


        setSubActivity(R.string.toolbar_buy_tickets);

        // getExtras() is dereferenced directly, so the intent must carry extras; if the key is
        // absent, a null CariTravel reaches newInstance.
        mCariTravel = (CariTravel) getIntent().getExtras().getSerializable("com.veltanix.android.tiketuxCARI_TRAVEL");

        // After recreation the fragment manager restores the fragment itself, so replacing again
        // here would make a second copy.
        if(savedInstanceState == null) {
            mMetodePembayaranFragment = MetodePembayaranFragment2.newInstance(mCariTravel);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, mMetodePembayaranFragment)
                    .commit();
        }else{
            // Returns null when the saved bundle holds nothing under this key, leaving the field
            // null while the restored fragment still shows.
            mMetodePembayaranFragment = (MetodePembayaranFragment2) getSupportFragmentManager().getFragment(savedInstanceState, "mMetodePembayaranFragment");

        }

    }

}
