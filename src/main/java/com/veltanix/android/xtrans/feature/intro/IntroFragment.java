/*
 * Shows one full-screen intro image whose drawable resource id arrives in the arguments bundle.
 * newInstance stores the id under a fixed key. onActivityCreated reads it back once the view
 * exists and sets it on the ImageView. Passing it through arguments keeps the id when the system
 * recreates the fragment.
 */
package com.veltanix.android.xtrans.feature.intro;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.veltanix.android.xtrans.R;
import com.veltanix.android.xtrans.feature.main.BaseFragment;

public class IntroFragment extends BaseFragment {

    public static IntroFragment newInstance(int res) {
        IntroFragment introFragment = new IntroFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("com.veltanix.android.tiketuxINTRO_RES", res);
        introFragment.setArguments(bundle);
        return introFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Recolours the activity's status bar to the accent colour whenever this slide's activity
        // is created. The call is guarded because it exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccent));
        }

        // Bundle.getInt returns 0 when the key is absent, so this expects the fragment to have
        // been built through newInstance.
        int res = getArguments().getInt("com.veltanix.android.tiketuxINTRO_RES");
        ImageView intro = (ImageView) getView().findViewById(R.id.intro);
        intro.setImageResource(res);
    }

}
