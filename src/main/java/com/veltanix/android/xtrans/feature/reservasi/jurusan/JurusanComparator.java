/*
 * Orders routes by kotaTujuan with case-sensitive String.compareTo, so equal destination cities
 * end up next to each other.
 */
package com.veltanix.android.xtrans.feature.reservasi.jurusan;

import java.util.Comparator;

public class JurusanComparator implements Comparator<Jurusan> {

    @Override
    public int compare(Jurusan o1, Jurusan o2) {
        return o1.getKotaTujuan().compareTo(o2.getKotaTujuan());
    }

}
