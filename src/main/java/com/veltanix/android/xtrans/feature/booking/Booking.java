/*
 * Holds one booking's codes, agent, prices, route, booker contact, payment state, optional
 * return-trip schedule, passengers and payment key/value data. It flattens all of this into an
 * Android Parcel so the booking can travel between screens. Getters and setters read and write
 * fields directly, with no checks. A Parcel stores no field names, so writeToParcel and the Parcel
 * constructor must handle the fields in exactly the same order with matching types. CREATOR links
 * that constructor to the framework so the object is rebuilt on the receiving side.
 */
package com.veltanix.android.xtrans.feature.booking;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Booking details, passed between screens as a Parcelable.
 */
public class Booking implements Parcelable{

    /**
     * These codes and names are copied straight from the response JSON by BookingActivity.render,
     * and nothing here checks their format.
     */
    private String kodeBooking, kodeAgen, agen;
    /**
     * Money amounts are ints read with getInt. totalHarga is stored as received and is never
     * computed from hargaTiket, biayaAdmin and diskon in this class.
     */
    private int biayaAdmin, diskon;
    private int hargaTiket;
    private int totalHarga;
    /**
     * Route, departure date and time, and order time stay as the raw response strings, and this
     * class never parses them into dates.
     */
    private String cabangAsal, cabangTujuan, kotaAsal, kotaTujuan, tanggalBerangkat, jamBerangkat, waktuPesan;
    private String namaPemesan, alamatPemesan, emailPemesan, telpPemesan;
    /**
     * statusPembayaran and flagBatal hold the integers read from the response, and this class
     * interprets none of their values.
     */
    private int statusPembayaran;
    private String waktuPembayaran, jenisPembayaran, kodePembayaran, batasPembayaran;
    private int flagBatal;
    /**
     * Return-trip schedule. render leaves it null unless the response carries a non-empty infopp
     * object, and in that case it also sets isPP to true.
     */
    private BookingInfoPP infopp;

    private String paymentChannel, paymentUrl;
    private String logoBig, logoMedium, logoSmall, logoPayment, termPembayaran;

    /**
     * render sets this together with infopp, so true means infopp holds both the outgoing and
     * return schedules.
     */
    private boolean isPP;
    /**
     * Filled by render from the penumpang array. An empty array gives an empty list, not null.
     */
    private ArrayList<BookingPenumpang> bookingPenumpangs;
    /**
     * Kept sorted by key because it is a TreeMap. It is null unless the response had a non-empty
     * paymentData object. It is written to the Parcel as a Serializable, so it must stay a TreeMap
     * for the cast in the Parcel constructor to hold.
     */
    public TreeMap<String, String> payment_data;

    public String getTermPembayaran() {
        return termPembayaran;
    }

    public void setTermPembayaran(String termPembayaran) {
        this.termPembayaran = termPembayaran;
    }

    public TreeMap<String, String> getPayment_data() {
        return payment_data;
    }

    public void setPayment_data(TreeMap<String, String> payment_data) {
        this.payment_data = payment_data;
    }

    public ArrayList<BookingPenumpang> getBookingPenumpangs() {
        return bookingPenumpangs;
    }

    public void setBookingPenumpangs(ArrayList<BookingPenumpang> bookingPenumpangs) {
        this.bookingPenumpangs = bookingPenumpangs;
    }

    public String getLogoPayment() {
        return logoPayment;
    }

    public void setLogoPayment(String logoPayment) {
        this.logoPayment = logoPayment;
    }

    public String getLogoBig() {
        return logoBig;
    }

    public void setLogoBig(String logoBig) {
        this.logoBig = logoBig;
    }

    public String getLogoMedium() {
        return logoMedium;
    }

    public void setLogoMedium(String logoMedium) {
        this.logoMedium = logoMedium;
    }

    public String getLogoSmall() {
        return logoSmall;
    }

    public void setLogoSmall(String logoSmall) {
        this.logoSmall = logoSmall;
    }

    public String getKodeBooking() {
        return kodeBooking;
    }

    public void setKodeBooking(String kodeBooking) {
        this.kodeBooking = kodeBooking;
    }

    public String getKodeAgen() {
        return kodeAgen;
    }

    public void setKodeAgen(String kodeAgen) {
        this.kodeAgen = kodeAgen;
    }

    public String getAgen() {
        return agen;
    }

    public void setAgen(String agen) {
        this.agen = agen;
    }

