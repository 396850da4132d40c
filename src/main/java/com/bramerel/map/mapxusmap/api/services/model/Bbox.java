package com.bramerel.map.mapxusmap.api.services.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A bounding box of the map services' answers, in degrees. */
public class Bbox implements Parcelable {
  private double minLat;
  private double minLon;
  private double maxLat;
  private double maxLon;

  public Bbox() {}

  public Bbox(double minLat, double minLon, double maxLat, double maxLon) {
    this.minLat = minLat;
    this.minLon = minLon;
    this.maxLat = maxLat;
    this.maxLon = maxLon;
  }

  protected Bbox(Parcel in) {
    this(in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble());
  }

  public double getMinLat() { return minLat; }
  public void setMinLat(double minLat) { this.minLat = minLat; }
  public double getMinLon() { return minLon; }
  public void setMinLon(double minLon) { this.minLon = minLon; }
  public double getMaxLat() { return maxLat; }
  public void setMaxLat(double maxLat) { this.maxLat = maxLat; }
  public double getMaxLon() { return maxLon; }
  public void setMaxLon(double maxLon) { this.maxLon = maxLon; }

  @Override
  public int describeContents() { return 0; }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeDouble(minLat);
    dest.writeDouble(minLon);
    dest.writeDouble(maxLat);
    dest.writeDouble(maxLon);
  }

  public static final Creator<Bbox> CREATOR = new Creator<Bbox>() {
    @Override
    public Bbox createFromParcel(Parcel source) { return new Bbox(source); }

    @Override
    public Bbox[] newArray(int size) { return new Bbox[size]; }
  };
}
