package app.quicksearch;

/** A route row an ETA request is built for: its operator, route id and sequence, stop id and sequence. */
public interface RouteData {
    String getCompanyCode();

    /** The route id. */
    int getMinutesA();

    /** The route sequence (direction). */
    int getMinutesB();

    /** The stop id. */
    int getMinutesC();

    /** The stop's sequence on the route. */
    int getMinutesD();
}
