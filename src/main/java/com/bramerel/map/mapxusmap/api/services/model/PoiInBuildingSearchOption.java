package com.bramerel.map.mapxusmap.api.services.model;

/**
 * PoiInBuildingSearchOption is used to construct a POI search request inside a building.
 */
public class PoiInBuildingSearchOption extends InBuildingSearchOption {
  /**
   * Null until category() is called, unlike the inherited keyword, which starts empty.
   */
  public String mCategory;

  /**
   * The category of the search results
   *
   * @param category the category to filter the results
   * @return The current entity
   */
  public PoiInBuildingSearchOption category(String category) {
    this.mCategory = category;
    return this;
  }

  /**
   * floorId and orderBy are not overridden here and return InBuildingSearchOption. Call category
   * before them in a chain.
   */
  @Override
  public PoiInBuildingSearchOption buildingId(String buildingId) {
    super.buildingId(buildingId);
    return this;
  }

  @Deprecated
  @Override
  public PoiInBuildingSearchOption floor(String floor) {
    super.floor(floor);
    return this;
  }

  @Override
  public PoiInBuildingSearchOption keyword(String keyword) {
    super.keyword(keyword);
    return this;
  }

  /**
   * Writes the inherited field directly and returns this subclass so the chain keeps its type.
   */
  @Override
  public PoiInBuildingSearchOption pageCapacity(int pageCapacity) {
    this.mPageCapacity = pageCapacity;
    return this;
  }

  @Override
  public PoiInBuildingSearchOption pageNum(int pageNum) {
    this.mPageNum = pageNum;
    return this;
  }
}
