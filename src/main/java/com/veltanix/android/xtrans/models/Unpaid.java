/*
 * Holds one pending booking as filled by renderUnpaid, with public fields read and written
 * directly. It inherits the parsing methods and static state of Pesanan.
 */
package com.veltanix.android.xtrans.models;

import java.io.Serializable;
import java.util.TreeMap;

public class Unpaid extends Pesanan implements Serializable {

    public int isPP;
    public String kodeBooking;
    public String batasPembayaran;
    public String kodePembayaran;
    public int harga;
    public int hargaTotal;
    public int biayaAdmin;
    public int diskon;
    public String agen;
    public String tanggalBerangkat;
    public String jamBerangkat;
    public String cabangAsal;
    public String cabangTujuan;
    /**
     * Return-leg values, set only for round-trip bookings and null otherwise.
     */
    public String tanggalBerangkatPulang;
    public String jamBerangkatPulang;
    public String cabangAsalPulang;
    public String cabangTujuanPulang;
    public String waktuPesan;
    public String kotaAsal;
    public String kotaTujuan;
    public String[] penumpangNama;
    public String[] penumpangNomorKursi;
    public String[] penumpangNomorTiket;
    public String agenPhotoBig;
    public String agenPhotoMedium;
    public String agenPhotoSmall;
    public int statusPembayaran;
    public String jenisPembayaran;
    public String paymentChannel;
    public String paymentUrl;
    public String paymentImage;
    /**
     * Null unless the paymentData text was longer than two characters; otherwise holds key-value
     * pairs sorted by key.
     */
    public TreeMap<String, String> payment_data;

}
