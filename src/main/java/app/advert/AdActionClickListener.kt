/*
 * Handles a tap on an advert's action button. A HYPERLINK action opens action1Link in an external
 * viewer and leaves the advert open. Any other action runs handleAction and then closes the advert
 * by clicking its close button. handleAction picks a target screen from action1Page and creates it
 * on MainActivity only if it is not yet initialized, so an existing screen is reused. It then
 * switches to that screen and passes it the advert's coordinates and action2 fields, writing
 * through MainActivity's instance fields and its static targetLat/targetLon.
 */
package app.advert

import android.content.Intent
import android.net.Uri
import android.view.View
import app.carpark3.NearbyCarParkView
import app.cycling.CyclingView
import app.model2.ConfigValue
import app.transport.TransportView
import app.util2.UiHelper
import app.routesearch.RouteSearchView
import com.galbefen.Main
import com.galbefen.MainActivity
import kotlin.jvm.internal.Ref

/**
 * action1Link is a Ref.ObjectRef whose element is read only when the button is tapped, so whatever
 * it holds at that moment is the link opened.
 */
public class AdActionClickListener(
		private val action1: String,
		private val action1Link: Ref.ObjectRef<Any?>,
		private val owner: AdvertisingPagerAdapter,
		private val action1Page: String,
		private val action2: String,
		private val latitude: Double,
		private val longitude: Double,
		private val action2Text: String,
		private val action2PtSubtype: String,
		private val action2District: String
	) : View.OnClickListener {

	override fun onClick(v: View?) {
		// For HYPERLINK the element must be a non-null String, otherwise the cast throws.
		if (this.action1 == "HYPERLINK") {
			val myIntent: Intent = Intent(Intent.ACTION_VIEW)
			myIntent.data = Uri.parse(this.action1Link.element as String)
			this.owner.activity.startActivity(myIntent)
		} else {
			this.handleAction()
			// This runs after handleAction, so the new screen is already shown when the advert
			// closes; a page name matching no branch still closes the advert.
			this.owner.callback.binding.closeBtn.performClick()
		}
	}

	private fun handleAction() {
		val mainActivity: MainActivity = this.owner.activity
		var page: String
		// Any page containing ROUTE_SEARCH, such as ROUTE_SEARCH_WALK, shares one branch; the full
		// action1Page is still used below to choose the travel mode.
		if (this.action1Page.contains("ROUTE_SEARCH")) {
			page = "ROUTE_SEARCH"
		} else {
			page = this.action1Page
		}
		when (page) {
			"ROUTE_SEARCH" -> {
				// Only a newly built view gets navigateFrom, but previousView is set on both new
				// and reused views.
				val expandViewOpen: Boolean = mainActivity.isRouteSearchViewInitialized()
				if (!expandViewOpen) {
					mainActivity.routeSearchView = RouteSearchView(mainActivity)
					mainActivity.routeSearchView.navigateFrom("Advertising")
				}
				mainActivity.routeSearchView.previousView = "Advertising"
				MainActivity.switchToView(
					mainActivity,
					mainActivity.routeSearchView.createExpandView()
				)
				// ORIGIN makes the advert's point the origin and the device's current location the
				// destination; DESTINATION does the reverse. Both throw if currentLocation is
				// null, and any other action2 leaves both ends as they were.
				if (this.action2 == "ORIGIN") {
					mainActivity.originLat = this.latitude
					mainActivity.originLon = this.longitude
					mainActivity.applyOriginName(this.action2Text)
					mainActivity.originDetail = ""
					mainActivity.originCode = ""
					mainActivity.destLat = mainActivity.currentLocation!!.latitude
					mainActivity.destLon = mainActivity.currentLocation!!.longitude
					mainActivity.destName = ""
					mainActivity.destDetail = ""
					mainActivity.destCode = ""
				} else if (this.action2 == "DESTINATION") {
					mainActivity.originLat = mainActivity.currentLocation!!.latitude
					mainActivity.originLon = mainActivity.currentLocation!!.longitude
					mainActivity.originName = ""
					mainActivity.originDetail = ""
					mainActivity.originCode = ""
					mainActivity.destLat = this.latitude
					mainActivity.destLon = this.longitude
					mainActivity.applyDestinationName(this.action2Text)
					mainActivity.destDetail = ""
					mainActivity.destCode = ""
				}
				// The page shows the ends and searches, as the map popup's set-destination does. Any
				// other page name, including plain ROUTE_SEARCH, keeps the current mode (cycling as RIDE).
				mainActivity.routeSearchView.planRoute(when (this.action1Page) {
					"ROUTE_SEARCH_DRIVE" -> "DRIVE"
					"ROUTE_SEARCH_WALK" -> "WALKING"
					"ROUTE_SEARCH_RIDE" -> "RIDE"
					else -> if (mainActivity.routeSearchView.travelMode != "CYCLING") mainActivity.routeSearchView.travelMode else "RIDE"
				})
			}
			"PUBLIC_TRANSPORT_MAP" -> {
				val transportViewOpen: Boolean = mainActivity.isTransportViewInitialized()
				if (!transportViewOpen) {
					mainActivity.transportView = TransportView(mainActivity)
					mainActivity.transportView.prepare()
				}
				// Map mode and language are applied on every visit, new or reused;
				// targetLat/targetLon are assigned just before moveToTarget is called.
				mainActivity.transportView.openMapMode()
				mainActivity.transportView.map.setLanguage(Main.languageCode)
				MainActivity.targetLat = this.latitude
				MainActivity.targetLon = this.longitude
				mainActivity.transportView.moveToTarget()
				MainActivity.switchToView(
					mainActivity,
					mainActivity.transportView.rootView()
				)
			}
			"PUBLIC_TRANSPORT_INFO" -> {
				if (this.action2 == "BUS") {
					// The subtype picks the company code passed with the route number, e.g.
					// CITYBUS with action2Text 1 calls openRoute(mainActivity, "CTB", "1"); an
					// unlisted subtype does nothing.
					when (this.action2PtSubtype) {
						"MTR" -> UiHelper.openRoute(mainActivity, "LRTFeeder", this.action2Text)
						"NEW_LANTAO" -> UiHelper.openRoute(mainActivity, "NLB", this.action2Text)
						"CITYBUS" -> UiHelper.openRoute(mainActivity, "CTB", this.action2Text)
						"KMB" -> UiHelper.openRoute(mainActivity, "KMB", this.action2Text)
						"NEW_WORLD" -> UiHelper.openRoute(mainActivity, "NWFB", this.action2Text)
						"LMC" -> UiHelper.openRoute(mainActivity, "XB", this.action2Text)
						"DISCOVERY_MA_WAN" -> UiHelper.openRoute(mainActivity, "PI", this.action2Text)
						"LONG_WIN" -> UiHelper.openRoute(mainActivity, "LWB", this.action2Text)
						"ALL" -> UiHelper.openRoute(mainActivity, "ALL", this.action2Text)
						"SPECIAL" -> {
							// The English URL is the default and TC or SC replaces it; the !!
							// throws if the config has no PT_BUS_SPECIAL_SERVICE entry.
							val configMap: HashMap<String, Any> = Main.configMap
							var specialurl: String = (configMap.get("PT_BUS_SPECIAL_SERVICE")!! as ConfigValue).en
							if (Main.languageCode == "TC") {
								specialurl = (configMap.get("PT_BUS_SPECIAL_SERVICE")!! as ConfigValue).tc
							}
							if (Main.languageCode == "SC") {
								specialurl = (configMap.get("PT_BUS_SPECIAL_SERVICE")!! as ConfigValue).sc
							}
							val myIntent: Intent = Intent(Intent.ACTION_VIEW)
							myIntent.data = Uri.parse(specialurl)
							mainActivity.startActivity(myIntent)
						}
					}
				} else if (this.action2 == "MINIBUS") {
					// Minibus districts are passed as given except HK, which becomes HKI; any
					// other district opens nothing.
					when (this.action2District) {
						"NT" -> UiHelper.selectRouteFromCompany(
							mainActivity,
							"GMB",
							this.action2Text,
							"",
							"NT"
						)
						"KLN" -> UiHelper.selectRouteFromCompany(
							mainActivity,
							"GMB",
							this.action2Text,
							"",
							"KLN"
						)
						"HK" -> UiHelper.selectRouteFromCompany(
							mainActivity,
							"GMB",
							this.action2Text,
							"",
							"HKI"
						)
						"ALL" -> UiHelper.selectRouteFromCompany(
							mainActivity,
							"GMB",
							this.action2Text,
							"",
							"ALL"
						)
					}
				} else if (this.action2 == "RESIDENT") {
					// An unrecognised district falls back to ALL; HK maps to HKI as for minibuses.
					var district: String = "ALL"
					when (this.action2District) {
						"NT" -> district = "NT"
						"KLN" -> district = "KLN"
						"HK" -> district = "HKI"
					}
					// action2Text fills the route argument for ROUTE and the stop argument for
					// STOP; any other subtype does nothing.
					if (this.action2PtSubtype == "ROUTE") {
						UiHelper.selectRouteFromCompany(mainActivity, "RS", this.action2Text, "", district)
					}
					if (this.action2PtSubtype == "STOP") {
						UiHelper.selectRouteFromCompany(mainActivity, "RS", "", this.action2Text, district)
					}
				}
			}
			"DRIVING_INFO" -> {
				// initFrom runs only for a new view, while show, the map move and the nearby
				// search run on every visit, after the switch.
				val carParkViewOpen: Boolean = mainActivity.isCarParkViewInitialized()
				if (!carParkViewOpen) {
					mainActivity.carParkView = NearbyCarParkView(mainActivity)
					mainActivity.carParkView.initFrom("Advertising")
				}
				mainActivity.carParkView.show()
				MainActivity.switchToView(
					mainActivity,
					mainActivity.carParkView.rootView()
				)
				mainActivity.carParkView.moveMapTo(this.latitude, this.longitude)
				mainActivity.carParkView.loadNearby(this.latitude, this.longitude)
			}
			"TRAFFIC" -> {
				// Unlike PUBLIC_TRANSPORT_MAP, a new view here gets setFromView but neither
				// prepare nor openMapMode, and the switch happens before moving to the target.
				val transportViewOpen: Boolean = mainActivity.isTransportViewInitialized()
				if (!transportViewOpen) {
					mainActivity.transportView = TransportView(mainActivity)
					mainActivity.transportView.setFromView("Advertising")
				}
				MainActivity.switchToView(
					mainActivity,
					mainActivity.transportView.rootView()
				)
				MainActivity.targetLat = this.latitude
				MainActivity.targetLon = this.longitude
				mainActivity.transportView.moveToTarget()
			}
			"CYCLING" -> {
				val cyclingViewOpen: Boolean = mainActivity.isCyclingViewInitialized()
				if (!cyclingViewOpen) {
					mainActivity.cyclingView = CyclingView(mainActivity)
					mainActivity.cyclingView.initFrom("Advertising")
				}
				MainActivity.switchToView(
					mainActivity,
					mainActivity.cyclingView.rootView()
				)
				val cyclingView: CyclingView = mainActivity.cyclingView
				// Without a map the camera move at zoom 18 is skipped, but searchNearby still runs
				// for the advert's point.
				if (cyclingView.map != null) {
					cyclingView.map!!.moveCamera(this.latitude, this.longitude, 18)
				}
				mainActivity.cyclingView.searchNearby(this.latitude, this.longitude)
			}
		}
	}
}
