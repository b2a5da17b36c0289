package com.veltanix.android.xtrans.feature;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.drivemode.android.typeface.TypefaceHelper;
import com.veltanix.android.xtrans.R;
import com.veltanix.android.xtrans.feature.main.BaseActivity;

/**
 * Shown instead of the main screen when a newer version is published: it says so and its button
 * opens the app's store page.
 */
public class UpdateActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        Button update = (Button) findViewById(R.id.button_ok);
        update.setOnClickListener(this);

        TypefaceHelper.getInstance().setTypeface(this, R.string.font_light);
    }

    @Override
    public void onClick(View v) {
        final String appPackageName = getPackageName();
        try {
            // The Play Store app first, its web page when no app handles market links.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }
}
