/*
 * Holds the outbound and return legs of a round-trip booking as two BookingJadwal values and makes
 * them Parcelable. writeToParcel writes the outbound leg first and the return leg second, and the
 * Parcel constructor reads them back in that same order.
 */
package com.veltanix.android.xtrans.feature.booking;

import android.os.Parcel;
import android.os.Parcelable;

public class BookingInfoPP implements Parcelable {

    private BookingJadwal mJadwalPergi;
    private BookingJadwal mJadwalPulang;

    public BookingJadwal getJadwalPergi() {
        return mJadwalPergi;
    }

    public void setJadwalPergi(BookingJadwal jadwalPergi) {
        mJadwalPergi = jadwalPergi;
    }

    public BookingJadwal getJadwalPulang() {
        return mJadwalPulang;
    }

    public void setJadwalPulang(BookingJadwal jadwalPulang) {
        mJadwalPulang = jadwalPulang;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in the Parcel constructor, or the outbound
        // and return legs come back swapped.
        dest.writeParcelable(this.mJadwalPergi, flags);
        dest.writeParcelable(this.mJadwalPulang, flags);
    }

    public BookingInfoPP() {
    }

    protected BookingInfoPP(Parcel in) {
        // BookingJadwal's class loader is used to rebuild each nested leg from the parcel.
        this.mJadwalPergi = in.readParcelable(BookingJadwal.class.getClassLoader());
        this.mJadwalPulang = in.readParcelable(BookingJadwal.class.getClassLoader());
    }

    public static final Parcelable.Creator<BookingInfoPP> CREATOR = new Parcelable.Creator<BookingInfoPP>() {
        @Override
        public BookingInfoPP createFromParcel(Parcel source) {
            return new BookingInfoPP(source);
        }

        @Override
        public BookingInfoPP[] newArray(int size) {
            return new BookingInfoPP[size];
        }
    };
}
