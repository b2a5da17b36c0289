/*
 * Hosts the settings screen layout, sets its title and applies the light font to the container.
 */
package com.veltanix.android.xtrans.feature.setting;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.drivemode.android.typeface.TypefaceHelper;
import com.veltanix.android.xtrans.R;
import com.veltanix.android.xtrans.feature.main.BaseActivity;

public class SettingsActivity extends BaseActivity {

    private RelativeLayout mContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        setSubActivity(R.string.action_settings);
        mContainer = (RelativeLayout) findViewById(R.id.container);

        TypefaceHelper.getInstance().setTypeface(mContainer, R.string.font_light);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reported on each resume, so returning to this screen is counted again.
        sentScreenName("Settings");
    }
}
