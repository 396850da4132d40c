/*
 * Carries one point of interest: ids for venue, building and floor, names and accessibility
 * details in several languages, a map of localized descriptions, contact data, a location,
 * categories and optional distance data. Gson maps the JSON key id onto poiId, and the setters
 * allow building an instance by hand. Getters add small fallbacks, such as a default category and
 * a legacy description lookup. As a Parcelable it is flattened by writeToParcel and rebuilt by the
 * Parcel constructor, which must read every value in exactly the written order, including the size
 * prefix for descriptions and the presence bytes for the two nullable numbers.
 */
package com.bramerel.map.mapxusmap.api.services.model.poi;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.bramerel.map.mapxusmap.api.services.model.LatLng;
import com.bramerel.map.mapxusmap.LocalizedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoiInfo implements Parcelable {
    /**
     * Gson maps the JSON key "id" here. PoiCategoryInfo uses the same key for its own id.
     */
    @SerializedName("id")
    private String poiId;

    /**
     * Each name field carries a LocalizedName key "name::<tag>". The Cn suffix goes with zh-Hans
     * and the Zh suffix with zh-Hant, the same pairing the description getters use for their map
     * keys.
     */
    @LocalizedName(value = "name::default")
    private String nameDefault;

    @LocalizedName(value = "name::en")
    private String nameEn;

    @LocalizedName(value = "name::zh-Hans")
    private String nameCn;

    @LocalizedName(value = "name::zh-Hant")
    private String nameZh;

    @LocalizedName(value = "name::ja")
    private String nameJa;

    @LocalizedName(value = "name::ko")
    private String nameKo;

    /**
     * Deprecated. Use {@link #getDescriptionDefault()} instead.
     */
    @Deprecated
    private String description;

    // Localized descriptions keyed by language ("default", "en", "zh-Hans", "zh-Hant", "ja", "ko")
    private Map<String, String> descriptions;

    private String openingHours;

    private String website;

    private String phone;

    private String email;

    private LatLng location;

    /**
     * An ordered list of category strings, of which getDefaultCategory reads only the first
     * element. A null list stays null after parceling.
     */
    private List<String> category;

    private String venueId;

    private String buildingId;

    private String floorId;

    private String floor;

    /**
     * osmRefId and distance are boxed so they can be absent. writeToParcel guards each one with a
     * presence byte, because passing a null Long or Double to writeLong or writeDouble would fail
     * on unboxing.
     */
    private Long osmRefId;

    private Double distance;

    /**
     * The accessibility detail fields follow the same "<field>::<tag>" key pattern and Cn/Zh
     * pairing as the name fields.
     */
    @LocalizedName(value = "accessibilityDetail::default")
    private String accessibilityDetailDefault;

    @LocalizedName(value = "accessibilityDetail::en")
    private String accessibilityDetailEn;

    @LocalizedName(value = "accessibilityDetail::zh-Hans")
    private String accessibilityDetailCn;

    @LocalizedName(value = "accessibilityDetail::zh-Hant")
    private String accessibilityDetailZh;

    @LocalizedName(value = "accessibilityDetail::ja")
    private String accessibilityDetailJa;

    @LocalizedName(value = "accessibilityDetail::ko")
    private String accessibilityDetailKo;

    /**
     * angle is a primitive, so it defaults to 0.0 and is parceled without a presence flag. A
     * missing angle therefore cannot be told apart from zero.
     */
    private double angle;

    private String distanceSource;

    /**
     * The no-argument constructor leaves every reference field null and angle at 0.0. The
     * description getters and getDefaultCategory handle that state without throwing.
     */
    public PoiInfo() {

    }

    public String getAccessibilityDetailCn() {
        return accessibilityDetailCn;
    }

    public String getAccessibilityDetailDefault() {
        return accessibilityDetailDefault;
    }

    public String getAccessibilityDetailEn() {
        return accessibilityDetailEn;
    }

    public String getAccessibilityDetailJa() {
        return accessibilityDetailJa;
    }

    public String getAccessibilityDetailKo() {
        return accessibilityDetailKo;
    }

    public String getAccessibilityDetailZh() {
        return accessibilityDetailZh;
    }

    public double getAngle() {
        return angle;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public List<String> getCategory() {
        return category;
    }

    /**
     *
     * @return The first category, or "other" if category is null or empty
     */
    public String getDefaultCategory() {
        // For example, ["restroom","toilet"] yields "restroom". A null list and an empty list both
        // yield "other", so this returns null only if the first element itself is null.
        if (category !=null && category.size() > 0) {
            return category.get(0);
        }
        return "other";
    }

    /**
     * @return {@link #getDescriptionDefault()} if descriptions are not null,
     * or {@code description} if descriptions are null.
     */
    @Deprecated
    public String getDescription() {
        // The legacy field is used only when the map is absent. Once a descriptions map exists,
        // the result is its "default" entry or null, and description is ignored. For example,
        // descriptions {"en":"Gate"} with description "Old" returns null.
        if (descriptions == null) {
            return description;
        }
        return getDescriptionDefault();
    }

    public String getDescriptionCn() {
        // Each description getter reads one fixed map key. It returns null both when the map is
        // missing and when the key is missing. Here the Cn getter uses "zh-Hans", while
        // getDescriptionZh uses "zh-Hant".
        return descriptions != null ? descriptions.get("zh-Hans") : null;
    }

    public String getDescriptionDefault() {
        return descriptions != null ? descriptions.get("default") : null;
    }

    public String getDescriptionEn() {
        return descriptions != null ? descriptions.get("en") : null;
    }

    public String getDescriptionJa() {
        return descriptions != null ? descriptions.get("ja") : null;
    }

    public String getDescriptionKo() {
        return descriptions != null ? descriptions.get("ko") : null;
    }

    public String getDescriptionZh() {
        return descriptions != null ? descriptions.get("zh-Hant") : null;
    }

    public Double getDistance() {
        return distance;
    }

    public String getDistanceSource() {
        return distanceSource;
    }

    public String getEmail() {
        return email;
    }

    public String getFloor() {
        return floor;
    }

    public String getFloorId() {
        return floorId;
    }

    public LatLng getLocation() {
        return location;
    }

    public String getNameCn() {
        return nameCn;
    }

    public String getNameDefault() {
        return nameDefault;
    }

    public String getNameEn() {
        return nameEn;
    }

    public String getNameJa() {
        return nameJa;
    }

    public String getNameKo() {
        return nameKo;
    }

    public String getNameZh() {
        return nameZh;
    }

    public String getOpeningHours() {
        return openingHours;
    }

    public Long getOsmRefId() {
        return osmRefId;
    }

    public String getPhone() {
        return phone;
    }

    public String getPoiId() {
        return poiId;
    }

    public String getVenueId() {
        return venueId;
    }

    public String getWebsite() {
        return website;
    }

    public void setAccessibilityDetailCn(String accessibilityDetailCn) {
        this.accessibilityDetailCn = accessibilityDetailCn;
    }

    public void setAccessibilityDetailDefault(String accessibilityDetailDefault) {
        this.accessibilityDetailDefault = accessibilityDetailDefault;
    }

    public void setAccessibilityDetailEn(String accessibilityDetailEn) {
        this.accessibilityDetailEn = accessibilityDetailEn;
    }

    public void setAccessibilityDetailJa(String accessibilityDetailJa) {
        this.accessibilityDetailJa = accessibilityDetailJa;
    }

    public void setAccessibilityDetailKo(String accessibilityDetailKo) {
        this.accessibilityDetailKo = accessibilityDetailKo;
    }

    public void setAccessibilityDetailZh(String accessibilityDetailZh) {
        this.accessibilityDetailZh = accessibilityDetailZh;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public void setCategory(List<String> category) {
        this.category = category;
    }

    /**
     * This setter writes only the legacy field. getDescription returns it only while no
     * descriptions map has been set.
     */
    @Deprecated
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The map is stored by reference, not copied. Later changes the caller makes to it show up in
     * the getters and in the next parcel.
     */
    public void setDescriptions(Map<String, String> descriptions) {
        this.descriptions = descriptions;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public void setDistanceSource(String distanceSource) {
        this.distanceSource = distanceSource;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public void setNameCn(String nameCn) {
        this.nameCn = nameCn;
    }

    public void setNameDefault(String nameDefault) {
        this.nameDefault = nameDefault;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public void setNameJa(String nameJa) {
        this.nameJa = nameJa;
    }

    public void setNameKo(String nameKo) {
        this.nameKo = nameKo;
    }

    public void setNameZh(String nameZh) {
        this.nameZh = nameZh;
    }

    public void setOpeningHours(String openingHours) {
        this.openingHours = openingHours;
    }

    public void setOsmRefId(Long osmRefId) {
        this.osmRefId = osmRefId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public void setVenueId(String venueId) {
        this.venueId = venueId;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    @Override
    public String toString() {
        // Prints both the legacy description and the descriptions map, so the output shows which
        // source getDescription would draw from.
        return "PoiInfo{" +
                "id='" + poiId + '\'' +
                ", nameDefault='" + nameDefault + '\'' +
                ", nameEn='" + nameEn + '\'' +
                ", nameCn='" + nameCn + '\'' +
                ", nameZh='" + nameZh + '\'' +
                ", nameJa='" + nameJa + '\'' +
                ", nameKo='" + nameKo + '\'' +
                ", description='" + description + '\'' +
                ", descriptions=" + descriptions +
                ", openingHours='" + openingHours + '\'' +
                ", website='" + website + '\'' +
                ", phone='" + phone + '\'' +
                ", email='" + email + '\'' +
                ", location=" + location +
                ", category=" + category +
                ", venueId='" + venueId + '\'' +
                ", buildingId='" + buildingId + '\'' +
                ", floorId='" + floorId + '\'' +
                ", floor='" + floor + '\'' +
                ", osmRefId=" + osmRefId +
                ", distance=" + distance +
                ", accessibilityDetailDefault='" + accessibilityDetailDefault + '\'' +
                ", accessibilityDetailEn='" + accessibilityDetailEn + '\'' +
                ", accessibilityDetailCn='" + accessibilityDetailCn + '\'' +
                ", accessibilityDetailZh='" + accessibilityDetailZh + '\'' +
                ", accessibilityDetailJa='" + accessibilityDetailJa + '\'' +
                ", accessibilityDetailKo='" + accessibilityDetailKo + '\'' +
                ", angle=" + angle +
                ", distanceSource='" + distanceSource + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(poiId);
        dest.writeString(nameDefault);
        dest.writeString(nameEn);
        dest.writeString(nameCn);
        dest.writeString(nameZh);
        dest.writeString(nameJa);
        dest.writeString(nameKo);
        dest.writeString(description);
        // -1 marks a null map
        if (descriptions == null) {
            dest.writeInt(-1);
        } else {
            // Otherwise the size is written first, followed by key and value strings pair by pair,
            // so the reader knows how many pairs to consume. For example,
            // {"en":"Gate","default":"Entrance"} writes 2 and then four strings, in the map's
            // iteration order.
            dest.writeInt(descriptions.size());
            for(Map.Entry<String, String> entry : descriptions.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }

        dest.writeString(openingHours);
        dest.writeString(website);
        dest.writeString(phone);
        dest.writeString(email);
        // location is written with the same flags. The constructor reads it back with LatLng's
        // class loader, and a null location comes back as null.
        dest.writeParcelable(location, flags);
        // writeStringList pairs with createStringArrayList on the read side, which returns an
        // ArrayList whatever list type was written.
        dest.writeStringList(category);
        dest.writeString(venueId);
        dest.writeString(buildingId);
        dest.writeString(floorId);
        dest.writeString(floor);
        // Byte 0 means null, and byte 1 means a long follows. The constructor reads the byte first
        // and only then the long, so both sides must keep this shape.
        if (osmRefId == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(osmRefId);
        }

        if (distance == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeDouble(distance);
        }

        dest.writeString(accessibilityDetailDefault);
        dest.writeString(accessibilityDetailEn);
        dest.writeString(accessibilityDetailCn);
        dest.writeString(accessibilityDetailZh);
        dest.writeString(accessibilityDetailJa);
        dest.writeString(accessibilityDetailKo);

        // angle and distanceSource end the stream. Any field appended here must also be read last
        // in the constructor.
        dest.writeDouble(angle);
        dest.writeString(distanceSource);
    }

    public PoiInfo(Parcel in) {
        poiId = in.readString();
        nameDefault = in.readString();
        nameEn= in.readString();
        nameCn = in.readString();
        nameZh = in.readString();
        nameJa = in.readString();
        nameKo = in.readString();
        description = in.readString();

        // Any negative size, not only the writer's -1, is read back as a null map.
        int descriptionsSize = in.readInt();
        if (descriptionsSize < 0) {
            descriptions = null;
        } else {
            // The map is pre-sized to the pair count and rebuilt as a HashMap, whatever map type
            // was written. Its iteration order may therefore differ, and a repeated key would be
            // overwritten by the later put.
            descriptions = new HashMap<>(descriptionsSize);
            for(int i=0; i<descriptionsSize; i++) {
                String key = in.readString();
                String value = in.readString();
                descriptions.put(key, value);
            }
        }

        openingHours = in.readString();
        website = in.readString();
        phone = in.readString();
        email = in.readString();
        // Reading location, category and the four id and floor strings mirrors the writer step for
        // step. Any change in count or order here corrupts every value read after it.
        location = in.readParcelable(LatLng.class.getClassLoader());
        category = in.createStringArrayList();
        venueId = in.readString();
        buildingId = in.readString();
        floorId = in.readString();
        floor = in.readString();
        // The presence bytes are consumed in the writer's order, osmRefId before distance. A 0
        // skips the value read entirely.
        if (in.readByte() == 0) {
            osmRefId = null;
        } else {
            osmRefId = in.readLong();
        }
        if (in.readByte() == 0) {
            distance = null;
        } else {
            distance = in.readDouble();
        }
        accessibilityDetailDefault = in.readString();
        accessibilityDetailEn = in.readString();
        accessibilityDetailCn = in.readString();
        accessibilityDetailZh = in.readString();
        accessibilityDetailJa = in.readString();
        accessibilityDetailKo = in.readString();
        // angle is read as a raw double with no flag, matching writeDouble(angle), so a default
        // 0.0 is restored as 0.0.
        angle = in.readDouble();
        distanceSource = in.readString();
    }

    /**
     * Android requires this static CREATOR to unparcel the class. createFromParcel hands the
     * Parcel to the constructor above, and newArray returns null-filled slots.
     */
    public static final Creator<PoiInfo> CREATOR = new Creator<PoiInfo>() {
        @Override
        public PoiInfo createFromParcel(Parcel source) {
            return new PoiInfo(source);
        }

        @Override
        public PoiInfo[] newArray(int size) {
            return new PoiInfo[size];
        }
    };
}
