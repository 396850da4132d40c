package com.bramerel.map.mapxusmap.api.map.model;

/**
 * How the indoor map starts: its style (a style name or URL of the map server, or a built-in
 * style number), its floor switch mode ("101" keeps the floor per venue, "102" per building), and
 * whether outdoor features are hidden and sites other than the selected one masked.
 */
public class BramerelMapOptions {
  private String customStyle;
  private Integer style;
  private String floorSwitchMode;
  private boolean hiddenOutdoor;
  private boolean maskNonSelectedSite;

  public String getCustomStyle() { return customStyle; }

  public BramerelMapOptions setCustomStyle(String customStyle) {
    this.customStyle = customStyle;
    return this;
  }

  public Integer getStyle() { return style; }

  public BramerelMapOptions setStyle(Integer style) {
    this.style = style;
    return this;
  }

  public String getFloorSwitchMode() { return floorSwitchMode; }

  public BramerelMapOptions setFloorSwitchMode(String floorSwitchMode) {
    this.floorSwitchMode = floorSwitchMode;
    return this;
  }

  public boolean isHiddenOutdoor() { return hiddenOutdoor; }

  public BramerelMapOptions setHiddenOutdoor(boolean hiddenOutdoor) {
    this.hiddenOutdoor = hiddenOutdoor;
    return this;
  }

  public boolean isMaskNonSelectedSite() { return maskNonSelectedSite; }

  public BramerelMapOptions setMaskNonSelectedSite(boolean maskNonSelectedSite) {
    this.maskNonSelectedSite = maskNonSelectedSite;
    return this;
  }
}
