/*
 * Builds and fills a car park details page. The constructor inflates one layout, checks that every
 * required child view exists, and wraps them in a TunnelDialog binding. loadCarPark then fills a
 * reused instance for one car park: it sets the fields and the header buttons, checks the bookmark
 * table, starts the vacancy fetch and loads a details web page into the WebView. applyFonts,
 * applyLayoutStyle and refreshAll restyle the page and the other MainActivity panels that are
 * showing. callDrivePage and fetchVacancy build JSON requests; when carParkVacancyType is empty,
 * both fall back to the saved "selectedCarParkType" preference, which defaults to "P".
 */
package app.carpark3

import android.content.Context
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import app.binding.TunnelDialog
import app.click.SwitchClickListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import app.darkmode.DarkModeHelper
import app.net.ApiCaller
import app.tasks2.BackgroundTask
import app.ui.SpecialEffectsUtils
import app.ui2.ActionClickListener
import app.ui2.MultiCallback
import app.ui3.ParkNRideClickListener
import app.ui3.SettingClickListener
import app.ui4.HeaderController
import app.util2.Helpers
import app.util2.UiHelper
import androidx.webkit.WebViewFeature
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import app.text.SharedHelpers
import org.json.JSONArray
import org.json.JSONObject

/**
 * One instance serves every car park shown; loadCarPark overwrites its fields on each call.
 * context serves both as the Context for inflating and string lookups and as the MainActivity
 * whose route endpoints and panels the methods change.
 */
class CarparkDetailsView(val context: MainActivity) {

    /**
     * latitude and longitude stay 0.0 until loadCarPark stores the picked car park's position.
     */
    var latitude: Double = 0.0;
    var longitude: Double = 0.0;
    /**
     * Records the screen that opened the page. applyFonts shows the home icon on the left button
     * only for "HomeView", and loadCarPark never overwrites the two xbi values once they are set.
     */
    var fromView = "";
    /**
     * Empty means "use the saved preference": callDrivePage and getCarParkTypeName both branch on
     * length > 0. loadCarPark resets it to "" on every load.
     */
    var carParkVacancyType = "";
    var carParkName = "";
    var parkId = "";
    /**
     * Backing flag for isBookmarked and setBookmarked. loadCarPark sets it to true when the
     * bookmark query returns at least one row.
     */
    var bookmarked = false;
    /**
     * The setter gets a JvmName because a plain property setter would compile to
     * setBookmarked(Boolean) and clash with the function of that name. This setter only stores the
     * flag; it does not redraw the button the way setBookmarked does.
     */
    var isBookmarked: Boolean
        get() = bookmarked
        @JvmName("applyBookmarked") set(value) { bookmarked = value }
    val activity: MainActivity get() = context
    /**
     * Declared lateinit, but init assigns both listeners, so reading them before loadCarPark
     * cannot throw. loadCarPark replaces both with listeners bound to the current car park.
     */
    lateinit var bookmarkClickListener: View.OnClickListener;
    lateinit var backClickListener: View.OnClickListener;

