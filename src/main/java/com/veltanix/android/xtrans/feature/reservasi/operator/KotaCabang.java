/*
 * Code and name pair that Agen.render reads from each "kotaCabang" JSON entry.
 */
package com.veltanix.android.xtrans.feature.reservasi.operator;

import java.io.Serializable;

public class KotaCabang implements Serializable {
    public String kode;
    public String nama;
}
