/*
 * Holds one passenger's name, seat number and ticket number as a mutable bean that Android can
 * pass between components as a Parcel. writeToParcel and the Parcel constructor write and read the
 * three strings in the same order.
 */
package com.veltanix.android.xtrans.feature.booking;

import android.os.Parcel;
import android.os.Parcelable;

public class BookingPenumpang implements Parcelable {

    private String nama;
    private String nomorKursi;
    private String nomorTiket;

    public BookingPenumpang() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them: name, seat, then ticket. Reordering
     * either side would swap values when the object is rebuilt.
     */
    protected BookingPenumpang(Parcel in) {
        nama = in.readString();
        nomorKursi = in.readString();
        nomorTiket = in.readString();
    }

    public String getNama() {
        return nama;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public String getNomorKursi() {
        return nomorKursi;
    }

    public void setNomorKursi(String nomorKursi) {
        this.nomorKursi = nomorKursi;
    }

    public String getNomorTiket() {
        return nomorTiket;
    }

    public void setNomorTiket(String nomorTiket) {
        this.nomorTiket = nomorTiket;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors, since only strings are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nama);
        dest.writeString(nomorKursi);
        dest.writeString(nomorTiket);
    }
    /**
     * Android looks up this public static field by name to rebuild instances, and arrays of them,
     * from a Parcel.
     */
    public static final Creator<BookingPenumpang> CREATOR = new Creator<BookingPenumpang>() {
        @Override
        public BookingPenumpang createFromParcel(Parcel in) {
            return new BookingPenumpang(in);
        }

        @Override
        public BookingPenumpang[] newArray(int size) {
            return new BookingPenumpang[size];
        }
    };
}