    /**
     * Runs once, at construction, before bottomBar and init because property initializers run in
     * declaration order. The block's last expression, the TunnelDialog, becomes the type and value
     * of mainLayout.
     */
    val mainLayout = run {
        CoroutineScope(SupervisorJob() + Dispatchers.Main)
        val layoutInflater = LayoutInflater.from(context);
        // Inflated with a null root and attachToRoot false, so the view is returned detached for a
        // caller to attach. For that reason, getCarparkView sets its size explicitly.
        val rootView: View = layoutInflater.inflate(R.layout.carpark_details_view, null, false);

        // Every required view follows the same pattern. It is looked up by ID, and a null result
        // throws NullPointerException whose message holds the full resource name
        // ("package:id/entry"). A layout edit that removes or renames an ID therefore fails here
        // at construction, not later at first use.
        val ___R_id_carpark_charger_vacancy_details_view: Int = R.id.carpark_charger_vacancy_details_view;

        val ___element: android.widget.LinearLayout?=rootView.findViewById(___R_id_carpark_charger_vacancy_details_view);

        if (___element == null)
            throw NullPointerException(
                "Missing required view with ID: ".plus(
                    rootView.getResources().getResourceName(___R_id_carpark_charger_vacancy_details_view)
                )
            );

        // From here on, the value is held as a non-null type, so the binding constructor receives
        // no nullable views.
        var chargerVacancyDetailsView: android.widget.LinearLayout = ___element;
        val ___R_id_carpark_details_charger_vacancy: Int = R.id.carpark_details_charger_vacancy;

        val ___element_2: android.widget.TextView?=rootView.findViewById(___R_id_carpark_details_charger_vacancy);

        if (___element_2 == null)
            throw NullPointerException(
                "Missing required view with ID: ".plus(
                    rootView.getResources().getResourceName(___R_id_carpark_details_charger_vacancy)
                )
            );

        var val_carpark_details_charger_vacancy: android.widget.TextView = ___element_2;
        val ___R_id_carpark_details_charger_vacancy_datetime: Int = R.id.carpark_details_charger_vacancy_datetime

        // The lookups below repeat the same fetch-and-check for each ID. Smart casts after each
        // null check let the nullable locals pass as non-null arguments.
        var val_carpark_details_charger_vacancy_datetime: android.widget.TextView? =
            rootView.findViewById<android.widget.TextView>(___R_id_carpark_details_charger_vacancy_datetime)

        if (val_carpark_details_charger_vacancy_datetime == null) throw NullPointerException(
            "Missing required view with ID: "
                .plus(
                    rootView.getResources()
                        .getResourceName(___R_id_carpark_details_charger_vacancy_datetime)
                )
        )

        var val_carpark_details_charger_vacancy_desc: android.widget.TextView? =
            rootView.findViewById<android.widget.TextView>(
                R.id.carpark_details_charger_vacancy_desc
            )

        if (val_carpark_details_charger_vacancy_desc == null) throw NullPointerException(
            "Missing required view with ID: "
                .plus(
                    rootView.getResources()
                        .getResourceName(R.id.carpark_details_charger_vacancy_desc)
                )
        )

        var val_carpark_details_charger_vacancy_info: android.widget.TextView? =
            rootView.findViewById<android.widget.TextView>(
                R.id.carpark_details_charger_vacancy_info
            )

        if (val_carpark_details_charger_vacancy_info == null) throw NullPointerException(
            "Missing required view with ID: "
                .plus(
                    rootView.getResources()
                        .getResourceName(R.id.carpark_details_charger_vacancy_info)
                )
        )

        var val_carpark_details_charger_vacancy_label: android.widget.TextView? =
            rootView.findViewById<android.widget.TextView>(
                R.id.carpark_details_charger_vacancy_label
            )

        if (val_carpark_details_charger_vacancy_label == null) throw NullPointerException(
            "Missing required view with ID: "
                .plus(
                    rootView.getResources()
                        .getResourceName(R.id.carpark_details_charger_vacancy_label)
                )
        )

        var val_carpark_details_charger_vacancy_type: android.widget.TextView? =
            rootView.findViewById<android.widget.TextView>(
                R.id.carpark_details_charger_vacancy_type
            )

        if (val_carpark_details_charger_vacancy_type == null) throw NullPointerException(
            "Missing required view with ID: "
                .plus(
                    rootView.getResources()
                        .getResourceName(R.id.carpark_details_charger_vacancy_type)
                )
        )

        var val_carpark_details_datetime: android.widget.TextView? =
            rootView.findViewById<android.widget.TextView>(R.id.carpark_details_datetime)

        if (val_carpark_details_datetime == null) throw NullPointerException(
            "Missing required view with ID: "
                .plus(rootView.getResources().getResourceName(R.id.carpark_details_datetime))
        )

        var val_carpark_details_desc: android.widget.TextView? =
            rootView.findViewById<android.widget.TextView>(R.id.carpark_details_desc)

        if (val_carpark_details_desc == null) throw NullPointerException(
            "Missing required view with ID: "
                .plus(rootView.getResources().getResourceName(R.id.carpark_details_desc))
        )

        var val_carpark_details_from_img: android.widget.ImageView? =
            rootView.findViewById<android.widget.ImageView>(R.id.carpark_details_from_img)

        if (val_carpark_details_from_img == null) throw NullPointerException(
            "Missing required view with ID: "
                .plus(rootView.getResources().getResourceName(R.id.carpark_details_from_img))
        )

        var val_carpark_details_from_label: android.widget.TextView? =
            rootView.findViewById<android.widget.TextView>(R.id.carpark_details_from_label)

        if (val_carpark_details_from_label == null) throw NullPointerException(
            "Missing required view with ID: "
                .plus(rootView.getResources().getResourceName(R.id.carpark_details_from_label))
        )

        var val_carpark_details_from_view: android.widget.LinearLayout? =
            rootView.findViewById<android.widget.LinearLayout>(R.id.carpark_details_from_view)

        if (val_carpark_details_from_view == null) throw NullPointerException(
            "Missing required view with ID: "
                .plus(rootView.getResources().getResourceName(R.id.carpark_details_from_view))
        )

        var val_carpark_details_header_view: android.widget.LinearLayout? =
            rootView.findViewById<android.widget.LinearLayout>(R.id.carpark_details_header_view)

        if (val_carpark_details_header_view == null) throw NullPointerException(
            "Missing required view with ID: "
                .plus(rootView.getResources().getResourceName(R.id.carpark_details_header_view))
        )

        var val_carpark_details_refresh_img: android.widget.ImageView? =
            rootView.findViewById<android.widget.ImageView>(R.id.carpark_details_refresh_img)

        if (val_carpark_details_refresh_img == null) throw NullPointerException(
            "Missing required view with ID: "
                .plus(rootView.getResources().getResourceName(R.id.carpark_details_refresh_img))
        )

        var val_carpark_details_to_img: android.widget.ImageView? =
            rootView.findViewById<android.widget.ImageView>(R.id.carpark_details_to_img)

        if (val_carpark_details_to_img == null) throw NullPointerException(
            "Missing required view with ID: "
                .plus(rootView.getResources().getResourceName(R.id.carpark_details_to_img))
        )

        var val_carpark_details_to_label: android.widget.TextView? =
            rootView.findViewById<android.widget.TextView>(R.id.carpark_details_to_label)

        if (val_carpark_details_to_label == null) throw NullPointerException(
            "Missing required view with ID: "
                .plus(rootView.getResources().getResourceName(R.id.carpark_details_to_label))
        )

        var val_carpark_details_to_view: android.widget.LinearLayout? =
            rootView.findViewById<android.widget.LinearLayout>(R.id.carpark_details_to_view)

        if (val_carpark_details_to_view == null) throw NullPointerException(
            "Missing required view with ID: "
                .plus(rootView.getResources().getResourceName(R.id.carpark_details_to_view))
        )

        var val_carpark_details_type: android.widget.TextView? =
            rootView.findViewById<android.widget.TextView>(R.id.carpark_details_type)

        if (val_carpark_details_type == null) throw NullPointerException(
            "Missing required view with ID: "
                .plus(rootView.getResources().getResourceName(R.id.carpark_details_type))
        )

        var val_carpark_details_vacancy: android.widget.TextView? =
            rootView.findViewById<android.widget.TextView>(R.id.carpark_details_vacancy)

        if (val_carpark_details_vacancy == null) throw NullPointerException(
            "Missing required view with ID: "
                .plus(rootView.getResources().getResourceName(R.id.carpark_details_vacancy))
        )

        var val_carpark_details_vacancy_label: android.widget.TextView? =
            rootView.findViewById<android.widget.TextView>(R.id.carpark_details_vacancy_label)

        if (val_carpark_details_vacancy_label == null) throw NullPointerException(
            "Missing required view with ID: "
                .plus(rootView.getResources().getResourceName(R.id.carpark_details_vacancy_label))
        )

        var val_carpark_details_vacancy_view: android.widget.LinearLayout? =
            rootView.findViewById<android.widget.LinearLayout>(R.id.carpark_details_vacancy_view)

        if (val_carpark_details_vacancy_view == null) throw NullPointerException(
            "Missing required view with ID: "
                .plus(rootView.getResources().getResourceName(R.id.carpark_details_vacancy_view))
        )

        // The inflated root itself must be a LinearLayout; if it is not, this cast throws
        // ClassCastException. The cast result is never null, so the later activity!! cannot fail.
        // This local shadows the class's activity property inside the block.
        var activity: android.widget.LinearLayout? = rootView as android.widget.LinearLayout

        var val_carpark_details_web_view: android.webkit.WebView? =
            rootView.findViewById<android.webkit.WebView>(R.id.carpark_details_web_view)

        if (val_carpark_details_web_view == null) throw NullPointerException(
            "Missing required view with ID: "
                .plus(rootView.getResources().getResourceName(R.id.carpark_details_web_view))
        )

        var val_carpark_trad_vacancy_details_view: android.widget.LinearLayout? =
            rootView.findViewById<android.widget.LinearLayout>(R.id.carpark_trad_vacancy_details_view)

        if (val_carpark_trad_vacancy_details_view == null) throw NullPointerException(
            "Missing required view with ID: "
                .plus(rootView.getResources().getResourceName(R.id.carpark_trad_vacancy_details_view))
        )

        // The argument order must match TunnelDialog's constructor exactly, because many arguments
        // share a type and a swap would still compile. The other methods reach the views only
        // through this binding's members.
        TunnelDialog(
            chargerVacancyDetailsView,
            val_carpark_details_charger_vacancy,
            val_carpark_details_charger_vacancy_datetime,
            val_carpark_details_charger_vacancy_desc,
            val_carpark_details_charger_vacancy_info,
            val_carpark_details_charger_vacancy_label,
            val_carpark_details_charger_vacancy_type,
            val_carpark_details_datetime,
            val_carpark_details_desc,
            val_carpark_details_from_label,
            val_carpark_details_from_view,
            val_carpark_details_header_view,
            val_carpark_details_refresh_img,
            val_carpark_details_to_label,
            val_carpark_details_to_view,
            val_carpark_details_type,
            val_carpark_details_vacancy,
            val_carpark_details_vacancy_label,
            val_carpark_details_vacancy_view,
            activity!!,
            val_carpark_details_web_view,
            val_carpark_trad_vacancy_details_view
        );
    }

