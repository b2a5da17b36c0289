/*
 * Declares paired realmGet$ and realmSet$ accessors for four fields: int id, two Strings and
 * boolean isSelected, each setter taking its getter's type.
 */
package io.realm;

public interface PenumpangRealmRealmProxyInterface {
    public int realmGet$id();
    public String realmGet$first_name();
    public String realmGet$last_name();
    public boolean realmGet$isSelected();
    public void realmSet$id(int value);
    public void realmSet$first_name(String value);
    public void realmSet$last_name(String value);
    public void realmSet$isSelected(boolean value);
}
