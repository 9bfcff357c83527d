/*
 * Catalogue entry holding a name, id, insert time, sort value, intro, resource type and child URL,
 * passed between Android components as a Parcel. The fields are not checked. An object from the
 * no-argument constructor keeps null strings and zero ints until its setters run. The Parcel
 * constructor and writeToParcel share one fixed order: cataName, cataId, insertTime, sorder,
 * intro, resourceType, childUrl.
 */
package com.gartetor.bookstore.document;

import android.os.Parcel;
import android.os.Parcelable;

public class RssCataInfo implements Parcelable {

    /**
     * Android looks this field up by name when it unparcels. Being a raw Parcelable.Creator, its
     * overrides return Object and Object[] and hand off to the typed helpers below.
     */
    public static final Parcelable.Creator<RssCataInfo> CREATOR = new Parcelable.Creator() {

        public Object[] newArray(int size) {
            return newRssCataArray(size);
        }

        public Object createFromParcel(Parcel source) {
            return createRssCataInfoFromParcel(source);
        }

        public RssCataInfo[] newRssCataArray(int size) {
            return new RssCataInfo[size];
        }

        public RssCataInfo createRssCataInfoFromParcel(Parcel source) {
            return new RssCataInfo(source);
        }
    };
    private String cataName;
    private String cataId;
    private int insertTime;
    private int sorder;
    private String intro;
    private int resourceType;
    private String childUrl;

    /**
     * A read out of order here would shift every later value, so it has to match writeToParcel
     * exactly.
     */
    public RssCataInfo(Parcel source) {
        this.cataName = source.readString();
        this.cataId = source.readString();
        this.insertTime = source.readInt();
        this.sorder = source.readInt();
        this.intro = source.readString();
        this.resourceType = source.readInt();
        childUrl = source.readString();
    }

    public RssCataInfo() {
    }

    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * A new field needs a matching read at the same position in the Parcel constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cataName);
        dest.writeString(cataId);
        dest.writeInt(insertTime);
        dest.writeInt(sorder);
        dest.writeString(intro);
        dest.writeInt(resourceType);
        dest.writeString(childUrl);
    }

    public String getCataName() {
        return cataName;
    }

    public void setCataName(String cataName) {
        this.cataName = cataName;
    }

    public String getCataId() {
        return cataId;
    }

    public void setCataId(String cataId) {
        this.cataId = cataId;
    }

    public int getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(int insertTime) {
        this.insertTime = insertTime;
    }

    public int getSorder() {
        return sorder;
    }

    public void setSorder(int sorder) {
        this.sorder = sorder;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public String getChildUrl() {
        return childUrl;
    }

    public void setChildUrl(String childUrl) {
        this.childUrl = childUrl;
    }
    
    
}
