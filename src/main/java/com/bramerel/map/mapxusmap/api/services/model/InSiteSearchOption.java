package com.bramerel.map.mapxusmap.api.services.model;

/**
 * Each override returns this subclass so chains keep the type. For example, new
 * InSiteSearchOption().keyword("k").venueId("v") compiles only because keyword is overridden here.
 */
public class InSiteSearchOption extends InBuildingSearchOption {
  /**
   * Starts empty like the inherited building id, not null.
   */
  public String mVenueId = "";

  /**
   * Set the ID of the venue to be searched
   *
   * @param venueId the ID of the venue to be searched
   * @return The current entity
   */
  public InSiteSearchOption venueId(String venueId) {
    this.mVenueId = venueId;
    return this;
  }

  @Override
  public InSiteSearchOption buildingId(String buildingId) {
    super.buildingId(buildingId);
    return this;
  }

  @Deprecated
  @Override
  public InSiteSearchOption floor(String floor) {
    super.floor(floor);
    return this;
  }

  @Override
  public InSiteSearchOption floorId(String floorId) {
    super.floorId(floorId);
    return this;
  }

  @Override
  public InSiteSearchOption keyword(String keyword) {
    super.keyword(keyword);
    return this;
  }

  @Override
  public InSiteSearchOption orderBy(String orderBy) {
    super.orderBy(orderBy);
    return this;
  }
}
