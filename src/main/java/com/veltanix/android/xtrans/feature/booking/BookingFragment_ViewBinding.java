/*
 * Fills and later clears the view fields of a BookingFragment for ButterKnife. The constructor
 * looks up each of the fragment's @BindView fields by its id in the inflated view.
 * findRequiredViewAsType fails with a message naming the field when a view is missing or has the
 * wrong type, so the layout must contain every id with a matching class. unbind nulls the same
 * fields and the stored target, and a second unbind throws.
 */
package com.veltanix.android.xtrans.feature.booking;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltanix.android.xtrans.R;

public class BookingFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind; a null value marks the bindings as already cleared.
   */
  private BookingFragment target;

  /**
   * Must run on the UI thread with the view inflated from fragment_booking, since every lookup is
   * required and no field is optional.
   */
  @UiThread
  public BookingFragment_ViewBinding(BookingFragment target, View source) {
    this.target = target;

    // The string argument only names the field in the error raised when the view cannot be found
    // or cast.
    target.mLayoutPulang = Utils.findRequiredViewAsType(source, R.id.pulang_group_container, "field 'mLayoutPulang'", LinearLayout.class);
    target.mLayoutVirtual = Utils.findRequiredViewAsType(source, R.id.layout_va, "field 'mLayoutVirtual'", LinearLayout.class);
    target.mLayoutPembayaran = Utils.findRequiredViewAsType(source, R.id.layout_pemb, "field 'mLayoutPembayaran'", LinearLayout.class);
    target.mIcBatasPembayaran = Utils.findRequiredViewAsType(source, R.id.ic_batas_pembayaran, "field 'mIcBatasPembayaran'", ImageView.class);
    target.mOperator = Utils.findRequiredViewAsType(source, R.id.operator, "field 'mOperator'", EditText.class);
    target.mKodeBooking = Utils.findRequiredViewAsType(source, R.id.kode_booking, "field 'mKodeBooking'", EditText.class);
    target.mKodePembayaran = Utils.findRequiredViewAsType(source, R.id.kode_pembayaran, "field 'mKodePembayaran'", EditText.class);
    target.mVirtualAccount = Utils.findRequiredViewAsType(source, R.id.no_va_bank, "field 'mVirtualAccount'", EditText.class);
    target.mCabangAsal = Utils.findRequiredViewAsType(source, R.id.cabang_asal, "field 'mCabangAsal'", EditText.class);
    target.mCabangTujuan = Utils.findRequiredViewAsType(source, R.id.cabang_tujuan, "field 'mCabangTujuan'", EditText.class);
    target.mTanggalBerangkat = Utils.findRequiredViewAsType(source, R.id.tanggal_berangkat, "field 'mTanggalBerangkat'", EditText.class);
    target.mJamBerangkat = Utils.findRequiredViewAsType(source, R.id.jam_berangkat, "field 'mJamBerangkat'", EditText.class);
    target.mCabangAsalPulang = Utils.findRequiredViewAsType(source, R.id.cabang_asal_pulang, "field 'mCabangAsalPulang'", EditText.class);
    target.mCabangTujuanPulang = Utils.findRequiredViewAsType(source, R.id.cabang_tujuan_pulang, "field 'mCabangTujuanPulang'", EditText.class);
    target.mTanggalBerangkatPulang = Utils.findRequiredViewAsType(source, R.id.tanggal_berangkat_pulang, "field 'mTanggalBerangkatPulang'", EditText.class);
    target.mJamBerangkatPulang = Utils.findRequiredViewAsType(source, R.id.jam_berangkat_pulang, "field 'mJamBerangkatPulang'", EditText.class);
    target.mPenumpang = Utils.findRequiredViewAsType(source, R.id.penumpang, "field 'mPenumpang'", EditText.class);
    target.mNomorKursi = Utils.findRequiredViewAsType(source, R.id.nomor_kursi, "field 'mNomorKursi'", EditText.class);
    target.mNomorTiket = Utils.findRequiredViewAsType(source, R.id.nomor_tiket, "field 'mNomorTiket'", EditText.class);
    target.mHargaTiket = Utils.findRequiredViewAsType(source, R.id.harga_tiket, "field 'mHargaTiket'", EditText.class);
    target.mBiayaAdmin = Utils.findRequiredViewAsType(source, R.id.biaya_admin, "field 'mBiayaAdmin'", EditText.class);
    target.mDiskon = Utils.findRequiredViewAsType(source, R.id.diskon_tiket, "field 'mDiskon'", EditText.class);
    target.mTotalBayar = Utils.findRequiredViewAsType(source, R.id.total_bayar, "field 'mTotalBayar'", EditText.class);
    target.mMetodePembayaran = Utils.findRequiredViewAsType(source, R.id.metode_pembayaran, "field 'mMetodePembayaran'", EditText.class);
    target.mWaktuPemesanan = Utils.findRequiredViewAsType(source, R.id.waktu_pemesanan, "field 'mWaktuPemesanan'", EditText.class);
    target.mBatasPembayaran = Utils.findRequiredViewAsType(source, R.id.batas_pembayaran, "field 'mBatasPembayaran'", EditText.class);
    target.mLogoOperator = Utils.findRequiredViewAsType(source, R.id.logo_operator, "field 'mLogoOperator'", ImageView.class);
    target.mLogoPayment = Utils.findRequiredViewAsType(source, R.id.logo_payment, "field 'mLogoPayment'", ImageView.class);
    target.mBatasPembayaranTil = Utils.findRequiredViewAsType(source, R.id.til_batas_pembayaran, "field 'mBatasPembayaranTil'", TextInputLayout.class);
    target.mPay = Utils.findRequiredViewAsType(source, R.id.button_pay, "field 'mPay'", Button.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.terms, "field 'mWebView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookingFragment target = this.target;
    // A second call throws instead of silently doing nothing, which shows that unbind ran twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so the guard above trips on any later call even if the nulling
    // below were interrupted.
    this.target = null;

    // Dropping every view reference lets the destroyed view hierarchy be garbage collected while
    // the fragment object stays alive.
    target.mLayoutPulang = null;
    target.mLayoutVirtual = null;
    target.mLayoutPembayaran = null;
    target.mIcBatasPembayaran = null;
    target.mOperator = null;
    target.mKodeBooking = null;
    target.mKodePembayaran = null;
    target.mVirtualAccount = null;
    target.mCabangAsal = null;
    target.mCabangTujuan = null;
    target.mTanggalBerangkat = null;
    target.mJamBerangkat = null;
    target.mCabangAsalPulang = null;
    target.mCabangTujuanPulang = null;
    target.mTanggalBerangkatPulang = null;
    target.mJamBerangkatPulang = null;
    target.mPenumpang = null;
    target.mNomorKursi = null;
    target.mNomorTiket = null;
    target.mHargaTiket = null;
    target.mBiayaAdmin = null;
    target.mDiskon = null;
    target.mTotalBayar = null;
    target.mMetodePembayaran = null;
    target.mWaktuPemesanan = null;
    target.mBatasPembayaran = null;
    target.mLogoOperator = null;
    target.mLogoPayment = null;
    target.mBatasPembayaranTil = null;
    target.mPay = null;
    target.mWebView = null;
  }
}