    public int getBiayaAdmin() {
        return biayaAdmin;
    }

    public void setBiayaAdmin(int biayaAdmin) {
        this.biayaAdmin = biayaAdmin;
    }

    public int getDiskon() {
        return diskon;
    }

    public void setDiskon(int diskon) {
        this.diskon = diskon;
    }

    public int getHargaTiket() {
        return hargaTiket;
    }

    public void setHargaTiket(int hargaTiket) {
        this.hargaTiket = hargaTiket;
    }

    public int getTotalHarga() {
        return totalHarga;
    }

    public void setTotalHarga(int totalHarga) {
        this.totalHarga = totalHarga;
    }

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

    public String getKotaAsal() {
        return kotaAsal;
    }

    public void setKotaAsal(String kotaAsal) {
        this.kotaAsal = kotaAsal;
    }

    public String getKotaTujuan() {
        return kotaTujuan;
    }

    public void setKotaTujuan(String kotaTujuan) {
        this.kotaTujuan = kotaTujuan;
    }

    public String getTanggalBerangkat() {
        return tanggalBerangkat;
    }

    public void setTanggalBerangkat(String tanggalBerangkat) {
        this.tanggalBerangkat = tanggalBerangkat;
    }

    public String getJamBerangkat() {
        return jamBerangkat;
    }

    public void setJamBerangkat(String jamBerangkat) {
        this.jamBerangkat = jamBerangkat;
    }

    public String getWaktuPesan() {
        return waktuPesan;
    }

    public void setWaktuPesan(String waktuPesan) {
        this.waktuPesan = waktuPesan;
    }

    public String getNamaPemesan() {
        return namaPemesan;
    }

    public void setNamaPemesan(String namaPemesan) {
        this.namaPemesan = namaPemesan;
    }

    public String getAlamatPemesan() {
        return alamatPemesan;
    }

    public void setAlamatPemesan(String alamatPemesan) {
        this.alamatPemesan = alamatPemesan;
    }

    public String getEmailPemesan() {
        return emailPemesan;
    }

    public void setEmailPemesan(String emailPemesan) {
        this.emailPemesan = emailPemesan;
    }

    public String getTelpPemesan() {
        return telpPemesan;
    }

    public void setTelpPemesan(String telpPemesan) {
        this.telpPemesan = telpPemesan;
    }

    public int getStatusPembayaran() {
        return statusPembayaran;
    }

    public void setStatusPembayaran(int statusPembayaran) {
        this.statusPembayaran = statusPembayaran;
    }

    public String getWaktuPembayaran() {
        return waktuPembayaran;
    }

    public void setWaktuPembayaran(String waktuPembayaran) {
        this.waktuPembayaran = waktuPembayaran;
    }

    public String getJenisPembayaran() {
        return jenisPembayaran;
    }

    public void setJenisPembayaran(String jenisPembayaran) {
        this.jenisPembayaran = jenisPembayaran;
    }

    public String getKodePembayaran() {
        return kodePembayaran;
    }

    public void setKodePembayaran(String kodePembayaran) {
        this.kodePembayaran = kodePembayaran;
    }

    public String getBatasPembayaran() {
        return batasPembayaran;
    }

    public void setBatasPembayaran(String batasPembayaran) {
        this.batasPembayaran = batasPembayaran;
    }

    public int getFlagBatal() {
        return flagBatal;
    }

    public void setFlagBatal(int flagBatal) {
        this.flagBatal = flagBatal;
    }

    public String getPaymentChannel() {
        return paymentChannel;
    }

    public void setPaymentChannel(String paymentChannel) {
        this.paymentChannel = paymentChannel;
    }

    public String getPaymentUrl() {
        return paymentUrl;
    }

    public void setPaymentUrl(String paymentUrl) {
        this.paymentUrl = paymentUrl;
    }

    public BookingInfoPP getInfopp() {
        return infopp;
    }

    public void setInfopp(BookingInfoPP infopp) {
        this.infopp = infopp;
    }

    public boolean isPP() {
        return isPP;
    }

    public void setPP(boolean PP) {
        isPP = PP;
    }

    /**
     * Used by render. Every field starts as null, 0 or false until a setter fills it.
     */
    public Booking() {
    }

