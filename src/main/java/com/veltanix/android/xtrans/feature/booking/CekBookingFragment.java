/*
 * Screen that looks up an existing booking by booking code and email. onClick checks that both
 * fields are filled and the email is well formed, then CekBooking sends a signed GET tagged
 * CEK_BOOKING through the shared Connection. The reply arrives as a ConnectionEvent on the
 * EventBus and is handled by onEvent. The fragment is registered only between onResume and
 * onPause, so events posted while it is paused do not reach it. A booking that is not cancelled
 * opens BookingActivity with the raw response JSON as an extra.
 */
package com.veltanix.android.xtrans.feature.booking;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drivemode.android.typeface.TypefaceHelper;
import com.veltanix.android.xtrans.R;
import com.veltanix.android.xtrans.feature.main.BaseFragment;
import com.veltanix.android.xtrans.feature.user.User;
import com.veltanix.android.xtrans.models.ConnectionEvent;
import com.veltanix.android.xtrans.networks.Connection;
import com.veltanix.android.xtrans.networks.TiketuxSignedUrl;
import com.veltanix.android.xtrans.utils.Debug;
import com.veltanix.android.xtrans.utils.DialogFactory;
import com.veltanix.android.xtrans.utils.StringUtils;
import com.veltanix.android.xtrans.widgets.LoadingIndicator;

import de.greenrobot.event.EventBus;

public class CekBookingFragment extends BaseFragment implements View.OnClickListener {
  @BindView(R.id.kode_booking) EditText mKodeBooking;
  @BindView(R.id.email) EditText mEmail;
  @BindView(R.id.cek) Button mCekButton;
  @BindView(R.id.loading_indicator) LoadingIndicator mLoadingIndicator;

  public static CekBookingFragment newInstance() {
    return new CekBookingFragment();
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflates with a null parent, then ButterKnife fills the @BindView fields from this view. The
    // fields are usable only after bind returns.
    final View view = inflater.inflate(R.layout.fragment_cek_booking, null);
    ButterKnife.bind(this, view);
    return view;
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    TypefaceHelper.getInstance().setTypeface(getActivity(), R.string.font_light);
    // Prefills the email field from the first User stored in Realm, so a User record must exist
    // when this screen opens.
    final User user = getRealm().where(User.class).findFirst();
    mEmail.setText(user.getEmail());
    mCekButton.setOnClickListener(this);
  }

  @Override public void onResume() {
    super.onResume();
    // Paired with the unregister in onPause, so onEvent gets ConnectionEvents only while the
    // fragment is resumed.
    EventBus.getDefault().register(this);
  }

  @Override public void onPause() {
    EventBus.getDefault().unregister(this);
    super.onPause();
  }

  /**
   * With no network nothing is sent and the form stays enabled. Otherwise the form is disabled
   * until onEvent runs enableForm(), or at once re-enabled when the request cannot be sent.
   */
  private void CekBooking() {
    if (!isNetworkOn(getActivity()))
      showSnackbar(getActivity().getCurrentFocus(), R.string.message_no_network_connection, false);
    else {
      disableForm();
      setLoadingIndicator(mLoadingIndicator, true);
      try {
        TiketuxSignedUrl tiketuxSignedUrl =
            new TiketuxSignedUrl(getActivity(),
                "https://api.travel-booking.example/v2/reservasi/cek.json");
        // Both values are the raw field text. onClick has already checked them with formValidate
        // and StringUtils.validateEmail.
        tiketuxSignedUrl.addParam("kode", mKodeBooking.getText().toString());
        tiketuxSignedUrl.addParam("email", mEmail.getText().toString());
        // The URL is signed at AUTH_LEVEL_1 before sending. onEvent acts on an OK reply only when
        // its type equals this CEK_BOOKING tag.
        Connection.getInstance(getActivity()).GET(tiketuxSignedUrl.getSignedUrl(TiketuxSignedUrl.AUTH_LEVEL_1), "CEK_BOOKING");
      } catch (Exception e) {
        enableForm();
        setLoadingIndicator(mLoadingIndicator, false);
        Debug.e(e.getMessage());
      }
    }
  }

  /**
   * Runs for every ConnectionEvent while registered and re-enables the form and stops the loading
   * indicator first, whatever the type. Only OK replies need the CEK_BOOKING tag. ERROR and
   * ZERO_RESULTS show the event message whatever the tag.
   */
  public void onEvent(ConnectionEvent event) {
    enableForm();
    setLoadingIndicator(mLoadingIndicator, false);
    if (event.status.equals("OK") && event.type.equals("CEK_BOOKING"))
      try {
        // A flagBatal of 0 treats the booking as active and opens it. Any other value shows the
        // cancelled-booking dialog. If reading the flag throws, the stack trace is printed and no
        // dialog appears.
        if (event.response.getInt("flagBatal") == 0) {
          Intent intent = new Intent(getActivity(), BookingActivity.class);
          // The whole response JSON goes as one string under this key, so BookingActivity must
          // read the same key.
          intent.putExtra("com.veltanix.android.tiketuxCEK_BOOKING", event.response.toString());
          getActivity().startActivity(intent);
        } else DialogFactory.createSimpleOkErrorDialog(getActivity(), "Pemesanan sudah batal karena sudah melewati batas waktu pembayaran").show();
      } catch (Exception e) {
        e.printStackTrace();
      }
    else if (event.status.equals("ERROR"))
      DialogFactory.createSimpleOkErrorDialog(getActivity(), event.message.toString()).show();
    else if (event.status.equals("ZERO_RESULTS"))
      DialogFactory.createSimpleOkErrorDialog(getActivity(), event.message.toString()).show();
  }

  @Override public void onClick(View v) {
    // Empty fields are checked first, then the email format. Only when both pass is a request
    // sent, and each failure shows its own snackbar.
    if (formValidate())
      if (StringUtils.validateEmail(mEmail))
        CekBooking();
      else
        showSnackbar(getActivity().getCurrentFocus(), R.string.message_wrong_email_format, false);
    else
      showSnackbar(getActivity().getCurrentFocus(), R.string.message_form_not_complete, false);
  }

  private boolean formValidate() {
    return StringUtils.validateText(mKodeBooking) && StringUtils.validateText(mEmail);
  }

  /**
   * Reverses disableForm and restores the button label that disableForm cleared.
   */
  private void enableForm() {
    mCekButton.setEnabled(true);
    mCekButton.setText(R.string.cek_booking_button_text);
    mEmail.setEnabled(true);
    mKodeBooking.setEnabled(true);
  }

  /**
   * Inputs are disabled and the button text is cleared to make room for the loading indicator.
   */
  private void disableForm() {
    mCekButton.setEnabled(false);
    mCekButton.setText("");
    mEmail.setEnabled(false);
    mKodeBooking.setEnabled(false);
  }
}
