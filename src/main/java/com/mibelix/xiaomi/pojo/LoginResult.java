/*
 * Parcelable holder for a login response with three string fields: uid, token and account_id. Gson
 * fills it from JSON, and Android parcels carry it between components. writeToParcel,
 * readFromParcel and the Parcel constructor must all use the same field order.
 */
package com.mibelix.xiaomi.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LoginResult implements Parcelable {

    /**
     * Gson reads the JSON key "slug" into uid, so a "uid" key in the response is not mapped here.
     */
    @SerializedName("slug")
    private String uid;
    private String token;
    private String account_id;

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public LoginResult() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order uid, token, account_id must match both read paths below, or the fields come
        // back swapped.
        dest.writeString(this.uid);
        dest.writeString(this.token);
        dest.writeString(this.account_id);
    }

    /**
     * Overwrites this instance's fields in place, unlike CREATOR, which builds a new object.
     */
    public void readFromParcel(Parcel source) {
        this.uid = source.readString();
        this.token = source.readString();
        this.account_id = source.readString();
    }

    protected LoginResult(Parcel in) {
        this.uid = in.readString();
        this.token = in.readString();
        this.account_id = in.readString();
    }

    public static final Creator<LoginResult> CREATOR = new Creator<LoginResult>() {
        @Override
        public LoginResult createFromParcel(Parcel source) {
            return new LoginResult(source);
        }

        @Override
        public LoginResult[] newArray(int size) {
            return new LoginResult[size];
        }
    };
}