    /**
     * Created after mainLayout. loadCarPark later moves this controller's header view into
     * binding.menu2View.
     */
    val bottomBar = HeaderController(context);

    init {

        // Applies the current theme and mode before any method reads colors through UiHelper.
        UiHelper.themeColors(
            Main.currentTheme,
            Main.currentMode
        );
        // Placeholder listeners so applyFonts and setBookmarked can run before loadCarPark
        // supplies the real ones.
        bookmarkClickListener = SettingClickListener(2);
        backClickListener = SettingClickListener(2);
    } // end init


    /**
     * Points the MainActivity route at this car park, then asks the server for details. target
     * "From" makes (lat, lng) the origin; "To" makes it the destination. Any other target leaves
     * the endpoints alone but still sends the request. The reply goes to a MultiCallback that
     * carries target and this instance.
     */
    fun callDrivePage(
        lat: Double,
        lng: Double,
        target: String,
        label: String,
        individualId: String
    ) {

        var requestParams = JSONObject();
        // The server receives the language, the car park id and one vacancy type string.
        requestParams.put("lang", Main.languageCode);
        requestParams.put("individual_id", individualId);
        val mainActivity: MainActivity = this.context;

        if (this.carParkVacancyType.length > 0) {
            requestParams.put("carparkVacancyType", this.carParkVacancyType);
        } else {
            // Takes the saved preference as returned by the helper, which defaults to "P" when
            // nothing is stored.
            var setting: String?;
            val sus: String? = UiHelper.getSharedPreferencesStr2(
                mainActivity,
                "selectedCarParkType",
                "P"
            )
            setting = sus;
            requestParams.put("carparkVacancyType", setting);
        }

        // Example: target "From" with a known lastLocation. The origin becomes (lat, lng) with
        // this label, and the destination becomes the device position labelled as current
        // location. Only the picked side's hint and subtext are cleared.
        if (target == "From") {
            mainActivity.fromLatitude = lat;
            mainActivity.fromLongitude = lng;
            mainActivity.setFromLabel(label);
            mainActivity.fromHint = "";
            mainActivity.fromSubtext = "";
            // When lastLocation is null, the opposite endpoint keeps whatever MainActivity already
            // held.
            if (mainActivity.lastLocation != null) {
                mainActivity.toLatitude = mainActivity.lastLocation!!.latitude;
                mainActivity.toLongitude = mainActivity.lastLocation!!.longitude;
                mainActivity.setToLabel(
                    mainActivity.getString(R.string.general_current_location)
                );
            }

        } else if (target == "To") {
            // Mirror of the "From" branch: the device position becomes the origin, when known.
            if (mainActivity.lastLocation != null) {
                mainActivity.fromLatitude = mainActivity.lastLocation!!.latitude;
                mainActivity.fromLongitude = mainActivity.lastLocation!!.longitude;
                mainActivity.setFromLabel(
                    mainActivity.getString(R.string.general_current_location)
                );
            }

            mainActivity.toLatitude = lat;
            mainActivity.toLongitude = lng;
            mainActivity.setToLabel(label);
            mainActivity.toSubtext = "";
            mainActivity.toHint = "";

        }


        // The request goes to Main.productionUrl with the action name "getcarparkdetail2". It is
        // sent after the endpoints are set, so the callback sees the updated route.
        ApiCaller.sendRequest(
            this.context,
            Main.productionUrl,
            "getcarparkdetail2",
            requestParams,
            MultiCallback(18, target, this)
        );

    }

