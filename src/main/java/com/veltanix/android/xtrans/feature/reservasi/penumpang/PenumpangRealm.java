/*
 * Realm model of a saved passenger: an integer primary-key id, first and last name, and the
 * selection flag the picker list toggles. Each accessor routes through a realmGet$ or realmSet$
 * method, which a Realm proxy subclass can override to read and write the stored row, while a
 * plain instance uses its own fields. Parcelable support lets a passenger travel in an Intent, and
 * the object built from a Parcel is a plain, unmanaged instance.
 */
package com.veltanix.android.xtrans.feature.reservasi.penumpang;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.PenumpangRealmRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class PenumpangRealm extends RealmObject implements Parcelable, PenumpangRealmRealmProxyInterface {
    /**
     * Primary key; PenumpangTambahActivity sets it to the current maximum plus one, and an id of 0
     * gets no delete dialog in the list.
     */
    @PrimaryKey
    private int id;
    private String first_name;
    private String last_name;
    /**
     * Stored along with the names, so choices made in the picker persist.
     */
    private boolean isSelected;

    public int getId() {
        return realmGet$id();
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public String getFirst_name() {
        return realmGet$first_name();
    }

    public void setFirst_name(String first_name) {
        realmSet$first_name(first_name);
    }

    public String getLast_name() {
        return realmGet$last_name();
    }

    public void setLast_name(String last_name) {
        realmSet$last_name(last_name);
    }

    public boolean isSelected() {
        return realmGet$isSelected();
    }

    public void setSelected(boolean selected) {
        realmSet$isSelected(selected);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor, which reads id, first name, last
        // name, then the flag; the boolean is written as a byte, 1 for true.
        dest.writeInt(realmGet$id());
        dest.writeString(realmGet$first_name());
        dest.writeString(realmGet$last_name());
        dest.writeByte(realmGet$isSelected() ? (byte) 1 : (byte) 0);
    }

    public PenumpangRealm() {
        // Only a proxy subclass has its object context injected; a plain instance skips this step.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    protected PenumpangRealm(Parcel in) {
        // Reads the fields in the exact order writeToParcel wrote them, and any byte other than 0
        // counts as true.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$id(in.readInt());
        realmSet$first_name(in.readString());
        realmSet$last_name(in.readString());
        realmSet$isSelected(in.readByte() != 0);
    }

    public static final Parcelable.Creator<PenumpangRealm> CREATOR = new Parcelable.Creator<PenumpangRealm>() {
        @Override
        public PenumpangRealm createFromParcel(Parcel source) {
            return new PenumpangRealm(source);
        }

        @Override
        public PenumpangRealm[] newArray(int size) {
            return new PenumpangRealm[size];
        }
    };

    @Override
    public String realmGet$first_name() {
        return first_name;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public boolean realmGet$isSelected() {
        return isSelected;
    }

    @Override
    public String realmGet$last_name() {
        return last_name;
    }

    @Override
    public void realmSet$first_name(String first_name) {
        this.first_name = first_name;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$isSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public void realmSet$last_name(String last_name) {
        this.last_name = last_name;
    }
}
