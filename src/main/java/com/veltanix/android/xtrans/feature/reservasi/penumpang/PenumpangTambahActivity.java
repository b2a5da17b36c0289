/*
 * Collects a new passenger's names, stores the passenger in Realm under the next free id and
 * returns it to the caller as an Intent result. Tapping tambah runs isDataValid. tambahPenumpang
 * then writes the row in one transaction, puts the unmanaged object and the earlier row count into
 * the result, and finishes. While resumed, the activity is registered on EventBus: a
 * ConnectionEvent can finish it with a result built from a server response, or on error show the
 * message and bring the buttons back.
 */
package com.veltanix.android.xtrans.feature.reservasi.penumpang;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.drivemode.android.typeface.TypefaceHelper;
import com.veltanix.android.xtrans.R;
import com.veltanix.android.xtrans.feature.main.BaseActivity;
import com.veltanix.android.xtrans.models.ConnectionEvent;
import com.veltanix.android.xtrans.utils.Debug;
import com.veltanix.android.xtrans.utils.PreferencesManager;

import de.greenrobot.event.EventBus;

import io.realm.RealmResults;

import org.json.JSONObject;

public class PenumpangTambahActivity extends BaseActivity implements View.OnClickListener {

    private Button mButtonBatal, mButtonTambah;
    private EditText mNamaDepan, mNamaBelakang, mEmail, mNomorHp;
    private LinearLayout mLayoutButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_penumpang_tambah);

        TypefaceHelper.getInstance().setTypeface(this, R.string.font_light);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        mButtonBatal  = (Button) findViewById(R.id.batal);
        mButtonTambah = (Button) findViewById(R.id.tambah);

        mNamaDepan     = (EditText) findViewById(R.id.nama_depan);
        mNamaBelakang  = (EditText) findViewById(R.id.nama_belakang);
        mEmail         = (EditText) findViewById(R.id.email);

        // Holds both buttons; it is hidden after a valid add and shown again by the ERROR branch
        // of onEvent.
        mLayoutButton = (LinearLayout) findViewById(R.id.button);

        mButtonBatal.setOnClickListener(this);
        mButtonTambah.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        sentScreenName(PreferencesManager.getInstance(this).getUsername() + ": Tambah penumpang");
    }

    @Override
    protected void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.batal :
                onBackPressed();
                sentTracker(PreferencesManager.getInstance(this).getUsername() + ": Batal tambah penumpang", "Klik", "Batal");
                break;
            case R.id.tambah :
                // The add runs and the buttons hide only when both names pass; otherwise a
                // snackbar on the focused view asks the user to complete the form.
                if (isDataValid()) {
                    tambahPenumpang();
                    mLayoutButton.setVisibility(View.GONE);
                    sentTracker(PreferencesManager.getInstance(this).getUsername() + ": Tambah penumpang", "Klik", "Tambah");
                } else {
                    showSnackbar(getCurrentFocus(), R.string.message_form_not_complete, false);
                }
                break;
        }
    }

    private void tambahPenumpang() {

        // Queried before the insert, so its size is the count before the new row, which the
        // position extra also uses.
        RealmResults<PenumpangRealm> penumpangRealmList = getRealm().where(PenumpangRealm.class).findAll();

        getRealm().beginTransaction();
        PenumpangRealm penumpang = new PenumpangRealm();
        // The next id is the current maximum plus one, so stored ids 0, 1 and 4 give 5. An empty
        // table has no maximum, so the first passenger gets 0.
        if (penumpangRealmList.size() > 0) {
            penumpang.setId(getRealm().where(PenumpangRealm.class).max("id").intValue() + 1);
            penumpang.setFirst_name(getNamaDepan());
            penumpang.setLast_name(getNamaBelakang());
            // copyToRealm stores a copy, while penumpang itself stays unmanaged with isSelected
            // false, and that is what goes into the result below.
            getRealm().copyToRealm(penumpang);

        } else {
            penumpang.setId(0);
            penumpang.setFirst_name(getNamaDepan());
            penumpang.setLast_name(getNamaBelakang());
            getRealm().copyToRealm(penumpang);
        }
        getRealm().commitTransaction();

        Intent returnIntent = new Intent();
        // The row count before the insert; for example, 3 when three passengers already existed.
        returnIntent.putExtra("com.veltanix.android.tiketuxPOSITION", penumpangRealmList.size());
        returnIntent.putExtra("com.veltanix.android.tiketuxPENUMPANG", penumpang);
        setResult(RESULT_OK, returnIntent);
        finish();
        showToast(this, "Penumpang berhasil ditambahkan", false);
    }

    /**
     * Handles a server reply delivered through EventBus while resumed. OK builds the result from
     * the response's data object, with jumlahPenumpang as the position and messages as the toast
     * text. A missing key or parse error is caught and only logged, so the screen stays open.
     */
    public void onEvent(ConnectionEvent event) {
        if (event.status.equals("OK")) {
            try {
                JSONObject json = event.response;
                JSONObject data = json.getJSONObject("data");

                Penumpang penumpang = new Penumpang();
                penumpang.id = data.getString("id");
                penumpang.namaDepan    = data.getString("namaDepan");
                penumpang.namaBelakang = data.getString("namaBelakang");
                penumpang.email   = data.getString("email");
                penumpang.telepon = data.getString("telepon");

                Intent returnIntent = new Intent();
                returnIntent.putExtra("com.veltanix.android.tiketuxPOSITION", json.getInt("jumlahPenumpang"));
                returnIntent.putExtra("com.veltanix.android.tiketuxPENUMPANG", penumpang);
                setResult(RESULT_OK, returnIntent);
                finish();
                showToast(PenumpangTambahActivity.this, json.getString("messages"), false);

            } catch (Exception e) {
                Debug.e("catch", e.getMessage());
            }
        } else if (event.status.equals("ERROR")) {
            // Shows the server message and makes the buttons visible again so the user can retry.
            showSnackbar(getCurrentFocus(), event.message, false);
            mLayoutButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both trimmed names must be non-empty, so a last name of only spaces fails; email is not
     * checked.
     */
    public boolean isDataValid() {
        boolean isNamaDepanEmpty    = getNamaDepan().isEmpty();
        boolean hasNamaBelakang     = !getNamaBelakang().isEmpty();

        if (isNamaDepanEmpty || !hasNamaBelakang) {
            return false;
        }

        return true;
    }

    private String getNamaDepan() {
        // Trimmed so leading and trailing spaces are neither stored nor counted by isDataValid.
        return mNamaDepan.getText().toString().trim();
    }

    private String getNamaBelakang() {
        return mNamaBelakang.getText().toString().trim();
    }

    private String getEmail() {
        return mEmail.getText().toString().trim();
    }

    private String getNomorHp() {
        return mNomorHp.getText().toString().trim();
    }
}
