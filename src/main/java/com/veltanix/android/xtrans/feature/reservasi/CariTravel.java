/*
 * Serializable data holder for one travel search and booking: booker contact details, outbound and
 * return schedule, seats, prices, discounts, payment details and agent branding. It has no
 * behavior, only public fields that are read and written directly, and every field type is
 * serializable, so the whole object can go through Java serialization as one unit.
 */
package com.veltanix.android.xtrans.feature.reservasi;

import java.io.Serializable;
import java.util.TreeMap;

public class CariTravel implements Serializable {
    public String idmember_dta;
    public String kode_agen;
    public String kode_booking;
    public String kode_pembayaran;
    /**
     * One entry per ticket number, kept as an array rather than a joined string.
     */
    public String[] no_tiket;
    public String agen;
    public String nama_pemesan;
    public String email_pemesan;
    public String telp_pemesan;
    public String channel;
    public String promo;
    public String voucher;
    public String promo_pulang;
    public String alamat_pemesan;
    public long tgl_berangkat;
    public long tgl_pulang;
    /**
     * Prices and totals are plain int amounts with no currency or scale held here; harga_pulang is
     * the return leg's counterpart of harga.
     */
    public int harga;
    public int harga_pulang;
    public int balik;
    public int ispp;
    public String nomor_kursi;
    public String nomor_kursi_pulang;
    public int total_bayar;
    public String jam_berangkat;
    public String jam_berangkat_pulang;
    public String batas_pembayaran;
    public String nama_penumpang;
    public String terms;
    /**
     * TreeMap keeps the payment entries ordered by key, and it is itself Serializable, so it does
     * not break serialization of the enclosing object.
     */
    public TreeMap<String, String> payment_data;
    public String payment;
    public int id_jurusan;
    public String tujuan;
    public String kuota_session;
    public String kode_jadwal;
    public String kode_jadwal_pulang;
    public int id_layout;
    public int jml_penumpang;
    public int biaya_layanan;
    public int diskon;
    public String cabang;
    public String payment_url;
    public String payment_terms;

    public String logo_payment;
    public String payment_name;
    public String logo_agen_big;
    public String logo_agen_small;
}
