/*
 * Persists four string fields in Realm, keyed by kodePembayaran. Every public getter and setter
 * goes through a realmGet$/realmSet$ accessor rather than the field itself. A managed proxy
 * subclass that overrides those accessors can therefore read and write the database, while an
 * unmanaged instance simply uses its own fields.
 */
package com.veltanix.android.xtrans.feature.reservasi.konfirmasi;

import io.realm.HistoryListRealmRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class HistoryListRealm extends RealmObject implements HistoryListRealmRealmProxyInterface {

    /**
     * Realm treats this as the primary key, so no two stored records can share a kodePembayaran
     * value.
     */
    @PrimaryKey
    private String kodePembayaran;
    private String jurusan;
    private String tanggal;
    private String jamBerangkat;

    public HistoryListRealm() {
        // Only a managed proxy subclass is a RealmObjectProxy; an instance made with new skips
        // this and stays an ordinary object.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getKodePembayaran() {
        return realmGet$kodePembayaran();
    }

    public void setKodePembayaran(String kodePembayaran) {
        realmSet$kodePembayaran(kodePembayaran);
    }

    public String getJurusan() {
        return realmGet$jurusan();
    }

    public void setJurusan(String jurusan) {
        realmSet$jurusan(jurusan);
    }

    public String getTanggal() {
        return realmGet$tanggal();
    }

    public void setTanggal(String tanggal) {
        realmSet$tanggal(tanggal);
    }

    public String getJamBerangkat() {
        return realmGet$jamBerangkat();
    }

    public void setJamBerangkat(String jamBerangkat) {
        realmSet$jamBerangkat(jamBerangkat);
    }

    /**
     * These accessor bodies touch only the Java fields; calls reach the database only when a proxy
     * overrides them.
     */
    @Override
    public String realmGet$jamBerangkat() {
        return this.jamBerangkat;
    }

    @Override
    public String realmGet$jurusan() {
        return this.jurusan;
    }

    @Override
    public String realmGet$kodePembayaran() {
        return this.kodePembayaran;
    }

    @Override
    public String realmGet$tanggal() {
        return this.tanggal;
    }

    @Override
    public void realmSet$jamBerangkat(String value) {
        this.jamBerangkat = value;
    }

    @Override
    public void realmSet$jurusan(String value) {
        this.jurusan = value;
    }

    @Override
    public void realmSet$kodePembayaran(String value) {
        this.kodePembayaran = value;
    }

    @Override
    public void realmSet$tanggal(String value) {
        this.tanggal = value;
    }
}
