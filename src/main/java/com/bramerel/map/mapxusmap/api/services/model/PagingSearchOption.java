package com.bramerel.map.mapxusmap.api.services.model;

/**
 * Base of the paged search options: how many results a page holds and which page to fetch.
 * Subclasses override the setters to return their own type.
 */
public class PagingSearchOption {
  protected int mPageCapacity = 10;
  protected int mPageNum = 1;

  public PagingSearchOption pageCapacity(int pageCapacity) {
    this.mPageCapacity = pageCapacity;
    return this;
  }

  public PagingSearchOption pageNum(int pageNum) {
    this.mPageNum = pageNum;
    return this;
  }

  public int getPageCapacity() {
    return mPageCapacity;
  }

  public int getPageNum() {
    return mPageNum;
  }
}
