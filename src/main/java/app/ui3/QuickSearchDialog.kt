package app.ui3

import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model2.StopEta
import app.net.ApiCaller
import app.ui2.NearbyStopAdapter
import com.galbefen.Main
import org.json.JSONArray
import org.json.JSONObject
import com.galbefen.MainActivity
import com.galbefen.R
import com.galbefen.databinding.NewQuickSearchDialogBinding
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * The cycling page's POI search dialog (inventory gap G0036), written from its callers in the
 * start: openSearch shows it for a page (fromView) and the end to fill (searchMode "S" start, "E"
 * end); SearchTextWatcher mode 2 calls updateClearButton as the search text changes; and
 * LocationClickListener reads activity and searchMode, sets the picked point and dismisses it.
 * It uses the quick search sheet's layout (new_quick_search_dialog), like NewQuickSearchDialog.
 * Only those members are here, and (in the block at the end) the ones its other callers use whose
 * work they make plain: the current-location row and picking a place as start or end.
 */
class QuickSearchDialog(val activity: MainActivity) {
    lateinit var dialog: BottomSheetDialog
    lateinit var poiDialogSearchField: EditText
    lateinit var clearView: LinearLayout
    var fromView = ""
    var searchMode = ""

    /** Builds the sheet for [fromView] and the end [searchMode] stands for, and shows it. */
    fun show(fromView: String, searchMode: String) {
        this.fromView = fromView
        this.searchMode = searchMode
        dialog = BottomSheetDialog(activity, R.style.BottomSheetDialogStyle)
        val view = NewQuickSearchDialogBinding.inflate(LayoutInflater.from(activity)).root
        // A window feature must be requested before the content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        poiDialogSearchField = view.findViewById(R.id.poi_dialog_search_field)
        clearView = view.findViewById(R.id.new_quick_search_field_clear_view)
        myLocTv = view.findViewById(R.id.quick_search_current_Location_label)
        myLocImgView = view.findViewById(R.id.quick_search_current_Location_img)
        listViews = listOf<View>(
            view.findViewById(R.id.quick_search_current_Location_view),
            view.findViewById(R.id.quick_search_bookmark_view),
            view.findViewById(R.id.quick_search_history_view)
        )
        keywordResultView = view.findViewById(R.id.quick_search_keyword_search_view)
        viewState = 0
        updateViewVisibility()
        // The current-location row stands for where the device is when the dialog opens.
        activity.currentLocation?.let {
            latitude = it.latitude
            longitude = it.longitude
        }
        poiDialogSearchField.addTextChangedListener(SearchTextWatcher(2, this))
        updateClearButton()
        // Enter searches the keyword; the current-location row is named from getPoiByLoc.
        poiDialogSearchField.setOnKeyListener(KeywordSearchKeyListener(this))
        lookUpCurrentLocation()
        dialog.show()
    }

    /** The clear button shows only while the search field holds text. */
    fun updateClearButton() {
        clearView.visibility = if (poiDialogSearchField.text.isNotEmpty()) View.VISIBLE else View.GONE
    }

    /** Closes the sheet; one never shown (a place picked from the CATEGORY shortcut's list) has nothing to close. */
    fun dismiss() {
        if (::dialog.isInitialized) dialog.dismiss()
    }

    // The current-location row: its label and icon, the place name looked up for it, and its position.
    lateinit var myLocTv: TextView
    lateinit var myLocImgView: ImageView
    var currentLocationName = ""
    var latitude = 0.0
    var longitude = 0.0
    /** 0: the lists before a search (current location, bookmarks, history); 1: the keyword search results. */
    var viewState = 0
    lateinit var listViews: List<View>
    lateinit var keywordResultView: View

    /** Shows the part of the sheet that viewState names and hides the other. */
    fun updateViewVisibility() {
        val showResults = viewState == 1
        for (v in listViews) v.visibility = if (showResults) View.GONE else View.VISIBLE
        keywordResultView.visibility = if (showResults) View.VISIBLE else View.GONE
    }

    /** The kind of the place list searched, logged with a picked keyword result. */
    var poiType = ""

    /** A picked place becomes the start or end that searchMode names, as a tapped location does. */
    fun onPoiSelected(lat: Double, lng: Double, name: String) {
        LocationClickListener(this, lat, lng, poiType, name).onClick(null)
    }

    /** Asks whether the picked place is the start (0) or the end (1); SaveLocationClickListener acts. */
    fun showFromToDialog(lat: Double, lng: Double, name: String) {
        val items = arrayOf<CharSequence>(
            activity.getString(R.string.mymapview_set_start_point),
            activity.getString(R.string.mymapview_set_end_point)
        )
        AlertDialog.Builder(activity)
            .setTitle(name)
            .setItems(items, SaveLocationClickListener(this, lat, lng, name))
            .show()
    }

    companion object {
        /** Opens [dialog] for the page [fromView], to fill the end [searchMode] ("S" or "E"). */
        @JvmStatic
        fun openSearch(dialog: QuickSearchDialog, fromView: String, searchMode: String) {
            dialog.show(fromView, searchMode)
        }
    }

    // region the keyword search (KeywordSearchKeyListener, SearchResultClickListener) and the
    // current-location row's name (PoiSearchResultHandler), as those callers use them
    /** The places found for the keyword (keywordsearch's name, address, lat, lng). */
    val keywordResults = ArrayList<StopEta>()

    /** Asks keywordsearch for the field's text; the answer is listed by showKeywordResults. */
    fun searchKeywords() {
        val body = JSONObject().put("lang", Main.languageCode).put("type", "")
            .put("keyword", poiDialogSearchField.text.toString().trim())
        ApiCaller.sendRequest(activity, Main.productionUrlB, "keywordsearch", body) { answer: Any? ->
            activity.runOnUiThread { showKeywordResults(answer?.toString() ?: "") }
        }
    }

    /** Lists the places of a keywordsearch answer; a tap picks one (SearchResultClickListener 0). */
    fun showKeywordResults(body: String) {
        keywordResults.clear()
        if (body.startsWith("[")) {
            val items = JSONArray(body)
            for (i in 0 until items.length()) {
                val item = items.getJSONObject(i)
                keywordResults.add(StopEta(R.drawable.direction_dest_2x, true, item.getString("name"),
                    item.optString("address"), item.getString("lat").toDouble(), item.getString("lng").toDouble()))
            }
        }
        val list = dialog.findViewById<RecyclerView>(R.id.quick_search_keyword_search_recycle_view)!!
        list.layoutManager = LinearLayoutManager(activity)
        val onPick = SearchResultClickListener(this, 0)
        list.adapter = NearbyStopAdapter(activity, keywordResults) { onPick(it) }
        activity.loadingDialog.dismiss()
    }

    /** Asks getPoiByLoc for the name of where the device is; PoiSearchResultHandler shows it on the row. */
    fun lookUpCurrentLocation() {
        if (latitude == 0.0 && longitude == 0.0) return
        val loc = JSONObject().put("lat", latitude).put("lon", longitude)
        val param = JSONObject().put("lang", Main.languageCode).put("m", "pt").put("loc", loc)
        val handler = PoiSearchResultHandler(this)
        ApiCaller.sendRequest(activity, Main.apiServerUrl, "getPoiByLoc", param) { answer: Any? ->
            activity.runOnUiThread { handler(answer?.toString() ?: "") }
        }
    }

    /** The current-location row shows the name looked up (or the text it was given) and reads it out. */
    fun updateTexts() {
        if (currentLocationName.isNotEmpty()) myLocTv.text = currentLocationName
        myLocTv.contentDescription = myLocTv.text
    }
    // endregion
}
