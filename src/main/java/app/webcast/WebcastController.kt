/*
 * Drives a live webcast screen: it builds a row of up to five location buttons, highlights the
 * chosen one, plays an HLS playlist for a channel code, and shows a per-location still image from
 * a private cache, downloading it first when absent. createView must run before the other view
 * methods, since it sets mainLayout and playerView, which styleLocationButtons, selectLocation and
 * loadLocationImage read. The location name and code arrays are fixed in the constructor from the
 * build environment, and their indexes line up with the button positions used in createView and
 * selectLocation. Playback is posted to the main looper, and a second main-looper handler stops
 * the player after a fixed delay.
 */
package app.webcast

import app.ui.SpecialEffectsUtils
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import java.io.File
import org.json.JSONArray
import app.ui4.HorizontalTabBar
import app.webcast.LayoutAdjuster as VideoPlayerView
import app.util2.UiHelper
import app.util3.WebcastViewBinding
import app.net.HttpRequest

/**
 * Holds the activity together with the view binding, the player and the per-language cache
 * directory that its methods share.
 */
class WebcastController(val context: MainActivity) {
    val activity get() = context

    lateinit var mainLayout: WebcastViewBinding
    lateinit var playerView: VideoPlayerView
    /**
     * The player is built with this controller at construction, before any view exists; setVideo
     * only schedules play and stop calls on it.
     */
    val player = WebcastPlayer(this)
    lateinit var scrollBar: HorizontalTabBar
    internal lateinit var url: String
    internal var channelCode: String? = null
    /**
     * Starts at 0; selectLocation takes a parameter of the same name and does not write this
     * field.
     */
    internal var selectedIndex = 0
    private val locationNames: Array<String>
    internal val locationCodes: Array<String>

    init {
        val environment = Main.buildEnvironment
        // Test builds also offer the extra "bbi" location, in a different order
        val isTestBuild = environment == "uat" || environment == "dev"
        // Names and codes are parallel arrays, so entry i of one belongs with entry i of the
        // other, and any reordering here must be mirrored in locationCodes; release builds hold 4
        // entries, test builds 5.
        locationNames = if (!isTestBuild) {
            arrayOf(
                context.getString(R.string.webcast_hk),
                context.getString(R.string.webcast_kl),
                context.getString(R.string.webcast_tm),
                context.getString(R.string.webcast_tw)
            )
        } else {
            arrayOf(
                context.getString(R.string.webcast_hk),
                context.getString(R.string.webcast_kl),
                context.getString(R.string.webcast_tw),
                context.getString(R.string.webcast_tm),
                context.getString(R.string.webcast_bbi)
            )
        }
        // Same index as the names above, e.g. in a test build index 2 is the tw entry in both
        // arrays.
        locationCodes = if (!isTestBuild) {
            arrayOf("hk", "kl", "tm", "tw")
        } else {
            arrayOf("hk", "kl", "tw", "tm", "bbi")
        }
    }

    /**
     * Runs the 100 ms delayed play call posted by setVideo.
     */
    internal val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Used only for the delayed stop that setVideo posts.
     */
    private val timeoutHandler = Handler(Looper.getMainLooper())
    /**
     * Starts at construction time minus 1,000 ms.
     */
    internal var lastRequestTime = System.currentTimeMillis() - 1000
    /**
     * 120,000 ms is two minutes; setVideo adds 2,000 ms, so its stop fires 122 s after each call.
     */
    internal val timeoutMillis = 120000L

    init {
        val density = SpecialEffectsUtils.getDisplayMetricsFor(Main.screenWidth, Main.screenHeight, context).density
    }

    /**
     * These are the unselected values; styleLocationButtons passes them in the same UiHelper
     * argument slots that selectLocation fills with the selected values.
     */
    private val minWidth = 3
    private val paddingHorizontal = 6
    private val paddingVertical = 6
    private val normalFontSizeRes = R.dimen.font_size_normal
    /**
     * selectLocation passes 36 as both the min-width and horizontal-padding arguments of the
     * highlighted button, while 37 below goes into the vertical-padding slot.
     */
    private val selectedTextSizeDp = 36
    private val selectedTextSize = 37
    private val normalTextSize = R.dimen.font_size_normal
    /**
     * Scales a 1 px stroke by the font scale and truncates: a scale of 1.3 gives 1, 2.0 gives 2,
     * and any scale below 1 gives 0.
     */
    private val strokeWidth = (1 * Main.defaultFontScale).toInt()

    var about: String = ""
    var webcasts: JSONArray = JSONArray()
    val names = ArrayList<String>()
    val newLocationCode = ArrayList<String>()
    /**
     * loadLocationImage reads this by position, so when the cached file is missing, index must be
     * below its size or the lookup throws.
     */
    val mapURL = arrayListOf<String>()

