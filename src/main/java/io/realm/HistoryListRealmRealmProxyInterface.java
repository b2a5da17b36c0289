/*
 * Declares a realmGet$ reader and a realmSet$ writer for each of four String fields, which an
 * implementing Realm object must provide.
 */
package io.realm;

public interface HistoryListRealmRealmProxyInterface {
    public String realmGet$tanggal();
    public String realmGet$jamBerangkat();
    public String realmGet$jurusan();
    public String realmGet$kodePembayaran();
    public void realmSet$tanggal(String value);
    public void realmSet$jamBerangkat(String value);
    public void realmSet$jurusan(String value);
    public void realmSet$kodePembayaran(String value);
}
