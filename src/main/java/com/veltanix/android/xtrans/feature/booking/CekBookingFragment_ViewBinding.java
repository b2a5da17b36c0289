/*
 * Binding class that, when constructed, looks up the four views of CekBookingFragment by id and
 * assigns them to its @BindView fields. It fails if any view is missing or has the wrong type.
 * unbind later sets those fields back to null and can succeed only once.
 */
package com.veltanix.android.xtrans.feature.booking;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltanix.android.xtrans.R;
import com.veltanix.android.xtrans.widgets.LoadingIndicator;

public class CekBookingFragment_ViewBinding implements Unbinder {
  private CekBookingFragment target;

  @UiThread public CekBookingFragment_ViewBinding(CekBookingFragment target, View source) {
    this.target = target;

    target.mKodeBooking = Utils.findRequiredViewAsType(source, R.id.kode_booking, "field 'mKodeBooking'", EditText.class);
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'mEmail'", EditText.class);
    target.mCekButton = Utils.findRequiredViewAsType(source, R.id.cek, "field 'mCekButton'", Button.class);
    target.mLoadingIndicator = Utils.findRequiredViewAsType(source, R.id.loading_indicator, "field 'mLoadingIndicator'", LoadingIndicator.class);
  }

  @Override @CallSuper public void unbind() {
    CekBookingFragment target = this.target;
    // The first unbind clears target, so a second call throws instead of nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mKodeBooking = null;
    target.mEmail = null;
    target.mCekButton = null;
    target.mLoadingIndicator = null;
  }
}