    /**
     * Any language code other than EN or TC falls back to the SC directory.
     */
    private val webcastDirName = when (Main.languageCode) {
        "EN" -> "WebCast_EN"
        "TC" -> "WebCast_TC"
        else -> "WebCast_SC"
    }

    /**
     * Created at construction through getDir; the download callback in loadLocationImage looks for
     * the file here, so the directory name given to HttpRequest.download must resolve to this same
     * place.
     */
    val cacheDir = context.getDir(webcastDirName, Context.MODE_PRIVATE)

    /**
     * Puts all five buttons, hidden ones included, back into the unselected look and sets each
     * spoken label to the plain text; selectLocation runs this first so only one button stays
     * highlighted.
     */
    fun styleLocationButtons() {
        val buttons = listOf(
            mainLayout.webcastLocationButtonHk,
            mainLayout.webcastLocationButtonKln,
            mainLayout.webcastLocationButtonTw, // tw
            mainLayout.webcastLocationButtonTm, // tm
            mainLayout.webcastLocationButtonBbi
        )

        for (btn in buttons) {
            UiHelper.applyTextStyleDefaults(
                btn,
                normalFontSizeRes,
                paddingVertical,
                context
            )
            UiHelper.applyBackgroundStyleOrDefault(
                btn,
                minWidth,
                paddingHorizontal,
                strokeWidth,
                context
            )
            btn.setTypeface(null, Typeface.NORMAL)
            btn.contentDescription = btn.text
        }
    }

    /**
     * Shows a location's image: a cached file is decoded straight away, otherwise mapURL[index] is
     * downloaded as fileName while a loading dialog is shown.
     */
    fun loadLocationImage(index: Int, file: File, fileName: String) {
        if (file.exists()) {
            UiHelper.logDebug("[wcv] fileName: $fileName exists")
            val bitmap = BitmapFactory.decodeByteArray(file.readBytes(), 0, file.readBytes().size)
            // decodeByteArray returns null for bytes it cannot decode, so in that case the image
            // view keeps its current picture.
            bitmap?.apply {
                bitmap?.let {
                    mainLayout.webcastImage.setImageBitmap(it)
                }
            }
        } else {
            UiHelper.logDebug("[wcv] fileName: $fileName not exists")
            val u = context
            u.loadingDialog.show(u.getString(R.string.general_loading), true)
            var url = mapURL[index]
            HttpRequest(url).download(
                u,
                webcastDirName,
                fileName
            ) {
                // Dismissing the dialog and setting the bitmap touch views, so both go through
                // runOnUiThread; the dialog is dismissed whether or not the file arrived.
                u.runOnUiThread {
                    u.loadingDialog.dismiss()
                    val file1 = File(cacheDir, fileName)
                    // If the file is still absent after the download, nothing more happens and the
                    // old image stays.
                    if (file1.exists()) {
                        UiHelper.logDebug("file path " + file1.absolutePath)

                        val bitmap = BitmapFactory.decodeByteArray(
                            file1.readBytes(),
                            0,
                            file1.readBytes().size
                        )
                        bitmap?.let {
                            mainLayout.webcastImage.setImageBitmap(it)
                        }
                    }
                }
            }
        }
    }

    /**
     * Plays a channel by code: stores the code, builds the playlist URL with its query, then posts
     * play 100 ms later and stop 122,000 ms later.
     */
    fun setVideo(code: String?) {
        channelCode = code
        // The playlist URL gets a fresh token from UiHelper.encryptTimestamp on every call.
        // Playback starts 100 ms later on the main looper.
        // The stream's server is the stub server when it is set (Main.stubServerUrl), as the app's are.
        url = (Main.stubServerUrl() ?: "https://webcast.td.gov.hk/") + "live/" + code + "/playlist.m3u8"
        var timestamp = UiHelper.encryptTimestamp(context)
        url = url + "?imei=" + Main.emptyString + "&token=" + timestamp
        UiHelper.logDebug("In setVideo : url >>>> $url")
        mainHandler.postDelayed({
            player.play(url)
        }, 100)

        // Stop playback once the timeout has passed
        timeoutHandler.postDelayed({
            // Each setVideo call posts its own stop, so after a channel switch the stop from an
            // earlier call still fires 122 s after that earlier call.
            player.stop()
        }, timeoutMillis + 2000)
    }

