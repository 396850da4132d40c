/*
 * Holds the details of one indoor building, filled from JSON through Gson's SerializedName and
 * through LocalizedName keys of the form "name::en", and passed between Android components as a
 * Parcelable. Localized names, addresses and venue names each take six fields, one per language
 * key: default, en, zh-Hans, zh-Hant, ja and ko. Building names also have a second, separate
 * store, buildingNameMap, which the getBuildingName* getters read by language key. Two instances
 * count as equal when their buildingId and venueId match. writeToParcel and the Parcel constructor
 * must handle fields in exactly the same order.
 */
package com.bramerel.map.mapxusmap.api.services.model.building;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.bramerel.map.mapxusmap.api.services.model.Bbox;
import com.bramerel.map.mapxusmap.api.services.model.LatLng;
import com.bramerel.map.mapxusmap.LocalizedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 建筑物详细信息
 */
public class IndoorBuildingInfo implements Parcelable {

  /**
   * Gson accepts either "buildingId" or "id" as the JSON key for this field; if a response carries
   * both, Gson keeps whichever one it reads last.
   */
  @SerializedName(alternate = "id", value = "buildingId")
  private String buildingId;
  /**
   * 默认显示楼层ID
   */
  @SerializedName(value = "defaultFloor")
  private String defaultDisplayFloorId;

  /**
   * The names use the suffix of their LocalizedName key, not a plain language name: nameCn holds
   * "zh-Hans" and nameZh holds "zh-Hant", and the address and venue fields below follow the same
   * pattern.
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
   * Has no Gson or LocalizedName annotation, so it keeps only what setBuildingNameMap or the
   * Parcel constructor puts in it. It is independent of the nameXxx fields, so getNameEn and
   * getBuildingNameEn can return different values. The getBuildingName* getters call get on it
   * directly, so it must be set before they run, or they throw NullPointerException.
   */
  private Map<String, String> buildingNameMap;

  /**
   * Localized addresses are Address objects rather than strings, which is why writeToParcel sends
   * them with writeParcelable.
   */
  @LocalizedName(value = "address::default")
  private Address addressDefault;
  @LocalizedName(value = "address::en")
  private Address addressEn;
  @LocalizedName(value = "address::zh-Hans")
  private Address addressCn;
  @LocalizedName(value = "address::zh-Hant")
  private Address addressZh;
  @LocalizedName(value = "address::ja")
  private Address addressJa;
  @LocalizedName(value = "address::ko")
  private Address addressKo;

  /**
   * Still written to and read from the Parcel in its fixed slot, so removing it means changing
   * both sides together.
   */
  @Deprecated
  private String groundFloor;

  /**
   * 类型
   */
  private String type;
  /**
   * 点及经纬度边框
   */
  private Bbox bbox;
  /**
   * label中心点坐标
   */
  private LatLng labelCenter;
  /**
   * 建筑物楼层
   */
  private List<FloorInfo> floors;

  /**
   * A primitive boolean, so when the JSON has no "signalMap" key it stays false rather than null;
   * the same holds for hasVisualMap.
   */
  @SerializedName(value = "signalMap")
  private boolean hasSignalMap;

  @SerializedName(value = "visualMap")
  private boolean hasVisualMap;

  /**
   * venueId counts toward equality along with buildingId, so the same building returned under two
   * venues gives two unequal objects.
   */
  private String venueId;
  @LocalizedName(value = "venueName::default")
  private String venueNameDefault;
  @LocalizedName(value = "venueName::en")
  private String venueNameEn;
  @LocalizedName(value = "venueName::zh-Hans")
  private String venueNameCn;
  @LocalizedName(value = "venueName::zh-Hant")
  private String venueNameZh;
  @LocalizedName(value = "venueName::ja")
  private String venueNameJa;
  @LocalizedName(value = "venueName::ko")
  private String venueNameKo;

  /**
   * 建筑物所在国家code
   */
  private String country;
  /**
   * 建筑物所在区域code
   */
  private String region;
  /**
   * 建筑物所在城市code
   */
  private String city;

  /**
   * Leaves every reference null and both flags false; the map getters need buildingNameMap set
   * before use.
   */
  public IndoorBuildingInfo() {
  }

