/*
 * Carries one trip leg as four strings: origin branch, destination branch, departure date and
 * departure time. It is made Parcelable so it can travel inside BookingInfoPP. Dates and times
 * stay as plain strings with no parsing here.
 */
package com.veltanix.android.xtrans.feature.booking;

import android.os.Parcel;
import android.os.Parcelable;

public class BookingJadwal implements Parcelable {

    private String cabangAsal;
    private String cabangTujuan;
    private String tglBerangkat;
    private String jamBerangkat;

    public String getCabangAsal() {
        return cabangAsal;
    }

    public void setCabangAsal(String cabangAsal) {
        this.cabangAsal = cabangAsal;
    }

    public String getCabangTujuan() {
        return cabangTujuan;
    }

    public void setCabangTujuan(String cabangTujuan) {
        this.cabangTujuan = cabangTujuan;
    }

    public String getJamBerangkat() {
        return jamBerangkat;
    }

    public void setJamBerangkat(String jamBerangkat) {
        this.jamBerangkat = jamBerangkat;
    }

    public String getTglBerangkat() {
        return tglBerangkat;
    }

    public void setTglBerangkat(String tglBerangkat) {
        this.tglBerangkat = tglBerangkat;
    }

    public BookingJadwal() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The time is written before the date, which differs from the declaration order. The
        // Parcel constructor must read in exactly this order, or the date and time fields swap.
        dest.writeString(this.cabangAsal);
        dest.writeString(this.cabangTujuan);
        dest.writeString(this.jamBerangkat);
        dest.writeString(this.tglBerangkat);
    }

    protected BookingJadwal(Parcel in) {
        // Reads in the same order as writeToParcel: origin, destination, time, then date.
        this.cabangAsal = in.readString();
        this.cabangTujuan = in.readString();
        this.jamBerangkat = in.readString();
        this.tglBerangkat = in.readString();
    }

    public static final Parcelable.Creator<BookingJadwal> CREATOR = new Parcelable.Creator<BookingJadwal>() {
        @Override
        public BookingJadwal createFromParcel(Parcel source) {
            return new BookingJadwal(source);
        }

        @Override
        public BookingJadwal[] newArray(int size) {
            return new BookingJadwal[size];
        }
    };
}
