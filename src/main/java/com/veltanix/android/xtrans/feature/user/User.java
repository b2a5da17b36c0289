/*
 * Realm-stored record of a user's id, names, email and phone that can also travel between Android
 * components as a Parcelable. writeToParcel and the protected Parcel constructor must use the same
 * field order (id, first name, last name, email, phone), and CREATOR rebuilds instances through
 * that constructor.
 */
package com.veltanix.android.xtrans.feature.user;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class User extends RealmObject implements Parcelable {
    /**
     * Primary key, so Realm keeps at most one stored User for each id value.
     */
    @PrimaryKey
    private int id;
    private String first_name;
    private String last_name;
    private String email;
    private String phone;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Realm model classes need a public no-argument constructor.
     */
    public User() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.first_name);
        dest.writeString(this.last_name);
        dest.writeString(this.email);
        dest.writeString(this.phone);
    }

    /**
     * Reads fields in the exact order writeToParcel writes them. A new field must be added at the
     * same position in both, or later values land in the wrong fields. An object built here is a
     * plain object, not attached to any Realm.
     */
    protected User(Parcel in) {
        this.id = in.readInt();
        this.first_name = in.readString();
        this.last_name = in.readString();
        this.email = in.readString();
        this.phone = in.readString();
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
