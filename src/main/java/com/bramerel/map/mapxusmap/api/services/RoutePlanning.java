package com.bramerel.map.mapxusmap.api.services;

import com.bramerel.map.mapxusmap.api.map.BramerelMapContext;
import com.bramerel.map.mapxusmap.api.services.interfaces.IRoutePlanning;
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningPoint;
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningQueryRequest;
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningRequest;
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningResult;

/**
 * Use this class to route to the destination customized, you should pass the
 * {@link RoutePlanningPoint} point which is origin point or destination point of the route.
 */
public class RoutePlanning {
  /**
   * Thrown as IllegalStateException by every entry point that finds no implementation, before any
   * argument is looked at.
   */
  private static final String ROUTE_PLANNING_EMPTY_MESSAGE =
      "routePlanningImpl is null, please call newInstance first.";
  /**
   * Thrown as IllegalArgumentException by validate when any of the four coordinates is null.
   */
  private static final String ROUTE_PLANNING_ERROR_MESSAGE =
      "routePlanningPoint or lat or lon can not be null";
  /**
   * Every route overload and the listener setter null-check this before forwarding.
   */
  private final IRoutePlanning routePlanningImpl;

  /**
   * Makes destroy idempotent, so the implementation's destroy runs at most once per instance.
   */
  private boolean destroyed = false;

  private RoutePlanning(IRoutePlanning impl) {
    this.routePlanningImpl = impl;
  }

  /**
   * Use this method to construct RoutePlanning
   *
   * @return RoutePlanning instance
   */
  public static RoutePlanning newInstance() {
    // The provider may return null here; the instance is still built, and each later call throws
    // IllegalStateException instead of forwarding.
    IRoutePlanning routePlanningImpl = BramerelMapContext.getMapServiceProvider().getRoutePlanning();
    return new RoutePlanning(routePlanningImpl);
  }


  /**
   * Either throws or returns true, so in the callers' && it only makes these checks run before the
   * implementation is called. The missing implementation is reported first, so a null
   * implementation with null coordinates gives IllegalStateException.
   */
  private boolean validate(Double fromLat, Double fromLon, Double toLat, Double toLon) {
    if (routePlanningImpl == null) {
      throw new IllegalStateException(ROUTE_PLANNING_EMPTY_MESSAGE);
    }
    if (fromLat == null || fromLon == null || toLat == null || toLon == null) {
      throw new IllegalArgumentException(ROUTE_PLANNING_ERROR_MESSAGE);
    }
    return true;
  }

  /**
   * Releases the underlying route planning implementation; only the first call has an effect.
   */
  public void destroy() {
    if (routePlanningImpl == null) {
      throw new IllegalStateException(ROUTE_PLANNING_EMPTY_MESSAGE);
    }
    if (!destroyed) {
      destroyed = true;
      routePlanningImpl.destroy();
    }
  }

  /**
   * Set {@link RoutePlanningResultListener} to RoutePlanning instance
   *
   * @param listener the listener receiving route planning results, must not be null
   */
  public void setRoutePlanningListener(RoutePlanningResultListener listener) {
    // The state check comes before the argument check, so a null implementation with a null
    // listener gives IllegalStateException.
    if (routePlanningImpl == null) {
      throw new IllegalStateException(ROUTE_PLANNING_EMPTY_MESSAGE);
    }
    if (listener == null) {
      throw new IllegalArgumentException("listener can not be null");
    }

    routePlanningImpl.setRoutePlanningListener(listener);
  }

  /**
   * Take an route plan, the query will be completed asynchronously once complete you will get
   * result asynchronously through the {@link RoutePlanningResultListener}
   *
   * @param requestOption initial information of an route plan
   * @return false means error
   */
  public boolean route(RoutePlanningQueryRequest requestOption, RoutePlanningResultListener listener) {
    if (routePlanningImpl == null) {
      throw new IllegalStateException(ROUTE_PLANNING_EMPTY_MESSAGE);
    }
    // Unlike the point overloads, neither the request nor the listener is checked here; both reach
    // the implementation as given.
    return routePlanningImpl.route(requestOption, listener);
  }

  /**
   * Results for this overload arrive through the listener set by setRoutePlanningListener.
   */
  public boolean route(RoutePlanningQueryRequest requestOption) {
    if (routePlanningImpl == null) {
      throw new IllegalStateException(ROUTE_PLANNING_EMPTY_MESSAGE);
    }
    return routePlanningImpl.route(requestOption);
  }