  /**
   * Compares only buildingId and venueId, and Objects.equals treats two nulls as a match. For
   * example, two objects with buildingId "b1" and null venueId are equal even if their floors and
   * names differ. The getClass check makes an instance of a subclass never equal to a plain
   * IndoorBuildingInfo.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    IndoorBuildingInfo that = (IndoorBuildingInfo) o;
    return Objects.equals(buildingId, that.buildingId) && Objects
        .equals(venueId, that.venueId);
  }

  public Address getAddressCn() {
    return addressCn;
  }

  public Address getAddressDefault() {
    return addressDefault;
  }

  public Address getAddressEn() {
    return addressEn;
  }

  public Address getAddressJa() {
    return addressJa;
  }

  public Address getAddressKo() {
    return addressKo;
  }

  public Address getAddressZh() {
    return addressZh;
  }

  public Bbox getBbox() {
    return bbox;
  }

  public String getBuildingId() {
    return buildingId;
  }

  /**
   * Looks up the "zh-Hans" key and returns null when the map has no entry for it; the other
   * getBuildingName* getters differ only in their key.
   */
  public String getBuildingNameCn() {
    return buildingNameMap.get("zh-Hans");
  }

  public String getBuildingNameDefault() {
    return buildingNameMap.get("default");
  }

  public String getBuildingNameEn() {
    return buildingNameMap.get("en");
  }

  public String getBuildingNameJa() {
    return buildingNameMap.get("ja");
  }

  public String getBuildingNameKo() {
    return buildingNameMap.get("ko");
  }

  /**
   * Returns the stored map itself, so changes made through it show up in the getBuildingName*
   * results.
   */
  public Map<String, String> getBuildingNameMap() {
    return buildingNameMap;
  }

  public String getBuildingNameZh() {
    return buildingNameMap.get("zh-Hant");
  }

  public String getCity() {
    return city;
  }

  public String getCountry() {
    return country;
  }

  public String getDefaultDisplayFloorId() {
    return defaultDisplayFloorId;
  }

  public List<FloorInfo> getFloors() {
    return floors;
  }

  @Deprecated
  public String getGroundFloor() {
    return groundFloor;
  }

