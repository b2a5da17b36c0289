/*
 * Shows the schedule list for one travel search by hosting a JadwalFragment in R.id.content. The
 * search arrives as a serialized CariTravel extra. On first creation the fragment is built from
 * that search; on recreation the existing fragment is looked up from the saved bundle instead.
 */
package com.veltanix.android.xtrans.feature.reservasi.jadwal;

import android.os.Bundle;

import com.drivemode.android.typeface.TypefaceHelper;
import com.veltanix.android.xtrans.R;
import com.veltanix.android.xtrans.feature.main.BaseActivity;
import com.veltanix.android.xtrans.feature.reservasi.CariTravel;

public class JadwalActivity extends BaseActivity{
    private JadwalFragment mJadwalFragment;
    private CariTravel mCariTravel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jadwal);

        setIsLastActivities(true);

        TypefaceHelper.getInstance().setTypeface(this, R.string.font_light);

        setSubActivity(R.string.toolbar_buy_tickets);

        // The launching intent must carry extras with this key, and the search is read again on
        // every creation, including recreation.
        mCariTravel = (CariTravel) getIntent().getExtras().getSerializable("com.veltanix.android.tiketuxCARI_TRAVEL");

        // After recreation the fragment manager has already restored its fragments, so committing
        // a new one here would add a second copy.
        if (savedInstanceState == null) {
            mJadwalFragment = JadwalFragment.newInstance(mCariTravel);
            getSupportFragmentManager().beginTransaction().replace(R.id.content, mJadwalFragment).commit();
        } else {
            mJadwalFragment = (JadwalFragment) getSupportFragmentManager().getFragment(savedInstanceState, "mJadwalFragment");
        }
    }
}
