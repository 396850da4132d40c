// Stands in for the legacy PHP page getrouteinfo4.php (the elderly mode's bus and minibus route
// search, MainActivity.getRouteInfo): the same records as getrouteinfo.php, whose fields the elderly
// parseRouteInfo reads in the same order.
package stubs.server.api;

public class GetRouteInfo4Php extends GetRouteInfoPhp {
    @Override
    public String name() { return "/getrouteinfo4.php"; }
}
