/*
 * Collects first name, last name, email and phone on the last intro slide. When a String arrives
 * on EventBus it validates the fields, saves a User and a matching PenumpangRealm record, sets a
 * flag in private shared preferences, and opens the main screen. It receives events only while
 * resumed.
 */
package com.veltanix.android.xtrans.feature.intro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.veltanix.android.xtrans.R;
import com.veltanix.android.xtrans.feature.XtransActivity;
import com.veltanix.android.xtrans.feature.main.BaseFragment;
import com.veltanix.android.xtrans.feature.reservasi.penumpang.PenumpangRealm;
import com.veltanix.android.xtrans.feature.user.User;
import com.veltanix.android.xtrans.utils.DialogFactory;

import de.greenrobot.event.EventBus;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IntroUserFragment extends BaseFragment {

    private EditText mFirstName;

    private EditText mLastName;

    private EditText mEmail;

    private EditText mPhone;

    public static IntroUserFragment newInstance() {
        return new IntroUserFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intro_user, container, false);

        mFirstName = (EditText) view.findViewById(R.id.first_name);
        mLastName = (EditText) view.findViewById(R.id.last_name);
        mEmail = (EditText) view.findViewById(R.id.email);
        mPhone = (EditText) view.findViewById(R.id.phone);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccent));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * Any String posted on the default bus triggers this, and its payload is ignored. Required
     * fields are checked first, then the email format, and each failure shows its own dialog and
     * writes nothing.
     */
    public void onEvent(String hit) {
        // First name, email and phone are required, and last name may be blank.
        if (hasText(mFirstName) && hasText(mEmail) & hasText(mPhone)) {
            if (validateEmail(mEmail.getText().toString())) {
                SharedPreferences pref = getActivity().getSharedPreferences("private_pref", Context.MODE_PRIVATE);

                // Realm has to be initialised before getInstance. The configuration deletes the
                // stored data instead of failing when the schema needs a migration.
                Realm.init(getActivity());
                RealmConfiguration config = new RealmConfiguration.Builder()
                    .deleteRealmIfMigrationNeeded()
                    .build();

                Realm realm = Realm.getInstance(config);

                User user = new User();
                // Both records use id 0. ListBookingFragment reads the first User, so this email
                // and phone are what its history and booking lookups send.
                user.setId(0);
                user.setFirst_name(mFirstName.getText().toString());
                user.setLast_name(mLastName.getText().toString());
                user.setEmail(mEmail.getText().toString());
                user.setPhone(mPhone.getText().toString());

                PenumpangRealm penumpangRealm = new PenumpangRealm();
                penumpangRealm.setId(0);
                penumpangRealm.setFirst_name(mFirstName.getText().toString());
                penumpangRealm.setLast_name(mLastName.getText().toString());

                // Both records are written in one transaction and only become visible together on
                // commit.
                realm.beginTransaction();
                realm.copyToRealm(user);
                realm.copyToRealm(penumpangRealm);
                realm.commitTransaction();

                // The flag is written only after the records are committed.
                pref.edit().putInt("com.veltanix.android.tiketux-1", 1).apply();

                setMainActivity();
            } else {
                DialogFactory.createSimpleOkErrorDialog(getActivity(),
                    R.string.message_wrong_email_format).show();
            }
        } else {
            DialogFactory.createSimpleOkErrorDialog(getActivity(),
                R.string.message_form_not_complete).show();
        }
    }

    /**
     * Compares against the empty string only, so a field of spaces counts as filled in.
     */
    private boolean hasText(EditText editText) {
        return !editText.getText().toString().equals("");
    }

    /**
     * matches() requires the whole string to fit Patterns.EMAIL_ADDRESS. Text with no dot after
     * the @ fails, and so does text with a leading or trailing space, since nothing is trimmed.
     */
    private boolean validateEmail(String email) {
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Opens the main activity on tab 0 and finishes the intro activity, so pressing Back does not
     * return to the intro.
     */
    private void setMainActivity() {
        Intent i = new Intent(getActivity(), XtransActivity.class);
        i.putExtra("com.veltanix.android.tiketuxTAB_CURR_ITEM", 0);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        getActivity().finish();
    }

}