  public LatLng getLabelCenter() {
    return labelCenter;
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

  public String getRegion() {
    return region;
  }

  public String getType() {
    return type;
  }

  public String getVenueId() {
    return venueId;
  }

  public String getVenueNameCn() {
    return venueNameCn;
  }

  public String getVenueNameDefault() {
    return venueNameDefault;
  }

  public String getVenueNameEn() {
    return venueNameEn;
  }

  public String getVenueNameJa() {
    return venueNameJa;
  }

  public String getVenueNameKo() {
    return venueNameKo;
  }

  public String getVenueNameZh() {
    return venueNameZh;
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares, so equal objects share a hash code and can
    // be used as HashMap keys or HashSet members.
    return Objects.hash(buildingId, venueId);
  }

  public boolean isHasSignalMap() {
    return hasSignalMap;
  }

  public boolean isHasVisualMap() {
    return hasVisualMap;
  }

  public void setAddressCn(Address addressCn) {
    this.addressCn = addressCn;
  }

  public void setAddressDefault(Address addressDefault) {
    this.addressDefault = addressDefault;
  }

  public void setAddressEn(Address addressEn) {
    this.addressEn = addressEn;
  }

  public void setAddressJa(Address addressJa) {
    this.addressJa = addressJa;
  }

  public void setAddressKo(Address addressKo) {
    this.addressKo = addressKo;
  }

  public void setAddressZh(Address addressZh) {
    this.addressZh = addressZh;
  }

  public void setBbox(Bbox bbox) {
    this.bbox = bbox;
  }

  public void setBuildingId(String buildingId) {
    this.buildingId = buildingId;
  }

  public void setBuildingNameMap(Map<String, String> buildingNameMap) {
    this.buildingNameMap = buildingNameMap;
  }

  public void setCity(String city) {
    this.city = city;
  }

  public void setCountry(String country) {
    this.country = country;
  }

  public void setDefaultDisplayFloorId(String defaultDisplayFloorId) {
    this.defaultDisplayFloorId = defaultDisplayFloorId;
  }

  public void setFloors(List<FloorInfo> floors) {
    this.floors = floors;
  }

  @Deprecated
  public void setGroundFloor(String groundFloor) {
    this.groundFloor = groundFloor;
  }

  public void setHasSignalMap(boolean hasSignalMap) {
    this.hasSignalMap = hasSignalMap;
  }

  public void setHasVisualMap(boolean hasVisualMap) {
    this.hasVisualMap = hasVisualMap;
  }

  public void setLabelCenter(LatLng labelCenter) {
    this.labelCenter = labelCenter;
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

  public void setRegion(String region) {
    this.region = region;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setVenueId(String venueId) {
    this.venueId = venueId;
  }

  public void setVenueNameCn(String venueNameCn) {
    this.venueNameCn = venueNameCn;
  }

  public void setVenueNameDefault(String venueNameDefault) {
    this.venueNameDefault = venueNameDefault;
  }

  public void setVenueNameEn(String venueNameEn) {
    this.venueNameEn = venueNameEn;
  }

  public void setVenueNameJa(String venueNameJa) {
    this.venueNameJa = venueNameJa;
  }

  public void setVenueNameKo(String venueNameKo) {
    this.venueNameKo = venueNameKo;
  }

  public void setVenueNameZh(String venueNameZh) {
    this.venueNameZh = venueNameZh;
  }

  @Override
  public String toString() {
    // Lists every field except buildingNameMap; nested values such as bbox, labelCenter, floors
    // and the addresses appear through their own toString.
    return "IndoorBuildingInfo{" +
        "buildingId='" + buildingId + '\'' +
        "defaultFloor='" + defaultDisplayFloorId + '\'' +
        ", nameDefault='" + nameDefault + '\'' +
        ", nameEn='" + nameEn + '\'' +
        ", nameCn='" + nameCn + '\'' +
        ", nameZh='" + nameZh + '\'' +
        ", nameJa='" + nameJa + '\'' +
        ", nameKo='" + nameKo + '\'' +
        ", addressDefault=" + addressDefault +
        ", addressEn='" + addressEn + '\'' +
        ", addressCn='" + addressCn + '\'' +
        ", addressZh='" + addressZh + '\'' +
        ", addressJa='" + addressJa + '\'' +
        ", addressKo='" + addressKo + '\'' +
        ", groundFloor='" + groundFloor + '\'' +
        ", type='" + type + '\'' +
        ", bbox=" + bbox +
        ", labelCenter=" + labelCenter +
        ", floors=" + floors +
        ", hasSignalMap=" + hasSignalMap +
        ", hasVisualMap=" + hasVisualMap +
        ", venueId='" + venueId + '\'' +
        ", venueNameDefault='" + venueNameDefault + '\'' +
        ", venueNameEn='" + venueNameEn + '\'' +
        ", venueNameCn='" + venueNameCn + '\'' +
        ", venueNameZh='" + venueNameZh + '\'' +
        ", venueNameJa='" + venueNameJa + '\'' +
        ", venueNameKo='" + venueNameKo + '\'' +
        ", country='" + country + '\'' +
        ", region='" + region + '\'' +
        ", city='" + city + '\'' +
        '}';
  }

  @Override
  public int describeContents() {
    // Returns 0 because no field holds a file descriptor.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The order of these writes is the wire format: the Parcel constructor reads the same types in
    // the same sequence, and any mismatch shifts every later field.
    dest.writeString(this.buildingId);
    dest.writeString(this.nameDefault);
    dest.writeString(this.nameEn);
    dest.writeString(this.nameCn);
    dest.writeString(this.nameZh);
    dest.writeString(this.nameJa);
    dest.writeString(this.nameKo);
    // writeMap keeps a null map distinct from an empty one only on the writing side; the reading
    // side always rebuilds it as a HashMap.
    dest.writeMap(this.buildingNameMap);
    dest.writeParcelable(this.addressDefault, flags);
    dest.writeParcelable(this.addressEn, flags);
    dest.writeParcelable(this.addressCn, flags);
    dest.writeParcelable(this.addressZh, flags);
    dest.writeParcelable(this.addressJa, flags);
    dest.writeParcelable(this.addressKo, flags);
    dest.writeString(this.groundFloor);
    dest.writeString(this.type);
    dest.writeParcelable(this.bbox, flags);
    dest.writeParcelable(this.labelCenter, flags);
    // writeTypedList writes the element count and then each FloorInfo; a null list is written as a
    // marker that createTypedArrayList turns back into null.
    dest.writeTypedList(this.floors);
    // Each flag takes one byte, 1 for true and 0 for false, matched by the != 0 tests in the
    // constructor.
    dest.writeByte(this.hasSignalMap ? (byte) 1 : (byte) 0);
    dest.writeByte(this.hasVisualMap ? (byte) 1 : (byte) 0);
    dest.writeString(this.venueId);
    dest.writeString(this.venueNameDefault);
    dest.writeString(this.venueNameEn);
    dest.writeString(this.venueNameCn);
    dest.writeString(this.venueNameZh);
    dest.writeString(this.venueNameJa);
    dest.writeString(this.venueNameKo);
    dest.writeString(this.country);
    dest.writeString(this.region);
    dest.writeString(this.city);
    dest.writeString(this.defaultDisplayFloorId);
  }

  /**
   * Rebuilds an instance by reading fields in exactly the order writeToParcel wrote them.
   */
  public IndoorBuildingInfo(Parcel in) {
    this.buildingId = in.readString();
    this.nameDefault = in.readString();
    this.nameEn = in.readString();
    this.nameCn = in.readString();
    this.nameZh = in.readString();
    this.nameJa = in.readString();
    this.nameKo = in.readString();
    // readMap fills an existing map instead of returning one, so a fresh HashMap is made first;
    // when the writer sent a null map, no entries are read and this stays an empty map.
    this.buildingNameMap = new HashMap<>();
    in.readMap(this.buildingNameMap, getClass().getClassLoader());
    // readParcelable needs a class loader that can find the Address class; a null written by
    // writeParcelable comes back as null.
    this.addressDefault = in.readParcelable(Address.class.getClassLoader());
    this.addressEn = in.readParcelable(Address.class.getClassLoader());
    this.addressCn = in.readParcelable(Address.class.getClassLoader());
    this.addressZh = in.readParcelable(Address.class.getClassLoader());
    this.addressJa = in.readParcelable(Address.class.getClassLoader());
    this.addressKo = in.readParcelable(Address.class.getClassLoader());
    this.groundFloor = in.readString();
    this.type = in.readString();
    this.bbox = in.readParcelable(Bbox.class.getClassLoader());
    this.labelCenter = in.readParcelable(LatLng.class.getClassLoader());
    // Uses FloorInfo.CREATOR to rebuild each floor, giving an ArrayList, or null if a null list
    // was written.
    this.floors = in.createTypedArrayList(FloorInfo.CREATOR);
    // Any nonzero byte reads as true, matching the 1 or 0 written for each flag.
    this.hasSignalMap = in.readByte() != 0;
    this.hasVisualMap = in.readByte() != 0;
    this.venueId = in.readString();
    this.venueNameDefault = in.readString();
    this.venueNameEn = in.readString();
    this.venueNameCn = in.readString();
    this.venueNameZh = in.readString();
    this.venueNameJa = in.readString();
    this.venueNameKo = in.readString();
    this.country = in.readString();
    this.region = in.readString();
    this.city = in.readString();
    this.defaultDisplayFloorId = in.readString();
  }

  /**
   * Android finds this public static field named CREATOR to rebuild IndoorBuildingInfo objects
   * from a Parcel, so its name and modifiers must stay as they are.
   */
  public static final Creator<IndoorBuildingInfo> CREATOR = new Creator<IndoorBuildingInfo>() {
    @Override
    public IndoorBuildingInfo createFromParcel(Parcel source) {
      return new IndoorBuildingInfo(source);
    }

    @Override
    public IndoorBuildingInfo[] newArray(int size) {
      return new IndoorBuildingInfo[size];
    }
  };
}
