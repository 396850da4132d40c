package com.bramerel.map.mapxusmap.api.services.interfaces;

import com.bramerel.map.mapxusmap.api.services.RoutePlanning;
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningPoint;
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningQueryRequest;
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningRequest;

/**
 * When called through RoutePlanning, the point and RoutePlanningRequest overloads only receive
 * requests whose four coordinates are non-null, and no call is made after RoutePlanning.destroy. A
 * false return is passed straight back to the caller as the error signal, and results arrive later
 * through a listener. The overloads taking an explicit listener deliver to that listener. The
 * others use the one set by setRoutePlanningListener, so it must be set before they are called.
 * The (point, point, String) and (point, point, Boolean) overloads share arity, so route(a, b,
 * null) with a bare null does not compile. Callers must cast the null to String or Boolean. Adding
 * another three-argument overload with a reference type would widen this ambiguity.
 */
public interface IRoutePlanning {
  /**
   * Releases the resources of this route planning implementation
   */
  void destroy();

  /**
   * Set listener to get the result of route plan
   *
   * @param listener the listener receiving route planning results
   */
  void setRoutePlanningListener(RoutePlanning.RoutePlanningResultListener listener);

  /**
   * Request for an interior route plan, the query will be completed asynchronously once complete
   * you will get a result asynchronously through the listener {@link RoutePlanning.RoutePlanningResultListener}
   * set by {@link #setRoutePlanningListener(RoutePlanning.RoutePlanningResultListener)}
   *
   * @param origin      P1
   * @param destination P2
   * @return false if error occurred
   */
  boolean route(RoutePlanningPoint origin, RoutePlanningPoint destination);

  /**
   * Request for an interior route plan, the query will be completed asynchronously once complete
   * you will get a result asynchronously through the listener {@link RoutePlanning.RoutePlanningResultListener}
   * set by {@link #setRoutePlanningListener(RoutePlanning.RoutePlanningResultListener)}
   *
   * @param origin      P1
   * @param destination P2
   * @param mode        the routing mode
   * @return false if error occurred
   */
  boolean route(RoutePlanningPoint origin, RoutePlanningPoint destination, String mode);

  /**
   * Request for an interior route plan, the query will be completed asynchronously once complete
   * you will get a result asynchronously through the listener {@link RoutePlanning.RoutePlanningResultListener}
   * set by {@link #setRoutePlanningListener(RoutePlanning.RoutePlanningResultListener)}
   *
   * @param routePlanningPoint P1
   * @param point              P2
   * @param calcIfNotFound     calculation flag
   * @return false means error
   * @deprecated Please remove calcIfNotFound
   */
  @Deprecated
  boolean route(RoutePlanningPoint routePlanningPoint, RoutePlanningPoint point,
      Boolean calcIfNotFound);

  /**
   * Request for an interior route plan, the query will be completed asynchronously once complete
   * you will get a result asynchronously through the listener {@link RoutePlanning.RoutePlanningResultListener}
   * set by {@link #setRoutePlanningListener(RoutePlanning.RoutePlanningResultListener)}
   *
   * @param routePlanningPoint P1
   * @param point              P2
   * @param mode               the routing mode
   * @param calcIfNotFound     calculation flag
   * @return false if error occurred
   * @deprecated Please remove calcIfNotFound
   */
  @Deprecated
  boolean route(RoutePlanningPoint routePlanningPoint, RoutePlanningPoint point, String mode,
      Boolean calcIfNotFound);

  /**
   * Request for an interior route plan, the query will be completed asynchronously once complete
   * you will get a result asynchronously through the listener {@link RoutePlanning.RoutePlanningResultListener}
   * set by {@link #setRoutePlanningListener(RoutePlanning.RoutePlanningResultListener)}
   *
   * @param requestOption P1 -> P2
   * @return false if error occurred
   * @deprecated Please use the one with additional listener parameter
   */
  @Deprecated
  boolean route(RoutePlanningRequest requestOption);

  /**
   * Request for an interior route plan, the query will be completed asynchronously once complete
   * you will get a result asynchronously through the listener {@link RoutePlanning.RoutePlanningResultListener}
   * set by {@link #setRoutePlanningListener(RoutePlanning.RoutePlanningResultListener)}
   *
   * @param requestOption P1 -> P2
   * @return false if error occurred
   * @deprecated Please use the one with additional listener parameter
   */
  @Deprecated
  boolean route(RoutePlanningRequest requestOption,
      RoutePlanning.RoutePlanningResultListener listener);

  /**
   * Request for an interior route plan, the query will be completed asynchronously once complete
   * you will get a result asynchronously through the listener {@link RoutePlanning.RoutePlanningResultListener}
   * set by {@link #setRoutePlanningListener(RoutePlanning.RoutePlanningResultListener)}
   * @param requestOption route planning request parameters
   * @return false if error occurred
   */
  boolean route(RoutePlanningQueryRequest requestOption);

  /**
   * Request for an interior route plan, the query will be completed asynchronously once complete
   * you will get a result asynchronously through the listener {@link RoutePlanning.RoutePlanningResultListener}
   * @param requestOption route planning request parameters
   * @param listener return route planning result listener
   * @return false if error occurred
   */
  boolean route(RoutePlanningQueryRequest requestOption,
      RoutePlanning.RoutePlanningResultListener listener);
}
