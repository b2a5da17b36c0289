/*
 * Pairs a realmGet$ reader with a realmSet$ writer for each of eleven fields, so an implementing
 * Realm object exposes its stored values through these methods.
 */
package io.realm;

public interface AgenRealmRealmProxyInterface {
    public String realmGet$kode();
    public String realmGet$nama();
    public String realmGet$area();
    public String realmGet$logoBig();
    public String realmGet$logoMedium();
    public String realmGet$logoSmall();
    public String realmGet$terms();
    public int realmGet$isPP();
    public int realmGet$ticketing();
    public long realmGet$minDate();
    public long realmGet$maxDate();
    /**
     * Each setter takes the type its matching getter returns, so changing a field's type means
     * changing both declarations.
     */
    public void realmSet$kode(String value);
    public void realmSet$nama(String value);
    public void realmSet$area(String value);
    public void realmSet$logoBig(String value);
    public void realmSet$logoMedium(String value);
    public void realmSet$logoSmall(String value);
    public void realmSet$terms(String value);
    public void realmSet$isPP(int value);
    public void realmSet$ticketing(int value);
    public void realmSet$minDate(long value);
    public void realmSet$maxDate(long value);
}