    /**
     * Restyles every button, then highlights the one at the given position: 0 Hk, 1 Kln, 2 Tw, 3
     * Tm, 4 Bbi; any other value leaves all buttons unselected.
     */
    fun selectLocation(selectedIndex: Int) {
        styleLocationButtons()
        when (selectedIndex) {
            0 -> {
                val btn = mainLayout.webcastLocationButtonHk

                UiHelper.applyTextStyleDefaults(
                    btn,
                    normalTextSize,
                    selectedTextSize,
                    context
                )
                UiHelper.applyBackgroundStyleOrDefault(
                    btn,
                    selectedTextSizeDp,
                    selectedTextSizeDp,
                    strokeWidth,
                    context
                )
                btn.setTypeface(null, Typeface.BOLD)
                // The spoken label puts the selected-state string before the button text, whereas
                // unselected buttons announce the text alone.
                btn.contentDescription = "${context.getString(R.string.talkback_selected)}${btn.text}"
            }
            1 -> {
                val btn = mainLayout.webcastLocationButtonKln

                UiHelper.applyTextStyleDefaults(
                    btn,
                    normalTextSize,
                    selectedTextSize,
                    context
                )
                UiHelper.applyBackgroundStyleOrDefault(
                    btn,
                    selectedTextSizeDp,
                    selectedTextSizeDp,
                    strokeWidth,
                    context
                )

                btn.setTypeface(null, Typeface.BOLD)
                btn.contentDescription = "${context.getString(R.string.talkback_selected)}${btn.text}"
            }
            2 -> {
                val btn = mainLayout.webcastLocationButtonTw

                UiHelper.applyTextStyleDefaults(
                    btn,
                    normalTextSize,
                    selectedTextSize,
                    context
                )
                UiHelper.applyBackgroundStyleOrDefault(
                    btn,
                    selectedTextSizeDp,
                    selectedTextSizeDp,
                    strokeWidth,
                    context
                )

                btn.setTypeface(null, Typeface.BOLD)
                btn.contentDescription = "${context.getString(R.string.talkback_selected)}${btn.text}"
            }
            3 -> {
                val btn = mainLayout.webcastLocationButtonTm

                UiHelper.applyTextStyleDefaults(
                    btn,
                    normalTextSize,
                    selectedTextSize,
                    context
                )
                UiHelper.applyBackgroundStyleOrDefault(
                    btn,
                    selectedTextSizeDp,
                    selectedTextSizeDp,
                    strokeWidth,
                    context
                )

                btn.setTypeface(null, Typeface.BOLD)
                btn.contentDescription = "${context.getString(R.string.talkback_selected)}${btn.text}"
            }
            4 -> {
                val btn = mainLayout.webcastLocationButtonBbi

                UiHelper.applyTextStyleDefaults(
                    btn,
                    normalTextSize,
                    selectedTextSize,
                    context
                )
                UiHelper.applyBackgroundStyleOrDefault(
                    btn,
                    selectedTextSizeDp,
                    selectedTextSizeDp,
                    strokeWidth,
                    context
                )

                btn.setTypeface(null, Typeface.BOLD)
                btn.contentDescription = "${context.getString(R.string.talkback_selected)}${btn.text}"
            }
        }
    }

    // region the page, built by the real-time page's webcast tab (nothing made its views): the
    // binding of webcast_view.xml, the built-in locations' buttons (ClickHandler 1 to 5) until the
    // server's list takes their place, the video view's listeners, the buttons' layout pass, and the
    // list of webcasts asked for once (webcast.ResponseHandler 0 lists them and plays the first).
    fun createView(): android.view.View {
        // The binding is made only once; later calls skip all setup and return the same root, so
        // listeners are not added twice and the list request is not sent again.
        if (!this::mainLayout.isInitialized) {
            mainLayout = WebcastViewBinding.inflate(context.layoutInflater)
            listOf(mainLayout.webcastLocationButtonHk, mainLayout.webcastLocationButtonKln, mainLayout.webcastLocationButtonTw,
                mainLayout.webcastLocationButtonTm, mainLayout.webcastLocationButtonBbi).forEachIndexed { i, button ->
                button.text = locationNames.getOrElse(i) { "" }
                button.visibility = if (i < locationNames.size) android.view.View.VISIBLE else android.view.View.GONE
                button.setOnClickListener(ClickHandler(this, i + 1))
            }
            styleLocationButtons()
            mainLayout.videoView.setOnPreparedListener(MediaPreparedListener(0, this))
            mainLayout.videoView.setOnErrorListener(PlayerErrorListener(this))
            playerView = VideoPlayerView(0, this)
            // playerView is registered as a global layout listener on the first button's view
            // tree, so it is called on that tree's layout passes rather than once.
            mainLayout.webcastLocationButtonHk.viewTreeObserver.addOnGlobalLayoutListener(playerView)
            // The request body carries only the language code; the result is handed to the
            // response handler through runOnUiThread, so it always runs on the UI thread.
            app.net.ApiCaller.sendRequest(context, Main.hkeServerUrl, "getWebcast", org.json.JSONObject().put("lang", Main.languageCode),
                { result: Any? -> context.runOnUiThread { webcast.ResponseHandler(0, this).invoke(result) } })
        }
        return mainLayout.root
    }
    // endregion

    companion object
}