    /**
     * Starts a vacancy lookup for one car park. It builds the request, shows a loading dialog,
     * then posts a BackgroundTask holding the request to mainHandler.
     */
    fun fetchVacancy(individualId: String) {

        var requestParams = JSONObject();
        requestParams.put("lang", Main.languageCode);
        requestParams.put("individual_id", individualId);
        val mainActivity: MainActivity = context;
        // Unlike callDrivePage, this always reads the saved preference and ignores
        // carParkVacancyType.
        val sus: String? = UiHelper.getSharedPreferencesStr2(
            mainActivity,
            "selectedCarParkType",
            "P"
        )
        val selectedCarPackType: String? = sus
        val vacancyType: JSONArray = JSONArray();
        // "P" and "P_EV_MC" are grouped, so choosing either sends both. For example, "P_EV_MC"
        // gives ["P","P_EV_MC"], while "LGV" gives ["LGV"].
        if (selectedCarPackType == "P" || selectedCarPackType == "P_EV_MC") {
            vacancyType.put("P");
            vacancyType.put("P_EV_MC");
        } else {
            vacancyType.put(selectedCarPackType);

        }
        // Here carparkVacancyType is a JSON array, whereas callDrivePage sends a single string
        // under the same key.
        requestParams.put("carparkVacancyType", vacancyType);
        requestParams.put("isShowRunInOut", "Y");
        // Both flags are sent as the string "Y", not as booleans.
        requestParams.put("isShowAllEvCharger", "Y");

        // The final true argument and mainActivity.loadingHolder go to the helper unchanged.
        Helpers.showLoadingDialog(
            mainActivity,
            R.string.general_loading,
            "context.getString(R.string.general_loading)",
            mainActivity.loadingHolder,
            true
        )
        // Posted with a 100 ms delay rather than run inline, so fetchVacancy returns right after
        // the dialog is requested.
        mainActivity.mainHandler.postDelayed(BackgroundTask(5, this, requestParams), 100);
    } // end fetch vacancy

