package com.veltanix.android.xtrans.feature.reservasi.penumpang;

import java.io.Serializable;

/**
 * A passenger as the server returns it; PenumpangTambahActivity puts it in its result intent.
 */
public class Penumpang implements Serializable {

    public String id;
    public String namaDepan;
    public String namaBelakang;
    public String email;
    public String telepon;

}
