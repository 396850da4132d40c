package com.bramerel.map.mapxusmap.api.services.model;

/**
 * InBuildingSearchOption holds the parameters of a search inside a building.
 */
public class InBuildingSearchOption extends PagingSearchOption {
  /**
   * Building id and keyword start as empty strings, while floor fields and order start as null.
   * Setters accept null, which replaces the empty default. The fields are public, so callers may
   * also write them without the setters.
   */
  public String mBuildingId = "";
  public String mKeyword = "";
  /**
   * Kept next to mFloorId. The two are stored independently, and setting one does not clear the
   * other.
   */
  @Deprecated
  public String mFloor = null;
  public String mFloorId = null;
  public String mOrderBy = null;

  /**
   * Set the ID of the building to be searched
   *
   * @param buildingId the ID of the building to be searched
   * @return The current entity
   */
  public InBuildingSearchOption buildingId(String buildingId) {
    this.mBuildingId = buildingId;
    return this;
  }

  /**
   * Set the floor of the building to be searched
   *
   * @param floor the floor of the building to be searched
   * @return The current entity
   * @deprecated Use floorId to set the search floor
   */
  @Deprecated
  public InBuildingSearchOption floor(String floor) {
    this.mFloor = floor;
    return this;
  }

  /**
   * Set the ID of the floor to be searched
   *
   * @param floorId the ID of the floor to be searched
   * @return The current entity
   */
  public InBuildingSearchOption floorId(String floorId) {
    this.mFloorId = floorId;
    return this;
  }

  /**
   * The keyword to be searched
   *
   * @param keyword the keyword to search
   * @return The current entity
   */
  public InBuildingSearchOption keyword(String keyword) {
    this.mKeyword = keyword;
    return this;
  }

  /**
   * The sorting rule of search results
   *
   * @param orderBy the sorting rule of search results
   * @return The current entity
   */
  public InBuildingSearchOption orderBy(String orderBy) {
    this.mOrderBy = orderBy;
    return this;
  }
}
