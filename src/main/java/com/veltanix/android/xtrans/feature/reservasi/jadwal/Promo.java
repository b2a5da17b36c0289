/*
 * Promotion carried by a schedule, whose kode, kuota_id and kuota decide whether a quota session
 * is requested.
 */
package com.veltanix.android.xtrans.feature.reservasi.jadwal;

import java.io.Serializable;

public class Promo implements Serializable {

    public String kode;
    public String nama;
    public int potongan;
    public int prioritas;
    public int ispp;
    public String kursi;
    public String kuota_id;
    public int kuota;

}
