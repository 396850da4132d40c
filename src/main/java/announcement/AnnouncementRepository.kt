package announcement

import app.net.ApiCaller
import app.reference.ReferenceInfo
import app.ui2.MultiCallback
import com.galbefen.Main
import com.galbefen.MainActivity
import org.json.JSONObject

/**
 * The announcements AnnouncementRunnable shows. Inferred from that caller and from the request
 * the build already makes for the banner (fetchAnnouncements): EMAPI
 * etraffic_api_get_announcements in the current language; the reply is read into ReferenceInfo
 * items (MultiCallback 8, which also keeps them in em_announcement) and handed to onResult, or
 * onError runs when the reply can't be read.
 */
object AnnouncementRepository {
    @JvmStatic
    fun fetch(activity: MainActivity, onResult: (ArrayList<ReferenceInfo>) -> Unit, onError: () -> Unit) {
        ApiCaller.sendRequest(activity, Main.serverUrl, "etraffic_api_get_announcements",
            JSONObject().put("lang", Main.languageCode), MultiCallback(onError, onResult))
    }
}
