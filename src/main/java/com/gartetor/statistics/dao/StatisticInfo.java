package com.gartetor.statistics.dao;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One statistic record of the queue: the address it is sent to, GET or POST, its form parameters
 * (query string) and the user it belongs to ("guest" or empty: sent for anyone).
 */
public class StatisticInfo implements Parcelable {

    private int id;
    private String url;
    private String method;
    private String params;
    private String username;
    private String schoolId;

    public StatisticInfo() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(url);
        dest.writeString(method);
        dest.writeString(params);
        dest.writeString(username);
        dest.writeString(schoolId);
    }

    public static final Creator<StatisticInfo> CREATOR = new Creator<StatisticInfo>() {
        @Override
        public StatisticInfo createFromParcel(Parcel source) {
            StatisticInfo info = new StatisticInfo();
            info.id = source.readInt();
            info.url = source.readString();
            info.method = source.readString();
            info.params = source.readString();
            info.username = source.readString();
            info.schoolId = source.readString();
            return info;
        }

        @Override
        public StatisticInfo[] newArray(int size) {
            return new StatisticInfo[size];
        }
    };
}
