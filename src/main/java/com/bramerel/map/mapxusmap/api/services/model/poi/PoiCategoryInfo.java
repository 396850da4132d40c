/*
 * Holds one POI category record: an id, a category string, titles in three language variants and a
 * description. Gson or the setters fill it in. It passes between Android components as a
 * Parcelable, where writeToParcel and the Parcel constructor must handle the six strings in the
 * same order.
 */
package com.bramerel.map.mapxusmap.api.services.model.poi;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.bramerel.map.mapxusmap.LocalizedName;

public class PoiCategoryInfo implements Parcelable {
    /**
     * Gson reads the JSON key "id" into this field, and toString prints it under the label id
     * rather than the field name.
     */
    @SerializedName("id")
    private String category_id;

    private String category;

    /**
     * Each of the three title fields carries a LocalizedName key of the form "title::<language
     * tag>". The Cn getter pairs with zh-Hans and the Zh getter pairs with zh-Hant, so the suffix
     * is not the tag.
     */
    @LocalizedName(value = "title::en")
    private String titleEn;

    @LocalizedName(value = "title::zh-Hans")
    private String titleCn;

    @LocalizedName(value = "title::zh-Hant")
    private String titleZh;

    @SerializedName("description")
    private String category_description;

    /**
     * The no-argument constructor leaves all six fields null, and every getter then returns null.
     */
    public PoiCategoryInfo() {

    }

    public String getCategory() {
        return category;
    }

    public String getCategoryDescription() {
        return category_description;
    }

    public String getCategoryId() {
        return category_id;
    }

    public String getTitleCn() {
        return titleCn;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public String getTitleZh() {
        return titleZh;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCategoryDescription(String category_description) {
        this.category_description = category_description;
    }

    public void setCategoryId(String category_id) {
        this.category_id = category_id;
    }

    public void setTitleCn(String titleCn) {
        this.titleCn = titleCn;
    }

    public void setTitleEn(String titleEn) {
        this.titleEn = titleEn;
    }

    public void setTitleZh(String titleZh) {
        this.titleZh = titleZh;
    }

    @Override
    public String toString() {
        return "PoiCategoryInfo{" +
                "id='" + category_id + '\'' +
                ", category='" + category + '\'' +
                ", titleEn='" + titleEn + '\'' +
                ", titleCn='" + titleCn + '\'' +
                ", titleZh='" + titleZh + '\'' +
                ", categoryDescription='" + category_description + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order (id, category, En, Cn and Zh titles, then description) is the read
        // order of the Parcel constructor. Reordering one side alone shifts every later string
        // into the wrong field.
        dest.writeString(this.category_id);
        dest.writeString(this.category);
        dest.writeString(this.titleEn);
        dest.writeString(this.titleCn);
        dest.writeString(this.titleZh);
        dest.writeString(this.category_description);
    }

    public PoiCategoryInfo(Parcel in) {
        this.category_id = in.readString();
        this.category = in.readString();
        this.titleEn = in.readString();
        this.titleCn = in.readString();
        this.titleZh = in.readString();
        this.category_description = in.readString();
    }

    /**
     * Android unparceling looks up this static CREATOR. createFromParcel delegates to the Parcel
     * constructor, and newArray only allocates an array of null slots.
     */
    public static final Creator<PoiCategoryInfo> CREATOR = new Creator<PoiCategoryInfo>() {
        @Override
        public PoiCategoryInfo createFromParcel(Parcel source) {
            return new PoiCategoryInfo(source);
        }

        @Override
        public PoiCategoryInfo[] newArray(int size) {
            return new PoiCategoryInfo[size];
        }
    };
}