    /**
     * Returns the display name of the vacancy type, or "" when the code is unknown. An explicit
     * carParkVacancyType is looked up in the local map; otherwise the saved preference is looked
     * up in UiHelper.carparkTypeResources().
     */
    fun getCarParkTypeName(): String {

        return if (this.carParkVacancyType.length > 0) {
            var value_s = "";
            val key = this.carParkVacancyType;
            // Each entry is [drawable, string resource]; only index 1 is read here. Example: "HGV"
            // yields the text of R.string.VACANCY_TYPE_HGV, and "X" is not a key, so the result
            // stays "".
            val value = hashMapOf(
                "P" to arrayOf(R.drawable.carpark_general, R.string.driving_carpark_pc), "LGV" to arrayOf(
                    R.drawable.carpark_general, R.string.driving_carpark_lgv
                ), "HGV" to arrayOf(R.drawable.carpark_general, R.string.VACANCY_TYPE_HGV), "T" to arrayOf(
                    R.drawable.carpark_general, R.string.driving_carpark_t
                ), "MB" to arrayOf(R.drawable.carpark_general, R.string.driving_carpark_mb), "C" to arrayOf(
                    R.drawable.carpark_general, R.string.driving_carpark_c
                ), "MV" to arrayOf(R.drawable.carpark_general, R.string.driving_carpark_m), "O" to arrayOf(
                    R.drawable.carpark_general, R.string.driving_carpark_o
                )
            );

            if (key in value) {
                val data = value.getValue(key)
                value_s = context.getString(data[1]);
            }

            value_s;

        } else {

            // The !! assumes the helper returns non-null; it would throw NullPointerException on
            // null.
            val sus: String = UiHelper.getSharedPreferencesStr2(
                context,
                "selectedCarParkType",
                "P"
            )!!
            val selectedCarPackType: String = sus
            var value_s = ""
            val types = UiHelper.carparkTypeResources()
            // For a preference missing from the resource table, the result is "".
            if (types.containsKey(selectedCarPackType)) {
                val c = types.getValue(selectedCarPackType)
                value_s = context.getString(c[1]);
            }
            value_s;
        }

    } // end get car park type name


    /**
     * Applies text styles to the binding's labels, then sets the left header button from fromView
     * and relayouts the header. refreshAll calls it, and so does loadCarPark once the label texts
     * are set.
     */
    fun applyFonts() {
        val binding = mainLayout;
        // menu3Label is cast to TextView here and in loadCarPark; if the binding member's real
        // type is not a TextView, the cast throws ClassCastException.
        UiHelper.applyTextStyleDefaults(
            binding.menu3Label as TextView,
            R.dimen.font_size_large,
            6,
            context,
            null,
            null,
            112
        );
        UiHelper.applyTextStyleDefaults(
            binding.menu2TimeLabel,
            R.dimen.font_size_large,
            6,
            context,
            null,
            null,
            112
        );

        UiHelper.applyTextStyleDefaults(
            binding.menu2Label as TextView,
            R.dimen.font_size_cp_detail,
            26,
            context,
            null,
            null,
            112
        );

        UiHelper.applyTextStyleDefaults(
            binding.menu2TollLabel,
            R.dimen.font_size_little_large,
            39,
            context,
            null,
            null,
            112
        );

        UiHelper.applyTextStyleDefaults(
            binding.menu1Label,
            R.dimen.font_size_little_large,
            6,
            context,
            null,
            null,
            112
        );

        UiHelper.applyTextStyleDefaults(
            binding.menu1TollLabel,
            R.dimen.font_size_little_large,
            6,
            context,
            null,
            null,
            112
        );

        UiHelper.applyTextStyleDefaults(
            binding.menu1DistanceLabel,
            R.dimen.font_size_cp_detail,
            26,
            context,
            null,
            null,
            112
        );

        UiHelper.applyTextStyleDefaults(
            binding.menu3DistanceLabel,
            R.dimen.font_size_little_large,
            39,
            context,
            null,
            null,
            112
        );

        UiHelper.applyTextStyleDefaults(
            binding.menu3TimeLabel,
            R.dimen.font_size_little_large,
            6,
            context,
            null,
            null,
            112
        );

        UiHelper.applyTextStyleDefaults(
            binding.menu1TimeLabel,
            R.dimen.font_size_little_large,
            26,
            context,
            null,
            null,
            112
        );

        UiHelper.applyTextStyleDefaults(
            binding.menu2DistanceLabel,
            R.dimen.font_size_little_large,
            6,
            context,
            null,
            null,
            112
        );

        UiHelper.applyTextStyleDefaults(
            binding.menu3TollLabel,
            R.dimen.font_size_little_large,
            6,
            context,
            null,
            null,
            112
        );

        UiHelper.applyTextStyleDefaults(
            binding.dialogLabel,
            R.dimen.font_size_little_large,
            6,
            context,
            null,
            null,
            112
        );

        UiHelper.applyTextStyleDefaults(
            binding.menu3TollLabel,
            R.dimen.font_size_little_large,
            6,
            context,
            null,
            null,
            112
        );

        UiHelper.applyTextStyleDefaults(
            binding.dialogLabel,
            R.dimen.font_size_little_large,
            6,
            context,
            null,
            null,
            112
        );


        // "HomeView" gives the home icon with true as the last argument; any other origin,
        // including the kept xbi ones, gives the back icon with false. Both use the same
        // backClickListener.
        if (fromView == "HomeView") {
            HeaderController.configureLeftButton(
                bottomBar,
                backClickListener,
                R.drawable.bottom_home,
                true
            );
        } else {
            HeaderController.configureLeftButton(
                bottomBar,
                backClickListener,
                R.drawable.back,
                false
            );
        }

        // Called last, so the header lays out after the left button changes.
        bottomBar.refreshLayout();

    } // end apply fonts

