/*
 * Index 0 only goes back, without refreshing the settings view as the route and voiceover
 * listeners do. Indices 1 to 11 each map to one flag. Any other index, including 12 and negatives,
 * reaches else and toggles notificationOtherNews. The clicked view is ignored, so behavior depends
 * only on itemIndex, which is fixed at construction.
 */
package app.settings

import android.view.View
import com.galbefen.Main
import com.galbefen.MainActivity
import app.util3.ScreenHolder
import app.util2.UiHelper

/**
 * Click handler for one row of the notification settings, chosen by itemIndex. Each row flips one
 * Main flag and writes a Boolean to shared preferences under the flag's name.
 */
class SettingToggleClickListener(
	val activity: ScreenHolder,
	val itemIndex: Int
	) : View.OnClickListener {

	override fun onClick(v: View?) {
		when (itemIndex) {
			0 -> {
				(activity.owner as MainActivity).goBack()
			}
			1 -> {
				// The flag is flipped before the write, so the stored value is the new one: a true
				// flag becomes false and false is saved.
				Main.notificationWeather = !Main.notificationWeather
				UiHelper.setSharedPreferencesBoolean(activity.owner as MainActivity, "notificationWeather", Main.notificationWeather)
			}
			2 -> {
				Main.notificationTD = !Main.notificationTD
				UiHelper.setSharedPreferencesBoolean(activity.owner as MainActivity, "notificationTD", Main.notificationTD)
			}
			3 -> {
				Main.notificationPublicTransport = !Main.notificationPublicTransport
				UiHelper.setSharedPreferencesBoolean(activity.owner as MainActivity, "notificationPublicTransport", Main.notificationPublicTransport)
			}
			4 -> {
				Main.notificationTrafficArrangement = !Main.notificationTrafficArrangement
				UiHelper.setSharedPreferencesBoolean(activity.owner as MainActivity, "notificationTrafficArrangement", Main.notificationTrafficArrangement)
			}
			5 -> {
				Main.notificationEvents = !Main.notificationEvents
				UiHelper.setSharedPreferencesBoolean(activity.owner as MainActivity, "notificationEvents", Main.notificationEvents)
			}
			6 -> {
				Main.notificationRoadworks = !Main.notificationRoadworks
				UiHelper.setSharedPreferencesBoolean(activity.owner as MainActivity, "notificationRoadworks", Main.notificationRoadworks)
			}
			7 -> {
				// This key has no notification prefix; in every branch the preference key equals
				// the Main field name.
				Main.incidentEnable = !Main.incidentEnable
				UiHelper.setSharedPreferencesBoolean(activity.owner as MainActivity, "incidentEnable", Main.incidentEnable)
			}
			8 -> {
				Main.notificationMyNewsEnable = !Main.notificationMyNewsEnable
				UiHelper.setSharedPreferencesBoolean(activity.owner as MainActivity, "notificationMyNewsEnable", Main.notificationMyNewsEnable)
			}
			9 -> {
				Main.notificationRoadIncident = !Main.notificationRoadIncident
				UiHelper.setSharedPreferencesBoolean(activity.owner as MainActivity, "notificationRoadIncident", Main.notificationRoadIncident)
			}
			10 -> {
				Main.notificationHeavyTraffic = !Main.notificationHeavyTraffic
				UiHelper.setSharedPreferencesBoolean(activity.owner as MainActivity, "notificationHeavyTraffic", Main.notificationHeavyTraffic)
			}
			11 -> {
				Main.notificationRailwayIncident = !Main.notificationRailwayIncident
				UiHelper.setSharedPreferencesBoolean(activity.owner as MainActivity, "notificationRailwayIncident", Main.notificationRailwayIncident)
			}
			else -> {
				Main.notificationOtherNews = !Main.notificationOtherNews
				UiHelper.setSharedPreferencesBoolean(activity.owner as MainActivity, "notificationOtherNews", Main.notificationOtherNews)
			}
		}
	}
}