  /**
   * Take an route plan, the query will be completed asynchronously once complete you will get
   * result asynchronously through the {@link RoutePlanningResultListener}
   *
   * @param routePlanningPoint origin point, P1
   * @param point              destination point, P2
   * @return false means error
   */
  public boolean route(RoutePlanningPoint routePlanningPoint, RoutePlanningPoint point) {
    // All four coordinates must be non-null before the implementation sees the points.
    return validate(routePlanningPoint.getLat(), routePlanningPoint.getLon(), point.getLat(),
        point.getLon()) && routePlanningImpl.route(routePlanningPoint, point);
  }

  /**
   * Take an route plan, the query will be completed asynchronously once complete you will get
   * result asynchronously through the {@link RoutePlanningResultListener}
   *
   * @param routePlanningPoint origin point, P1
   * @param point              destination point, P2
   * @param mode               the routing mode
   */
  public boolean route(RoutePlanningPoint routePlanningPoint, RoutePlanningPoint point,
      String mode) {
    return validate(routePlanningPoint.getLat(), routePlanningPoint.getLon(), point.getLat(),
        point.getLon()) && routePlanningImpl.route(routePlanningPoint, point, mode);
  }

  /**
   * Take an route plan, the query will be completed asynchronously once complete you will get
   * result asynchronously through the {@link RoutePlanningResultListener}
   *
   * @param routePlanningPoint origin point, P1
   * @param point              destination point, P2
   * @param mode               the routing mode
   * @param calcIfNotFound     passed on to the implementation
   * @deprecated Please remove this method
   */
  @Deprecated
  public boolean route(RoutePlanningPoint routePlanningPoint, RoutePlanningPoint point,
      String mode, Boolean calcIfNotFound) {
    // A null calcIfNotFound is passed through unchecked; only the coordinates are validated.
    return validate(routePlanningPoint.getLat(), routePlanningPoint.getLon(), point.getLat(),
        point.getLon()) && routePlanningImpl.route(routePlanningPoint, point, mode,
        calcIfNotFound);
  }

  /**
   * Take an route plan, the query will be completed asynchronously once complete you will get
   * result asynchronously through the {@link RoutePlanningResultListener}
   *
   * @param routePlanningPoint origin point, P1
   * @param point              destination point, P2
   * @param calcIfNotFound     passed on to the implementation
   * @deprecated Please remove this method
   */
  @Deprecated
  public boolean route(RoutePlanningPoint routePlanningPoint, RoutePlanningPoint point,
      Boolean calcIfNotFound) {
    return validate(routePlanningPoint.getLat(), routePlanningPoint.getLon(), point.getLat(),
        point.getLon()) && routePlanningImpl.route(routePlanningPoint, point, calcIfNotFound);
  }

  /**
   * Take an route plan, the query will be completed asynchronously once complete you will get
   * result asynchronously through the {@link RoutePlanningResultListener}
   *
   * @param requesOption initial information of an route plan
   * @return false means error
   * @deprecated Please remove this method
   */
  @Deprecated
  public boolean route(RoutePlanningRequest requesOption, RoutePlanningResultListener listener) {
    // Only the from and to coordinates are validated; the listener is forwarded unchecked.
    return validate(requesOption.getFromLat(), requesOption.getFromLon(), requesOption.getToLat(),
        requesOption.getToLon()) && routePlanningImpl.route(requesOption, listener);
  }

  /**
   * Take an route plan, the query will be completed asynchronously once complete you will get
   * result asynchronously through the {@link RoutePlanningResultListener}
   *
   * @param requesOption initial information of an route plan
   * @return false means error
   * @deprecated Please remove this method
   */
  @Deprecated
  public boolean route(RoutePlanningRequest requesOption) {
    return validate(requesOption.getFromLat(), requesOption.getFromLon(), requesOption.getToLat(),
        requesOption.getToLon()) && routePlanningImpl.route(requesOption);
  }

  /**
   * Listener receiving route planning results.
   */
  public interface RoutePlanningResultListener {

    /**
     * Return route planning result
     *
     * @param routePlanningResult the result of route plan
     */
    void onGetRoutePlanningResult(RoutePlanningResult routePlanningResult);
  }

  /**
   *  A convenience class to wrap simple {@link RoutePlanningResultListener}
   **/
  public static class RoutePlanningResultListenerAdapter implements RoutePlanningResultListener {
    /**
     * Empty body, so an anonymous subclass overrides only what it needs and ignores the rest.
     */
    @Override
    public void onGetRoutePlanningResult(RoutePlanningResult result) {}
  } 
}
