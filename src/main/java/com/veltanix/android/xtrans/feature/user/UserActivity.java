/*
 * Shows the stored user's profile in four text fields and lets the user edit and save it to the
 * local Realm. onCreate fills the fields from the first stored User. The menu edit action enables
 * the fields and shows the save button, and each text change re-runs checkButtonEdit to decide
 * whether the button is enabled. Clicking the button writes the values into the first User and the
 * first PenumpangRealm in one transaction, then returns the form to read-only.
 */
package com.veltanix.android.xtrans.feature.user;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.drivemode.android.typeface.TypefaceHelper;
import com.veltanix.android.xtrans.R;
import com.veltanix.android.xtrans.feature.main.BaseActivity;
import com.veltanix.android.xtrans.feature.reservasi.penumpang.PenumpangRealm;
import com.veltanix.android.xtrans.utils.StringUtils;
import com.veltanix.android.xtrans.widgets.LoadingIndicator;

import io.realm.RealmResults;

public class UserActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    private boolean isProgress = false;

    private EditText mNamaDepan;
    private EditText mNamaBelakang;
    private EditText mEmail;
    private EditText mPhone;
    private Button mBtnRubah;
    private RelativeLayout mContainer;

    private TextInputLayout mTextInputLayoutEmail;
    private LoadingIndicator mLoadingIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        setSubActivity(R.string.setting_personal_information);

        mContainer = (RelativeLayout) findViewById(R.id.container);
        mBtnRubah= (Button) findViewById(R.id.edit);
        mNamaDepan = (EditText) findViewById(R.id.nama_depan);
        mNamaBelakang = (EditText) findViewById(R.id.nama_belakang);
        mEmail = (EditText) findViewById(R.id.email);
        mPhone = (EditText) findViewById(R.id.phone);
        mTextInputLayoutEmail = (TextInputLayout) findViewById(R.id.til_email);
        mLoadingIndicator = (LoadingIndicator) findViewById(R.id.loading_indicator);

        // Needs at least one stored User, because every field is filled from index 0 of the
        // result.
        RealmResults<User> users = getRealm().where(User.class).findAll();
        mNamaDepan.setText(users.get(0).getFirst_name());
        mNamaBelakang.setText(users.get(0).getLast_name());
        mEmail.setText(users.get(0).getEmail());
        mPhone.setText(users.get(0).getPhone());
        mBtnRubah.setOnClickListener(this);
        // Only first name, email and phone get the watcher, because those are the fields
        // checkButtonEdit tests; last-name edits do not change the button state.
        mNamaDepan.addTextChangedListener(this);
        mEmail.addTextChangedListener(this);
        mPhone.addTextChangedListener(this);

        hideKeyboard(mNamaDepan, this);
        TypefaceHelper.getInstance().setTypeface(mContainer, R.string.font_light);

    }

    @Override
    protected void onResume() {
        super.onResume();
        sentScreenName("Settings/Personal informasi");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The edit action only switches the form into edit mode; the item is still passed on to
        // the superclass.
        if (item.getItemId() == R.id.action_edit) {
            updateVisible();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.edit) {
            updateProfile(v);
        }
    }

    /**
     * Looks up the first User and first PenumpangRealm; both must exist, since their setters are
     * called without a null check. The passenger record receives only the first and last names,
     * not email or phone. After the commit the form goes back to read-only, and a snackbar
     * anchored on the phone field reports success.
     */
    private void updateProfile(View v) {
        User user = getRealm().where(User.class).findFirst();
        PenumpangRealm penumpang = getRealm().where(PenumpangRealm.class).findFirst();

        // Realm rejects changes to managed objects outside a transaction, so every setter sits
        // between begin and commit, and all six values are saved together.
        getRealm().beginTransaction();
        user.setFirst_name(mNamaDepan.getText().toString());
        user.setLast_name(mNamaBelakang.getText().toString());
        user.setEmail(mEmail.getText().toString());
        user.setPhone(mPhone.getText().toString());

        penumpang.setFirst_name(mNamaDepan.getText().toString());
        penumpang.setLast_name(mNamaBelakang.getText().toString());
        getRealm().commitTransaction();

        updateInvisible();

        showSnackbar(mPhone, getResources().getString(R.string.message_profile_update_success), false);
    }

    /**
     * True only when both first name and phone pass StringUtils.validateText. Last name is not
     * checked, and email is checked separately in checkButtonEdit.
     */
    private boolean formValidate() {
        return StringUtils.validateText(mNamaDepan)
                && StringUtils.validateText(mPhone);
    }

    /**
     * Enables all four fields, shows the save button and sets its initial enabled state from the
     * current text.
     */
    private void updateVisible() {
        getToolbar().setTitle(R.string.toolbar_edit_personal_information);
        mBtnRubah.setVisibility(View.VISIBLE);
        mNamaDepan.setEnabled(true);
        mNamaBelakang.setEnabled(true);
        mEmail.setEnabled(true);
        mPhone.setEnabled(true);
        this.checkButtonEdit();
    }

    /**
     * Reverses updateVisible. The button is hidden here, so its enabled state matters again only
     * on the next switch to edit mode.
     */
    private void updateInvisible() {
        getToolbar().setTitle(R.string.setting_personal_information);
        mBtnRubah.setVisibility(View.GONE);
        mNamaDepan.setEnabled(false);
        mNamaBelakang.setEnabled(false);
        mEmail.setEnabled(false);
        mPhone.setEnabled(false);
        this.checkButtonEdit();
    }

    /**
     * The save button is enabled only when formValidate passes and the email passes
     * StringUtils.validateEmail. For example, a valid first name and phone with an email that
     * fails validateEmail leaves the button disabled.
     */
    private void checkButtonEdit() {
        if (this.formValidate()) {
            if(StringUtils.validateEmail(mEmail)) {
                mBtnRubah.setEnabled(true);
            } else {
                mBtnRubah.setEnabled(false);
            }
        } else {
            mBtnRubah.setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Runs after every edit in a watched field, so the button's enabled state always follows the
     * current text.
     */
    @Override
    public void afterTextChanged(Editable s) {
        this.checkButtonEdit();
    }
}