    /**
     * The Parcel constructor reads these values back in this exact sequence. Adding, removing or
     * reordering one write without the matching read shifts every later value, which corrupts the
     * data or makes the read fail.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.kodeBooking);
        dest.writeString(this.kodeAgen);
        dest.writeString(this.agen);
        dest.writeInt(this.biayaAdmin);
        dest.writeInt(this.diskon);
        dest.writeInt(this.hargaTiket);
        dest.writeInt(this.totalHarga);
        dest.writeString(this.cabangAsal);
        dest.writeString(this.cabangTujuan);
        dest.writeString(this.kotaAsal);
        dest.writeString(this.kotaTujuan);
        dest.writeString(this.tanggalBerangkat);
        dest.writeString(this.jamBerangkat);
        dest.writeString(this.waktuPesan);
        dest.writeString(this.namaPemesan);
        dest.writeString(this.alamatPemesan);
        dest.writeString(this.emailPemesan);
        dest.writeString(this.telpPemesan);
        dest.writeInt(this.statusPembayaran);
        dest.writeString(this.waktuPembayaran);
        dest.writeString(this.jenisPembayaran);
        dest.writeString(this.kodePembayaran);
        dest.writeString(this.batasPembayaran);
        dest.writeInt(this.flagBatal);
        // writeParcelable records the class name before the contents, which lets a null infopp
        // pass through. The reader then needs a class loader to resolve that name.
        dest.writeParcelable(this.infopp, flags);
        dest.writeString(this.paymentChannel);
        dest.writeString(this.paymentUrl);
        dest.writeString(this.logoBig);
        dest.writeString(this.logoMedium);
        dest.writeString(this.logoSmall);
        dest.writeString(this.logoPayment);
        dest.writeString(this.termPembayaran);
        // The flag goes out as a single byte: 1 for true, 0 for false.
        dest.writeByte(this.isPP ? (byte) 1 : (byte) 0);
        // A typed list writes each BookingPenumpang without its class name, so the reader must
        // supply BookingPenumpang.CREATOR to rebuild the items.
        dest.writeTypedList(this.bookingPenumpangs);
        // The map goes through Java serialization, which keeps its concrete TreeMap type for the
        // reader's cast.
        dest.writeSerializable(this.payment_data);
    }

    /**
     * Called only from CREATOR. It assumes the Parcel was filled by writeToParcel in the same
     * field order and breaks if the two drift apart.
     */
    protected Booking(Parcel in) {
        this.kodeBooking = in.readString();
        this.kodeAgen = in.readString();
        this.agen = in.readString();
        this.biayaAdmin = in.readInt();
        this.diskon = in.readInt();
        this.hargaTiket = in.readInt();
        this.totalHarga = in.readInt();
        this.cabangAsal = in.readString();
        this.cabangTujuan = in.readString();
        this.kotaAsal = in.readString();
        this.kotaTujuan = in.readString();
        this.tanggalBerangkat = in.readString();
        this.jamBerangkat = in.readString();
        this.waktuPesan = in.readString();
        this.namaPemesan = in.readString();
        this.alamatPemesan = in.readString();
        this.emailPemesan = in.readString();
        this.telpPemesan = in.readString();
        this.statusPembayaran = in.readInt();
        this.waktuPembayaran = in.readString();
        this.jenisPembayaran = in.readString();
        this.kodePembayaran = in.readString();
        this.batasPembayaran = in.readString();
        this.flagBatal = in.readInt();
        this.infopp = in.readParcelable(BookingInfoPP.class.getClassLoader());
        this.paymentChannel = in.readString();
        this.paymentUrl = in.readString();
        this.logoBig = in.readString();
        this.logoMedium = in.readString();
        this.logoSmall = in.readString();
        this.logoPayment = in.readString();
        this.termPembayaran = in.readString();
        // Any non-zero byte reads as true, which matches the 1 written for isPP.
        this.isPP = in.readByte() != 0;
        this.bookingPenumpangs = in.createTypedArrayList(BookingPenumpang.CREATOR);
        // The cast holds because writeToParcel puts a TreeMap or null in this slot, and a null map
        // reads back as null.
        this.payment_data = (TreeMap<String, String>) in.readSerializable();
    }

    /**
     * Returns 0, so no special contents such as file descriptors are flagged.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * createFromParcel hands off to the Parcel constructor, and newArray only allocates an array
     * of nulls of the requested size.
     */
    public final static Creator<Booking> CREATOR = new Creator<Booking>() {
        @Override
        public Booking createFromParcel(Parcel source) {
            return new Booking(source);
        }

        @Override
        public Booking[] newArray(int size) {
            return new Booking[size];
        }
    };
}
