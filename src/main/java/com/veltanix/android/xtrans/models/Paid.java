/*
 * A data holder for a paid booking that extends Pesanan. It holds booker details, the outbound and
 * return (Pulang) legs, per-passenger name, seat and ticket arrays, integer price fields, and
 * payment and agent details. It has no methods; all state is public fields.
 */
package com.veltanix.android.xtrans.models;

import java.io.Serializable;

public class Paid extends Pesanan implements Serializable {
    public String kodeBooking;
    public String kodePembayaran;
    public int statusPembayaran;

    public String namaPemesan;
    public String alamatPemesan;
    public String emailPemesan;
    public String telpPemesan;

    public String cabangAsal;
    public String cabangTujuan;

    public String tanggalBerangkat;
    public String jamBerangkat;

    public String cabangAsalPulang;
    public String cabangTujuanPulang;

    public String tanggalBerangkatPulang;
    public String jamBerangkatPulang;

    /**
     * isPP sits beside the return-leg fields; nothing here checks that those fields are set when
     * it is.
     */
    public int isPP;
    public String[] penumpangNama;
    public String[] penumpangNomorKursi;
    public String[] penumpangNomorTiket;

    /**
     * Prices are whole-number ints, with no fractional part.
     */
    public int hargaTiket;
    public int biayaAdmin;
    public int totalHarga;
    public int diskon;

    public String waktuPesan;
    public String agen;
    public String jenisPembayaran;
    public String paymentImage;

    public String waktuPembayaran;

    public String kotaAsal;
    public String kotaTujuan;
    public String agenPhotoBig;
    public String agenPhotoMedium;
    public String agenPhotoSmall;
}
