package com.bramerel.map.mapxusmap.api.services.model;

import com.bramerel.map.mapxusmap.api.map.model.LatLng;

/**
 * NearbySearchOption holds the parameters of a nearby search.
 * In general, these parameters only need to be set when you want to filter the search results
 */
public class NearbySearchOption extends PagingSearchOption {

  /**
   * Defaults to -1 while mDistance defaults to null. Both are stored independently, and setting
   * distance does not reset the radius.
   */
  @Deprecated
  public int mRadius = -1;
  /**
   * Stays null until location() is called.
   */
  public LatLng mLocation = null;
  public String mKeyword = "";
  public Double mDistance;

  /**
   * The unit is m.
   *
   * @param distance search distance
   * @return The current entity
   */
  public NearbySearchOption distance(Double distance) {
    this.mDistance = distance;
    return this;
  }

  /**
   * keyword of nearby search
   *
   * @param keyword keyword of nearby search
   * @return The current entity
   */
  public NearbySearchOption keyword(String keyword) {
    this.mKeyword = keyword;
    return this;
  }

  /**
   * coordinates of nearby search
   *
   * @param location the coordinates of nearby search
   * @return The current entity
   */
  public NearbySearchOption location(LatLng location) {
    this.mLocation = location;
    return this;
  }

  /**
   * The unit is m.
   *
   * @param radius search radius
   * @return The current entity
   * @deprecated Use {@link #distance(Double)}
   */
  @Deprecated
  public NearbySearchOption radius(int radius) {
    this.mRadius = radius;
    return this;
  }

  /**
   * Overridden only to return this subclass, so paging calls can sit anywhere in a chain.
   */
  @Override
  public NearbySearchOption pageCapacity(int pageCapacity) {
    this.mPageCapacity = pageCapacity;
    return this;
  }

  @Override
  public NearbySearchOption pageNum(int pageNum) {
    this.mPageNum = pageNum;
    return this;
  }
}