    /**
     * Has JVM name updateBookmarked. It stores the flag and redraws the button that loadCarPark
     * created with the same first argument 2 and the same listener.
     */
    @JvmName("updateBookmarked")
    fun setBookmarked(b: Boolean) {
        this.bookmarked = b;
        if (bookmarked) {

            // Bookmarked: shortcut_bookmark icon with true as the fifth argument. The label is "",
            // so this call replaces the "add bookmark" text loadCarPark first set.
            bottomBar.setRightButton(
                2,
                bookmarkClickListener,
                R.drawable.shortcut_bookmark,
                "",
                true,
                false
            );
        } else {

            bottomBar.setRightButton(
                2,
                bookmarkClickListener,
                R.drawable.bookmark,
                "",
                false,
                false
            );
        }

    } // end set bookmarked

    /**
     * Applies the page background color and the menu1View and menu3View backgrounds. Below API 33,
     * it also matches the WebView's force-dark setting to the system night mode, so a theme change
     * is reflected when refreshAll runs.
     */
    fun applyLayoutStyle() {
        val context: Context = this.context;
        val binding = mainLayout;
        var bgView: View = binding.activity as View;
        bgView.setBackgroundColor(
            UiHelper.getColorResource(
                context,
                3
            )
        )
        // Float to Int truncates: a scale of 1.3 gives 1, and 2.5 gives 2.
        val defaultFontSize: Int = (1F * Main.defaultFontScale).toInt()
        UiHelper.applyBackgroundStyleOrDefault(
            binding.menu1View,
            63,
            5,
            defaultFontSize,
            this.context,
            null,
            96
        );

        UiHelper.applyBackgroundStyleOrDefault(
            binding.menu3View,
            63,
            5,
            (1F * Main.defaultFontScale).toInt(),
            this.context,
            null,
            96
        );

        // Runs only below API 33, and only when the WebView reports FORCE_DARK support, so the
        // DarkModeHelper call is never made on a WebView without that feature.
        if (android.os.Build.VERSION.SDK_INT < 33) {


            if (WebViewFeature.isFeatureSupported("FORCE_DARK")) {
                // Masking uiMode with UI_MODE_NIGHT_MASK leaves only the night bits: YES, NO or
                // UNDEFINED. YES turns force dark on; NO and UNDEFINED turn it off.
                val isDarkTheme =
                    context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK;
                val webView: WebView = binding.headerView as WebView;

                when (isDarkTheme) {
                    Configuration.UI_MODE_NIGHT_YES -> {
                        DarkModeHelper.setForceDarkMode(
                            webView.settings,
                            WebSettings.FORCE_DARK_ON
                        )

                    }

                    Configuration.UI_MODE_NIGHT_NO, Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                        DarkModeHelper.setForceDarkMode(
                            webView.settings,
                            WebSettings.FORCE_DARK_OFF
                        )
                    }

                    else -> {}
                }
            }
        }

    } // end apply layout style

    /**
     * Refreshes all styling first, so the returned view is current. The root's width and height
     * are set to -1, which is the value of MATCH_PARENT in Android layout params.
     */
    fun getCarparkView(): LinearLayout {
        this.refreshAll();
        val binding = mainLayout;
        SharedHelpers.setLinearLayoutSize(-1, -1, binding.activity as LinearLayout);
        return binding.activity as LinearLayout;
    }

    @JvmName("fromViewValue")
    fun getFromView(): String {
        return this.fromView;
    }

    /**
     * Restyles this page, then refreshes each other MainActivity panel only if it is shown. This
     * keeps hidden panels from being touched.
     */
    fun refreshAll() {
        this.applyFonts();
        this.applyLayoutStyle();
        val activity = context;
        if (activity.isNearbyCarParkShown()) {
            val nearbyView: NearbyCarParkView = activity.getNearbyCarParkView()
            // On the nearby car park panel, the EV charging button is added before colors and
            // layout are applied. Its controller then reapplies texts and colors.
            nearbyView.addEvChargingButton();
            nearbyView.applyColorScheme();
            nearbyView.refreshLayout();
            val controller: NearbyCarparkView =
                nearbyView.nearbyCarParkController
            controller.applyLabelTexts();
            controller.applyLayoutColors();
            // carparkInfo is nullable; the list is only told to redraw when it exists.
            if (controller.carparkInfo != null) {
                controller.carparkInfo!!.notifyDataSetChanged();
            }

        }

        if (activity.isExpandViewShown()) {
            activity.getExpandViewController().refresh();
        }

        if (activity.isHeaderPanelShown()) {
            activity.getHeaderController().refresh();
        }

    } // refreshAll

    companion object {
        /**
         * Fills the page for one car park. The steps run in order: set the fields, wire the header
         * buttons from the bookmark state, set the label texts and click listeners, start
         * fetchVacancy, load the web page, then restyle. fromView defaults to "HomeView", and
         * carParkType defaults to "".
         */
        fun loadCarPark(
            carparkDetailsView: CarparkDetailsView,
            parkID: String,
            eParkID: String,
            name: String,
            address: String,
            latitude: Double,
            longitude: Double,
            fromView: String = "HomeView",
            carParkType: String = ""
        ) {

            // Cleared on every load, so getCarParkTypeName and callDrivePage fall back to the
            // saved preference.
            carparkDetailsView.carParkVacancyType = ""
            carparkDetailsView.latitude = latitude;
            carparkDetailsView.longitude = longitude;
            carparkDetailsView.carParkName = name;
            carparkDetailsView.parkId = parkID;

            // Example: fromView currently holds "xbiContentView" and this call passes "HomeView".
            // The field keeps "xbiContentView", so applyFonts shows the back icon rather than the
            // home icon.
            if (carparkDetailsView.fromView == "xbiControlPointCarparkListView" || carparkDetailsView.fromView == "xbiContentView") {
                // an xbi origin view is kept
            } else {
                carparkDetailsView.fromView = fromView;
            }


            carparkDetailsView.bottomBar.showBackButton(false);
            carparkDetailsView.bottomBar.balanceRightButtons();


            // Replaces the init placeholder with a listener bound to this instance.
            carparkDetailsView.backClickListener =
                ActionClickListener(29, carparkDetailsView);

            // Both parameters are bound positionally, each wrapped in a map keyed by 's'. The car
            // park counts as bookmarked only when a row matches both parkid and eparkid; for
            // example, an eParkID of "" matches only rows stored with an empty eparkid.
            val sus =
                UiHelper.executeSql(
                    "SELECT * FROM e_bookmark_carpark WHERE parkid = ? AND eparkid = ?",
                    arrayListOf(hashMapOf('s' to parkID), hashMapOf('s' to eParkID))

                )

            // The query result is wrapped in a mutable Ref holder, and the listener receives the
            // holder rather than the list itself.
            val results = kotlin.jvm.internal.Ref.ObjectRef<Any?>()
            results.element = sus
            carparkDetailsView.bookmarked = sus.size > 0;
            carparkDetailsView.bookmarkClickListener =
                CarParkBookmarkClickListener(
                    name,
                    latitude,
                    longitude,
                    address,
                    parkID,
                    eParkID,
                    results,
                    carparkDetailsView
                )

            // The location button is skipped for the xbiControlPointCarparkListView origin. Note
            // that the listener receives the fromView parameter, not the field that may have been
            // kept.
            if (carparkDetailsView.fromView != "xbiControlPointCarparkListView") {
                carparkDetailsView.bottomBar.setRightButton(
                    1,
                    ParkNRideClickListener(
                        carparkDetailsView, fromView, latitude, longitude
                    ),
                    R.drawable.current_location_3x,
                    carparkDetailsView.context.getString(R.string.general_location),
                    false,
                    false
                );
            }

            // Creates the bookmark button with the add-bookmark label. setBookmarked then redraws
            // it with the icon that matches the query result and an empty label.
            carparkDetailsView.bottomBar.setRightButton(
                2,
                carparkDetailsView!!.bookmarkClickListener,
                R.drawable.bookmark,
                carparkDetailsView.context.getString(R.string.general_add_bookmark),
                false,
                false
            );

            carparkDetailsView.setBookmarked(carparkDetailsView.bookmarked);

            carparkDetailsView.bottomBar.setHeaderLabel(name);
            // The header gets an empty LinearLayout as its content.
            carparkDetailsView.bottomBar.setContentView(LinearLayout(carparkDetailsView.context))
            carparkDetailsView.bottomBar.setLeftPanelVisibility(false, true);
            val binding = carparkDetailsView.mainLayout;
            // menu2View is cleared before adding the header view, so repeated loads on the reused
            // instance do not stack copies.
            binding.menu2View.removeAllViews();

            binding.menu2View.addView(carparkDetailsView.bottomBar.getHeaderView());

            val context = carparkDetailsView.context;
            val valClose = binding.actionView;
            val backShape = context.getDrawable(R.drawable.shape_round_10);

            // newDrawable().mutate() gives a private copy, so the tint does not change other users
            // of shape_round_10. Either !! throws if the drawable or its constant state is
            // missing.
            val bgDrawable = backShape!!.constantState!!.newDrawable().mutate()
            UiHelper.setDrawableTint(
                bgDrawable,
                UiHelper.getColorResource(
                    carparkDetailsView.context,
                    63
                )
            )

            UiHelper.setViewBackground(context, valClose, bgDrawable);


            (binding.menu3Label as TextView).apply {

                text = context.getString(R.string.carpark_details_vacancy_label);
            };

            binding.menu2TimeLabel.apply {
                text = context.getString(R.string.carpark_details_vacancy_ev)
            };

            // The refresh button, which holds the refresh image and its word
            (binding.closeImage.parent as View).apply {
                setOnClickListener(
                    SwitchClickListener(
                        3, carparkDetailsView, parkID
                    )
                )
            };

            binding.menu1Label.apply {
                val typeName = if (carParkType.length > 0) {

                    context.getString(R.string.carpark_details_type)
                } else {
                    context.getString(R.string.carpark_details_type)
                }
                // The label reads typeName + ": " + the type name. When getCarParkTypeName finds
                // no match, the label ends in ": " with nothing after it.
                val carParkTypeName: String = carparkDetailsView.getCarParkTypeName();
                Helpers.setTextConcat(typeName, ": ", carParkTypeName, this)
            };

            binding.menu3TimeLabel.apply {

                // The text is set even though the view is hidden just below, so it is ready if
                // later code shows it.
                text = Helpers.concat3(
                    context.getString(R.string.carpark_details_vacancy_ev_type), " : ",
                    context.getString(R.string.carpark_details_vacancy_ev_mc)
                )
                setVisibility(View.GONE);
            };

            val valActionView = binding.actionView;
            // actionView, tinted above, starts hidden on every load.
            valActionView.setVisibility(View.GONE);
            // The car park's coordinates are stored in MainActivity's static mapCacheB and
            // mapCacheC fields.
            MainActivity.mapCacheB = latitude;
            MainActivity.mapCacheC = longitude;
            // Starts the loading dialog and the delayed vacancy task for this car park.
            carparkDetailsView.fetchVacancy(parkID);
            binding.menu3TollLabel.apply {

                text = context.getString(R.string.carpark_details_from_label)
            };

            // menu1View and menu3View get route listeners that differ only in the last argument, 0
            // or 1.
            binding.menu1View.setOnClickListener(
                CarParkRouteClickListener(
                    carparkDetailsView, name, latitude, longitude, parkID, 0
                )
            );

            binding.dialogLabel.apply {

                text = context.getString(R.string.carpark_details_to_label)
            };

            binding.menu3View.setOnClickListener(
                CarParkRouteClickListener(
                    carparkDetailsView, name, latitude, longitude, parkID, 1
                )
            );

            val webView: WebView = binding.headerView as WebView;

            webView.settings.apply {
                // JavaScript is on for the page; file access is off. Overview mode plus a wide
                // viewport scale the page to fit the view's width.
                javaScriptEnabled = true;
                allowFileAccess = false;
                loadWithOverviewMode = true;
                useWideViewPort = true;
            };

            val sdkVersion = android.os.Build.VERSION.SDK_INT
            if (sdkVersion < 33) {


                // Each WebView feature is checked by name before DarkModeHelper is called, and
                // only below API 33.
                if (WebViewFeature.isFeatureSupported("FORCE_DARK_STRATEGY")) {
                    DarkModeHelper.setForceDarkStrategy(
                        webView.settings
                    )
                }
            }

            SharedHelpers.logInt(sdkVersion, "[cpdv] SDK: ");

            // Same night-mode-to-force-dark mapping as in applyLayoutStyle, applied here before
            // the first page load.
            if (sdkVersion < 33) {


                if (WebViewFeature.isFeatureSupported("FORCE_DARK")) {
                    val nightModeFlags =
                        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
                    when (nightModeFlags) {
                        Configuration.UI_MODE_NIGHT_YES -> {
                            DarkModeHelper.setForceDarkMode(
                                webView.settings,
                                WebSettings.FORCE_DARK_ON
                            )
                        }

                        Configuration.UI_MODE_NIGHT_NO, Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                            DarkModeHelper.setForceDarkMode(
                                webView.settings,
                                WebSettings.FORCE_DARK_OFF
                            )
                        }

                    }
                }
            }


            val langCode: String = Main.languageCode;


            // Example: parkID "12" and language "en" give vacancyUrl +
            // "td/getcarparkdetail_html_ori_v3.php?individual_id=12&lang=en", and "&syscode=" plus
            // the token is then appended.
            val concat: String = SpecialEffectsUtils.buildFive(
                Main.vacancyUrl,
                "td/getcarparkdetail_html_ori_v3.php?individual_id=",
                parkID,
                "&lang=",
                langCode
            ).toString()
            // A new token is made for each load, so every page request carries its own syscode.
            val suid: String = UiHelper.createRequestToken();
            val url: String = Helpers.concat3(
                concat,
                "&syscode=",
                suid
            )

            UiHelper.logDebug("[cpdv] url: ".plus(url));
            webView.loadUrl(
                url
            );
            // The client is set in the same call as loadUrl. CarParkWebViewClient receives this
            // instance and the argument 1.
            webView.webViewClient = CarParkWebViewClient(
                carparkDetailsView,
                1
            );

            // Restyles after all the texts, listeners and header changes above, so the new labels
            // get the current fonts and colors.
            carparkDetailsView.applyFonts();
            carparkDetailsView.applyLayoutStyle();

        } // end load car park

    } // end companion object
    // region a car park picked on a map or in a list (CarParkNavigator, CyclingMarkerClickListener)
    /**
     * Shows the car park parkId (name, address, place) opened from fromView, as loadCarPark does; the
     * callers know no e-park id ("") and this page shows no district, so district is not used.
     */
    fun showCarPark(parkId: String, name: String, address: String, district: String, latitude: Double, longitude: Double, fromView: String, carParkType: String = "") =
        loadCarPark(this, parkId, "", name, address, latitude, longitude, fromView, carParkType)
    // endregion
} // end car park details view
