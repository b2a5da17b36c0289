/*
 * Runs the first-launch intro: three image slides, then a slide with a user-details form. Pressing
 * Done posts the string "HIT" on the default EventBus, and IntroUserFragment handles it in
 * onEvent(String) to validate and save the form. Next and slide changes do nothing here.
 */
package com.veltanix.android.xtrans.feature.intro;

import android.os.Build;
import android.os.Bundle;

import com.github.paolorotolo.appintro.AppIntro2;
import com.veltanix.android.xtrans.R;

import de.greenrobot.event.EventBus;

public class IntroActivity extends AppIntro2 {

    @Override
    public void init(Bundle savedInstanceState) {
        // setStatusBarColor exists only from API 21, so older devices keep their default bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        addSlide(IntroFragment.newInstance(R.drawable.app_intro_a));
        addSlide(IntroFragment.newInstance(R.drawable.app_intro_b));
        addSlide(IntroFragment.newInstance(R.drawable.app_intro_c));
        addSlide(IntroUserFragment.newInstance());

        setFlowAnimation();

        setProgressButtonEnabled(true);

        setIndicatorColor(getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorNavigationBar));
    }

    @Override
    public void onDonePressed() {
        EventBus.getDefault().post(new String("HIT"));
    }

    @Override
    public void onNextPressed() {
    }

    @Override
    public void onSlideChanged() {

    }
}
