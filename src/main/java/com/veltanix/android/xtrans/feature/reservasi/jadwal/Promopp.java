/*
 * Second kind of schedule promotion, read only when no Promo is present. It has Promo's fields
 * plus tipe.
 */
package com.veltanix.android.xtrans.feature.reservasi.jadwal;

import java.io.Serializable;

public class Promopp implements Serializable {

    public String kode;
    public String nama;
    public int potongan;
    public int tipe;
    public int prioritas;
    public int ispp;
    public String kursi;
    public String kuota_id;
    public int kuota;

}
