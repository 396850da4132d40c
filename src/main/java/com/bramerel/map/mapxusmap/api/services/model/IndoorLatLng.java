package com.bramerel.map.mapxusmap.api.services.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.map.mapxusmap.positioning.IndoorLocation;

import java.util.Objects;

/**
 * A IndoorLatLng class used to define an indoor map location in the way of latitude and longitude
 * with floor and building identifiers.
 */
public class IndoorLatLng implements Parcelable {
  /**
   * Boxed types so that an unset coordinate stays null rather than 0.0.
   */
  private Double lat;
  private Double lon;
  @Deprecated
  private String floor;
  private String floorId;
  private String buildingId;

  /**
   * Required by Parcelable; the framework uses it to rebuild instances from a Parcel.
   */
  public static final Creator<IndoorLatLng> CREATOR = new Creator<IndoorLatLng>() {
    @Override
    public IndoorLatLng createFromParcel(Parcel in) {
      return new IndoorLatLng(in);
    }

    @Override
    public IndoorLatLng[] newArray(int size) {
      return new IndoorLatLng[size];
    }
  };

  public IndoorLatLng() {
  }

  /**
   * To construct a IndoorLatLng object
   *
   * @param floorId    the identifier of floorId
   * @param buildingId the identifier of buildingId
   * @param lat        the geographic latitude
   * @param lon        the geographic longitude
   */
  public IndoorLatLng(String floorId, String buildingId, Double lat, Double lon) {
    // Leaves the deprecated floor null; the deprecated constructor below leaves floorId null
    // instead.
    this.lat = lat;
    this.lon = lon;
    this.floorId = floorId;
    this.buildingId = buildingId;
  }


  /**
   * To construct a IndoorLatLng object
   *
   * @param lat        the geographic latitude
   * @param lon        the geographic longitude
   * @param floor      the identifier of floor
   * @param buildingId the identifier of buildingId
   * @deprecated Use the constructor taking floorId instead
   */
  @Deprecated
  public IndoorLatLng(Double lat, Double lon, String floor, String buildingId) {
    this.lat = lat;
    this.lon = lon;
    this.floor = floor;
    this.buildingId = buildingId;
  }

  /**
   * floorId is only filled when floor info is present and otherwise stays null. The deprecated
   * floor and the building are copied in both cases.
   */
  public IndoorLatLng(IndoorLocation createFromLocation) {
    this.lat = createFromLocation.getLatitude();
    this.lon = createFromLocation.getLongitude();
    if (createFromLocation.getFloorInfo() != null) {
      this.floorId = createFromLocation.getFloorInfo().getId();
    }
    this.floor = createFromLocation.getFloor();
    this.buildingId = createFromLocation.getBuilding();
  }

  public IndoorLatLng(Parcel in) {
    // readValue pairs with writeValue, so a null lat or lon survives the round trip, which a plain
    // double read would not. Reads must stay in the same order as writeToParcel: lat, lon, floor,
    // floorId, buildingId.
    lat = (Double) in.readValue(Double.class.getClassLoader());
    lon = (Double) in.readValue(Double.class.getClassLoader());
    floor = in.readString();
    floorId = in.readString();
    buildingId = in.readString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // getClass, not instanceof, so an instance of a subclass never equals a plain IndoorLatLng.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    IndoorLatLng that = (IndoorLatLng) o;
    return Objects.equals(lat, that.lat) && Objects.equals(lon, that.lon)
        && Objects.equals(floor, that.floor) && Objects.equals(floorId, that.floorId)
        && Objects.equals(buildingId, that.buildingId);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * To get the buildingId identifier
   *
   * @return the identifier of buildingId
   */
  public String getBuildingId() {
    return buildingId;
  }

  /**
   * To get the floor identifier
   *
   * @return the identifier of floor
   * @deprecated Use {@link #getFloorId()} instead
   */
  @Deprecated
  public String getFloor() {
    return floor;
  }

  /**
   * To get the floor identifier
   *
   * @return the identifier of floor
   */
  public String getFloorId() {
    return floorId;
  }

  /**
   * To get the geographic latitude of a IndoorLatLng
   *
   * @return geographic latitude
   */
  public Double getLat() {
    return lat;
  }

  /**
   * To get the geographic longitude of a IndoorLatLng
   *
   * @return geographic longitude
   */
  public Double getLon() {
    return lon;
  }

  @Override
  public int hashCode() {
    // Hashes four of the five fields compared in equals. Equal objects still get equal hashes, but
    // two points differing only in floorId share a hash.
    return Objects.hash(lat, lon, floor, buildingId);
  }

  /**
   * To set buildingId identifier
   *
   * @param buildingId the identifier of buildingId
   */
  public void setBuildingId(String buildingId) {
    this.buildingId = buildingId;
  }

  /**
   * To set floor identifier
   *
   * @param floor the identifier of floor
   * @deprecated Use {@link #setFloorId(String)} instead
   */
  @Deprecated
  public void setFloor(String floor) {
    this.floor = floor;
  }


  /**
   * To set floor identifier
   *
   * @param floorId the identifier of floor
   */
  public void setFloorId(String floorId) {
    this.floorId = floorId;
  }

  /**
   * To set geographic latitude
   *
   * @param lat geographic latitude
   */
  public void setLat(Double lat) {
    this.lat = lat;
  }

  /**
   * To set geographic longitude
   *
   * @param lon geographic longitude
   */
  public void setLon(Double lon) {
    this.lon = lon;
  }

  @Override
  public String toString() {
    return "IndoorLatLng{" +
        "lat=" + lat +
        ", lon=" + lon +
        ", floor='" + floor + '\'' +
        ", floorId='" + floorId + '\'' +
        ", buildingId='" + buildingId + '\'' +
        '}';
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Field order here must match the Parcel constructor exactly; reordering either side shifts
    // every later field.
    dest.writeValue(lat);
    dest.writeValue(lon);
    dest.writeString(floor);
    dest.writeString(floorId);
    dest.writeString(buildingId);
  }
}
