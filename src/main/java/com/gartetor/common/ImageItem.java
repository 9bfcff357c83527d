/*
 * Carries one image entry between Android components, as a Parcelable or through Java
 * serialization. It holds the image's ID, local thumbnail and full paths, remote URL, selection
 * and origin flags, an int select type and an optional in-memory Bitmap. writeToParcel and the
 * Parcel constructor must write and read the fields in the same order, and CREATOR is what the
 * platform uses to rebuild instances. Apart from the enum, the remaining members are accessors
 * with no validation.
 */
package com.gartetor.common;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ImageItem implements Parcelable, Serializable {

    /**
     * Required by Parcelable: createFromParcel delegates to the Parcel constructor, and newArray
     * only allocates an empty array of the requested length.
     */
    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };

    /**
     * Stored as a plain int; nothing in this class ties its value to SELECT_TYPE.
     */
    private int selectType;
    /**
     * 图片ID
     */
    private String imageId;
    /**
     * 缩略图地址
     */
    private String thumbnailPath;
    /**
     * 图片地址
     */
    private String imagePath;
    private boolean isSelected = false;
    /**
     * Carried through the parcel as a long; this class neither sets nor reads it outside its
     * accessors.
     */
    private long tokenTime;
    private boolean isFromServer = false;
    /**
     * 图片url
     */
    private String imgUrl;
    /**
     * 上传原图
     */
    private boolean isUploadOriginal;

    /**
     * Optional in-memory image, written as a nested Parcelable, so a null bitmap round-trips as
     * null.
     */
    private Bitmap bitmap;

    public ImageItem() {
    }

    public ImageItem(int selectType) {
        this.selectType = selectType;
    }

    /**
     * Reads in exactly the order writeToParcel writes: an int, four strings, a long, the bitmap,
     * then three booleans as bytes. Reordering only one side shifts every later field and corrupts
     * the rebuilt object.
     */
    protected ImageItem(Parcel in) {
        selectType = in.readInt();
        imageId = in.readString();
        thumbnailPath = in.readString();
        imagePath = in.readString();
        imgUrl = in.readString();
        tokenTime = in.readLong();
        bitmap = in.readParcelable(Bitmap.class.getClassLoader());
        // Booleans travel as single bytes, 1 for true and 0 for false; any nonzero byte reads back
        // as true.
        isSelected = in.readByte() != 0;
        isFromServer = in.readByte() != 0;
        isUploadOriginal = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(selectType);
        dest.writeString(imageId);
        dest.writeString(thumbnailPath);
        dest.writeString(imagePath);
        dest.writeString(imgUrl);
        dest.writeLong(tokenTime);
        // flags is passed through so the nested bitmap sees the same write context as the outer
        // item.
        dest.writeParcelable(bitmap, flags);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeByte((byte) (isFromServer ? 1 : 0));
        dest.writeByte((byte) (isUploadOriginal ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 图片类型
     */
    public enum SELECT_TYPE {
        /**
         * 图片
         */
        SELECT_TYPE_IMAGE,
        /**
         * 添加
         */
        SELECT_TYPE_ADD,
        /**
         * 相册
         */
        SELECT_TYPE_GALLERY,
        /**
         * 拍照
         */
        SELECT_TYPE_TAKE_PHOTO
    }

    public int getSelectType() {
        return selectType;
    }

    public void setSelectType(int selectType) {
        this.selectType = selectType;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public long getTokenTime() {
        return tokenTime;
    }

    public void setTokenTime(long tokenTime) {
        this.tokenTime = tokenTime;
    }

    public boolean isFromServer() {
        return isFromServer;
    }

    public void setFromServer(boolean fromServer) {
        isFromServer = fromServer;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public boolean isUploadOriginal() {
        return isUploadOriginal;
    }

    public void setUploadOriginal(boolean uploadOriginal) {
        isUploadOriginal = uploadOriginal;
    }
}
