/*
 * Realm-persisted flat copy of an operator record, holding Agen's scalar fields plus the two
 * TicketingLimit values as plain minDate and maxDate columns. It has no columns for the kotaCabang
 * or payment lists.
 */
package com.veltanix.android.xtrans.feature.reservasi.operator;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class AgenRealm extends RealmObject {
    /**
     * Realm enforces a unique kode, so storing a second object with the same kode needs an
     * update-style insert rather than a plain copy.
     */
    @PrimaryKey
    private String kode;
    private String nama;
    private String area;
    private int ticketing;
    private int isPP;

    public String logoBig;
    public String logoMedium;
    public String logoSmall;

    /**
     * Same longs TicketingLimit holds, kept as separate columns instead of a nested object.
     */
    public long minDate;
    public long maxDate;

    public String terms;

    /**
     * Realm needs this public no-argument constructor to create managed instances.
     */
    public AgenRealm() {
    }

    public String getTerms() {
        return terms;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }

    public String getKode() {
        return kode;
    }

    public void setKode(String kode) {
        this.kode = kode;
    }

    public String getNama() {
        return nama;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public int getTicketing() {
        return ticketing;
    }

    public void setTicketing(int ticketing) {
        this.ticketing = ticketing;
    }

    public int getIsPP() {
        return isPP;
    }

    public void setIsPP(int isPP) {
        this.isPP = isPP;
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

    public long getMinDate() {
        return minDate;
    }

    public void setMinDate(long minDate) {
        this.minDate = minDate;
    }

    public long getMaxDate() {
        return maxDate;
    }

    public void setMaxDate(long maxDate) {
        this.maxDate = maxDate;
    }
}
