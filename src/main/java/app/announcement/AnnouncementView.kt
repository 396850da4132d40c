/*
 * Shows a rotating pager of ReferenceInfo announcements with page-indicator dots, a close button
 * and a speaker toggle, and opens each item's text in an info dialog on the hosting activity.
 * initViews must run first to inflate the binding, then setData installs the adapter and page
 * callback, and updateData swaps items later and may start speaking. The shared companion stateMap
 * holds the current item id and voice/text completion flags. The adapter's text-done callback and
 * the speech path both set those flags. nextAnnouncement advances only when both are set.
 */
package app.announcement

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.window.layout.CallbackTask
import app.reference.ReferenceInfo
import app.ui.SpecialEffectsUtils
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import com.galbefen.component.announcement.adapter.AnnouncementPagerAdapter
import databinding.AnnouncementViewBinding
import app.util2.UiHelper

/**
 * Every view access goes through mainLayout, so nothing except the companion members may be used
 * before initViews.
 */
class AnnouncementView(
    private val context: MainActivity
) {
    val activity: MainActivity get() = context

    companion object {
        /**
         * Shared across all instances because it lives in the companion. Values are stored as Any,
         * so readers cast the flags back to Boolean.
         */
        @JvmField
        val stateMap = hashMapOf<String, Any>(
            "id" to "",
            "voiceCompleted" to false,
            "textCompleted" to false
        )

        /**
         * Clears only the voice flag for the new id. The text flag is left as it was.
         */
        fun refreshVoiceState(id: String) {
            stateMap["id"] = id
            stateMap["voiceCompleted"] = false
        }
    }

    // ===================== Layout =====================
    lateinit var mainLayout: AnnouncementViewBinding

    // ===================== Logic =====================
    private var dataLoaded = false
    /**
     * Becomes true on the first setData and is never reset here. updateData does not change it.
     */
    val isLoaded: Boolean get() = dataLoaded
    private lateinit var data: ArrayList<ReferenceInfo>

    lateinit var adapter: AnnouncementPagerAdapter
    /**
     * Re-entry guard for speakUnspoken: set on entry and cleared on exit.
     */
    var isAnnouncing = false

    // ===================== UI =====================
    private val density = SpecialEffectsUtils.getDisplayMetricsFor(Main.displayWidth, Main.displayHeight, context).density

    /**
     * Resolves the given resource id through UiHelper using the activity as context.
     */
    fun getColor(resId: Int): Int {
        return UiHelper.getColorResource(context, resId)
    }

    /**
     * Each read reapplies the speaker tint and background before returning the root, so a caller
     * attaching the view gets the current state.
     */
    val announcementViewContainer: ConstraintLayout get() {
        updateSpeakerTint()
        applyBackgroundColor()
        return mainLayout.announcementViewContainer
    }

    // Moves to the next page once both the voice and the text of the current one are done
    fun nextAnnouncement() {
        UiHelper.log("state: $stateMap")
        // The !! makes a missing flag throw rather than count as false. Both flags must be true,
        // or the call does nothing.
        if ((stateMap["voiceCompleted"] as Boolean?)!! && (stateMap["textCompleted"] as Boolean?)!!) {
            val currentIndex = mainLayout.announcementViewContentContainer.currentItem
            // Wraps around the list. With 3 items and current index 2, (2+1)%3 gives 0, so the
            // pager returns to the first item.
            val nextIndex = (currentIndex + 1) % data.size
            val nextId = data[nextIndex].code.toString()

            // The state is reset for the next id before the page changes, so anything reacting to
            // the page switch sees fresh flags.
            refreshVoiceState(nextId)
            mainLayout.announcementViewContentContainer.setCurrentItem(nextIndex)
        }
    }

    // Rebuilds the page indicator dots, highlighting the current page
    fun updateIndexView() {
        val currentItem = mainLayout.announcementViewContentContainer.currentItem
        // Before setData has run, data is uninitialised and the old dots are left as they are.
        if (this::data.isInitialized) {
            mainLayout.announcementViewContentIndexView.removeAllViews()
            for (i in 0 until data.size) {
                val view = ImageView(context)
                view.setImageResource(R.drawable.circle)
                // Dot size and margin scale with density. At density 2.0 each dot is 10 px with 4
                // px on each side.
                val size = (5 * density).toInt()
                val margin = (2 * density).toInt()
                val params = LinearLayout.LayoutParams(size, size)
                params.setMargins(margin, 0, margin, 0)
                view.layoutParams = params
                // Only the dot matching the pager's current item gets the first tint. All others
                // get the second.
                if (i == currentItem) {
                    view.setColorFilter(getColor(19))
                } else {
                    view.setColorFilter(getColor(25))
                }
                mainLayout.announcementViewContentIndexView.addView(view)
            }
        }
    }

    // ------------------------ startup ------------------------ //
    fun setData(data: ArrayList<ReferenceInfo>) {
        // Data must be assigned before the adapter and page callback are built, since both receive
        // this list.
        this.data = data
        dataLoaded = true
        val pager = mainLayout.announcementViewContentContainer

        // The first lambda opens a tapped item with an empty callback. The second runs when the
        // adapter reports the text finished, marking it done and trying to advance.
        adapter = AnnouncementPagerAdapter(
            context,
            data,
            { info: ReferenceInfo ->
                openAnnouncement(info) {}
            },
            {
                stateMap["textCompleted"] = true
                nextAnnouncement()
            }
        )
        pager.adapter = adapter
        // Each call registers another callback on the same pager, so calling setData twice leaves
        // two active.
        pager.registerOnPageChangeCallback(AnnouncementPageCallback(data, pager, this))
        mainLayout.announcementViewContentView.contentDescription =
            context.getString(R.string.announcement_page)
        mainLayout.announcementViewSpeakerButton.setOnClickListener {
            // Flips the shared master speech switch held on Main and repaints the speaker icon to
            // match.
            Main.speakAutoMaster = !Main.speakAutoMaster
            updateSpeakerTint()
        }
    }

    // ------------------------ UI related ------------------------ //
    fun applyBackgroundColor() {
        val baseColor = getColor(52)
        val red = Color.red(baseColor)
        val green = Color.green(baseColor)
        val blue = Color.blue(baseColor)

        // Keeps the base color's RGB but forces alpha to 240 of 255, so the panel is slightly
        // see-through.
        mainLayout.announcementViewContainer.setBackgroundColor(Color.argb(240, red, green, blue))
    }

    fun updateSpeakerTint() {
        if (Main.speakAutoMaster) {
            mainLayout.announcementViewSpeakerButton.drawable.setTint(
                getColor(26)
            )
        } else {
            mainLayout.announcementViewSpeakerButton.drawable.setTint(
                getColor(5)
            )
        }
    }

    // -----------------------------------------------------> voice function
    fun openAnnouncement(info: ReferenceInfo, callback: () -> Unit) {
        // referenceType picks both the text shown and the tag string passed to the dialog.
        val type = info.referenceType
        // The speech's end marks the item spoken (voiceCompleted), then calls back.
        val onDismiss: () -> Unit = { CallbackTask(info, callback).invoke() }

        // URL and NOTICE items show message instead of content, with an empty tag "||", and stop
        // here.
        if (type == "URL" || type == "NOTICE") {
            context.showInfoDialog(
                context,
                info.message,
                false,
                "||",
                onDismiss
            )

            return
        }

        // Only INCIDENT is pluralised. Type INCIDENT with referenceValue 42 gives the tag
        // "INCIDENTS|42|", and any other type is used as it stands.
        val category = if (type == "INCIDENT") "INCIDENTS" else type

        context.showInfoDialog(
            context,
            info.content,
            false,
            "$category|${info.referenceValue}|",
            onDismiss
        )
    }

    fun speakUnspoken(
        autoScroll: Boolean
    ) {
        // The guard is cleared at the end of the same call, so it only blocks calls made while the
        // loop is running.
        if (isAnnouncing) return

        isAnnouncing = true

        for (i in 0 until data.size) {
            val info = data[i]
            // The id is written for every item examined, including skipped ones. After the loop it
            // holds the code of the last item looked at.
            stateMap["id"] = info.code.toString()

            if (info.referenceType == "INCIDENT") {
                // Priority picks which preference gates an incident, with the matching Main field
                // as the default. 0, 1, 2 and 4 each have their own key. 3, 5, 6 and any other
                // value share speakOtherNews.
                val okToAnnounce: Boolean = when (info.priority) {
                    0 -> UiHelper.getSharedPreferencesBoolean(
                        context,
                        "speakRoadIncident",
                        Main.speakRoadIncident
                    )

                    1 -> UiHelper.getSharedPreferencesBoolean(
                        context,
                        "speakHeavyTraffic",
                        Main.speakHeavyTraffic
                    )

                    2 -> UiHelper.getSharedPreferencesBoolean(
                        context,
                        "speakRailwayIncident",
                        Main.speakRailwayIncident
                    )

                    3 -> UiHelper.getSharedPreferencesBoolean(
                        context,
                        "speakOtherNews",
                        Main.speakOtherNews
                    )

                    4 -> UiHelper.getSharedPreferencesBoolean(
                        context,
                        "speakWeather",
                        Main.speakWeather
                    )

                    5 -> UiHelper.getSharedPreferencesBoolean(
                        context,
                        "speakOtherNews",
                        Main.speakOtherNews
                    )

                    6 -> UiHelper.getSharedPreferencesBoolean(
                        context,
                        "speakOtherNews",
                        Main.speakOtherNews
                    )

                    else -> UiHelper.getSharedPreferencesBoolean(
                        context,
                        "speakOtherNews",
                        Main.speakOtherNews
                    ) // treat as others
                }

                if (!okToAnnounce) {
                    continue
                }
            }

            // The two bound parameters fill the query's placeholders in order: the item code, then
            // the current language code.
            val args = arrayListOf(
                hashMapOf('s' to info.code.toString()),
                hashMapOf('s' to Main.languageCode)
            )

            val result = UiHelper.executeSql(
                "SELECT 1 FROM em_announcement WHERE id = ? AND lang = ? AND voiceCompleted = 'Y'",
                args
            )

            // first announcement not yet spoken in the current language
            if (result.size == 0) {
                // The first unspoken item still ends the loop. It is opened only if the previous
                // voice had completed, and the flag is cleared first.
                if (stateMap["voiceCompleted"] == true) {
                    stateMap["voiceCompleted"] = false
                    if (autoScroll) {
                        mainLayout.announcementViewContentContainer.setCurrentItem(i)
                    }
                    openAnnouncement(info, SpeechFinishCallback(autoScroll, this))
                }
                break
            }
        }

        isAnnouncing = false
    }

    // --------------------------------------------------------------------
    /**
     * Update the announcement data and reload the adapter.
     */
    fun updateData(data: ArrayList<ReferenceInfo>) {
        this.data = data
        // Reuses the adapter already on the pager rather than the adapter field, so setData must
        // have run or the cast fails.
        val adapter = (mainLayout.announcementViewContentContainer.adapter as AnnouncementPagerAdapter)
        adapter.items = data
        adapter.notifyDataSetChanged()

        // Speaking happens only when the master switch is on. The auto-scroll setting decides
        // whether the pager jumps to the item being spoken.
        if (!Main.autoScrollAnnouncement && Main.speakAutoMaster) {
            speakUnspoken(/*autoScroll =*/
                false
            )
        } else if (Main.autoScrollAnnouncement && Main.speakAutoMaster) {
            speakUnspoken(/*autoScroll =*/
                true
            )
        }
    }

    fun initViews() {
        val inflater = LayoutInflater.from(context)
        // Creates a fresh binding each call, replacing mainLayout. Listeners set by an earlier
        // setData stay on the old views.
        mainLayout = AnnouncementViewBinding.inflate(inflater)
        // Closing only hides the root with GONE. Data, adapter and shared state stay as they are.
        mainLayout.announcementViewCloseButtonView.setOnClickListener {
            mainLayout.announcementViewContainer.visibility = View.GONE
        }

        // set tint immediately
        updateSpeakerTint()
        applyBackgroundColor()
    }

}
